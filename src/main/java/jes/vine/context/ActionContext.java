/*
 * A String-keyed HashMap that carries one business entity's parameters through a flow transition;
 * the private constructor means instances come only from the static factories.
 */
package jes.vine.context;

import java.util.HashMap;

/**
 * @directions 表示一个业务实体的数据
 * 从从不同的系统集成，需要向平台提供的公共参数,比如:客户id
 * 
 *
 */
public class ActionContext  extends HashMap<String,Object>{
	private static final long serialVersionUID = 934945948479252754L;
	//流程流转验证报错信息标记
	public static final String CHECK_MESSAGE = "CHECK_MESSAGE";

	private ActionContext(){}
	
	@Deprecated
	public static ActionContext getInstance(){
		return new ActionContext();
	}

	//创建一个实例
	public static ActionContext getInstance(String ssId,String reportId,String instId,String dataDate,String flowId,String stepId){
		ActionContext context = new ActionContext();
		context.put("ssId", ssId);
		context.put("reportId", reportId);
		context.put("instId", instId);
		context.put("dataDate", dataDate);
		context.put("flowId", flowId);
		context.put("stepId", stepId);
		return context;
	}
}
