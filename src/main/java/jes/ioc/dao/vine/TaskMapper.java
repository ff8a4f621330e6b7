/*
 * Reads and writes vine_task_template rows as Task objects through MyBatis annotations, on top of
 * the methods inherited from TaskMapperDao. Paged listing and counting take their SQL from
 * SqlProvider and share its ssId filter. Single-template reads come with or without the
 * SS_SERVICE_ID from vine_task_define, and updates and deletes key a template by TT_ID together
 * with SS_ID.
 */
package jes.ioc.dao.vine;

import java.util.List;
import java.util.Map;

import jes.ioc.daoX.vine.TaskMapperDao;
import jes.vine.entity.Task;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface TaskMapper extends TaskMapperDao {
    @ResultMap("BaseResultMap")
    @Select("select * from vine_task_template where SS_ID = #{0}")
    List<Task> getAllTaskBySsId(String ssId);
    
    /**
     * The params map is passed to SqlProvider.getTaskByPage, which may add an SS_ID filter entry
     * to it; RowBounds then selects the page.
     */
    @SelectProvider(type = SqlProvider.class,method = "getTaskByPage")
    @ResultMap("BaseResultMap")
    List<Task> getTaskByPage(Map<String, String> params, RowBounds bounds);
    
    @SelectProvider(type = SqlProvider.class,method = "getTaskCount")
    int getTaskCount(Map<String, String> params, RowBounds bounds);
    
    /**
     * Every column is bound as VARCHAR except OFFSET_DAY, which is DECIMAL; the explicit jdbcType
     * lets null fields be bound as NULL.
     */
    @Insert("INSERT INTO vine_task_template (SS_ID,BUS_TYPE,TT_ID,TT_NAME,BANK_TREE,FREQUENCY,"
            + "FLOW_ID,SCHEDULER_ID,TT_DESC,DELAY_BUFFER,WRITE_SCOPE,BANK_TREE_TYPE,OFFSET_DAY,"
            + "START_TIME,TIMEOUT_TIME,VALID_DATE,INVALID_DATE,CALENDAR_ID,WARN_BUFFER,ALERT_BUFFER) VALUES "
            + "(#{ssId,jdbcType=VARCHAR},#{busType,jdbcType=VARCHAR},#{ttId,jdbcType=VARCHAR},#{ttName,jdbcType=VARCHAR},"
            + "#{bankTree,jdbcType=VARCHAR},#{frequency,jdbcType=VARCHAR},#{flowId,jdbcType=VARCHAR},"
            + "#{schedulerId,jdbcType=VARCHAR},#{ttDesc,jdbcType=VARCHAR},#{delayBuffer,jdbcType=VARCHAR},"
            + "#{writeScope,jdbcType=VARCHAR},#{bankTreeType,jdbcType=VARCHAR},#{offsetDay,jdbcType=DECIMAL},#{startTime,jdbcType=VARCHAR},"
            + "#{timeoutTime,jdbcType=VARCHAR},#{validDate,jdbcType=VARCHAR},#{invalidDate,jdbcType=VARCHAR},#{calendarId,jdbcType=VARCHAR},"
            + "#{warnBuffer,jdbcType=VARCHAR},#{alertBuffer,jdbcType=VARCHAR})")
    int insertTask(Task task);

    /**
     * The inner join drops templates with no vine_task_define row for the same SS_ID and BUS_TYPE,
     * so this can return null where getTaskWithTTId finds the template.
     */
    @ResultMap("BaseResultMap")
    @Select("select t.*,d.SS_SERVICE_ID from vine_task_template t INNER JOIN vine_task_define d ON t.SS_ID=d.SS_ID AND t.BUS_TYPE=d.BUS_TYPE "
    		+ " where TT_ID = #{0}")
    Task getTaskByTTId(String ttId);
    /**
     * Only templates with at least one instance appear; DISTINCT folds the one row per instance
     * into one row per template.
     */
    @Select("select DISTINCT t.TT_ID,t.TT_NAME from vine_task_instance i inner join vine_task_template t on t.TT_ID=i.TASK_TEMPLATE_ID where t.SS_ID = #{0}")
    List<Map<String, String>> getTmpIdAndNames(String ssId);

    /**
     * Every listed column is overwritten from the Task, so a null field clears that column; TT_ID
     * and SS_ID only locate the row and are not changed.
     */
    @Update({
        "UPDATE vine_task_template SET BUS_TYPE=#{busType,jdbcType=VARCHAR},TT_NAME=#{ttName,jdbcType=VARCHAR},",
        "BANK_TREE=#{bankTree,jdbcType=VARCHAR},FREQUENCY=#{frequency,jdbcType=VARCHAR},FLOW_ID=#{flowId,jdbcType=VARCHAR},",
        "SCHEDULER_ID=#{schedulerId,jdbcType=VARCHAR},TT_DESC=#{ttDesc,jdbcType=VARCHAR},DELAY_BUFFER=#{delayBuffer,jdbcType=VARCHAR},",
        "WRITE_SCOPE=#{writeScope,jdbcType=VARCHAR},BANK_TREE_TYPE=#{bankTreeType,jdbcType=VARCHAR},",
        "OFFSET_DAY=#{offsetDay,jdbcType=DECIMAL},START_TIME=#{startTime,jdbcType=VARCHAR},TIMEOUT_TIME=#{timeoutTime,jdbcType=VARCHAR},",
        "VALID_DATE=#{validDate,jdbcType=VARCHAR},INVALID_DATE=#{invalidDate,jdbcType=VARCHAR},CALENDAR_ID=#{calendarId,jdbcType=VARCHAR},",
        "WARN_BUFFER=#{warnBuffer,jdbcType=VARCHAR},ALERT_BUFFER=#{alertBuffer,jdbcType=VARCHAR} WHERE TT_ID = #{ttId,jdbcType=VARCHAR}",
    	"AND SS_ID= #{ssId,jdbcType=VARCHAR}"
    })
	int modifyTask(Task task);
    
    /**
     * Positional binding: ttId comes first, then ssId.
     */
    @Delete("DELETE FROM vine_task_template where TT_ID=#{0} AND SS_ID=#{1}")
	int deleteTask(String ttId, String ssId);


    @ResultMap("BaseResultMap")
    @Select("select t.* from vine_task_template t where TT_ID = #{0}")
    Task getTaskWithTTId(String TT_ID);

}
