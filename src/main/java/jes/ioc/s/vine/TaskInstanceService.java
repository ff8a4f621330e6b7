/*
 * Manages task instances: inserts, queries, paging, deletes, and marking them finished.
 * deleteTaskInstance deletes through the DAO. deleteSsTaskInstance and deleteBatchSsTaskInstance
 * run the delete SQL from the subsystem's main task definition, with its ttId and dataDate
 * placeholders replaced by JDBC "?" markers. The single delete also writes an audit log.
 * registerPlugin registers the FinishTaskInstancePlugin type at startup so finishTaskInstance can
 * call every registered plugin after it updates the status rows.
 */
package jes.ioc.s.vine;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.ioc.dao.vine.DefineDAO;
import jes.ioc.dao.vine.TaskInstanceDAO;
import jes.pub.entity.AuditLog;
import jes.pub.runtime.LoginManager;
import jes.pub.vine.FinishTaskInstancePlugin;
import jes.subsystem.PluginCaller;
import jes.subsystem.s.AuditLogService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.PluginService;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.SafeUtil;
import jes.utils.StringUtil;
import jes.vine.entity.TaskDefine;
import jes.vine.entity.TaskInstance;

import org.apache.ibatis.session.RowBounds;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 功能：任务实例服务类<br>
 */
@Service
public class TaskInstanceService {
	@Autowired
	private TaskInstanceDAO taskInstanceDAO;
	@Autowired
	private DefineDAO defineDAO;
	@Autowired
	private AuditLogService auditLogService;
	@Autowired
	private PluginService pluginService;
	
	/**
	 * Runs once after injection. finishTaskInstance later iterates plugins of this same type
	 * through pluginService.forEach.
	 */
	@PostConstruct
	public void registerPlugin(){
		pluginService.register(FinishTaskInstancePlugin.class);
	}
	
	/**
	 * 功能：插入任务实例<br>
	 * @param taskInstance 任务实例
	 * @return 插入个数
	 * <br>
	 */
	public int insertTaskInstance(TaskInstance taskInstance){
		return taskInstanceDAO.insertTaskInstance(taskInstance);
	}
	
	/**
	 * 功能：获取任务实例<br>
	 * @param taskInstance 任务实例
	 * @return 任务实例
	 * <br>
	 */
	public TaskInstance getTaskInstance(TaskInstance taskInstance){
		return taskInstanceDAO.getTaskInstance(taskInstance);
	}
	
	/**
	 * 功能：获取任务实例<br>
	 * @param ttId 任务模版编码
	 * @return 任务实例列表
	 * <br>
	 */
	public List<TaskInstance> getTaskInstanceList(String ttId){
		List<TaskInstance> taskInstances = taskInstanceDAO.getTaskInstanceList(ttId);
		// 查询未取任务模版编码，删除实例时需要
		for(TaskInstance taskInstance : taskInstances){
			// deleteBatchSsTaskInstance and finishTaskInstance read getTaskTemplateId from each
			// instance, so instances loaded here can be passed to them directly.
			taskInstance.setTaskTemplateId(ttId);
		}
		return taskInstances;
	}
	
	/**
	 * 功能：获取任务实例分页列表<br>
	 * @param start
	 * 			开始记录索引
	 * @param limit
	 * 			每页数目
	 * @param conditionMap
	 * 			查询条件Map
	 * <br>
	 */
	public List<Map<String,Object>> getTaskInstances(int start,int limit,Map<String,String> conditionMap){
		return taskInstanceDAO.getTaskInstances(new RowBounds(start,limit), conditionMap);
	}

	/**
	 * 功能：取任务实例数目<br>
	 * @param conditionMap 查询条件Map
	 * @return 任务实例数目
	 * <br>
	 */
	public int getInstancesCount(Map<String, String> conditionMap) {
		return taskInstanceDAO.getInstancesCount(conditionMap);
	}

	/**
	 * 功能：获取任务实例列表<br>
	 * @param conditionMap 查询条件 
	 * @return 记录列表   
	 * <br>
	 */
	public List<TaskInstance> queryTaskInstances(Map<String, String> conditionMap) {
		return taskInstanceDAO.queryTaskInstances(conditionMap);
	}
	
	/**
	 * 功能：批量删除任务实例<br>
	 * @param taskInstanceKeys
	 * 			任务实例关键字数组
	 * @return 0
	 * <br>
	 */
	public int deleteBatchSsTaskInstance(String ssId,final List<TaskInstance> taskInstanceKeys){
		// The subsystem must have a main task definition, otherwise getDelTaskInstanceSql throws
		// NullPointerException.
		TaskDefine define = defineDAO.getMainDefineBySsId(ssId);
		String delSql = define.getDelTaskInstanceSql();
		// Both placeholders become "?", and parameter 1 is bound to the template id and parameter
		// 2 to the data date. So the definition's SQL must mention ttId before dataDate.
		EasyMap<String, String> values = new EasyMap<String,String>().putValue("ttId", "?").putValue("dataDate", "?");
		final String trueSql = SafeUtil.executeQuietly("StringUtil.makeTruthString(delSql, values);", "delSql",delSql, "values",values);
		JdbcSupportDAO.getJdbcTemplate().batchUpdate(SafeUtil.executeQuietly("trueSql", "trueSql",trueSql),new BatchPreparedStatementSetter(){
			@Override
			public void setValues(PreparedStatement ps, int i)throws SQLException {
				TaskInstance instance = taskInstanceKeys.get(i);
				ps.setString(1, instance.getTaskTemplateId());
				ps.setString(2, instance.getDataDate());
			}

			@Override
			public int getBatchSize() {
				return taskInstanceKeys.size();
			}
			
		});
		// Always returns 0, whatever the batch deleted.
		return 0;
	}

