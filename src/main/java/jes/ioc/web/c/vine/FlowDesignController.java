/*
 * Serves the approval-flow designer: two pages rendered by merging a JavaScript template, plus
 * ajax endpoints whose returned maps or strings become the response body; every mapping requires
 * the request parameter f=BSYS.VINE0001. Flows, steps, actions (the links between steps), action
 * checks and action triggers are read and written mostly through FlowMapper, while FlowService
 * handles flow lookups, its cache and the combo lists. Deleting a flow removes its rows from all
 * five tables, and the two diagram saves match the submitted node or link arrays against the
 * stored rows. The export endpoint turns a flow's rows in those five tables into replayable INSERT
 * statements.
 */
package jes.ioc.web.c.vine;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import jes.ioc.dao.vine.FlowMapper;
import jes.ioc.s.vine.FlowService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;
import jes.vine.entity.Action;
import jes.vine.entity.ActionCheck;
import jes.vine.entity.ActionTrigger;
import jes.vine.entity.ComboxList;
import jes.vine.entity.Flow;
import jes.vine.entity.Step;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 审批流设计
 */
@Controller
public class FlowDesignController {
	
	private static final Logger logger = Logger.getLogger(FlowDesignController.class);

	@Autowired
	private FlowService flowService;
	
	@Autowired
	private FlowMapper flowMapper;
	
	/**
	 * Renders the flow list page by merging vm/vine/flowList.js with an empty model into the
	 * jsContent attribute of the nojsp4jsDownload view.
	 */
	@RequestMapping(value = "testFlow.do", params = { "f=BSYS.VINE0001" })
	public String flowListPage(ModelMap mm) {
		HashMap<String, Object> map = new HashMap<>();
		mm.put("jsContent", TextTemplateUtil.mergingByClassPath(
				"vm/vine/flowList.js", map));
		return ("nojsp4jsDownload");
	}

	@RequestMapping(value = "queryFlowList.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public HashMap<String, Object> flowList(
			@RequestParam Map<String, String> conditionMap, @RequestParam("start") int start,
			@RequestParam("limit") int limit) {
		HashMap<String, Object> map = new HashMap<>();
		// The page is the slice [start, start+limit) of the filtered flows that the service
		// returns.
		List<Flow> flowList = flowService.getFlowByName(conditionMap, start, limit);
		map.put("data", flowList);
		// The total is found by running the same query with start 0 and limit Integer.MAX_VALUE
		// and taking the list size, so every match is loaded once more just to be counted.
		map.put("totalCount", flowService.getFlowByName(conditionMap, 0, Integer.MAX_VALUE).size());
		return map;
	}

	/**
	 * Upsert keyed by flow id. A new flow also gets one starting step (id "1", order "0", page
	 * "fill", not automatic, not urged). An existing flow is only updated. The reply is always
	 * success "true".
	 */
	@RequestMapping(value = "addNewFlow.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public Map<String, String> addFlow(@Valid Flow flow) {
		Map<String, String> map = new HashMap<>();
		// The cache is cleared before getFlow, so the existence check does not depend on what the
		// service held from earlier calls.
		flowService.clearCache();
		Flow old = flowService.getFlow(flow.getFlowId());
		if (null == old) {
			flowService.addNewFlow(flow);
			Step step = new Step();
			step.setStepId("1");
			step.setStepName("第一步");
			step.setAutoStepFlag("N");
			step.setFlowId(flow.getFlowId());
			step.setPageId("fill");
			step.setStepOrder("0");
			step.setUrgedFlag("N");
			flowMapper.insertStep(step);
		} else {
			flowMapper.updateFlow(flow);
		}
		map.put("success", "true");

		return map;
	}
	
	/**
	 * Updates without checking that the flow exists and always answers success "true", whatever
	 * the mapper did.
	 */
	@RequestMapping(value = "modifyFlow.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public HashMap<String, Object> modifyFlow(@Valid Flow flow) {
		HashMap<String, Object> map = new HashMap<>();
		flowMapper.updateFlow(flow);
		map.put("success", "true");
		return map;
	}
	
