/*
 * Builds workflow definitions from the mapper into Flow objects. A flow's steps are keyed by step
 * id in mapper order, each step holds its outgoing actions, and each action holds its check and
 * trigger lists. getFlow goes through the "FLOW" cache registered in the static block, getFlowNew
 * rebuilds from the mapper on every call, and clearCache empties that cache. The lookup helpers
 * (getAction, getStatusAlias, getStepByPageId) all navigate the flow returned by getFlow. The rest
 * passes paging and CRUD calls to FlowMapper or lists Spring bean names for the check and trigger
 * interfaces.
 */
package jes.ioc.s.vine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.vine.FlowMapper;
import jes.pub.vine.IActionCheck;
import jes.pub.vine.IActionTrigger;
import jes.tools.ObjectBuilder;
import jes.utils.CacheUtil;
import jes.vine.entity.Action;
import jes.vine.entity.ActionCheck;
import jes.vine.entity.ActionTrigger;
import jes.vine.entity.ComboxList;
import jes.vine.entity.Flow;
import jes.vine.entity.Step;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * 功能：流程服务类<br>
 */
@Service
public class FlowService {

	private static final Logger logger=Logger.getLogger(FlowService.class);
	/**
	 * The cache name is shared by the static registration, clearCache and getFlow, so all three
	 * must use this same constant.
	 */
	private static final String FLOW="FLOW";
	
	@Autowired
	private FlowMapper flowMapper;
	@Autowired
	private ApplicationContext ac;
	
	static{
		CacheUtil.registerCache(FLOW,"流程缓存");
	}
	
	/**
	 * The constant names are matched against Step.getPageId() through name() in getStepByPageId,
	 * so a step's page id must be exactly "fill", "audit" or "end".
	 */
	public enum DIS_FLOW_PAGE{
		fill,//填写
		audit,//审核
		end,//完成
	}
	
	/**
	 * 清理缓存
	 */
	public void clearCache(){
		CacheUtil.clearCache(FLOW);
	}
	
	/**
	 * 功能：获取流程<br>
	 * @param flowId 流程id
	 * @return 流程
	 * 备注：这里取的是缓存
	 */
	public Flow getFlow(final String flowId){
		// The builder repeats getFlowNew's assembly. An unknown flowId logs an error and yields
		// null, and callers such as getAction then dereference that null.
		return CacheUtil.getCacheValue(FLOW, flowId, new ObjectBuilder<Flow>(){
			@Override
			public Flow getObject(){
				Flow flow=flowMapper.getFlow(flowId);
				if(null==flow){
					logger.error("流程【"+flowId+"】不存在！");
					return null;
				}
				flow.setSteps(getSteps(flowId));
				return flow;
			}
		});
	}
	
	/**
	 * 功能：获取流程<br>
	 * @param flowId 流程id
	 * @return 流程
	 * 备注：这里实时取数，不走缓存<br>
	 */
	public Flow getFlowNew(String flowId){
		Flow flow=flowMapper.getFlow(flowId);
		if(null==flow){
			logger.error("流程【"+flowId+"】不存在！");
			return null;
		}
		flow.setSteps(getSteps(flowId));
		return flow;
	}
	
