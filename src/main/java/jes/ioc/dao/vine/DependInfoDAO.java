/*
 * MyBatis mapper for dependency rows and their depend-type settings. Positional #{0}, #{1} and
 * #{2} bind the method arguments in declaration order.
 */
package jes.ioc.dao.vine;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Select;

/**
 * @ClassDetail: 依赖信息DAO接口
 */
public interface DependInfoDAO {

    /**
     * 删除任务模版的依赖，#{0}为ttId，#{1}为ssId
     */
    @Delete("DELETE FROM vine_depend_info WHERE BUS_ID = #{0} AND SS_ID = #{1} AND FOR_WHAT = 'TASK_TEMPLATE'")
    int deleteDependInfo(String ttId, String ssId);

    /**
     * Each matching row is returned as a map from column name to value. forWhat is a bound
     * parameter here, unlike the delete, which fixes it to TASK_TEMPLATE.
     */
    @Select("SELECT SS_ID, BUS_TYPE, BUS_ID, FOR_WHAT, DEPEND_TYPE, FLAG_ID, PARAM FROM vine_depend_info WHERE BUS_ID = #{0} AND SS_ID = #{1} AND FOR_WHAT = #{2}")
    List<Map<String, String>> dependInfoList(String busId, String ssId, String forWhat);

    /**
     * This returns a single map, so DEPEND_TYPE should match at most one row. MyBatis fails when a
     * single-result select returns several rows.
     */
    @Select("SELECT FLAG_ID_SQL, DEPEND_LEVEL, DEPEND_TYPE, DEPEND_SQL FROM vine_depend_type WHERE DEPEND_TYPE = #{0}")
    Map<String, String> getDependType(String dependType);
}