	/**
	 * Removes the flow row and then its steps, actions, triggers and checks by flow id. The reply
	 * is success "false" when no such flow is found.
	 */
	@RequestMapping(value = "delFlow.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public Map<String, String> delFlow(@RequestParam("ssId") String ssId,@RequestParam("flowId") String flowId) {
		Map<String, String> map = new HashMap<>();
		flowService.clearCache();
		Flow old = flowService.getFlow(flowId);
		
		if (null != old) {
			flowMapper.delFlow(flowId);
			flowMapper.delStepByFlowId(flowId);
			flowMapper.delActionByFlowId(flowId);
			flowMapper.delActionTriggerByFlowId(flowId);
			flowMapper.delCheckByFlowId(flowId);
			map.put("success", "true");
		} else {
			map.put("success", "false");
		}
		return map;
	}
	
	/**
	 * Builds the designer's diagram model: one node per step, one link per action, plus the
	 * escaped ids and name, all merged into vm/vine/flowDesign.js.
	 */
	@RequestMapping(value = "flowDesign.do", params = { "f=BSYS.VINE0001" })
	public String flowDesign(ModelMap mm, @RequestParam("ssId") String ssId, @RequestParam("flowId") String flowId, @RequestParam("flowName") String flowName) {
		Map<String, Object> model = new HashMap<>();
		Map<String, Object> data = new HashMap<>();
		
		List<Action> actions = flowMapper.getActions(flowId);
		
		Flow flow = flowService.getFlowNew(flowId);
		List<HashMap<String, Object>> nodeDataList = new ArrayList<>();
		List<HashMap<String, Object>> linkDataList = new ArrayList<>();
		
		// Nodes are laid out in one row, 175 units apart, in the iteration order of
		// flow.getSteps(). Three steps get "0 -0", "175 -0", "350 -0": at i=0 "0 -0" is replaced
		// by "175 -0", and at i=1 "175 -0" is replaced by "350 -0".
		String loc = "0 -0";
		int i = 0;
		for (Step step : flow.getSteps().values()) {
			HashMap<String, Object> nodeMap = new HashMap<>();
			nodeMap.put("text", step.getStepName());
			nodeMap.put("key", step.getStepId());
			nodeMap.put("id", step.getStepId());
			nodeMap.put("loc", loc);
			loc = loc.replace(i * 175 + " -0", (i + 1) * 175 + " -0");
			if (step != null) {
				i++;
			}
			nodeDataList.add(nodeMap);
		}
		data.put("nodeDataArray", nodeDataList);

		// Each link carries actionId, so the link save can later match diagram links to stored
		// actions. Links always leave a node's R port and enter the L port.
		for (Action action : actions) {
			HashMap<String, Object> linkMap = new HashMap<>();
			linkMap.put("from", action.getFromStepId());
			linkMap.put("to", action.getToStepId());
			linkMap.put("fromPort", "R");
			linkMap.put("toPort", "L");
			linkMap.put("text", action.getActionName());
			linkMap.put("actionId", action.getActionId());
			linkDataList.add(linkMap);
		}
		data.put("linkDataArray", linkDataList);
		model.put("data", data);
		// Escaped with escapeJavaScript because these request values are placed into generated
		// script text, where an unescaped quote would end the string literal.
		model.put("ssId", StringEscapeUtils.escapeJavaScript(ssId));
		model.put("flowId", StringEscapeUtils.escapeJavaScript(flowId));
		model.put("flowName", StringEscapeUtils.escapeJavaScript(flowName));
		mm.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/vine/flowDesign.js", model));
		return ("nojsp4js");
	}
	