	/**
	 * 功能：获取环节列表<br>
	 * @param flowId  流程编码
	 * <br>
	 */
	private LinkedHashMap<String, Step> getSteps(String flowId){
		// LinkedHashMap keeps steps in the order flowMapper.getSteps returns them. getStepByPageId
		// depends on this order to return the first matching step.
		LinkedHashMap<String,Step> mapSteps=new LinkedHashMap<String,Step>();
		List<Step> steps=flowMapper.getSteps(flowId);
		List<Action> actions=flowMapper.getActions(flowId);
		Map<String,List<ActionCheck>> checkMap=getCheckMap(flowId);
		Map<String,List<ActionTrigger>> triggerMap=getTriggerMap(flowId);
		//按来源环节归集动作
		Map<String,LinkedHashMap<String,Action>> map=new HashMap<String,LinkedHashMap<String,Action>>();
		for(Action action:actions){
			// Actions are grouped by their source step. Two actions with the same actionId under
			// one step leave only the later one.
			String key=action.getFromStepId();
			LinkedHashMap<String,Action> actionList=map.get(key);
			if(null==actionList){
				actionList=new LinkedHashMap<String,Action>();
				map.put(key, actionList);
			}
			actionList.put(action.getActionId(), action);
			// This key, flowId plus a tab plus actionId, must match the keys built in getCheckMap
			// and getTriggerMap. An action with no checks or triggers gets null, not an empty
			// list.
			String actionKey=flowId+"\t"+action.getActionId();
			action.setActionChecks(checkMap.get(actionKey));
			action.setActionTriggers(triggerMap.get(actionKey));
		}
		//设置环节的动作
		for(Step step:steps){
			String key=step.getStepId();
			// A step with no outgoing actions gets null here. getStatusAlias's catch covers that
			// case.
			step.setActions(map.get(key));
			mapSteps.put(step.getStepId(), step);
		}
		return mapSteps;
	}
	
	/**
	 * 功能：取流程审核控制<br>
	 * @param flowId 流程id
	 * @return 审核控制
	 * <br>
	 */
	private Map<String,List<ActionCheck>> getCheckMap(String flowId){
		List<ActionCheck> actionChecks=flowMapper.getActionChecks(flowId);
		Map<String,List<ActionCheck>> map=new HashMap<String,List<ActionCheck>>();
		for(ActionCheck actionCheck:actionChecks){
			// The key uses the check row's own flowId, so it only lines up with the actions when
			// the mapper returns checks for the same flow passed in.
			String key=actionCheck.getFlowId()+"\t"+actionCheck.getActionId();
			List<ActionCheck> checkList=map.get(key);
			if(null==checkList){
				checkList=new ArrayList<ActionCheck>();
				map.put(key, checkList);
			}
			checkList.add(actionCheck);
		}
		return map;
	}
	
	/**
	 * 功能：取流程后台任务<br>
	 * @param flowId 流程id
	 * @return 后台任务
	 * <br>
	 */
	private Map<String,List<ActionTrigger>> getTriggerMap(String flowId){
		List<ActionTrigger> actionTriggers=flowMapper.getActionTriggers(flowId);
		Map<String,List<ActionTrigger>> map=new HashMap<String,List<ActionTrigger>>();
		for(ActionTrigger actionTrigger:actionTriggers){
			String key=actionTrigger.getFlowId()+"\t"+actionTrigger.getActionId();
			List<ActionTrigger> triggerList=map.get(key);
			if(null==triggerList){
				triggerList=new ArrayList<ActionTrigger>();
				map.put(key, triggerList);
			}
			triggerList.add(actionTrigger);
		}
		return map;
	}
	
	/**
	 * 功能：获取动作<br>
	 * @param flowId 流程id
	 * @param stepId   环节id
	 * @param actionId 动作id
	 * @return 动作
	 * <br>
	 */
	public Action getAction(String flowId,String stepId,String actionId){
		// Throws NullPointerException if the flow or the step does not exist. The action comes
		// from the cached flow.
		Flow flow=getFlow(flowId);
		Step step=flow.getSteps().get(stepId);
		return step.getAction(actionId);
	}
	
	/**
	 * 功能：获取流程下当前环节的状态别名<br>
	 * @param flowId 流程id
	 * @param stepId 环节id
	 * @return 别名
	 * 备注：
	 * 取上一个环节第一个动作的状态别名，出错时取首环节的状态别名
	 * <br>
	 */
	public String getStatusAlias(String flowId,String stepId){
		Flow flow=getFlow(flowId);
		Step step=flow.getSteps().get(stepId);
		String statusAlias=null;
		try {
			// Step orders are parsed as integers. A non-numeric order throws and takes the
			// fallback below.
			Integer stepOrder=Integer.valueOf(step.getStepOrder());
			//动作是发生在两个环节之间的，所以取上一个环节的状态别名
			for(Step prevStep:flow.getSteps().values()){
				if(Integer.valueOf(prevStep.getStepOrder()).equals(stepOrder-1)){
					statusAlias=prevStep.getActions().get(0).getStatusAlias();
					break;
				}
			}
		} catch (Exception e) {
			// Any exception while looking up the previous step (bad order or missing actions)
			// falls back to the first step's own status alias.
			statusAlias=flow.getSteps().get(flow.getFirstStep()).getStatusAlias();
		}
		return statusAlias;
	}
	