	/**
	 * 功能：删除任务实例<br>
	 * @param tempId
	 * 			任务实例模版id
	 * @param dataDate
	 * 			数据日期
	 * @return int
	 * <br>
	 */
	public int deleteSsTaskInstance(String ssId,String tempId,String dataDate){
		TaskDefine define = defineDAO.getMainDefineBySsId(ssId);
		String delSql = define.getDelTaskInstanceSql();
		// Same placeholder-to-"?" substitution and binding order as the batch delete: template id
		// first, then data date.
		String trueSql = StringUtil.makeTruthString(delSql, new EasyMap<String, String>().putValue("ttId", "?").putValue("dataDate", "?"));
		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		int result = SafeUtil.executeQuietly("jdbcTemplate.update(trueSql, tempId,dataDate);", "jdbcTemplate", jdbcTemplate, "trueSql", trueSql, "tempId", tempId,"dataDate",dataDate);
		// The audit entry is written after the delete runs. Its content is the SQL with the bound
		// values appended, for example "...[T1,D1]" for template T1 and date D1.
		AuditLog auditLog =new AuditLog();
		auditLog .setOperDateTime(DateUtil.getNowTime());
		auditLog.setSsId(ssId);
		auditLog .setOperType(MessagesSupport.getLoggerMessage("vine.src.jes.ioc.s.vine.TaskInstanceService.scrwsl", null));
		auditLog .setOperObjectKey("ssId："+ssId+"，templateId："+tempId+"，dataDate："+dataDate);
		auditLog.setOperUser(LoginManager.getUserId());
		auditLog.setOperContent(trueSql+"["+tempId+","+dataDate+"]");
		auditLogService.addAuditLog(auditLog);
		return result;
	}
	
	/**
	 * 功能：删除任务实例<br>
	 * @param tempId
	 * 			任务实例模版id
	 * @param dataDate
	 * 			数据日期
	 * @return int
	 * <br>
	 */
	public int deleteTaskInstance(String tempId,String dataDate){
		return taskInstanceDAO.deleteTaskInstance(tempId, dataDate);
	}
	/**
	 * 功能：完成任务实例<br>
	 * @param ssId
	 * 			subsystem id
	 * @param taskInstanceKeys
	 * 			任务执行实例Id集合
	 * @return int []
	 * <br>
	 */
	public int[] finishTaskInstance(final String ssId,final List<TaskInstance> taskInstanceKeys){
		// The timestamp is formatted once and concatenated into the SQL, so every row in the batch
		// gets the same END_TIME.
		String finTime = DateUtil.formatDateTime(DateTime.now(),"yyyy-MM-dd HH:mm:ss");
		String sql = "update vine_task_instance set TASK_STATUS='finish',END_TIME='"+finTime+"' where TASK_TEMPLATE_ID=? and DATA_DATE=?";
		List<Object[]> batchArgs = new ArrayList<Object[]>();
		for(TaskInstance taskInstance : taskInstanceKeys){
			// The argument order (template id, then data date) matches the two "?" markers in the
			// WHERE clause.
			Object[] args = {taskInstance.getTaskTemplateId(),taskInstance.getDataDate()};
			batchArgs.add(args);
		}
		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		int[] ints = SafeUtil.executeQuietly("jdbcTemplate.batchUpdate(sql, batchArgs);", "jdbcTemplate", jdbcTemplate, "sql", sql, "batchArgs", batchArgs);
		//通知已注册的插件
		pluginService.forEach(FinishTaskInstancePlugin.class, new PluginCaller<FinishTaskInstancePlugin>() {
			@Override
			public void call(FinishTaskInstancePlugin plugin) {
				plugin.clearBufferTable(ssId, taskInstanceKeys);
			}
		});
		return ints;
	}
	
	/**
	 * 功能：获取任务实例和生成批次<br>
	 * @param ssId
	 * 			子系统ID
	 * @return List Map集合
	 * <br>
	 */
	public List<Map<String, String>> getTIAndTimenList(String ssId){
		List<Map<String, String>> list = taskInstanceDAO.getTIAndTimenList(ssId);
		for(Map<String, String> map : list){
			// Adds display keys built from the template id or name plus the date. For example,
			// TT_ID "T1" with DATA_DATE "D1" gives TT_ID_DATE "T1[D1]".
			map.put("TT_ID_DATE", map.get("TT_ID")+"["+map.get("DATA_DATE")+"]");
			map.put("TT_NAME_DATE", map.get("TT_NAME")+"["+map.get("DATA_DATE")+"]");
		}
		return list;
	}
	
	/**
	 * 功能：获取生成批次<br>
	 * @param ssId
	 * 			子系统ID
	 * @return List 集合
	 * <br>
	 */
	public List<String> getTaskInstanceDataDate(String ssId){
		return taskInstanceDAO.getTaskInstanceDataDate(ssId);
	}
}
