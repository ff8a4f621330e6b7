/*
 * Serializable flow model holding an id, a name, the id of its first step and its steps in a
 * LinkedHashMap, which keeps them in insertion order.
 */
package jes.vine.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * @directions 流程流转模型实体类
 * 
 *
 */
public class Flow implements Serializable{
	private static final long serialVersionUID = -7261267424947084603L;
	private String flowId;
	private String flowName;
	private String firstStep;
	/**
	 * Stored on its own; nothing here keeps it in step with the steps map.
	 */
	private String stepName;
	private LinkedHashMap<String, Step> steps;

	public String getStepName() {
		return stepName;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public String getFlowId() {
		return flowId;
	}
	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}
	
	public String getFlowName() {
		return flowName;
	}
	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}
	
	public String getFirstStep() {
		return firstStep;
	}
	public void setFirstStep(String firstStep) {
		this.firstStep = firstStep;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	/**
	 * Returns the map itself, so callers can change the flow's steps, unlike Step.getActions,
	 * which returns a copy.
	 */
	public LinkedHashMap<String, Step> getSteps() {
		return steps;
	}
	public void setSteps(LinkedHashMap<String, Step> steps) {
		this.steps = steps;
	}

}
