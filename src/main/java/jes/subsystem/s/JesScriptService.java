/*
 * Reads script text from jes_script by name and type, optionally narrowed to a single subsystem.
 */
package jes.subsystem.s;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 平台保存的脚本（jes_script）
 */
@Service
public class JesScriptService {

	/**
	 * @param ssId 为null时不按子系统过滤
	 * @return 脚本内容，不存在时为null
	 */
	public String getScriptContent(String scriptName, String ssId, String scriptType) {
		List<String> contents;
		// With a null ssId, rows from every subsystem match the name and type.
		if (null == ssId) {
			contents = JdbcSupportDAO.getJdbcTemplate().queryForList(
					"select SCRIPT_CONTENT from jes_script where SCRIPT_NAME = ? and SCRIPT_TYPE = ?", String.class,
					scriptName, scriptType);
		} else {
			contents = JdbcSupportDAO.getJdbcTemplate().queryForList(
					"select SCRIPT_CONTENT from jes_script where SCRIPT_NAME = ? and SCRIPT_TYPE = ? and SS_ID = ?",
					String.class, scriptName, scriptType, ssId);
		}
		// The query has no ORDER BY, so when several rows match, the database decides which one
		// comes first and is returned.
		return contents.isEmpty() ? null : contents.get(0);
	}
}
