/*
 * Moves a workflow record from one step to the next by running one configured action, using the
 * request's ActionContext as a shared parameter bag throughout. processSwitch resolves the action
 * and runs its before-checks through actionCheck and its before-triggers through actionTrigger. It
 * then executes the step-switch SQL from the task definition, runs the after-triggers, and
 * publishes an event to every registered EventPlugin. Checks and triggers are dispatched by type
 * to SQL, stored-procedure, Spring-bean or MVEL script handlers. Script triggers are compiled
 * against a static parser context that the static initializer fills once, and are cached by script
 * name in a cache registered at startup.
 */
package jes.ioc.s.vine;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.context.EventContext;
import jes.pub.entity.AuditLog;
import jes.pub.model.ResultMsg;
import jes.pub.runtime.JesDebugException;
import jes.pub.runtime.LoginManager;
import jes.pub.vine.IActionCheck;
import jes.pub.vine.IActionTrigger;
import jes.pub.vine.IFlowSwitchSlot;
import jes.subsystem.EventPlugin;
import jes.subsystem.PluginCaller;
import jes.subsystem.s.AuditLogService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.JesScriptService;
import jes.subsystem.s.PluginService;
import jes.subsystem.s.SlotManager;
import jes.tools.ObjectBuilder;
import jes.utils.CacheUtil;
import jes.utils.DateUtil;
import jes.utils.SafeUtil;
import jes.utils.StringUtil;
import jes.vine.context.ActionContext;
import jes.vine.context.ScriptFunction;
import jes.vine.entity.Action;
import jes.vine.entity.ActionCheck;
import jes.vine.entity.ActionTrigger;
import jes.vine.entity.Flow;
import jes.vine.entity.Step;
import jes.vine.entity.TaskDefine;