  /**
   * Saves diagram links. With delFlag "Y", each stored action whose id is absent from the
   * submitted actionIds is deleted together with its checks and triggers. Each submitted link that
   * has an actionId then has its source, target and name updated. Links without actionId are
   * neither inserted nor updated here. The reply is always an empty map.
   */
  @RequestMapping(value="modifyFlowLink.ajax",method=RequestMethod.POST,params={"f=BSYS.VINE0001"})
  @ResponseBody
  public HashMap<String,Object> modifyFlowDiagramLink(@RequestBody HashMap<String,Object>[] linkDataArray,@RequestParam("flowId") String flowId,@RequestParam("delFlag") String delFlag){
	  
	  HashMap<String, Object> resultmap =new HashMap<>();
	  if("Y".equals(delFlag)){
		  List<Action> oldActions =flowMapper.getActions(flowId);
		  for(int m=0;m<oldActions.size();m++){
			  boolean isIn =false;
			  for(int n=0;n<linkDataArray.length;n++){
				  // A submitted link without actionId never matches, so it cannot keep any stored
				  // action alive.
				  if(null!=linkDataArray[n].get("actionId") && linkDataArray[n].get("actionId").equals(oldActions.get(m).getActionId())){
					  isIn=true;
				  }
			  }
			  if(isIn==false){
				  flowMapper.delAction(flowId, oldActions.get(m).getActionId());
				  flowMapper.delActionCheck(flowId, oldActions.get(m).getActionId());
				  flowMapper.delActionTrigger(flowId, oldActions.get(m).getActionId());
			  }
		  }
		  
	  }
	
	  
	if(linkDataArray.length>0){
	      for (int i = 0; i < linkDataArray.length; i++) {
	    	  Action action=new Action();
	    	  action.setFlowId(flowId);
	       	  if(null!=linkDataArray[i].get("actionId")){
	       		  	action.setActionId(linkDataArray[i].get("actionId").toString());
		       		action.setFromStepId(linkDataArray[i].get("from").toString());
		       		action.setToStepId(linkDataArray[i].get("to").toString());
		       		action.setActionName(linkDataArray[i].get("text").toString());
		       		flowMapper.updateAction(action);
	       	  }

	       }
	} 
	return resultmap;
  }
	
	/**
	 * Saves diagram nodes. With delFlag "Y", stored steps whose id is not among the submitted
	 * "key" values are deleted; only step rows go, not the actions that reference them. Each
	 * remaining node updates its step name, with page id set to the step id.
	 */
	@RequestMapping(value="modifyFlowNode.ajax",method=RequestMethod.POST,params={"f=BSYS.VINE0001"})
	@ResponseBody
	public String modifyFlowDiagramNode(@RequestBody HashMap<String,Object>[] nodeDataArray,@RequestParam("flowId") String flowId,@RequestParam("delFlag") String delFlag){
	    // A failure is logged and the caller receives "fail"; steps written before it stay updated.
	    try {
			if("Y".equals(delFlag)){
				List<Step> oldList =flowMapper.getSteps(flowId);
				for(int m=0;m<oldList.size();m++){
					boolean isIn =false;
					for(int n=0;n<nodeDataArray.length;n++){
						// A node without "key" causes a NullPointerException here, which the catch
						// turns into "fail".
						if(nodeDataArray[n].get("key").equals(oldList.get(m).getStepId())){
							isIn =true;
						}
					}
					if(isIn==false){
						flowMapper.delStep(flowId, oldList.get(m).getStepId());
					}
				}
			}
	    	if(null != nodeDataArray && nodeDataArray.length>0){
				String stepId="";
				for(int i=0;i<nodeDataArray.length;i++){
					Step step =new Step();
					// A node with an empty id and the default text "节点" is treated as not yet
					// saved: stepId stays "" and the check below skips it.
					if("".equals(nodeDataArray[i].get("id")) && "节点".equals(nodeDataArray[i].get("text"))){
						stepId="";
					}else{
						stepId=nodeDataArray[i].get("id").toString();
					}
					step.setAutoStepFlag("N");
					step.setFlowId(flowId);
					step.setStepName(nodeDataArray[i].get("text").toString());
					step.setStepId(stepId);
					step.setUrgedFlag("N");
					//默认
					step.setPageId(stepId);
					
					if(!"".equals(stepId)){
						flowMapper.updateStep(step);
					}
				}
			}
		} catch (Exception e) {
			logger.error("modifyFlowNode", e);
			return "fail";
		}
		return "success";
	}
    
    
    /**
     * Same row layout as flowDesign but without the "key" field. It refreshes the node array
     * returned by addStep.
     */
    public Map<String, Object> getNodeData(String flowId){
    	 Map<String, Object> data = new HashMap<>();
    	 Flow flow = flowService.getFlowNew(flowId);
		 List<HashMap<String, Object>> nodeDataList = new ArrayList<>();
		 String loc = "0 -0";
		 int i = 0;
		 for (Step step : flow.getSteps().values()) {
			 HashMap<String, Object> nodeMap = new HashMap<>();
			 nodeMap.put("text", step.getStepName());
			 nodeMap.put("id", step.getStepId());
			 nodeMap.put("loc", loc);
			 loc = loc.replace(i * 175 + " -0", (i + 1) * 175 + " -0");
			 if (step != null) {
				i++;
			 }
			 nodeDataList.add(nodeMap);
		 }
		 data.put("nodeDataArray", nodeDataList);
		 return data;
    }

