/*
 * Builds SQL strings for the MyBatis @SelectProvider methods in the task mappers. Each method
 * picks a fixed query template over the vine task tables and returns what
 * JdbcUtil.makeSqlCondition makes of it together with the caller's parameter map. Count and page
 * builders come in pairs over the same joins, so a total and its page agree.
 */
package jes.ioc.dao.vine;

import java.util.Map;

import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

public class SqlProvider {
    public String getTaskCount(Map<String, String> params){
        // The ssId value is copied into the caller's own map under the filter key, so the map is
        // changed in place; an empty or missing ssId adds no filter.
        if (!StringUtil.isEmpty(params.get("ssId"))){
            params.put("f.t.SS_ID:eq", params.get("ssId"));
        }
        // "1=1" keeps the WHERE clause valid when no condition is added; the join must stay
        // identical to getTaskByPage so the count matches the paged rows.
        String sqlTemplate = "select count(*) from vine_task_template t INNER JOIN vine_task_define d ON t.SS_ID=d.SS_ID AND t.BUS_TYPE=d.BUS_TYPE where  1=1 ${condition}";
        return JdbcUtil.makeSqlCondition(params, sqlTemplate);
    }
    public String getTaskByPage(Map<String, String> params){
        if (!StringUtil.isEmpty(params.get("ssId"))){
            params.put("f.t.SS_ID:eq", params.get("ssId"));
        }
        String sqlTemplate = "select t.*,d.SS_SERVICE_ID from vine_task_template t INNER JOIN vine_task_define d ON t.SS_ID=d.SS_ID AND t.BUS_TYPE=d.BUS_TYPE where  1=1 ${condition}";
        return JdbcUtil.makeSqlCondition(params, sqlTemplate);
    }

    public String getTaskInstances(Map<String, String> params) {
        // ssId is bound as a statement parameter by MyBatis
        String source = "select i.*,t.TT_NAME from vine_task_instance i inner join vine_task_template t on t.TT_ID=i.TASK_TEMPLATE_ID where  t.SS_ID=#{ssId}  ${condition}";
        String sql = JdbcUtil.makeSqlCondition(params, source);
        return sql;
    }

    public String getInstancesCount(Map<String, String> params){
        // ssId is bound as a statement parameter by MyBatis
        String source = "select count(*) from vine_task_instance i inner join vine_task_template t on t.TT_ID=i.TASK_TEMPLATE_ID  where  t.SS_ID=#{ssId}  ${condition}";
        return JdbcUtil.makeSqlCondition(params,source);
    }
    public String queryTaskInstances(Map<String, String> params) {
        // Unlike the other templates this one has no WHERE clause and goes through the
        // three-argument overload with false.
        String source = "select * from vine_task_instance  ${condition}";
        String sql = JdbcUtil.makeSqlCondition(params, source,false);
        return sql;
    }
    public String getFlowByName(Map<String, String> params) {
        String querySql = "SELECT DISTINCT flow_id as flowId, flow_name as flowName, first_step as firstStep FROM vine_flow where 1=1 ${condition} ORDER by FLOW_ID";
        String sql = JdbcUtil.makeSqlCondition(params, querySql);
        return sql;
    }
}