	/**
	 * 功能：获取填写环节<br>
	 * @param flowId 流程id
	 * @return 环节
	 * <br>
	 */
	public Step getFillStep(String flowId){
		return getStepByPageId(flowId, DIS_FLOW_PAGE.fill);
	}
	
	/**
	 * 功能：获取结束环节<br>
	 * @param flowId 流程id
	 * @return 环节
	 * <br>
	 */
	public Step getEndStep(String flowId){
		return getStepByPageId(flowId, DIS_FLOW_PAGE.end);
	}
	
	/**
	 * 功能：按页面获取环节<br>
	 * @param flowId 流程id
	 * @param page 页面
	 * @return 环节
	 * <br>
	 */
	public Step getStepByPageId(String flowId,Enum<DIS_FLOW_PAGE> page){
		LinkedHashMap<String, Step> steps=getFlow(flowId).getSteps();
		for(Step step:steps.values()){
			 // Returns the first step in map order whose pageId equals the constant's name, or
			 // null if none matches.
			 if(page.name().equals(step.getPageId())){
				return step;
			}
		}
		return null;
	}
	public List<Flow> getFlowByName(Map<String, String> conditionMap,int start,int limit){
		// RowBounds(start, limit) makes MyBatis skip start rows and return at most limit rows.
		return flowMapper.getFlowByName(conditionMap,new RowBounds(start,limit));
	}
	
	/**
	 * 功能：获取流程环节列表<br>
	 * @return 环节列表
	 * <br>
	 */
	public List<Step> getStepList(){
		return flowMapper.getStepList();
	}
	
	/**
	 * 功能：取流程总数<br>
	 * @return 总数
	 * <br>
	 */
	public int getFlowCount(){
		return flowMapper.getFlowCount();
	}
	
	/**
	 * 功能：新增流程<br>
	 * @param flow 流程
	 * <br>
	 */
	public void addNewFlow(Flow flow){
		flowMapper.insert(flow);
	}

	
	public void delete(String flowId) {
		flowMapper.delFlow(flowId);
	}
	
	/**
	 * 功能：取环节列表<br>
	 * @param flowId 流程id
	 * @return 环节列表
	 * <br>
	 */
	public List<Step> getStepList(String flowId){
		return flowMapper.getSteps(flowId);
	}

	/**
	 * 功能：取spring中的checkParam的id参数列表<br>
	 * @return id列表
	 * <br>
	 */
	public List<ComboxList> getCheckParamList(){
		// Each bean implementing IActionCheck is offered by its Spring bean name, used as both the
		// combo id and the label.
		String[] beanName= ac.getBeanNamesForType(IActionCheck.class);
		 List<ComboxList> checkList = new ArrayList<ComboxList>();
		for(int i=0;i<beanName.length;i++){
			ComboxList combox = new ComboxList();
			combox.setComboxId(beanName[i]);
			combox.setComboxName(beanName[i]);
			checkList.add(combox);
		}
		return checkList;
	}
	
	
	
	/**
	 * 功能：取spring中的Trigger的id参数列表<br>
	 * @return id列表
	 * <br>
	 */


	public List<ComboxList> getTiggerParamList(){
		 List<ComboxList> tiggerList = new ArrayList<ComboxList>();
		 // Same as the check list, but for IActionTrigger beans.
		 String[] beanName=ac.getBeanNamesForType(IActionTrigger.class);
			for(int i=0;i<beanName.length;i++){
				ComboxList combox = new ComboxList();
				combox.setComboxId(beanName[i]);
				combox.setComboxName(beanName[i]);
				tiggerList.add(combox);
			}
		return tiggerList;
	}
	
	
}
