/*
 * Reads template definitions and related configuration rows with annotated MyBatis queries. The
 * two definition lookups select the same columns, aliased to TaskDefine property names, and differ
 * only in whether bus_type also filters the rows. The first binds its single argument by position,
 * and the second binds its two arguments by @Param name. Each lookup returns one object, so
 * MyBatis yields null when no row matches and throws when more than one row matches.
 */
package jes.ioc.dao.vine;

import java.util.List;
import java.util.Map;

import jes.vine.entity.TaskDefine;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * @ClassDetail: 模版定义DAO接口
 */
public interface DefineDAO {
    /**
     * 根据模版ID，获取模版定义
     * @param ssId
     * @return
     */
    @Select("select ss_id ssId,bus_type busType,flows,REPORT_SQL reportSql,BUS_DESC busDesc,BUSINESS_ONLY businessOnly,TASK_INSTANCE_SQL taskInstanceSql,DEL_TASK_INSTANCE_SQL delTaskInstanceSql,STEP_SWITCH_SQL stepSwitchSql,DEPEND_LEVEL dependLevel,SELECT_INSTANCE_SQL selectInstanceSql, DEL_INSTANCE_PARAMS delInstanceParams from vine_task_define where ss_id=#{0}")
    TaskDefine getMainDefineBySsId(String ssId);

    /**
     * Returns every row of vine_depend_type, with no filter or ORDER BY, as one map per row keyed
     * by column name.
     */
    @Select("select FLAG_ID_SQL ,DEPEND_LEVEL ,DEPEND_TYPE ,DEPEND_SQL from vine_depend_type ")
    List<Map<String,String>> getDependList();

    /**
     * #{0} and #{1} bind ssId and ttId by position. The result is an empty list when no report row
     * matches both.
     */
    @Select("select SS_ID,BUS_TYPE,TT_ID,REPORT_ID from vine_tt_report where SS_ID = #{0} and TT_ID = #{1}")
    List<Map<String,String>> getSelectReportList(String ssId,String ttId);

    /**
     * 根据模版ID和任务类型，获取模版定义
     * @param ssId
     * @param busType
     * @return
     */
    @Select("select ss_id ssId,bus_type busType,flows,REPORT_SQL reportSql,BUS_DESC busDesc,BUSINESS_ONLY businessOnly,TASK_INSTANCE_SQL taskInstanceSql,DEL_TASK_INSTANCE_SQL delTaskInstanceSql,STEP_SWITCH_SQL stepSwitchSql,DEPEND_LEVEL dependLevel,SELECT_INSTANCE_SQL selectInstanceSql, DEL_INSTANCE_PARAMS delInstanceParams from vine_task_define where ss_id=#{ssId} AND bus_type=#{busType}")
    TaskDefine getMainDefineBySsIdAndBusType(@Param("ssId") String ssId,@Param("busType") String busType);
}
