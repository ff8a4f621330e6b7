/*
 * Serializable bean for one transition of a flow, leading from fromStepId to toStepId, with
 * display data, string flags and lists of ActionCheck and ActionTrigger. Step keeps its outgoing
 * Action objects in a LinkedHashMap and hands them out through getActions and getAction. The bean
 * has no logic of its own beyond plain accessors.
 */
package jes.vine.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @directions 流程流转环节实体类
 * 
 *
 */
public class Action implements Serializable {
	/**
	 * Fixed so that serialized Action objects stay readable; changing the value makes Java reject
	 * streams written with the old one.
	 */
	private static final long serialVersionUID = 413711275694709666L;

	private String flowId;
	private String actionId;
	private String actionName;
	/**
	 * The two step ids are plain strings that this class never checks against any Step.
	 */
	private String fromStepId;
	private String toStepId;
	private String needMemo;
	private String memoPageCode;
	/**
	 * needMemo and needLog are raw strings that nothing here interprets, unlike Step.isAuto, which
	 * compares its own flag with "Y".
	 */
	private String needLog;
	private String statusAlias;
	private String actionIcon;
	/**
	 * Both lists start null, and their getters return null until a setter runs.
	 */
	private List<ActionCheck> actionChecks;
	private List<ActionTrigger> actionTriggers;

	public String getFlowId() {
		return flowId;
	}
	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getActionId() {
		return actionId;
	}
	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getActionName() {
		return actionName;
	}
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getFromStepId() {
		return fromStepId;
	}
	public void setFromStepId(String fromStepId) {
		this.fromStepId = fromStepId;
	}

	public String getToStepId() {
		return toStepId;
	}
	public void setToStepId(String toStepId) {
		this.toStepId = toStepId;
	}

	public String getNeedMemo() {
		return needMemo;
	}
	public void setNeedMemo(String needMemo) {
		this.needMemo = needMemo;
	}

	public String getMemoPageCode() {
		return memoPageCode;
	}
	public void setMemoPageCode(String memoPageCode) {
		this.memoPageCode = memoPageCode;
	}

	public String getNeedLog() {
		return needLog;
	}
	public void setNeedLog(String needLog) {
		this.needLog = needLog;
	}

	public List<ActionCheck> getActionChecks() {
		return actionChecks;
	}
	/**
	 * Keeps the caller's list itself, so later changes the caller makes to that list show through
	 * this getter.
	 */
	public void setActionChecks(List<ActionCheck> actionChecks) { this.actionChecks = actionChecks;	}
	public List<ActionTrigger> getActionTriggers() {
		return actionTriggers;
	}
	public void setActionTriggers(List<ActionTrigger> actionTriggers) {
		this.actionTriggers = actionTriggers;
	}
	public String getStatusAlias() {
		return statusAlias;
	}
	public void setStatusAlias(String statusAlias) {
		this.statusAlias = statusAlias;
	}

	public String getActionIcon() {
		return actionIcon;
	}
	public void setActionIcon(String actionIcon) {
		this.actionIcon = actionIcon;
	}

	/**
	 * A standalone entry point that only prints a fixed SQL insert statement with three ?
	 * placeholders; it reads no field of this class.
	 */
	public static void main(String[] args){
		System.out.println("insert into aml_a_transaction select ic.DATA_DT,ic.TRANSACTIONKEY,ic.TX_NO,ic.ORGANKEY,ic.TX_DT,ic.DT_TIME,ic.ACCT_NUM,ic.CUST_ID,ic.AML_CUST_ID,ic.CUST_CLASS_CD,ic.TX_CD,ic.CB_TX_CD,ic.BUS_TYPE_CD,ic.DEBIT_CREDIT,ic.RECEIVE_PAY_CD,ic.SUBJECTNO,ic.CURRENCY_CD,ic.CURR_CD,ic.AMT,ic.CNY_AMT,ic.USD_AMT,ic.AMT_VAL,ic.CASH_TRANS_FLAG,ic.DES,ic.OVERAREA_IND,ic.USE_DES,ic.OPP_ISCUST,ic.OPP_COUNTRY,ic.OPP_AREA,ic.OPP_ORGAN_TYPE,ic.OPP_ORGANKEY,ic.OPP_ORGANNAME,ic.OPP_CUST_ID,ic.OPP_NAME,ic.OPP_ACCT_NUM,ic.OPP_OFF_SHORE_IND,ic.OPP_ACCT_TYPE_CD,ic.OPP_CARD_TYPE,ic.OPP_CARD_TYPE_OTHER,ic.OPP_CARD_NO,ic.OPP_CUST_CLASS_CD,ic.CANCEL_IND,ic.BATCH_IND,ic.TELLER,ic.CHECK_TELLER,ic.LAST_UPD_USR,ic.RE_IND,ic.HANDLE_STATUS_CD,ic.CUST_CHN_NAME,ic.ADDTIONAL,ic.RE_DT,ic.TOKEN_NO,ic.CHANNEL,ic.TX_WAY_CD,ic.TX_WAY_EXCEPT,ic.TX_WAY_OTHER,ic.EXCLUDE_FLAG,ic.TSCTKEY,ic.TX_OCCUR_COUNTRY,ic.TX_OCCUR_AREA,ic.AGENT_NAME,ic.AGENT_CARD_TYPE,ic.AGENT_CARD_TYPE_OTHER,ic.AGENT_CARD_NO,ic.AGENT_COUNTRY,ic.AGENT_CONTACT,ic.ORG_TRANS_RELA,ic.BIZ_TYPE_CD,ic.MERCHANT_TYPE_CD,ic.MERCHANT_ID,ic.TRANS_IP,ic.PAY_ACCEPT_TYPE,ic.PAY_ACCEPT_ID,ic.NON_OTC_NO,ic.BANK_NOBANK_ID,ic.TRAN_INFO_REMARK1,ic.TRAN_INFO_REMARK2,ic.CAPITAL_SOURCE,ic.OPP_ACCT_CATE,ic.TRANS_ATM,ic.TRANS_ATM_ORGANKEY,ic.TRANS_MAC,ic.OPP_NATION,ic.OPP_URBAN,ic.OPP_ADDR,ic.INTER_PAY_DECL_NO,ic.REMIT_CORP,ic.DIS_WARN_STATUS,ic.DIS_STATUS_ALIAS,'AML_A_TRANSACTION' as DIS_TEMPLATE_ID,ic.DIS_HISTORY_FLAG,'fill' as DIS_STEP_ID,ic.DIS_DATA_DATE,ic.DIS_BANK_ID,ic.DIS_VERIFY_STATUS,ic.DIS_OPERATE_FLAG,'ETL' as DIS_DATA_FROM,ic.DIS_USER,'N' as REPORT_FEEDBACK from ? ic where ic.TRANSACTIONKEY in (select ca.TRANS_ID from aml_c_case cc inner join aml_c_case_trans ca on cc.case_id=ca.case_id  where cc.dis_data_date=? and cc.case_type=? and not exists(select 1 from aml_a_transaction ac where ac.TRANSACTIONKEY=ca.TRANS_ID))");
	}
}
