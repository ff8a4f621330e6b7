package jes.ioc.s.vine;

import java.util.List;
import java.util.Map;

import jes.ioc.dao.vine.DefineDAO;
import jes.pub.runtime.JesConfig;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.ObjectBuilder;
import jes.utils.CacheUtil;
import jes.utils.SafeUtil;
import jes.utils.StringUtil;
import jes.vine.entity.TaskDefine;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class DefineService {

    @Autowired
    private DefineDAO defineDAO;

    static {
	CacheUtil.registerCache("vine_task_define", "Workflow Task Define");
    }

    /**
     * 根据指定的系统Id获取流程信息
     * 
     * @param ssId
     *            ss的Id
     * @param busType
     *            业务类型
     * @return the main define by ss id and bus type
     */
    public TaskDefine getMainDefineBySsId(final String ssId, final String busType) {
	return CacheUtil.getCacheValue("vine_task_define", StringUtil.safeJoin(ssId, busType),
		new ObjectBuilder<TaskDefine>() {
		    public TaskDefine getObject() {
			try {
			    return defineDAO.getMainDefineBySsId(ssId);
			} catch (Exception e) {
			    return defineDAO.getMainDefineBySsIdAndBusType(ssId, busType);
			}
		    }
		});
    }

    public List<Map<String, Object>> getReportList(String sql) {
	JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
	return SafeUtil.executeQuietly("jdbcTemplate.queryForList(sql);", new Object[] { "jdbcTemplate",
		jdbcTemplate, "sql", sql });
    }

    public List<Map<String, String>> getDependList() {
	return defineDAO.getDependList();
    }

    /**
     * Gets the select report list.
     * 
     * @param ssId
     *            the ss id
     * @param ttId
     *            the task template id
     * @return the select report list
     */
    public List<Map<String, String>> getSelectReportList(String ssId, String ttId) {
	return defineDAO.getSelectReportList(ssId, ttId);
    }

    /**
     * Gets the main define by ss id.
     * 
     * @param ssId
     *            the ss id
     * @return the main define by ss id
     */
    public TaskDefine getMainDefineBySsId(String ssId) {
	return getMainDefineBySsId(ssId, JesConfig.getConfigValue(ssId + ".DEFAULT_WORKFLOW", ssId));
    }
}