	/**
	 * Returns the raw step rows of the flow under "stepList", unsorted here.
	 */
	@RequestMapping(value = "getStepList.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public HashMap<String, Object> getStepList(@RequestParam("flowId") String flowId) {
		HashMap<String, Object> map = new HashMap<>();
		List<Step> stepList = flowMapper.getSteps(flowId);
		map.put("stepList", stepList);
		return map;
	}
   
		@RequestMapping(value = "actionDetail.ajax", params = { "f=BSYS.VINE0001" })
		@ResponseBody
		public HashMap<String, Object> actionList(@RequestParam("flowId") String flowId) {
			HashMap<String, Object> map = new HashMap<>();
			List<Action> actionList = flowMapper.getActions(flowId);
			map.put("action", actionList);
			return map;
		}
	  
	/**
	 * The request flowId overrides any bound flowId. Success is "true" only when updateAction
	 * returns 1; zero or several affected rows give "false".
	 */
	@RequestMapping(value = "modifyAction.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public HashMap<String, Object> modifyAction(@RequestParam("flowId") String flowId, @Valid Action action) {
		HashMap<String, Object> map = new HashMap<>();
		action.setFlowId(flowId);	
		int i = flowMapper.updateAction(action);
		if(i == 1){
			map.put("success", "true");
		}else{
			map.put("success", "false");
		}
		return map;
	}
	
	@RequestMapping(value = "delAction.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public Map<String, String> delAction(@RequestParam("actionId") String actionId, @RequestParam("flowId") String flowId) {
		Map<String, String> map = new HashMap<>();
		// On an exception, which is logged, the map stays empty, so the client receives {} rather
		// than success "false".
		try {
			flowMapper.delAction(flowId, actionId);
			flowMapper.delActionTrigger(flowId, actionId);
			flowMapper.delActionCheck(flowId, actionId);
			map.put("success", "true");
		} catch (Exception e) {
			logger.error("delAction", e);
		}
		return map;
	}
	
	/**
	 * Lists the triggers of one action within one flow under "triggerList".
	 */
	@RequestMapping(value = "triggerList.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public HashMap<String, Object> triggerList(@RequestParam("flowId") String flowId,@RequestParam("actionId") String actionId) {
		HashMap<String, Object> map = new HashMap<>();
		List<ActionTrigger> triggerList = flowMapper.getActionTriggerList(flowId, actionId);
		map.put("triggerList", triggerList);
		return map;
	}
	
	/**
	 * The actionId parameter overrides the bound field before the duplicate lookup on flow, action
	 * and trigger id. On a duplicate nothing is written and the map has no success key, so the
	 * client receives {}.
	 */
	@RequestMapping(value = "addActionTrigger.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public HashMap<String, Object> addActionTrigger(@RequestParam("flowId") String flowId,@RequestParam("actionId") String actionId,
			@Valid ActionTrigger actionTrigger) {
		HashMap<String, Object> map = new HashMap<>();
		actionTrigger.setActionId(actionId);
		ActionTrigger old = flowMapper.getActionTrigger(flowId, actionTrigger.getActionId(), actionTrigger.getTiggerId());
		if (null == old) {
			flowMapper.insertActionTrigger(actionTrigger);
			map.put("success", "true");
		}
		return map;
	}
	
