/*
 * Maps rows of vine_task_instance through MyBatis annotations. Plain statements insert, update,
 * read and delete instances keyed by task template id and data date, while paged and filtered
 * reads take their SQL from SqlProvider. Several reads join vine_task_template to scope instances
 * by SS_ID or to add the template name, and one reads the dis_task_inst_status and
 * dis_template_info tables instead.
 */
package jes.ioc.dao.vine;

import java.util.List;
import java.util.Map;

import jes.vine.entity.TaskInstance;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface TaskInstanceDAO {
    @Insert("INSERT INTO vine_task_instance (TASK_TEMPLATE_ID,DATA_DATE,TASK_STATUS,INFO,OWNER_DEPT,"
            + "INIT_TIME,SEND_TIME,END_TIME,DELAY_TIME,FLOW_ID,WARN_TIME,ALERT_TIME) VALUES "
            + "(#{taskTemplateId,jdbcType=VARCHAR},#{dataDate,jdbcType=VARCHAR},#{taskStatus,jdbcType=VARCHAR},#{info,jdbcType=VARCHAR},#{ownerDept,jdbcType=VARCHAR},"
            + "#{initTime,jdbcType=VARCHAR},#{sendTime,jdbcType=VARCHAR},#{endTime,jdbcType=VARCHAR},"
            + "#{delayTime,jdbcType=VARCHAR},#{flowId,jdbcType=VARCHAR},#{warnTime,jdbcType=VARCHAR},#{alertTime,jdbcType=VARCHAR})")
    int insertTaskInstance(TaskInstance taskInstance);

    /**
     * Only TASK_STATUS changes; the row is found by template id and data date together, and the
     * returned count is 0 when no instance matches.
     */
    @Update({
        "update vine_task_instance "
        + " set TASK_STATUS = #{taskStatus,jdbcType=VARCHAR}",
        "where TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR} "
        + " and DATA_DATE = #{dataDate,jdbcType=VARCHAR}"
    })
    int updateTaskInstance(TaskInstance taskInstance);
    
    /**
     * Column aliases match TaskInstance property names, so only these columns are filled; fields
     * such as flowId or delayTime stay unset on the result.
     */
    @Select("select DATA_DATE dataDate,TASK_STATUS taskStatus,INFO,OWNER_DEPT ownerDept,INIT_TIME initTime,"
            + "SEND_TIME sendTime,END_TIME endTime from vine_task_instance "
            + " where TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}"
            + " and DATA_DATE = #{dataDate,jdbcType=VARCHAR}")
    TaskInstance getTaskInstance(TaskInstance taskInstance);

    @Select("select DATA_DATE dataDate,TASK_STATUS taskStatus,INFO,OWNER_DEPT ownerDept,INIT_TIME initTime,"
            +"SEND_TIME sendTime,END_TIME endTime from vine_task_instance "
            +" where TASK_TEMPLATE_ID = #{ttId,jdbcType=VARCHAR}")
    List<TaskInstance> getTaskInstanceList(String ttId);
    /**
     * The params map must hold ssId because the provider's template binds #{ssId}; RowBounds picks
     * which rows of the result come back.
     */
    @SelectProvider(type = SqlProvider.class,method = "getTaskInstances")
    List<Map<String, Object>> getTaskInstances(RowBounds bounds, Map<String,String> params);
    /**
     * Built from the same join and filters as getTaskInstances, so it gives the total for that
     * paged list.
     */
    @SelectProvider(type = SqlProvider.class,method = "getInstancesCount")
    int getInstancesCount(Map<String, String> params);
    @SelectProvider(type = SqlProvider.class,method = "queryTaskInstances")
    @ResultMap("BaseResultMap")
    List<TaskInstance> queryTaskInstances(Map<String, String> params);

    /**
     * #{0} and #{1} bind the arguments by position, so ttId must come before dataDate.
     */
    @Delete("DELETE FROM vine_task_instance where TASK_TEMPLATE_ID=#{0} AND DATA_DATE=#{1}")
    int deleteTaskInstance(String ttId, String dataDate);

    /**
     * Lists only instances in status 'sent', newest data date first, each with its template's id,
     * name and flow id.
     */
    @Select({"select t.TT_ID, t.TT_NAME, t.FLOW_ID, i.DATA_DATE from vine_task_template t ",
            "join vine_task_instance i on i.TASK_TEMPLATE_ID = t.TT_ID ",
            "where t.SS_ID= #{ssId,jdbcType=VARCHAR} and i.TASK_STATUS = 'sent' order by i.DATA_DATE desc"})
    List<Map<String, String>> getTIAndTimenList(String ssId);

    @Select({"SELECT DISTINCT I.DATA_DATE FROM vine_task_template T  JOIN vine_task_instance I ON I.TASK_TEMPLATE_ID = T.TT_ID ",
            "WHERE T.SS_ID= #{ssId,jdbcType=VARCHAR}  ORDER BY I.DATA_DATE DESC"}) 
    List<String> getTaskInstanceDataDate(String ssId);

    @Select("select i.*,t.TT_NAME from vine_task_instance i inner join vine_task_template t on t.TT_ID=i.TASK_TEMPLATE_ID  where  t.SS_ID=#{0}")
    List<Map<String, Object>> selectAllTask(String ssId);

    /**
     * Template info rows for the given SS_ID are matched to status rows by REPORT_ID equal to
     * TEMPLATE_ID, then kept only for the given data date.
     */
    @Select("select b.DATA_DATE,b.STEP_ID from dis_task_inst_status b,(select * from dis_template_info where SS_ID=#{0}) a WHERE b.REPORT_ID=a.TEMPLATE_ID and b.DATA_DATE=#{1}")
    List<Map<String, Object>> getCurrentReport(String ssId,String dataDate);

    /**
     * Returns a single map; MyBatis fails if more than one template row matches both ids.
     */
    @Select("select * from vine_task_template where SS_ID=#{0} and TT_ID=#{1}")
    Map<String, Object> selectTaskTemplate(String ssId, String taskId);
}
