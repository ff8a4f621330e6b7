/*
 * Checks how makeSqlCondition replaces the ${condition} marker with conditions built from request
 * filters, each bound as a named parameter.
 */
package jes.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class JdbcUtilTest {

	@Test
	public void filtersAreBoundAsParametersAndOtherKeysIgnored() {
		Map<String, String> params = new HashMap<String, String>();
		// A quoted value must end up only as a bound parameter, never in the SQL text.
		params.put("f.t.SS_ID:eq", "S1' or '1'='1");
		params.put("f.FLOW_NAME:like", "报送");
		// A blank value adds no condition.
		params.put("f.BLANK:eq", " ");
		// Keys not of the form f.column:operator add nothing.
		params.put("f", "BSYS.VINE0001");
		params.put("start", "0");
		String sql = JdbcUtil.makeSqlCondition(params, "select * from t where 1=1 ${condition}");
		// Each filter is named cond_ plus its column and operator, with dots turned into
		// underscores; like wraps the value in percent signs.
		assertEquals("select * from t where 1=1  and FLOW_NAME like '%' || #{cond_FLOW_NAME_like} || '%' and t.SS_ID = #{cond_t_SS_ID_eq}", sql);
		// The values are copied into params under those names for binding.
		assertEquals("S1' or '1'='1", params.get("cond_t_SS_ID_eq"));
		assertEquals("报送", params.get("cond_FLOW_NAME_like"));
		assertFalse(sql.contains("S1"));
		// the same map a second time gives the same statement
		assertEquals(sql, JdbcUtil.makeSqlCondition(params, "select * from t where 1=1 ${condition}"));
	}

	@Test
	public void withoutWhereTheFirstConditionOpensIt() {
		Map<String, String> params = new HashMap<String, String>();
		// Passing false means the template has no where yet, so the first condition opens it and
		// the rest start with and; an empty map just drops the marker.
		assertEquals("select * from i ", JdbcUtil.makeSqlCondition(params, "select * from i ${condition}", false));
		params.put("f.DATA_DATE:eq", "2026-01-31");
		params.put("f.TASK_TEMPLATE_ID:eq", "T1");
		assertEquals("select * from i  where DATA_DATE = #{cond_DATA_DATE_eq} and TASK_TEMPLATE_ID = #{cond_TASK_TEMPLATE_ID_eq}",
				JdbcUtil.makeSqlCondition(params, "select * from i ${condition}", false));
	}
}