	/**
	 * Always answers success "true"; the outcome of updateActionTrigger is not checked.
	 */
	@RequestMapping(value = "modifyActionTrigger.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public HashMap<String, Object> modifyActionTrigger(@RequestParam("flowId") String flowId,
			@Valid ActionTrigger actionTrigger,@RequestParam("actionId") String actionId) {
		HashMap<String, Object> map = new HashMap<>();
		actionTrigger.setActionId(actionId);
		flowMapper.updateActionTrigger(actionTrigger);
		map.put("success", "true");
		return map;
	}
	
	/**
	 * Any exception is swallowed without logging, so a failed delete gives {} instead of success
	 * "true".
	 */
	@RequestMapping(value = "delTrigger.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public Map<String, String> delTrigger(@RequestParam("actionId") String actionId, @RequestParam("flowId") String flowId,@RequestParam("tiggerId") String tiggerId) {
		Map<String, String> map = new HashMap<>();
		try {
			flowMapper.delTrigger(flowId, actionId,tiggerId);
			map.put("success", "true");
		} catch (Exception e) {
		}
		return map;
	}
	
	/**
	 * Lists the checks of one action within one flow under "checkList".
	 */
	@RequestMapping(value = "checkList.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public HashMap<String, Object> checkList(@RequestParam("flowId") String flowId,@RequestParam("actionId") String actionId) {
		HashMap<String, Object> map = new HashMap<>();
		List<ActionCheck> checkList =flowMapper.getActionCheckList(flowId, actionId);
		map.put("checkList", checkList);
		return map;
	}

	/**
	 * Check parameters for a combo box, returned under "data".
	 */
	@RequestMapping(value = "checkparamList.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public Map<String, Object> checkparamList() {
		Map<String, Object> map = new HashMap<>();
		List<ComboxList>resultList =flowService.getCheckParamList();
		map.put("data", resultList);
		return map;
	}
	
	/**
	 * Trigger parameters for a combo box, returned under "data".
	 */
	@RequestMapping(value = "tiggerParamList.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public Map<String, Object> tiggerParamList() {
		Map<String, Object> map = new HashMap<>();
		List<ComboxList>resultList =flowService.getTiggerParamList();
		map.put("data", resultList);
		return map;
	}
	
	/**
	 * Same pattern as addActionTrigger: insert only when no check with this flow, action and check
	 * id exists; otherwise the reply is {}.
	 */
	@RequestMapping(value = "addActionCheck.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public HashMap<String, Object> addActionCheck(@RequestParam("flowId") String flowId,@RequestParam("actionId") String actionId,
			@Valid ActionCheck actionCheck) {
		HashMap<String, Object> map = new HashMap<>();
		actionCheck.setActionId(actionId);
		ActionCheck old = flowMapper.getActionCheck(flowId, actionCheck.getActionId(), actionCheck.getCheckId());
		if (null == old) {
			flowMapper.insertActionCheck(actionCheck);
			map.put("success", "true");
		}
		return map;
	}
	
	@RequestMapping(value = "modifyActionCheck.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public HashMap<String, Object> modifyActionCheck(@RequestParam("flowId") String flowId,@RequestParam("actionId") String actionId,@Valid ActionCheck actionCheck) {
		HashMap<String, Object> map = new HashMap<>();
		actionCheck.setActionId(actionId);
		flowMapper.updateActionCheck(actionCheck);
		map.put("success", "true");
		return map;
	}
	
	/**
	 * Exceptions are swallowed without logging; a failure gives {}.
	 */
	@RequestMapping(value = "delCheck.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public Map<String, String> delCheck(@RequestParam("actionId") String actionId, @RequestParam("flowId") String flowId,@RequestParam("checkId") String checkId) {
		Map<String, String> map = new HashMap<>();
		try {
			flowMapper.delCheck(flowId, actionId,checkId);
			map.put("success", "true");
		} catch (Exception e) {
		}
		return map;
	}
	