import org.apache.log4j.Logger;
import org.mvel2.MVEL;
import org.mvel2.ParserContext;
import org.mvel2.optimizers.OptimizerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ActionService {

	private static final Logger logger = Logger.getLogger(ActionService.class);

	@Autowired
	private DefineService defineService;

	@Autowired
	private FlowService flowService;

	@Autowired
	private AuditLogService auditLogService;

	@Autowired
	private ApplicationContext applicationContext;

	@Autowired
	private CheckSQLService checkSQLService;
	
	@Autowired
	private PluginService pluginService;

	@Autowired
	private SlotManager slotManager;
	
	@Autowired
	private JesScriptService jesScriptService;

	/**
	 * Parser context shared by every script trigger compilation; it is static and mutable, so
	 * compilation in actionTrigger synchronizes on it.
	 */
	private static ParserContext pc = new ParserContext();

	static {
		OptimizerFactory.setDefaultOptimizer("reflective");
		// 注册调用
		for (Method m : ScriptFunction.class.getMethods()) {
			// Each public ScriptFunction method whose name starts with an underscore is exposed to
			// scripts without the underscore, so a method named "_sum" would be callable as "sum";
			// methods without the prefix stay hidden.
			if (m.getName().startsWith("_"))
				pc.addImport(m.getName().substring(1), m);
		}
		pc.addPackageImport("java.lang");
		pc.addPackageImport("java.util");// 导入集合类，就不用写全路径
	}
	
	
	/**
	 * Runs once after injection, so EventPlugin is registered and the VINE_TRIGGER_EXPRESS cache
	 * exists before processSwitch or a SCRIPT trigger can use them.
	 */
	@PostConstruct
	public void registerPlugin(){		
		pluginService.register(EventPlugin.class);

		// 注册触发器脚本表达式缓存
		CacheUtil.registerCache("VINE_TRIGGER_EXPRESS", "Vine trigger MVEL express cache.");
	}
	
	/**
	 * Returns a failure ResultMsg at the first failing stage: no action, a failed check, a
	 * before-trigger exception, a missing switch SQL or an SQL error, no row updated, or an
	 * after-trigger exception. Only when every stage passes are events dispatched and success
	 * returned. The context is enriched with userId and action details before the flow-switch slot
	 * and the SQL templates see it.
	 */
	public ResultMsg processSwitch(ActionContext actionContext) {
		String flowId = (String) actionContext.get("flowId");
		String stepId = (String) actionContext.get("stepId");
		String actionId = (String) actionContext.get("actionId");
		String ssId = (String) actionContext.get("ssId");
		String reportId = (String) actionContext.get("reportId");
		String instId = (String) actionContext.get("instId");
		String dataDate = (String) actionContext.get("dataDate");
		Object statFlag = actionContext.get("statFlag");

		// -----------------得到action----------------------
		Action action = null;
		String userId = LoginManager.getUserId();
		actionContext.put("userId", userId);

		// An explicit actionId selects that action; otherwise the first action configured on the
		// step is used.
		if (!StringUtil.isEmpty(actionId)) {
			// 简单配置actionId
			action = flowService.getAction(flowId, stepId, actionId);
		} else {
			// 多种选择判断actionId
			List<Action> actions = getActionList(flowId, stepId);
			if (StringUtil.isEmpty(actions)) {
				return new ResultMsg(false, "流程环节" + stepId + "没有动作！");
			}
			action = actions.get(0);
		}

		actionContext.put("actionName", action.getActionName());
		actionContext.put("nextStepId", action.getToStepId());
		actionContext.put("formStepId", action.getFromStepId());
		actionContext.put("statusAlias", action.getStatusAlias());

		// The slot, looked up by ssId, is optional; when present it can add context values, and it
		// later takes over audit logging.
		IFlowSwitchSlot flowSwitchSlot = (IFlowSwitchSlot)slotManager.getBean(ssId, SlotManager.SlotType.flowSwitch);
		if (null != flowSwitchSlot) {
			flowSwitchSlot.supplyContext(actionContext);
		}

		// Null report, institution and date values become empty entries, so the key only carries
		// the parts that were supplied; it identifies the record in audit logs when no primary key
		// is given.
		String logKey = StringUtil.safeJoin(new String[] {
			"ssId=" + ssId,
			reportId == null ? "" : "reportId=" + reportId,
			instId == null ? "" : "instId=" + instId,
			dataDate == null ? "" : "dataDate=" + dataDate,
			"formStepId=" + action.getFromStepId(),
			"toStepId=" + action.getToStepId()
		});
		
		// ---------------------action--check--------------------
		// 检查
		boolean checkFlag = true;
		// Only checks marked "B" run here, in configured order, and the first failing one stops
		// the loop. The failure text uses CHECK_MESSAGE, which actionCheck sets from each check's
		// description, so it reflects the last described check that was reached.
		if (null != action.getActionChecks()) {
			for (ActionCheck actionCheck : action.getActionChecks()) {
				if ("B".equals(actionCheck.getBeforeAfter())) {
					if (logger.isDebugEnabled()) {
						logger.debug("Action Check:" + StringUtil.jsonFromObject(actionCheck));
					}

					if (!actionCheck(actionCheck, actionContext)) {
						checkFlag = false;
						break;
					}
				}
			}
		}
		if (!checkFlag) {
			return new ResultMsg(false, StringUtil.nvl((String) actionContext.get("CHECK_MESSAGE"), "") + ",检查未通过,不进行" + action.getActionName());
		}

		// ---------------------action--pre-trigger-trigger--------------------
		if (null != action.getActionTriggers()) {
			for (ActionTrigger actionTrigger : action.getActionTriggers()) {
				// Before-triggers run in order before the switch SQL; an exception is audit-logged
				// under "AutoStep" and aborts the switch, so later triggers and the SQL update do
				// not run.
				if ("B".equals(actionTrigger.getBeforeAfter())) {
					try {
						if (logger.isDebugEnabled()) {
							logger.debug("Action Trigger:" + StringUtil.jsonFromObject(actionTrigger));
						}
						
						actionTrigger(actionTrigger, actionContext);
					} catch (Exception e) {
						logger.error("Trigger:" + actionTrigger.getClass().getName() + "执行异常", e);
						addAuditLog(ssId, userId, "AutoStep", action.getActionName(), logKey, (String) actionContext.get("memo"));
						return new ResultMsg(false, e.getMessage());
					}
				}
			}
		}

		// -----------------更新流程主表操作数据----------------------
		TaskDefine taskDefine = defineService.getMainDefineBySsId(ssId, flowId);
		String switchSql = taskDefine.getStepSwitchSql();
		int succCount = 0;
		// An empty statFlag or "Y" runs the switch SQL; any other value skips the update and
		// counts it as one successful row so the flow continues.
		if (StringUtil.isEmpty(statFlag) || "Y".equals(statFlag)) {
			if (StringUtil.isEmpty(switchSql)) {				
				logger.warn("流程配置不正确！");
				return new ResultMsg(false, "流程配置不正确!");
			}
			try {
				// 判断是否需要记录审计信息
				if ("Y".equals(action.getNeedLog())) {
					// Audit logging is done either here or by the slot, never both. Without a
					// slot, the logged object is the text between the first and second spaces of
					// the SQL, e.g. "update vine_report set ..." gives "vine_report". If there is
					// no second space the substring call throws, and the catch below reports an
					// SQL error.
					if (null == flowSwitchSlot) {
						int index = switchSql.indexOf(" ");
						String operObject = switchSql.substring(index + 1, switchSql.indexOf(" ", index + 1));
						
						// A pkParams value is serialized to JSON as the record key; otherwise the
						// composed logKey is used.
						Object pk = actionContext.get("pkParams");
						if (null != pk) {
							// 有主键参数时以主键作为操作记录键
							addAuditLog(ssId, userId, operObject, action.getActionName(), StringUtil.jsonFromObject(pk), (String) actionContext.get("memo"));
						} else {
							addAuditLog(ssId, userId, operObject, action.getActionName(), logKey, (String) actionContext.get("memo"));
						}
					} else {
						flowSwitchSlot.writingLog(actionContext);
					}					
				}

				List<Object> args = new ArrayList<Object>();
				// The SQL template is resolved against the context, and its bind values are
				// collected into args in the order passed to update.
				switchSql = StringUtil.makeTruthSql(switchSql, actionContext, args);
				// 更新数据
				succCount = JdbcSupportDAO.getJdbcTemplate().update(switchSql, args.toArray());
			} catch (Exception e) {
				logger.error("流程流转SQL执行报错！", e);
				return new ResultMsg(false, "流程流转SQL执行报错");
			}
		} else {
			succCount++;
		}

		// Zero updated rows means the record no longer matches the expected state, unless the
		// context flag "single" is set, which accepts the switch anyway.
		if (!(succCount > 0 || StringUtil.isY((String) actionContext.get("single")))) {
			return new ResultMsg(false, "该数据状态已改变，请刷新重试！");
		}

		// -----------------更新流程主表操作数据后触发事件----------------------
		// ---------------------action--after-trigger-trigger--------------------
		if (null != action.getActionTriggers()) {
			for (ActionTrigger actionTrigger : action.getActionTriggers()) {
				// After-triggers run only once the update has succeeded. A failure still
				// audit-logs and returns an error, but the status change has already been
				// executed.
				if ("A".equals(actionTrigger.getBeforeAfter())) {
					try {
						if (logger.isDebugEnabled()) {
							logger.debug("Action Trigger:" + StringUtil.jsonFromObject(actionTrigger));
						}
						
						actionTrigger(actionTrigger, actionContext);
					} catch (Exception e) {
						logger.error("Trigger:" + actionTrigger.getClass().getName() + "执行异常", e);
						addAuditLog(ssId, userId, "AutoStep", action.getActionName(), logKey, (String) actionContext.get("memo"));
						return new ResultMsg(false, "Trigger:" + actionTrigger.getClass().getName() + "执行异常:" + e.getMessage());
					}
				}
			}
		}

		// -----------------分发引用事件----------------------
		// 注册事件 ssId.flowId.actionId
		String eventCode = (ssId + "." + flowId + "." + action.getActionId()).toUpperCase();
		final EventContext eventContext = EventContext.getInstance();
		eventContext.setEventCode(eventCode);
		eventContext.put("eventCode", eventCode);
		// Every action context entry is copied into the event context, so plugins see the same
		// values as the triggers, plus eventCode.
		eventContext.putAll(actionContext);
		
		// Each registered EventPlugin receives the same event context.
		pluginService.forEach(EventPlugin.class, new PluginCaller<EventPlugin>() {
			@Override
			public void call(EventPlugin plugin){
				plugin.jesEvent(eventContext);
			}
		});

		return ResultMsg.getSuccessOnly();
	}

	/**
	 * 获取流程指定步骤下的action列表，步骤不存在时返回null
	 * 
	 * @param flowId
	 * @param stepId
	 * @return
	 */
	public List<Action> getActionList(String flowId, String stepId) {
		// A stepId not present in the flow's step map returns null, and the error is logged with a
		// JesDebugException so a stack trace is recorded.
		Flow flow = flowService.getFlow(flowId);

		Step step = flow.getSteps().get(stepId);

		if (step == null) {
			
			logger.error("流程flowId:[" + flowId + "]的stepId:" + stepId + "为空", new JesDebugException(""));
			return null;
		} else {
			return step.getActions();
		}
	}

	/**
	 * Returns true only when the check passes. An SQL check passes if its query returns at least
	 * one row, and a JAVA check delegates to the IActionCheck bean named by checkParam. Any other
	 * check type, or any exception, yields false.
	 */
	private boolean actionCheck(ActionCheck actionCheck, ActionContext actionContext) {
		String checkType = actionCheck.getCheckType();
		String checkParam = actionCheck.getCheckParam();
		String checkDesc = actionCheck.getCheckDesc();
		// The description is stored before evaluation, so it becomes the failure message shown by
		// processSwitch if this check fails.
		if (StringUtil.isNotBlank(checkDesc))
			actionContext.put("CHECK_MESSAGE", checkDesc);

		boolean result = false;
		if ("SQL".equals(checkType)) {
			try {
				List<Object> args = new ArrayList<Object>();
				result = checkSQLService.checkBySQL(StringUtil.makeTruthSql(checkParam, actionContext, args), args.toArray());
			} catch (Exception e) {
				logger.error("actionCheck() - SQL:" + checkParam, e);
				result = false;
			}
		} else if ("JAVA".equals(checkType)) {
			try {
				IActionCheck iActionCheck = (IActionCheck) applicationContext.getBean(checkParam);
				result = iActionCheck.check(actionContext);
			} catch (Exception e) {
				logger.error("actionCheck() - JAVA:" + checkParam, e);
				result = false;
			}
		}

		return result;
	}

	/**
	 * Dispatches on trigger type; an unrecognized type does nothing. Every handler logs its
	 * failure and rethrows it wrapped with the trigger instance name, which processSwitch turns
	 * into an error result.
	 */
	public void actionTrigger(ActionTrigger actionTrigger, ActionContext actionContext) throws Exception {
		logger.debug("actionTrigger:" + StringUtil.jsonFromObject(actionTrigger));
		
		String triggerType = actionTrigger.getTiggerType();
		String triggerParams = actionTrigger.getTiggerParams();
		String triggerInstance = actionTrigger.getTriggerInstance();
		String spSql = "";
		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();

		if ("SQL".equals(triggerType)) {
			try {
				// Data-date variables are merged into the context first, so the trigger SQL
				// template can reference them.
				Map<String, String> dataDateVars = DateUtil.getDataDateVars();
				actionContext.putAll(dataDateVars);

				try {
					if (logger.isDebugEnabled()) {
						logger.debug("VINE_SQL_TRIGGER  ActionContext:" + StringUtil.jsonFromObject(actionContext));
					}
				} catch (Exception e) {
					logger.debug("VINE_SQL_TRIGGER  ActionContext--debug exception:", e);
				}

				List<Object> args = new ArrayList<Object>();
				triggerParams = StringUtil.makeTruthSql(triggerParams, actionContext, args);
				SafeUtil.executeOrignal("jdbcTemplate.update(triggerParams, args);", 
						new Object[] {"jdbcTemplate", jdbcTemplate, "triggerParams", triggerParams, "args", args.toArray()});
			} catch (Exception e) {
				logger.error("actionTrigger() - SQL:" + triggerParams, e);
				throw new Exception("执行trigger：" + triggerInstance + "失败！" + e.getMessage(), e);
			}
		} else if ("SP".equals(triggerType)) {
			try {
				List<Object> args = new ArrayList<Object>();
				// For SP triggers the statement template comes from triggerInstance, not
				// triggerParams.
				spSql = StringUtil.makeTruthSql(triggerInstance, actionContext, args);
				
				SafeUtil.executeOrignal("jdbcTemplate.update(spSql, args);", 
						new Object[] {"jdbcTemplate", jdbcTemplate, "spSql", spSql, "args", args.toArray()});
			} catch (Exception e) {
				logger.error("actionTrigger() - SP:" + spSql, e);
				throw new Exception("执行trigger：" + triggerInstance + "失败！" + e.getMessage(), e);
			}
		} else if ("JAVA".equals(triggerType)) {
			try {
				// The bean named by triggerInstance is invoked, and triggerParams are passed in
				// through the context key TIGGER_PARAMS.
				IActionTrigger actionTriggerAbs = (IActionTrigger) applicationContext.getBean(triggerInstance);
				actionContext.put("TIGGER_PARAMS", triggerParams);
				actionTriggerAbs.trigger(actionContext);
			} catch (Exception e) {
				logger.error("actionTrigger() - JAVA:" + triggerParams, e);
				throw new Exception("执行trigger：" + triggerInstance + "失败！" + e.getMessage(), e);
			}
		} else if("SCRIPT".equals(triggerType)) {			
			try {		
				final String scriptName = triggerInstance;
				// The compiled script is cached by script name, so the script content is loaded
				// and compiled only when the cache holds no value for that name.
				final Object ex = CacheUtil.getCacheValue("VINE_TRIGGER_EXPRESS", scriptName, new ObjectBuilder<Object>(){
					@Override
					public Object getObject() {
						String script = jesScriptService.getScriptContent(scriptName, null,"VINE_TRIGGER");
						
						synchronized(pc){
							return MVEL.compileExpression(script, pc);
						}
					}					
				});
				
				// Scripts see two variables: "context", the live ActionContext they can modify,
				// and "params", the raw trigger parameter string.
				Map<String, Object> paramMap = new HashMap<>();
				paramMap.put("context", actionContext);
				paramMap.put("params", triggerParams);
				
				MVEL.executeExpression(ex, paramMap);
			} catch (Exception e){				
				logger.error("actionTrigger() - SCRIPT:" + triggerInstance, e);
				throw new Exception("执行trigger：" + triggerInstance + "失败！" + e.getMessage(), e);
			}
		}
	}

	/**
	 * Fills an AuditLog with the current time and returns whatever auditLogService.addAuditLog
	 * returns. Callers pass the action name as the operation type.
	 */
	public int addAuditLog(String ssId, String userId, String operObject, String operType, String recordId, String content) {
		AuditLog auditLog = new AuditLog();
		auditLog.setSsId(ssId);
		auditLog.setOperType(operType);
		auditLog.setOperObject(operObject);
		auditLog.setOperObjectKey(recordId);
		auditLog.setOperContent(content);
		auditLog.setOperUser(userId);
		auditLog.setOperDateTime(DateUtil.getNowTime());
		return auditLogService.addAuditLog(auditLog);
	}

	public static void main(String args[]) {
		System.out.println(StringUtil.jsonFromObject("ddd\nkkk"));
		System.out.println("ddd\nkkk");
	}
}
