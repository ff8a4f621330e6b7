/*
 * Turns request parameters named like f.column:eq or f.column:like into SQL conditions that
 * replace ${condition}. Values stay as MyBatis #{} bindings under generated keys, which are added
 * back into the same params map.
 */
package jes.utils;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 由请求参数中的过滤条件生成SQL条件
 */
public class JdbcUtil {
	private static final Pattern FILTER = Pattern.compile("f\\.([A-Za-z0-9_.]+):(eq|like)");

	public static String makeSqlCondition(Map<String, String> params, String sql) {
		return makeSqlCondition(params, sql, true);
	}

	/**
	 * 以params中形如f.列名:eq、f.列名:like的非空参数替换sql中的${condition}；
	 * 值以MyBatis参数#{键}绑定，该键写回params
	 * @param hasWhere sql自带WHERE时每个条件以and连接，否则第一个条件以where开头
	 */
	public static String makeSqlCondition(Map<String, String> params, String sql, boolean hasWhere) {
		StringBuilder condition = new StringBuilder();
		// The TreeMap copy sorts the keys, so conditions always come out in the same order. It
		// also lets the loop add new keys to params without disturbing the iteration.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			Matcher m = FILTER.matcher(entry.getKey());
			// The key pattern limits the column to letters, digits, underscores and dots, so only
			// such names are written into the SQL text.
			if (!m.matches() || StringUtil.isBlank(entry.getValue())) {
				continue;
			}
			String column = m.group(1);
			// For example, f.t.NAME:like with value ab gives the key cond_t_NAME_like and the text
			// t.NAME like '%' || #{cond_t_NAME_like} || '%'.
			String key = "cond_" + column.replace('.', '_') + "_" + m.group(2);
			params.put(key, entry.getValue());
			// Without hasWhere, the first condition opens with where and each later one with and.
			condition.append(hasWhere || condition.length() > 0 ? " and " : " where ");
			if ("eq".equals(m.group(2))) {
				condition.append(column).append(" = #{").append(key).append("}");
			} else {
				condition.append(column).append(" like '%' || #{").append(key).append("} || '%'");
			}
		}
		// When no filter matches, ${condition} is replaced by an empty string.
		return sql.replace("${condition}", condition.toString());
	}
}
