/*
 * Maps the flow-definition tables vine_flow, vine_step, vine_action, vine_action_check and
 * vine_action_trigger to Flow, Step, Action, ActionCheck and ActionTrigger objects through MyBatis
 * annotations. Every child row is keyed by FLOW_ID plus its own id, and an action links two steps
 * of a flow through FROM_STEP_ID and TO_STEP_ID. Each statement here touches exactly one table, so
 * removing a whole flow takes a separate delete for its triggers, checks, actions, steps and flow
 * row. Single-object selects return null when nothing matches. List selects return an empty list
 * instead.
 */
package jes.ioc.dao.vine;

import java.util.List;
import java.util.Map;

import jes.vine.entity.Action;
import jes.vine.entity.ActionCheck;
import jes.vine.entity.ActionTrigger;
import jes.vine.entity.Flow;
import jes.vine.entity.Step;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.type.JdbcType;

/**
 * @ClassDetail: 流程DAO接口
 */
public interface FlowMapper {

    /**
     * 获取流程定义
     * @param flowId
     * @return
     */
    @Results({
            // Maps the three flow columns explicitly. MyBatis throws if more than one vine_flow
            // row shares the FLOW_ID.
            @Result(property = "flowId", column = "FLOW_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "flowName", column = "FLOW_NAME", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "firstStep", column = "FIRST_STEP", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR)
    })
    @Select("SELECT * FROM vine_flow WHERE FLOW_ID=#{0,jdbcType=VARCHAR}")
    Flow getFlow(String flowId);

    /**
     * add flow
     * @param flow
     * @return
     */
    @Insert({"insert into vine_flow (FLOW_ID, FLOW_NAME,FIRST_STEP )",
            "values (#{flowId,jdbcType=VARCHAR}, #{flowName,jdbcType=VARCHAR},#{firstStep,jdbcType=VARCHAR})"})
    int insert(Flow flow);

    /**
     * update flow
     * @param flow
     * [flow.flowName,flow.firstStep,flow.flowId]
     */
    @Update("UPDATE vine_flow SET FLOW_NAME = #{flowName,jdbcType=VARCHAR} ,FIRST_STEP = #{firstStep,jdbcType=VARCHAR} WHERE FLOW_ID = #{flowId,jdbcType=VARCHAR} ")
    void updateFlow(Flow flow);
    /**
     * Removes only the vine_flow row. The flow's steps, actions, checks and triggers stay until
     * delStepByFlowId, delActionByFlowId, delCheckByFlowId and delActionTriggerByFlowId are
     * called. The single unannotated argument is bound to #{flowId} whatever its name.
     */
    @Delete("DELETE vine_flow WHERE FLOW_ID = #{flowId,jdbcType=VARCHAR} ")
    void delFlow(String flowId);

    /**
     * Each placeholder carries a jdbcType so that a null property is bound as a typed null.
     * STATUS_ALIAS and CONFIG, which getStepDetail reads back, are not written by this insert. The
     * method returns the inserted row count.
     */
    @Insert({"insert into vine_step (FLOW_ID, STEP_ID,STEP_NAME,PAGE_ID,AUTO_STEP_FLAG ,URGED_FLAG, STEP_ORDER)",
            "values (#{flowId,jdbcType=VARCHAR}, #{stepId,jdbcType=VARCHAR},#{stepName,jdbcType=VARCHAR},#{pageId,jdbcType=VARCHAR},#{autoStepFlag,jdbcType=VARCHAR},#{urgedFlag,jdbcType=VARCHAR}, #{stepOrder, jdbcType=VARCHAR})"})
    int insertStep(Step step);
    /**
     * MEMO_PAGE_CODE, which getAction maps, is not written here. The returned count is the number
     * of rows inserted.
     */
    @Insert({"insert into vine_action (FLOW_ID,ACTION_ID, ACTION_NAME,FROM_STEP_ID, TO_STEP_ID, STATUS_ALIAS, NEED_MEMO, NEED_LOG, ACTION_ICON)",
            "values (#{flowId,jdbcType=VARCHAR},#{actionId,jdbcType=VARCHAR}, #{actionName,jdbcType=VARCHAR},#{fromStepId,jdbcType=VARCHAR},#{toStepId,jdbcType=VARCHAR},#{statusAlias,jdbcType=VARCHAR},#{needMemo,jdbcType=VARCHAR},#{needLog,jdbcType=VARCHAR},#{actionIcon,jdbcType=VARCHAR})"})
    int insertAction(Action action);

    /**
     * Rewrites only the name and the two step ends. NEED_MEMO, NEED_LOG, STATUS_ALIAS and
     * ACTION_ICON keep their stored values. The method returns 0 when no row has that flowId and
     * actionId.
     */
    @Update({"update vine_action set ACTION_NAME = #{actionName,jdbcType=VARCHAR} ,FROM_STEP_ID = #{fromStepId,jdbcType=VARCHAR} ,TO_STEP_ID = #{toStepId,jdbcType=VARCHAR}",
            "where FLOW_ID = #{flowId,jdbcType=VARCHAR} and ACTION_ID =#{actionId,jdbcType=VARCHAR}"})
    int updateAction(Action action);
    /**
     * Rewrites every non-key column that insertStep writes, matched on flow_id and step_id. The
     * method returns 0 when that step does not exist.
     */
    @Update({"update vine_step  set STEP_NAME=#{stepName,jdbcType=VARCHAR} ,PAGE_ID =#{pageId,jdbcType=VARCHAR},AUTO_STEP_FLAG = #{autoStepFlag,jdbcType=VARCHAR} ,URGED_FLAG = #{urgedFlag,jdbcType=VARCHAR}, STEP_ORDER = #{stepOrder, jdbcType=VARCHAR}",
            "where  flow_id = #{flowId,jdbcType=VARCHAR} and step_Id = #{stepId,jdbcType=VARCHAR}"})
    int updateStep(Step step);

    /**
     * Removes all steps of the flow. Actions in vine_action that point at those steps are left in
     * place.
     */
    @Delete("delete vine_step WHERE FLOW_ID = #{0}")
    void delStepByFlowId(String flowId);
    /**
     * #{0} is flowId and #{1} is stepId. Actions whose FROM_STEP_ID or TO_STEP_ID is this step are
     * not removed.
     */
    @Delete("delete vine_step WHERE FLOW_ID = #{0} AND STEP_ID = #{1}")
    void delStep(String flowId,String stepId);

    /**
     * Removes one action by its id. Its checks and triggers remain until delActionCheck and
     * delActionTrigger are called with the same ids.
     */
    @Delete("delete vine_action WHERE FLOW_ID = #{0} AND ACTION_ID = #{1}")
    void delAction(String flowId,String actionId);
    /**
     * Removes every action that goes from fromStepId to toStepId. An action in the reverse
     * direction, from toStepId to fromStepId, is kept.
     */
    @Delete("delete vine_action WHERE FLOW_ID = #{0} AND FROM_STEP_ID =#{1} and TO_STEP_ID=#{2}")
    void delActionByFlowIdAndStepIds(String flowId,String fromStepId,String toStepId);
    /**
     * Removes all actions of the flow. Their checks and triggers stay in vine_action_check and
     * vine_action_trigger.
     */
    @Delete("delete vine_action WHERE FLOW_ID = #{0}")
    void delActionByFlowId(String flowId);

    @Select("SELECT * FROM vine_action_check WHERE FLOW_ID=#{0} AND ACTION_ID = #{1}  AND CHECK_ID = #{2}")
    ActionCheck getActionCheck(String flowId,String actionId,String checkId);
    /**
     * Writes all seven columns that getActionChecks maps, binding each as VARCHAR. The method
     * returns the inserted row count.
     */
    @Insert({"insert into vine_action_check (FLOW_ID,ACTION_ID, CHECK_ID,BEFORE_AFTER, CHECK_TYPE,CHECK_PARAM,CHECK_DESC)",
            "values (#{flowId,jdbcType=VARCHAR},#{actionId,jdbcType=VARCHAR},#{checkId,jdbcType=VARCHAR}, #{beforeAfter,jdbcType=VARCHAR},#{checkType,jdbcType=VARCHAR},#{checkParam,jdbcType=VARCHAR},#{checkDesc,jdbcType=VARCHAR})"})
    int insertActionCheck(ActionCheck actionCheck);
    /**
     * The row is found by FLOW_ID, ACTION_ID and CHECK_ID together, and the four remaining columns
     * are overwritten. The method returns 0 when no row has all three keys.
     */
    @Update({"update vine_action_check set BEFORE_AFTER = #{beforeAfter,jdbcType=VARCHAR} ,CHECK_TYPE = #{checkType,jdbcType=VARCHAR} ,CHECK_PARAM = #{checkParam,jdbcType=VARCHAR}, CHECK_DESC = #{checkDesc,jdbcType=VARCHAR}",
            "where FLOW_ID = #{flowId,jdbcType=VARCHAR} and ACTION_ID =#{actionId,jdbcType=VARCHAR} AND CHECK_ID = #{checkId,jdbcType=VARCHAR} "})
    int updateActionCheck(ActionCheck actionCheck);

    /**
     * Removes every check of one action, whatever its CHECK_ID.
     */
    @Delete("delete vine_action_check WHERE FLOW_ID = #{0} and action_id =#{1}")
    void delActionCheck(String flowId,String actionId);
    /**
     * Removes the single check named by the three positional keys.
     */
    @Delete("delete vine_action_check WHERE FLOW_ID = #{0} and action_id =#{1} and check_id =#{2}")
    void delCheck(String flowId ,String actionId ,String checkId);
    /**
     * Removes the checks of every action in the flow.
     */
    @Delete("DELETE vine_action_check WHERE FLOW_ID = #{0}")
    void delCheckByFlowId(String flowId);

    @Select("SELECT * FROM vine_action_trigger WHERE FLOW_ID=#{0,jdbcType=VARCHAR} AND ACTION_ID = #{1,jdbcType=VARCHAR}  AND TIGGER_ID = #{2,jdbcType=VARCHAR}")
    ActionTrigger getActionTrigger(String flowId,String actionId,String tiggerId);
    /**
     * The property triggerInstance feeds the column TIGGER_INSTANCE. beforeAfter is bound as CHAR
     * here, while updateActionTrigger binds it as VARCHAR.
     */
    @Insert({"insert into vine_action_trigger (FLOW_ID,ACTION_ID, TIGGER_ID,TIGGER_TYPE, TIGGER_PARAMS,TIGGER_INSTANCE,BEFORE_AFTER)",
            "values (#{flowId,jdbcType=VARCHAR},#{actionId,jdbcType=VARCHAR}, #{tiggerId,jdbcType=VARCHAR},#{tiggerType,jdbcType=VARCHAR},#{tiggerParams,jdbcType=VARCHAR},#{triggerInstance,jdbcType=VARCHAR},#{beforeAfter,jdbcType=CHAR})"})
    int insertActionTrigger(ActionTrigger actionTrigger);
    /**
     * The row is found by FLOW_ID, ACTION_ID and TIGGER_ID, and the other four columns are
     * overwritten. The method returns 0 when no row matches.
     */
    @Update({"update vine_action_trigger set TIGGER_TYPE = #{tiggerType,jdbcType=VARCHAR} ,TIGGER_PARAMS = #{tiggerParams,jdbcType=VARCHAR} ,TIGGER_INSTANCE = #{triggerInstance,jdbcType=VARCHAR},BEFORE_AFTER = #{beforeAfter,jdbcType=VARCHAR}",
            "where FLOW_ID = #{flowId,jdbcType=VARCHAR} and ACTION_ID =#{actionId,jdbcType=VARCHAR} AND TIGGER_ID = #{tiggerId,jdbcType=VARCHAR}"})
    int updateActionTrigger(ActionTrigger actionTrigger);
    /**
     * Removes every trigger of one action.
     */
    @Delete("delete vine_action_trigger WHERE FLOW_ID = #{0} and action_id = #{1}")
    void delActionTrigger(String flowId,String actionId);
    /**
     * Removes the one trigger named by the three positional keys.
     */
    @Delete("delete vine_action_trigger WHERE FLOW_ID = #{0} and action_id = #{1} and tigger_id = #{2}")
    void delTrigger(String flowId ,String actionId ,String tiggerId);
    /**
     * Removes the triggers of every action in the flow.
     */
    @Delete("DELETE vine_action_trigger WHERE FLOW_ID = #{0}")
    void delActionTriggerByFlowId(String flowId);

    /**
     * 分页获取流程列表
     * @param rowBounds
     * @return
     */
    @Results({
            // ORDER BY FLOW_ID gives a fixed row order, so pages taken with RowBounds do not
            // overlap. MyBatis applies the offset and limit while reading the result set, and the
            // SQL has no paging clause. For example, RowBounds(20, 10) skips the first 20 ordered
            // rows and returns rows 21 to 30, or fewer on the last page.
            @Result(property = "flowId", column = "FLOW_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "flowName", column = "FLOW_NAME", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "firstStep", column = "FIRST_STEP", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "stepName", column = "STEP_NAME", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR)
    })
    @Select("SELECT DISTINCT FLOW_ID,FLOW_NAME,FIRST_STEP FROM vine_flow  "
            +" ORDER by FLOW_ID")
    List<Flow> getFlowList(RowBounds rowBounds);

    /**
     * 根据流程名称获取流程列表
     * @param params
     * @param rowBounds
     * @return
     */
    @Results({
            // SqlProvider.getFlowByName builds the SQL from params. stepName is filled only if
            // that SQL returns STEP_NAME. Paging works as in getFlowList.
            // The columns are the aliases that SQL gives.
            @Result(property = "flowId", column = "flowId", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "flowName", column = "flowName", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "firstStep", column = "firstStep", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "stepName", column = "STEP_NAME", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR)
    })
    @SelectProvider(type = SqlProvider.class, method = "getFlowByName")
    List<Flow> getFlowByName(Map<String,String> params,RowBounds rowBounds);

    /**
     * 获取流程数
     * @return
     */
    @Select("SELECT count(1) FROM vine_flow")
    int getFlowCount();

    /**
     * 获取步骤详情
     * @param stepId
     * @param flowId
     * @return
     */
    @Results({
            // The arguments bind by position with stepId first, as #{0}, and flowId second, which
            // is the reverse of delStep's order. CONFIG is read from a CLOB into a String. The
            // method returns null when the step does not exist.
            @Result(property = "flowId", column = "FLOW_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "stepId", column = "STEP_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "stepName", column = "STEP_NAME", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "statusAlias", column = "STATUS_ALIAS", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "pageId", column = "PAGE_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "autoStepFlag", column = "AUTO_STEP_FLAG", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "urgedFlag", column = "URGED_FLAG", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "config", column = "CONFIG", javaType = String.class,
                    jdbcType = JdbcType.CLOB),
            @Result(property="stepOrder",column = "STEP_ORDER",javaType = String.class,
                    jdbcType = JdbcType.VARCHAR
            )
    })
    @Select("SELECT * FROM vine_step WHERE STEP_ID = #{0} AND FLOW_ID = #{1}")
    Step getStepDetail(String stepId,String flowId);
    /**
     * 获取步骤序列SEQ_STEP_ADD的下一个值
     * @return
     */
    @Select("SELECT SEQ_STEP_ADD.NEXTVAL FROM dual")
    int getnextVal();
    /**
     * 通过流程ID，获取步骤列表
     * @param flowId
     * @return
     */
    @Results({
            // Uses the same mapping as getStepDetail. Steps come back sorted by STEP_ORDER, and
            // the list is empty when the flow has no steps.
            @Result(property = "flowId", column = "FLOW_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "stepId", column = "STEP_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "stepName", column = "STEP_NAME", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "statusAlias", column = "STATUS_ALIAS", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "pageId", column = "PAGE_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "autoStepFlag", column = "AUTO_STEP_FLAG", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "urgedFlag", column = "URGED_FLAG", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "config", column = "CONFIG", javaType = String.class,
                    jdbcType = JdbcType.CLOB),
            @Result(property="stepOrder",column = "STEP_ORDER",javaType = String.class,
                    jdbcType = JdbcType.VARCHAR
            )
    })
    @Select("SELECT * FROM vine_step WHERE FLOW_ID=#{0} order by STEP_ORDER")
    List<Step> getSteps(String flowId);

    /**
     * Returns the steps of all flows, sorted by STEP_ORDER alone, so steps of different flows are
     * interleaved in that order.
     */
    @Results({
            // Only FLOW_ID, STEP_ID and STEP_NAME are mapped explicitly. Other Step properties are
            // filled only if automatic mapping matches their columns.
            @Result(property = "flowId", column = "FLOW_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "stepId", column = "STEP_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "stepName", column = "STEP_NAME", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
    })
    @Select("SELECT * FROM vine_step  order by STEP_ORDER")
    List<Step> getStepList();

    /**
     * Finds the action from one step to another within a flow. The method returns null when there
     * is none, and MyBatis throws if several actions share that step pair.
     */
    @Results({
            // MEMO_PAGE_CODE and STATUS_ALIAS are mapped here, but insertAction and updateAction
            // never write them, so they carry whatever the table already holds.
            @Result(property = "flowId", column = "FLOW_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "actionId", column = "ACTION_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "actionName", column = "ACTION_NAME", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "fromStepId", column = "FROM_STEP_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "toStepId", column = "TO_STEP_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "needMemo", column = "NEED_MEMO", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "memoPageCode", column = "MEMO_PAGE_CODE", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "needLog", column = "NEED_LOG", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "statusAlias", column = "STATUS_ALIAS", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "actionIcon", column = "ACTION_ICON", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR)
    })
    @Select("SELECT * FROM vine_action WHERE FLOW_ID=#{0} AND FROM_STEP_ID =#{1} and TO_STEP_ID=#{2} ")
    Action getAction(String flowId ,String fromStepId ,String toStepId);

    /**
     * Returns all actions of the flow. With no ORDER BY, the row order is whatever the database
     * returns.
     */
    @Results({
            // Uses the same column-to-property mapping as getAction.
            @Result(property = "flowId", column = "FLOW_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "actionId", column = "ACTION_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "actionName", column = "ACTION_NAME", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "fromStepId", column = "FROM_STEP_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "toStepId", column = "TO_STEP_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "needMemo", column = "NEED_MEMO", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "memoPageCode", column = "MEMO_PAGE_CODE", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "needLog", column = "NEED_LOG", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "statusAlias", column = "STATUS_ALIAS", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "actionIcon", column = "ACTION_ICON", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR)
    })
    @Select("SELECT * FROM vine_action WHERE FLOW_ID=#{0}")
    List<Action> getActions(String flowId);

    /**
     * Returns every check of every action in the flow, in database order, since there is no ORDER
     * BY.
     */
    @Results({
            // Maps the same seven columns that insertActionCheck writes. Java allows the trailing
            // comma inside the annotation array.
            @Result(property = "flowId", column = "FLOW_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "actionId", column = "ACTION_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "checkId", column = "CHECK_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "beforeAfter", column = "BEFORE_AFTER", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "checkType", column = "CHECK_TYPE", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "checkParam", column = "CHECK_PARAM", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "checkDesc", column = "CHECK_DESC", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),


    })
    @Select("SELECT * FROM vine_action_check WHERE FLOW_ID=#{0}")
    List<ActionCheck> getActionChecks(String flowId);
    /**
     * Narrows getActionChecks to one action, binding flowId as #{0} and actionId as #{1}.
     */
    @Results({
            // Uses the same mapping as getActionChecks.
            @Result(property = "flowId", column = "FLOW_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "actionId", column = "ACTION_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "checkId", column = "CHECK_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "beforeAfter", column = "BEFORE_AFTER", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "checkType", column = "CHECK_TYPE", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "checkParam", column = "CHECK_PARAM", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "checkDesc", column = "CHECK_DESC", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),


    })
    @Select("SELECT * FROM vine_action_check WHERE FLOW_ID=#{0} and ACTION_ID =#{1}")
    List<ActionCheck> getActionCheckList(String flowId,String actionId);
    /**
     * Returns every trigger in the flow, sorted by TIGGER_ID across all actions.
     */
    @Results({
            // The explicit mapping links the column TIGGER_INSTANCE to the property
            // triggerInstance, whose names differ.
            @Result(property = "flowId", column = "FLOW_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "actionId", column = "ACTION_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "tiggerId", column = "TIGGER_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "tiggerType", column = "TIGGER_TYPE", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "tiggerParams", column = "TIGGER_PARAMS", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "triggerInstance", column = "TIGGER_INSTANCE", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "beforeAfter", column = "BEFORE_AFTER", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
    })
    @Select("SELECT * FROM vine_action_trigger WHERE FLOW_ID=#{0} ORDER BY TIGGER_ID")
    List<ActionTrigger> getActionTriggers(String flowId);

    /**
     * Returns the triggers of one action, sorted by TIGGER_ID. The list is empty when the action
     * has no triggers.
     */
    @Results({
            // Uses the same mapping as getActionTriggers, including the TIGGER_INSTANCE to
            // triggerInstance link.
            @Result(property = "flowId", column = "FLOW_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "actionId", column = "ACTION_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "tiggerId", column = "TIGGER_ID", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "tiggerType", column = "TIGGER_TYPE", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "tiggerParams", column = "TIGGER_PARAMS", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "triggerInstance", column = "TIGGER_INSTANCE", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
            @Result(property = "beforeAfter", column = "BEFORE_AFTER", javaType = String.class,
                    jdbcType = JdbcType.VARCHAR),
    })
    @Select("SELECT * FROM vine_action_trigger WHERE FLOW_ID=#{0}  AND ACTION_ID=#{1} ORDER BY TIGGER_ID")
    List<ActionTrigger> getActionTriggerList(String flowId, String actionId);
}
