/*
 * Stores task templates and deploys task instances for a data date. Template create, modify and
 * delete go through TaskMapper plus direct JdbcTemplate work on report links, dependency info and
 * role resources. deployTask normalises the data date, rejects an existing instance and inserts
 * one as "checking". A background thread then waits for dependencies, fills the subsystem status
 * table through initSubTaskInstance and addTaskInstStatus, may run the flow's first step for each
 * organ/report pair, and fires TASKSEND events. refreshTaskInstance adds status rows for pairs a
 * template gained since deployment. The static taskSet is shared by all deploy threads.
 */
package jes.ioc.s.vine;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import jes.context.EventContext;
import jes.ioc.dao.vine.TaskInstanceDAO;
import jes.ioc.dao.vine.TaskMapper;
import jes.pub.entity.Inst;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.EventPlugin;
import jes.subsystem.PluginCaller;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.dao.SummaryRelaMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.PluginService;
import jes.tools.EasyMap;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.SafeUtil;
import jes.utils.StringUtil;
import jes.vine.context.ActionContext;
import jes.vine.entity.Action;
import jes.vine.entity.Flow;
import jes.vine.entity.Step;
import jes.vine.entity.Task;
import jes.vine.entity.TaskDefine;
import jes.vine.entity.TaskInstance;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskService {

	private static final Logger logger = Logger.getLogger(TaskService.class);
	/**
	 * Holds "ssId_flowId_stepId" keys while a deploy thread runs first-step auto-flow. It is
	 * static, so every instance and thread sees the same set, and it is only touched inside
	 * synchronized(taskSet).
	 */
	public static Set<String> taskSet = new HashSet<String>();
	@Autowired
	private TaskMapper taskMapper;

	@Autowired
	private TaskInstanceDAO taskInstanceDAO;
	
	@Autowired
	private DefineService defineService;

	@Autowired
	private SummaryRelaMapper summaryRelaMapper;
	@Autowired
	private FlowService flowService;

	@Autowired
	private DependInfoService dependInfoService;

	@Autowired
	private ActionService actionService;
	
	@Autowired
	private InstMapper instMapper;

	@Autowired
	private PluginService pluginService;

	@PostConstruct
	public void registerPlugin() {
		// Runs after injection so that the pluginService.forEach(EventPlugin.class, ...) calls in
		// deployTask can find registered EventPlugin implementations.
		pluginService.register(EventPlugin.class);
	}

	/**
	 * 根据SsId获取TaskTemplateList
	 * 
	 * @param ssId
	 * @return
	 */
	public List<Task> getAllTaskBySsId(String ssId) {
		return taskMapper.getAllTaskBySsId(ssId);
	}

	/**
	 * 根据SsId分页获取TaskTemplateList
	 * 
	 * @param start
	 *            开始记录数
	 * @param limit
	 *            取多少条记录
	 * @return list of Task
	 */
	public List<Task> getTaskByPage(int start, int limit,
			Map<String, String> params) {
		// RowBounds(start, limit) makes MyBatis skip the first start rows and return at most limit
		// rows.
		return taskMapper.getTaskByPage(params, new RowBounds(start, limit));
	}

	public int getTaskCount(int start, int limit, Map<String, String> params) {
		// The same RowBounds is passed as for the page query, so the mapper statement receives
		// both the filter params and the paging window.
		return taskMapper.getTaskCount(params, new RowBounds(start, limit));
	}

	/**
	 * 根据TTID获取Task
	 * 
	 * @param ttId
	 * @return
	 */
	public Task getTaskByTTId(String ttId) {
		return taskMapper.getTaskByTTId(ttId);
	}

	public List<Map<String, String>> getTmpIdAndNames(String ssId) {
		return taskMapper.getTmpIdAndNames(ssId);
	}

	/**
	 * 新增Task
	 * 
	 * @param task
	 * @return
	 */
	@Transactional
	public int insertTask(Task task, final String reportIds[],
			String[] dependTypes, String[] flagIds, String[] params) {
		// The template row, its report links and its dependency rows are written in that order,
		// all within this @Transactional method.
		int result = taskMapper.insertTask(task);
		// reportIds must not be null, because the batch size reads reportIds.length; an empty
		// array gives an empty batch.
		saveTTReport(reportIds, task);
		/**
		 * 保存依赖
		 */
		if (null != dependTypes && dependTypes.length > 0) {
			dependInfoService.saveDependInfo(dependTypes, flagIds, params, task);
		}
		return result;
	}

	/**
	 * 插入TT对应报表
	 * 
	 * @param reportIds
	 * @param task
	 * @return
	 */
	private int saveTTReport(final String reportIds[], Task task) {
		String insertSql = "insert into vine_tt_report(SS_ID,BUS_TYPE,TT_ID,REPORT_ID) values(?,?,?,?)";
		final String ssId = task.getSsId();
		final Object busType = task.getBusType();
		final String ttId = task.getTtId();
		// Inserts one vine_tt_report row per reportIds entry, each carrying the task's ssId,
		// busType and ttId.
		int[] result = JdbcSupportDAO.getJdbcTemplate().batchUpdate(SafeUtil.executeQuietly("insertSql", new Object[]{"insertSql", insertSql}),
				new BatchPreparedStatementSetter() {
					public void setValues(PreparedStatement ps, int i)
							throws SQLException {
						ps.setString(1, ssId);
						ps.setObject(2, busType);
						ps.setString(3, ttId);
						// Spring calls this for i = 0 to getBatchSize()-1, so row i takes
						// reportIds[i].
						ps.setString(4, reportIds[i]);
					}

					public int getBatchSize() {
						return reportIds.length;
					}
				});
		// Returns the number of batch statements, which equals reportIds.length, not a sum of
		// affected rows.
		return result.length;
	}

	/**
	 * 修改TASK
	 * 
	 * @param task
	 * @return
	 */
	@Transactional
	public int modifyTask(Task task, final String reportIds[],
			String[] dependTypes, String[] flagIds, String[] params) {

		int result = taskMapper.modifyTask(task);
		// Old report links and dependency info are removed before the new ones are saved, so the
		// arrays replace the previous set. Reversing the order would delete the rows just
		// inserted.
		deleteTTReportAndDependInfo(task.getTtId(), task.getSsId());
		saveTTReport(reportIds, task);

		/**
		 * 保存依赖
		 */
		if (null != dependTypes && dependTypes.length > 0) {
			dependInfoService.saveDependInfo(dependTypes, flagIds, params, task);
		}
		return result;
	}

	/**
	 * 根据sql查询数据，只执行依赖类型（vine_depend_type）配置的标识SQL，其他sql得到空列表
	 * 
	 * @param sql
	 * @return
	 */
	public List<Map<String, Object>> getFlagIdList(String sql) {
        JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
        // The SQL runs only when it exactly matches a FLAG_ID_SQL configured in vine_depend_type;
        // any other text yields an empty list without being executed.
        if (0 == jdbcTemplate.queryForObject("select count(*) from vine_depend_type where FLAG_ID_SQL = ?", Integer.class, sql)) {
            return new ArrayList<Map<String, Object>>();
        }
        return SafeUtil.executeQuietly("jdbcTemplate.queryForList(sql);",new Object[]{"jdbcTemplate",jdbcTemplate,"sql",sql});
    }

	/**
	 * 下发任务
	 */
	public EasyResult4FormSubmit deployTask(final TaskInstance taskInstance,
			final String userId, final String reSendFlag) {

		// A template id with no matching row makes task null, and the frequency lookup below then
		// fails.
		Task task = getTaskByTTId(taskInstance.getTaskTemplateId());
		/**
		 * 数据日期处理
		 */
		FrequenceType freqType = FrequenceType.getTypeByString(task
				.getFrequency());
		// The raw data date is normalised to the period of the template's frequency. The
		// normalised value is written back so that the existence check, the insert and every
		// message use it.
		final String dataDate = Frequence.getInstance(
				taskInstance.getDataDate(), freqType).getDataDate();
		taskInstance.setDataDate(dataDate);

		/**
		 * 检查当期任务是否已经下发
		 */
		TaskInstance isExist = taskInstanceDAO.getTaskInstance(taskInstance);
		// An instance already stored for this key rejects the deployment before anything is
		// written.
		if (null != isExist) {
			String msg = "已经下发过当期任务：任务名称【" + task.getTtName() + "】，数据日期【"
					+ dataDate + "】";
			return new EasyResult4FormSubmit(false, msg);
		}

		/**
		 * 写入任务实例表
		 */
		logger.info("开始下发任务：任务名称【" + task.getTtName() + "】，数据日期【" + dataDate + "】");
		taskInstance.setFlowId(task.getFlowId());
		taskInstance.setInitTime(DateUtil.getNowTime());
		taskInstance.setSendTime(DateUtil.getNowTime());
		// The delay, warn and alert deadlines are derived from the template's buffer strings,
		// relative to the normalised data date.
		taskInstance.setDelayTime(getDelayTime(task, dataDate));
		taskInstance.setWarnTime(getWarnTime(task, dataDate));
		taskInstance.setAlertTime(getAlertTime(task, dataDate));
		// The stored status moves on from "checking" to "timeout", "sending", "exception" or
		// "sent" in the thread below.
		taskInstance.setTaskStatus("checking");
		try {
			// Any insert failure is reported as "already deployed" and no thread is started.
			taskInstanceDAO.insertTaskInstance(taskInstance);
		} catch (Exception e) {
			String msg = "已经下发过当期任务：任务名称【" + task.getTtName() + "】，数据日期【"
					+ dataDate + "】";
			logger.error(msg, e);
			return new EasyResult4FormSubmit(false, msg);
		}
		/**
		 * 启动线程，查询依赖状况，并执行后续逻辑
		 */
		new Thread(new Runnable() {
			// Runs on a new thread started at the end of deployTask, and deployTask returns before
			// it finishes. Progress is visible only through the stored task status and the log.
			// The thread mutates the caller's taskInstance object.
			public void run() {
				try {
					runCore();
				} catch (Exception e) {
					logger.error("下发任务失败:任务名称【" + task.getTtName() + "】，数据日期【"
							+ dataDate + "】", e);

				}
			}

			private void runCore() {

				List<Map<String, String>> dependInfos = dependInfoService
						.getDependInfoList4TT(
								taskInstance.getTaskTemplateId(),
								task.getSsId());

				// A template with no dependency rows skips the wait and goes straight to
				// "sending".
				if (0 < dependInfos.size()) {

					boolean dependFlag = dependInfoService.checkDepend(
							dependInfos, dataDate);

					/**
					 * 如果无法验证通过，就停留设置的间隔时间然后继续重试。
					 */
					String timeout = task.getTimeoutTime();
					if (StringUtil.isBlank(timeout)) {
						// Without a template timeout, dependency checks stop at 23:30.
						timeout = "23:30";
					}
					// The cutoff uses today's date, not the data date. For example, timeout
					// "18:00" gives today at 18:00:00.
					DateTime lastTime = DateUtil.formatDateTime(DateUtil
							.getToday() + " " + timeout + ":00",
							"yyyy-MM-dd HH:mm:ss");

					// The check interval in minutes comes from the key
					// "<ssId>.VINE_DEPEND_CHECK_INTERVAL", defaulting to 10. A non-numeric value
					// throws, and run() logs the exception.
					int interval = Integer
							.parseInt(JesConfig.getConfigValue(
									task.getSsId() + ".VINE_DEPEND_CHECK_INTERVAL",
									"10"));
					// Each pass checks for deletion first, then the cutoff, then sleeps and
					// re-checks dependencies. A deleted instance therefore stops quietly instead
					// of being rewritten as "timeout".
					while (!dependFlag) {
						try {
							// 检查实例是否被删除或者取消下发了
							TaskInstance t = taskInstanceDAO
									.getTaskInstance(taskInstance);
							if (null == t) {
								String msg = "下发任务已被删除，停止依赖检查：任务名称【"
										+ task.getTtName() + "】，数据日期【"
										+ dataDate + "】，检查间隔【" + interval
										+ "】分钟，定义停止时间【" + timeout + "】";
								logger.info(msg);
								return;
							}

							// DateTime.isBefore(long) compares against the current instant in
							// milliseconds.
							if (lastTime.isBefore(new Date().getTime())) {
								// 超时了
								String msg = "任务下发依赖检查超时，请手工处理：任务名称【"
										+ task.getTtName() + "】，数据日期【"
										+ dataDate + "】，检查间隔【" + interval
										+ "】分钟，定义停止时间【" + timeout + "】";

								// On timeout the status is saved and the thread ends; no subsystem
								// rows are created.
								taskInstance.setTaskStatus("timeout");
								taskInstanceDAO
										.updateTaskInstance(taskInstance);

								logger.info(msg);
								return;
							}

							// With the default interval of 10, this sleeps 10 * 60 * 1000 = 600000
							// ms.
							Thread.sleep(interval * 60 * 1000);
						} catch (InterruptedException e) {
							String msg = "任务下发检查依赖失败：任务名称【" + task.getTtName()
									+ "】，数据日期【" + dataDate + "】，检查间隔【"
									+ interval + "】分钟，定义停止时间【" + timeout
									+ "】";
							// An interrupt only cuts the sleep short; the loop continues with the
							// next dependency check.
							logger.error(msg, e);
						}

						dependFlag = dependInfoService.checkDepend(
								dependInfos, dataDate);
					}
				}
				taskInstance.setTaskStatus("sending");
				// Reached once dependencies pass or when there are none.
				taskInstanceDAO.updateTaskInstance(taskInstance);
				/**
				 * 初始化子系统的任务。
				 */
				TaskDefine taskDefine = defineService
						.getMainDefineBySsId(task.getSsId());
				Map<String, Object> map = null;
				try {
					// Creates the subsystem status rows and returns the organList and reportList
					// that drive auto-flow and events below.
					map = initSubTaskInstance(taskDefine, task,
							taskInstance.getDataDate());
				} catch (Exception e) {
					logger.warn("初始化系统任务出错,删除任务模板id为："
							+ task.getTtId() + "的任务实例！", e);
					taskInstance.setTaskStatus("exception");
					// The status is saved as "exception" and the thread ends before any auto-flow
					// or event.
					taskInstanceDAO.updateTaskInstance(taskInstance);
					return;
				}

				/**
				 * 如果自动则进行流转
				 */
				Flow flow = flowService.getFlow(task.getFlowId());
				// The first step is looked up in the flow's step map, keyed by the flow's
				// first-step id.
				Step step = flow.getSteps().get(flow.getFirstStep());
				// Automatic processing of the first step happens only when its flag is "Y".
				if ("Y".equals(step.getAutoStepFlag())) {
					// 防止下发任务时并发，重复跑后续流程
					synchronized (taskSet) {
						if (!taskSet.contains(task.getSsId() + "_"
								+ flow.getFlowId() + "_" + step.getStepId())) {
							taskSet.add(task.getSsId() + "_" + flow.getFlowId()
									+ "_" + step.getStepId());
							try {
								// A single context is filled once with the common values. stepId,
								// actionId, instId and reportId are overwritten for each pair. The
								// action is always the first action of the step.
								ActionContext context = ActionContext
										.getInstance();
								context.put("flowId", flow.getFlowId());
								context.put("ssId", task.getSsId());
								context.put("dataDate",
										taskInstance.getDataDate());
								context.put("frequence", task.getFrequency());
								context.put("userId", userId);
								context.put("reSendFlag", reSendFlag);
								context.put("sendFlag", Boolean.TRUE);

								// processSwitch is called once per organ and report pair. For
								// example, 3 organs and 2 reports give 6 calls.
								for (String organ : (List<String>) map
										.get("organList")) {
									for (Map<String, Object> reportMap : (List<Map<String, Object>>) map
											.get("reportList")) {
										context.put("stepId", step.getStepId());
										context.put("actionId", step
												.getActions().get(0)
												.getActionId());
										context.put("instId", organ);
										context.put("reportId",
												reportMap.get("REPORT_ID"));
										// 直接调用流程校验和自动流转
										actionService.processSwitch(context);
									}
								}
							} catch (Exception e) {
								// An exception stops the remaining pairs, but the deployment still
								// goes on to send events and mark the instance "sent".
								logger.warn("流程流转出错！", e);
							}
							// Because the catch above does not rethrow, the key is removed after
							// both normal and failed runs.
							taskSet.remove(task.getSsId() + "_" + flow.getFlowId()
									+ "_" + step.getStepId());
						}
					}
				}
				// ---end 自动流转 逻辑
				/**
				 * 更新任务状态，发送事件提示任务下发
				 */
				taskInstance.setTaskStatus("sent");

				// "sent" is set in memory first but saved only after every organ's event has been
				// sent.
				List<String> instIdList = (List<String>) map.get("organList");
				// Event code is "<ssId>.TASKSEND". Each organ gets its own context, and each
				// plugin call sets instId and the code before jesEvent.
				final String eventCode = task.getSsId() + ".TASKSEND";
				for (final String organ : instIdList) {
					final String instId = organ;
					final EventContext eventContext = EventContext
							.getInstance();
					eventContext.put("ttName", task.getTtName());
					pluginService.forEach(EventPlugin.class,
							new PluginCaller<EventPlugin>() {
								public void call(EventPlugin plugin) {
									eventContext.put("instId", instId);
									eventContext.setEventCode(eventCode);
									plugin.jesEvent(eventContext);
								}
							});
				}
				// Persists the "sent" status set above.
				taskInstanceDAO.updateTaskInstance(taskInstance);

				logger.info("下发任务完成：任务名称【" + task.getTtName() + "】，数据日期【"
						+ dataDate + "】");
			}
		}).start();

		return new EasyResult4FormSubmit(true, "已开始下发任务：任务名称【"
				+ task.getTtName() + "】，数据日期【" + dataDate + "】");
	}

	public EasyResult4FormSubmit deployTask(final TaskInstance taskInstance,
			final String userId) {

		return deployTask(taskInstance,userId, "N");
	}

	/**
	 * 初始化子系统实例
	 * 
	 * @param taskDefine
	 * @param task
	 */
	private Map<String, Object> initSubTaskInstance(final TaskDefine taskDefine,
			Task task, final String dataDate) {

		// bankTreeType "1" reads the summary relation tree named by bankTree, "2" yields no
		// organs, and any other value uses the cached institution map.
		String bankTreeType = task.getBankTreeType();
		String bankTree = task.getBankTree();
		List<String> organList = null;
		List<Map<String, Object>> reportList = null;
		// 获取所有机构。
		if ("Y".equals(taskDefine.getBusinessOnly())) {
			// 业务机构下发,获取到此层级所有叶子节点。
			if ("1".equals(bankTreeType)) {
				// 业务汇总关系下发
				organList = summaryRelaMapper.getLeafNodeByTypeId(bankTree);
			} else if ("2".equals(bankTreeType)) {
				// 管理汇总关系树
				organList = new ArrayList<String>();
			} else {
				// Institutions count as enabled unless enabled is "N". In businessOnly mode only
				// enabled leaves are kept.
				organList = new ArrayList<String>();
				Map<String, Inst> instMap = Login.getCachedBank(instMapper);
				// The first pass collects every parent id of an enabled institution.
				Set<String> parentInstIds = new HashSet<String>();
				for(Iterator<String> it = instMap.keySet().iterator();it.hasNext();){
					Inst inst = instMap.get(it.next());
					if (!StringUtil.isBlank(inst.getEnabled())
							&& "N".equals(inst.getEnabled())) {
						continue;
					}
					parentInstIds.add(inst.getParentInstId());
				}
				for (Iterator<String> it = instMap.keySet().iterator(); it.hasNext();) {
					Inst inst = instMap.get(it.next());
					// The second pass keeps enabled institutions that no enabled institution names
					// as parent. For example, if enabled B has parent A, then A is dropped and B
					// stays if it has no enabled children.
					if ((StringUtil.isBlank(inst.getEnabled()) || 
							!"N".equals(inst.getEnabled()))
							&& !parentInstIds.contains(inst.getInstId())) {
						organList.add(inst.getInstId());
					}
				}
			}
		} else {
			// Outside businessOnly mode, type "1" takes all subordinates of bankTree and other
			// types take every enabled institution.
			if ("1".equals(bankTreeType)) {
				// 业务汇总关系下发
				organList = summaryRelaMapper.getAllSubordinateInstId(bankTree);
			} else if ("2".equals(bankTreeType)) {
				// 管理汇总关系树
				organList = new ArrayList<String>();
			} else {
				organList = new ArrayList<String>();
				Map<String, Inst> instMap = Login.getCachedBank(instMapper);
				for(Iterator<String> it = instMap.keySet().iterator();it.hasNext();){
					Inst inst = instMap.get(it.next());
					if (!StringUtil.isBlank(inst.getEnabled())
							&& "N".equals(inst.getEnabled())) {
						continue;
					}
					organList.add(inst.getInstId());
				}
			}
		}

		/** 获取任务对应的所有报表 */
		reportList = getTaskReportList(task.getSsId(), task.getTtId());
		// One parameter map per organ and report pair, keyed by the placeholder names
		// addTaskInstStatus binds. INSTID and STEPINSTID are both the organ.
		List<Map<String, String>> insertParams = new LinkedList<Map<String, String>>();
		Map<String, String> paramMap = null;

		for (String organ : organList) {
			for (Map<String, Object> reportMap : reportList) {
				paramMap = new HashMap<String, String>();
				paramMap.put("${REPORTID}", (String) reportMap.get("REPORT_ID"));
				paramMap.put("${INSTID}", organ);
				paramMap.put("${STEPINSTID}", organ);
				insertParams.add(paramMap);
			}
		}

		// Rows are inserted before returning. An empty organ or report list gives a zero-size
		// batch.
		addTaskInstStatus(task, taskDefine, dataDate, insertParams);
		return new EasyMap().putValue("organList", organList).putValue(
				"reportList", reportList);
	}

	/**
	 * 向子系统的任务状态表中添加实例数据
	 * 
	 * @param taskDefine
	 */
	private void addTaskInstStatus(final Task task,
			final TaskDefine taskDefine, final String dataDate,
			final List<Map<String, String>> insertParams) {
		// The define's SQL is a template with ${...} placeholders, and its last parenthesised
		// group is expected to be the VALUES list.
		String sql = taskDefine.getTaskInstanceSql();
		final Flow flow = flowService.getFlow(task.getFlowId());

		List<Action> actions = actionService.getActionList(flow.getFlowId(),
				flow.getFirstStep());

		Map<String, String> commonParams = new HashMap<String, String>();
		// These placeholders are inlined as quoted literals by replaceSql. Only REPORTID, INSTID
		// and STEPINSTID remain to be bound per row.
		commonParams.put("${DATADATE}", dataDate);
		commonParams.put("${SSID}", task.getSsId());
		commonParams.put("${FLOWID}", task.getFlowId());
		commonParams.put("${STEPID}", flow.getFirstStep());
		commonParams.put("${VERIFYSTATUS}", "");
		if (null != actions && actions.size() > 0) {
			// STATUS is the status alias of the first action of the first step, or an empty string
			// when the step has no actions.
			commonParams.put("${STATUS}", actions.get(0).getStatusAlias());
		} else {
			commonParams.put("${STATUS}", "");
		}
		commonParams.put("${TTID}", task.getTtId());
		commonParams.put("${TTSTATUS}", "sent");
		
		// Everything from the first '$' on is upper-cased so that placeholder names match these
		// keys. For example, "values(${dataDate},${reportId})" becomes
		// "VALUES(${DATADATE},${REPORTID})"; text before the first '$' keeps its case.
		if (sql.indexOf("$")>-1) {
			//防止 N$O 大写错误
			String temp = sql.substring(0, sql.indexOf("$"));
			String temp2 = sql.substring(sql.indexOf("$"));
			temp2 = temp2.toUpperCase();
			sql = temp +temp2;
		}
		
		sql = replaceSql(sql, commonParams);
		// value[] holds the comma-separated entries of the last parenthesised group after the
		// common placeholders have been replaced.
		String value[] = sql.substring(sql.lastIndexOf("(") + 1,
				sql.lastIndexOf(")")).split(",");

		// Counted before the per-row placeholders become '?', so it equals the number of
		// placeholders still left and sizes valueParams.
		int count = StringUtil.containCharCount(sql, '$');

		final String[] valueParams = new String[count];
		sql = sql.replace("${REPORTID}", "?");
		sql = sql.replace("${INSTID}", "?");
		sql = sql.replace("${STEPINSTID}", "?");
		int a = 0;
		// Collects the remaining placeholder names in VALUES order, which is also the order of the
		// '?' markers. For example, "(${REPORTID},'x',${INSTID})" gives [${REPORTID}, ${INSTID}]
		// for parameters 1 and 2. An entry written with surrounding spaces does not match a key
		// and binds null.
		for (int i = 0; i < value.length; i++) {
			if (value[i].contains("$")) {
				valueParams[a] = value[i];
				a++;
			}
		}
		JdbcSupportDAO.getJdbcTemplate().batchUpdate(SafeUtil.executeQuietly("sql", new Object[]{"sql", sql}),
				new BatchPreparedStatementSetter() {
					public void setValues(PreparedStatement ps, int i)
							throws SQLException {

						Map<String, String> temp = insertParams.get(i);
						for (int a = 1; a <= valueParams.length; a++) {
							String param = temp.get(valueParams[a - 1]);
							// Parameter a gets row i's value for the a-th placeholder name.
							ps.setString(a, param);
						}

					}

					public int getBatchSize() {
						return insertParams.size();
					}
				});
	}

	/**
	 * 查询TT对应的报表ID
	 * 
	 * @param ssId
	 * @param ttId
	 * @return
	 */
	public List<Map<String, Object>> getTaskReportList(String ssId, String ttId) {
		String sql = "select REPORT_ID,BUS_TYPE,TT_ID,SS_ID from vine_tt_report where SS_ID=? and TT_ID=?";
		// Both ids are bound as parameters, and the returned maps use the selected column names as
		// keys.
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql,
				new Object[] { ssId, ttId });
	}

	public String replaceSql(String sql, Map<String, String> params) {
		Set<String> set = params.keySet();
		Iterator<String> ite = set.iterator();
		while (ite.hasNext()) {
			String key = ite.next();
			// Each key is replaced by its value as a quoted literal. A null value becomes unquoted
			// null, and a'b becomes 'a''b'. Keys are visited in HashMap order, so keys should not
			// overlap.
			sql = sql.replace(key, quoteLiteral(params.get(key)));
		}
		return sql;
	}

	private static String quoteLiteral(String value) {
		if (value == null) {
			return "null";
		}
		return "'" + value.replace("'", "''") + "'";
	}

	private int deleteTTReportAndDependInfo(String ttId, String ssId) {
		String deleteSql = "delete from vine_tt_report where SS_ID =? and TT_ID = ?";
		// Returns only the number of report links deleted; dependency rows are removed afterwards.
		int result = JdbcSupportDAO.getJdbcTemplate().update(deleteSql,
				new Object[] { ssId, ttId });
		/**
		 * 删除以前的TT对应依赖信息
		 */
		dependInfoService.deleteDependInfoByTtId(ttId, ssId);
		return result;
	}

	/**
	 * 删除TASK_TEMPLATE
	 * 
	 * @param ttId
	 * @param ssId
	 * @return
	 */
	public int deleteTask(String ttId, String ssId) {
		// Any exception from the three deletes is logged and reported as -1. Otherwise the result
		// is the count from deleting the template row.
		int result = -1;
		try {
			result = taskMapper.deleteTask(ttId, ssId);
			deleteTTReportAndDependInfo(ttId, ssId);
			deleteRoleResourceAndInstance(ttId, ssId);
		} catch (Exception e) {
			logger.warn("删除任务模板失败！deleteTask", e);
			return -1;
		}

		return result;
	}

	/**
	 * 删除关联关系及其实例
	 * 
	 * @param ttId
	 * @param ssId
	 */
	private void deleteRoleResourceAndInstance(String ttId, String ssId) {
		String deleteSql = "delete from jes_role_resource where RES_ID ='TASK_TEMPLATE_TPL' and SS_ID =? and RES_IMP_ID = ?";
		JdbcSupportDAO.getJdbcTemplate().update(deleteSql,
				new Object[] { ssId, ttId });
	}

	/**
	 * 依赖检查
	 * 
	 * @param ttId
	 * @param ssId
	 * @return
	 */
	public List<Map<String, String>> getCheckDependInfo(String ttId,
			String dataDate, String ssId) {
		// Each dependency's DEPEND_SQL is filled with its FLAG_ID and the given data date and then
		// run. STATUS becomes 通过 when the value returned is non-zero, 未通过 when it is zero, and
		// 检查依赖错误 on an exception. The maps are updated in place and returned.
		List<Map<String, String>> dependInfos = dependInfoService
				.getDependInfoList4TT(ttId, ssId);
		for (Map<String, String> dependInfo : dependInfos) {
			Map<String, String> dependType = dependInfoService
					.getDependType(dependInfo.get("DEPEND_TYPE"));
			String dependSql = StringUtil
					.makeTruthString(
							dependType.get("DEPEND_SQL"),
							new EasyMap().putValue("FLAG_ID",
									dependInfo.get("FLAG_ID")).putValue(
									"DATA_DATE", dataDate));
			int result = 0;
			try {
				JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
                result = SafeUtil.executeQuietly("jdbcTemplate.queryForList(dependSql).size();",new Object[]{"jdbcTemplate",jdbcTemplate,"dependSql",dependSql});
				if (result == 0) {
					dependInfo.put("STATUS", "未通过");
				} else {
					dependInfo.put("STATUS", "通过");
				}
			} catch (Exception e) {
				logger.warn("dependEtlStatus(T3rTaskImp taskInstance)", e);
				dependInfo.put("STATUS", "检查依赖错误");
			}
		}

		return dependInfos;
	}

	public int checkHasSameReport(String summaryId, final String reportIds[],
			String ssId, String ttId) {

		String reportIdStr = "";
		List<Object> args = new ArrayList<Object>();
		args.add(ssId);
		// reportIds must have at least one entry; with none, substring(0, -1) throws. Two ids give
		// "?,?," and then "?,?".
		for (int i = 0; i < reportIds.length; i++) {
			reportIdStr += "?,";
			args.add(reportIds[i]);
		}
		// args follow the placeholder order: ssId, each report id, summaryId, ssId, ttId. The
		// query counts the given reports already linked to another template of the same subsystem
		// whose BANK_TREE equals summaryId.
		args.add(summaryId);
		args.add(ssId);
		args.add(ttId);
		String sql = "select r.report_id from vine_tt_report r where r.ss_id=? "
				+ "and r.report_id in("
				+ reportIdStr.substring(0, reportIdStr.length() - 1)
				+ ") "
				+ "and "
				+ " r.tt_id in(select t.tt_id from vine_task_template t where t.BANK_TREE=?  and ss_id=?) "
				+ "and r.tt_id != ?";

		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql, args.toArray()).size();
	}

	public String refreshTaskInstance(String ttId, String dataDate) {
		Task task = getTaskByTTId(ttId);
		TaskDefine taskDefine = defineService.getMainDefineBySsId(task
				.getSsId());
		String selectSql = taskDefine.getSelectInstanceSql();
		if (StringUtil.isBlank(selectSql)) {
			return "未配置刷新参数";
		}
		Map<String, String> values = new HashMap<String, String>();
		// Values are quoted before being substituted into the select SQL, which is then run to
		// list existing report and institution rows.
		values.put("ttId", quoteLiteral(ttId));
		values.put("dataDate", quoteLiteral(dataDate));
		selectSql = StringUtil.makeTruthString(selectSql, values);

		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
        List<Map<String, Object>> instRptList = SafeUtil.executeQuietly("jdbcTemplate.queryForList(selectSql);",new Object[]{"jdbcTemplate",jdbcTemplate,"selectSql",selectSql});

		Set<String> delSet = new HashSet<String>();
		// Existing pairs are joined into single keys. These keys are later split on a tab into
		// report id and institution id.
		for (Map<String, Object> instRpt : instRptList) {
			delSet.add(StringUtil.safeJoin((String) instRpt.get("REPORT_ID"),
					(String) instRpt.get("INST_ID")));
		}

		List<Map<String, Object>> reportList = getTaskReportList(
				task.getSsId(), ttId);
		List<String> instList = null;
		// Only the businessOnly flag is consulted here: it picks leaves or all subordinates of the
		// template's bankTree, whatever bankTreeType is.
		if ("Y".equals(taskDefine.getBusinessOnly())) {
			instList = summaryRelaMapper.getLeafNodeByTypeId(task
					.getBankTree());
		} else {
			instList = summaryRelaMapper.getAllSubordinateInstId(task
					.getBankTree());
		}
		Set<String> addSet = new HashSet<String>();
		// tempSet starts empty and receives the same keys as addSet, so it keeps the full wanted
		// set after addSet is reduced.
		Set<String> tempSet = new HashSet<String>(addSet);
		for (Map<String, Object> rpt : reportList) {
			String rptId = (String) rpt.get("REPORT_ID");
			for (String instId : instList) {
				String v = StringUtil.safeJoin(rptId, instId);
				addSet.add(v);
				tempSet.add(v);
			}
		}

		// addSet becomes wanted minus existing, and delSet existing minus wanted. For example,
		// wanted {R1/I1, R1/I2} and existing {R1/I1, R2/I1} give add {R1/I2} and del {R2/I1}.
		addSet.removeAll(delSet);
		delSet.removeAll(tempSet);

		// Only new pairs get status rows and auto-flow. When nothing is new, the method just
		// reports success.
		if (0 < addSet.size()) {
			List<Map<String, String>> insertParams = new LinkedList<Map<String, String>>();
			for (String key : addSet) {
				String[] ss = key.split("\t");
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("${REPORTID}", ss[0]);
				paramMap.put("${INSTID}", ss[1]);
				paramMap.put("${STEPINSTID}", ss[1]);
				insertParams.add(paramMap);
			}

			try {
				// On failure the message is returned and no auto-flow runs for the new pairs.
				addTaskInstStatus(task, taskDefine, dataDate, insertParams);
			} catch (Exception e) {
				logger.warn("初始化子系统任务失败！", e);
				return "初始化子系统任务失败,请检查是否多个任务共用了同一汇总关系同一模板！";
			}

			Flow flow = flowService.getFlow(task.getFlowId());
			Step step = flow.getSteps().get(flow.getFirstStep());
			if ("Y".equals(step.getAutoStepFlag())) {
				ActionContext context = ActionContext.getInstance();
				context.put("flowId", flow.getFlowId());
				context.put("ssId", task.getSsId());
				context.put("dataDate", dataDate);
				// The user id here is the current login, not a value passed in by the caller.
				context.put("userId", LoginManager.getUserId());
				context.put("stepId", step.getStepId());
				context.put("actionId", step.getActions().get(0)
						.getActionId());

				// One processSwitch call per new pair. Unlike deployTask, this loop takes no lock
				// on taskSet and lets exceptions reach the caller.
				for (String key : addSet) {
					String[] ss = key.split("\t");
					context.put("instId", ss[1]);
					context.put("reportId", ss[0]);
					// 直接调用流程校验和自动流转
					actionService.processSwitch(context);
				}
			}
			// ---end 自动流转 逻辑
		}

		return "操作成功！";
	}

	public Task getTaskWithTTId(String ttId) {
		return taskMapper.getTaskWithTTId(ttId);
	}

	/**
	 * 获取任务下发延迟时间
	 * 
	 * @param task
	 * @param dataDate
	 * @return
	 */
	public String getDelayTime(Task task, String dataDate) {
		// The buffer format is "<days> <time>". For example, "1 18:00" gives getNextOffsetDay(1,
		// dataDate) + " 18:00". Any other number of parts, or a non-numeric day count (logged),
		// gives dataDate + " 23:59". A blank buffer returns the fixed far-future default.
		String delayTime = task.getDelayBuffer();

		if (StringUtil.isNotBlank(delayTime)) {
			String timeArray[] = delayTime.split(" ");
			String timeOutStr = dataDate + " 23:59";
			try {
				if (timeArray.length == 2) {
					int offsetDay = Integer.valueOf(timeArray[0]).intValue();
					timeOutStr = DateUtil
							.getNextOffsetDay(offsetDay, dataDate)
							+ " " + timeArray[1];
				}
			} catch (Exception e) {
				logger.error("", e);
			}
			return timeOutStr;
		} else {
			return "2099-12-31 23:59";
		}
	}

	/**
	 * 获取任务下发预警时间
	 * 
	 * @param task
	 * @param dataDate
	 * @return
	 */
	public String getWarnTime(Task task, String dataDate) {
		// Same rules as the delay time, applied to the warn buffer.
		String warnTime = task.getWarnBuffer();

		if (StringUtil.isNotBlank(warnTime)) {
			String timeArray[] = warnTime.split(" ");
			String timeOutStr = dataDate + " 23:59";
			try {
				if (timeArray.length == 2) {
					int offsetDay = Integer.valueOf(timeArray[0]).intValue();
					timeOutStr = DateUtil
							.getNextOffsetDay(offsetDay, dataDate)
							+ " " + timeArray[1];
				}
			} catch (Exception e) {
				logger.error("", e);
			}
			return timeOutStr;
		} else {
			return "2099-12-31 23:59";
		}
	}
	
	
	/**
	 * 获取任务下发告警时间
	 * 
	 * @param task
	 * @param dataDate
	 * @return
	 */
	public String getAlertTime(Task task, String dataDate) {
		// Same rules as the delay time, applied to the alert buffer.
		String alertTime = task.getAlertBuffer();

		if (StringUtil.isNotBlank(alertTime)) {
			String timeArray[] = alertTime.split(" ");
			String timeOutStr = dataDate + " 23:59";
			try {
				if (timeArray.length == 2) {
					int offsetDay = Integer.valueOf(timeArray[0]).intValue();
					timeOutStr = DateUtil
							.getNextOffsetDay(offsetDay, dataDate)
							+ " " + timeArray[1];
				}
			} catch (Exception e) {
				logger.error("", e);
			}
			return timeOutStr;
		} else {
			return "2099-12-31 23:59";
		}
	}

	
	
}