	/**
	 * Upsert of one step by step id and the step's own bound flowId. The reply holds the id, a
	 * message saying whether it was added or modified, and the node array rebuilt for the request
	 * flowId.
	 */
	@RequestMapping(value = "addNewStep.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public Map<String,Object> addStep(@Valid Step step,@RequestParam("flowId") String flowId){
		HashMap<String, Object> resultmap = new HashMap<>();
		
		
		// The suffix is removed only when found past index 0, and at most one of the two suffixes
		// is removed: "审核(自动)" becomes "审核", while a name that is only "(自动)" stays as it is.
		if(step.getStepName().indexOf("(自动)")>0){
			step.setStepName(step.getStepName().replace("(自动)", ""));
		}else if(step.getStepName().indexOf("(手动)")>0){
			step.setStepName(step.getStepName().replace("(手动)", ""));
		}
		// The page id always follows the step id.
		step.setPageId(step.getStepId());
		Step old = flowMapper.getStepDetail(step.getStepId(), step.getFlowId());
		if (null==old) {
			flowMapper.insertStep(step);
			resultmap.put("id", step.getStepId());
			resultmap.put("success", "新增成功！");
		}else{
			flowMapper.updateStep(step);
			resultmap.put("id", step.getStepId());
			resultmap.put("success", "修改成功！");
		}
		resultmap.put("data", getNodeData(flowId));
		return resultmap;
		
	}
	
	
	/**
	 * Exceptions are swallowed without logging; a failed update gives {}.
	 */
	@RequestMapping(value = "modifyStep.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public HashMap<String, Object> modifyStep(@Valid Step step) {
		HashMap<String, Object> map = new HashMap<>();
		try {
			flowMapper.updateStep(step);
			map.put("success", "true");
		} catch (Exception e) {
		}
		return map;
	}
	
	
	/**
	 * Creates or renames the link between two steps. The id is derived from the source and target
	 * steps, and an empty name defaults to "事件" plus the source step number.
	 */
	@RequestMapping(value = "addNewAction.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public Map<String,Object> addAction(@Valid Action action,@RequestParam("flowId") String flowId){
		HashMap<String, Object> resultmap = new HashMap<>();
		action.setFlowId(flowId);	
		// The source step id must parse as an integer; otherwise NumberFormatException escapes the
		// handler. Leading zeros are dropped: "02" becomes 2.
		int i = Integer.valueOf(action.getFromStepId());
		String submittedName = action.getActionName();
		if("".equals(action.getActionName())){
			action.setActionName("事件"+i);
		}
		//默认，由来源与目标环节生成
		action.setActionId("action00"+i+"_"+action.getToStepId());
		// The lookup is by flow, source and target. When such a link already exists, it takes the
		// submitted name, if one was given, and the response shows the stored action.
		Action old=flowMapper.getAction(flowId, action.getFromStepId(), action.getToStepId());
		if(null ==old){
			// Clears any rows stored for this source and target pair before the insert.
			flowMapper.delActionByFlowIdAndStepIds(flowId, action.getFromStepId(), action.getToStepId());
			// Deleting by the generated id before the insert frees that id; other links from the
			// same source step keep theirs.
			flowMapper.delAction(flowId, action.getActionId());
			flowMapper.insertAction(action);
		}else{
			if (!StringUtil.isEmpty(submittedName)) {
				old.setActionName(submittedName);
			}
			flowMapper.updateAction(old);
			action = old;
		}
		// The reply is the inserted action, or the stored one after a rename.
		resultmap.put("action", action);
		return resultmap;
		
	}
	
	/**
	 * Removes only the step row, not its actions; exceptions are swallowed, giving {}.
	 */
	@RequestMapping(value = "delStep.ajax", params = { "f=BSYS.VINE0001" })
	@ResponseBody
	public Map<String, String> delStep(@RequestParam("stepId") String stepId, @RequestParam("flowId") String flowId) {
		Map<String, String> map = new HashMap<>();
		try {
			flowMapper.delStep(flowId, stepId);
			map.put("success", "true");
		} catch (Exception e) {
		}
		return map;
		
	}
	
	/**
	 * Inserts the action exactly as bound. The flowId parameter is required, but the stored flow
	 * id is the one bound on the action. Errors are logged and answered with "fail".
	 */
	@ResponseBody
	@RequestMapping(value = "addOneAction.ajax", params = { "f=BSYS.VINE0001" })
	public String addOneAction(@Valid Action action, @RequestParam("flowId") String flowId){
		try {
			flowMapper.insertAction(action);
			return "success";
		} catch (Exception e) {
			logger.error("新增失败！",e);
			return "fail";
		}		
	}

