/*
 * Passes a check when a parameterized query returns at least one row. The query runs through
 * SafeUtil.executeQuietly; a null result or an empty list both count as a failed check.
 */
package jes.ioc.s.vine;

import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.SafeUtil;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 通过SQL查询结果进行检查
 *
 */
@Service
public class CheckSQLService {
	
	/**
	 * 查询，只要查询到任意数据，则全真
	 * @param sql
	 * @param args sql中?的参数
	 * @return
	 */
	public boolean checkBySQL(String sql, Object... args) {
		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		List<Map<String,Object>> list = SafeUtil.executeQuietly("jdbcTemplate.queryForList(sql, args);", 
				new Object[] {"jdbcTemplate", jdbcTemplate, "sql", sql, "args", args});
		
		if(null != list && list.size() > 0) {
			return true;
		}
		
		return false;
	}
	
	

}
