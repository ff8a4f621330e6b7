/*
 * Serializable state of a flow that extends BaseDO and keeps its outgoing actions in a
 * LinkedHashMap keyed by the id that getAction looks up. getActions hands out copies in insertion
 * order, while isAuto reads the auto-step flag.
 */
package jes.vine.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import jes.tools.BaseDO;

/**
 * @directions 流程流转案例状态实体类
 * 
 *
 */
public class Step extends BaseDO implements Serializable{
	private static final long serialVersionUID = -2196298831682725982L;
	private String flowId;
	private String stepId;
	private String stepName;
	private String statusAlias;
	private String pageId;
	private String autoStepFlag;
	private String stepOrder;
	private String config;//配置上报的关键属性key值
	private LinkedHashMap<String, Action> actions;
	
	private  String urgedFlag;
	
	public String getFlowId() {
		return flowId;
	}
	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}
	
	public String getStepId() {
		return stepId;
	}
	public void setStepId(String stepId) {
		this.stepId = stepId;
	}
	
	public String getStepName() {
		return stepName;
	}
	public void setStepName(String stepName) {
		this.stepName = stepName;
	}
	
	public String getStatusAlias() {
		return statusAlias;
	}
	public void setStatusAlias(String statusAlias) {
		this.statusAlias = statusAlias;
	}
	
	public String getPageId() {
		return pageId;
	}
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
	
	public String getAutoStepFlag() {
		return autoStepFlag;
	}
	public void setAutoStepFlag(String autoStepFlag) {
		this.autoStepFlag = autoStepFlag;
	}
	
	
	public String getStepOrder() {
		return stepOrder;
	}
	public void setStepOrder(String stepOrder) {
		this.stepOrder = stepOrder;
	}
	
	/**
	 * Returns an empty ArrayList when no map is set, otherwise a new LinkedList of the map's
	 * values, so edits to the returned list leave the step untouched.
	 */
	public List<Action> getActions() {
		if(actions==null){
			return new ArrayList<Action>();
		}
		return new LinkedList<Action>(actions.values());
	}
	/**
	 * Reads the map directly: if setActions was never called this throws NullPointerException, and
	 * an unknown id returns null.
	 */
	public Action getAction(String id){
		return actions.get(id);
	}
	
	public void setActions(LinkedHashMap<String, Action> actions) {
		this.actions = actions;
	}
	
	/**
	 * Case-sensitive: only the exact string "Y" counts, so "y", "N" and null all give false.
	 */
	public boolean isAuto(){
		if("Y".equals(this.getAutoStepFlag()))
			return true;
		return false;
	}
	public String getUrgedFlag() {
		return urgedFlag;
	}
	public void setUrgedFlag(String urgedFlag){
		this.urgedFlag=urgedFlag;
	}
	public String getConfig() {
		return config;
	}
	public void setConfig(String config) {
		this.config = config;
	}
}