	/**
	 * Sends the export as a plain-text attachment named after the URL-encoded id list: "F1,F2"
	 * gives "F1%2CF2.sql". Only IOException is caught, where it is logged and the buffer is
	 * flushed; runtime errors from the queries propagate.
	 */
	@ResponseBody
	@RequestMapping(value = "downloadFlows.ajax", params = { "f=BSYS.VINE0001" })
	public void downloadFlows(HttpServletResponse response, @RequestParam("flowIds") String flowIds) {
		try {
			response.setContentType("text/plain");

			response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(flowIds,"UTF-8") + ".sql");
			String sql = getDownloadFlowsInfo(flowIds);
			response.getWriter().write(sql);
		} catch (IOException e) {
			logger.error("downloadFlows",e);
			try {
			 response.flushBuffer();
			} catch (IOException e1) {
				logger.error("downloadFlows",e1);
			}
		}
	}

	/**
	 * Ids are split on commas without trimming, so "F1, F2" looks up " F2". For each flow the flow
	 * row comes first, then its steps, actions, checks and triggers.
	 */
	private String getDownloadFlowsInfo(String flowIds) {
		String[] flowIdArr = flowIds.split(",");
		StringBuilder resultSql = new StringBuilder();
		for (String flowId : flowIdArr) {
			// vine_flow
			Map<String, Object> dataMap = JdbcSupportDAO.getJdbcTemplate()
					.queryForMap("select * from vine_flow where flow_id=?", new Object[] { flowId });
			resultSql.append(generateInsertSql("vine_flow", dataMap));
			// vine_step
			appendInsertSqls(resultSql, "vine_step", "select * from vine_step where flow_id=?", flowId);
			// vine_action
			appendInsertSqls(resultSql, "vine_action", "select * from vine_action where flow_id=?", flowId);
			// VINE_ACTION_CHECK
			appendInsertSqls(resultSql, "vine_action_check", "select * from vine_action_check where flow_id=?", flowId);
			// VINE_ACTION_TRIGGER
			appendInsertSqls(resultSql, "vine_action_trigger", "select * from vine_action_trigger where flow_id=?",
					flowId);
		}
		return resultSql.toString();
	}

	/**
	 * Appends one INSERT per row that the query returns; an empty result appends nothing.
	 */
	private void appendInsertSqls(StringBuilder resultSql, String tableName, String sql, Object... args) {
		List<Map<String, Object>> rows = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, args);
		for (Map<String, Object> row : rows) {
			resultSql.append(generateInsertSql(tableName, row));
		}
	}

	/**
	 * Columns and values are built in one pass over the map, so they stay aligned in its iteration
	 * order. A null becomes an unquoted null. Any other value is turned into a string, escaped
	 * with escapeSql (which doubles single quotes) and quoted. {FLOW_ID=F1, NAME=O'K, MEMO=null}
	 * gives INSERT INTO t(FLOW_ID,NAME,MEMO)VALUES('F1','O''K',null); followed by a line
	 * separator.
	 */
	private String generateInsertSql(String tableName, Map<String, Object> dataMap) {
		StringBuilder cols = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
			cols.append(",").append(entry.getKey());
			if(entry.getValue() == null){
			    values.append(",").append(entry.getValue());
			    continue;
			}
			values.append(",").append("'").append(StringEscapeUtils.escapeSql(String.valueOf(entry.getValue()))).append(
					"'");
		}
		StringBuilder insertSql = new StringBuilder("INSERT INTO ").append(tableName);
		insertSql.append("(");
		// deleteCharAt(0) drops the leading comma; an empty row map would throw
		// StringIndexOutOfBoundsException here.
		insertSql.append(cols.deleteCharAt(0));
		insertSql.append(")");
		insertSql.append("VALUES");
		insertSql.append("(");
		insertSql.append(values.deleteCharAt(0));
		insertSql.append(");");
        insertSql.append(System.getProperty("line.separator"));
        return insertSql.toString();
	}
}
