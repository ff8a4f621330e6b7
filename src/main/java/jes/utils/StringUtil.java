/*
 * String helpers: emptiness tests, null defaults, TAB joining and JSON via Jackson. It also does
 * ${name} substitution, either as plain text or as SQL in which substituted values become JDBC ?
 * parameters.
 */
package jes.utils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 字符串工具
 */
public class StringUtil {
	/**
	 * A configured Jackson ObjectMapper is thread-safe, so one shared instance serves every call.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");
	/**
	 * The first alternative matches a quoted '${name}' together with its quotes, so the quotes are
	 * removed along with the placeholder.
	 */
	private static final Pattern SQL_VARIABLE = Pattern.compile("'\\$\\{([^}]+)\\}'|\\$\\{([^}]+)\\}");

	/**
	 * @return null、空串、空集合或空Map时为true
	 */
	public static boolean isEmpty(Object value) {
		if (null == value) {
			return true;
		}
		if (value instanceof String) {
			// A whitespace-only string is not empty here, though isBlank treats it as blank.
			return ((String) value).length() == 0;
		}
		if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		}
		if (value instanceof Map) {
			return ((Map<?, ?>) value).isEmpty();
		}
		// Arrays and any other objects always count as non-empty.
		return false;
	}

	public static boolean isBlank(String value) {
		return null == value || value.trim().length() == 0;
	}

	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}

	public static String nvl(String value, String dflt) {
		return null == value ? dflt : value;
	}

	public static boolean isY(String value) {
		return "Y".equals(value);
	}

	/**
	 * 以TAB连接，null视为空串
	 */
	public static String safeJoin(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append('\t');
			}
			sb.append(nvl(parts[i], ""));
		}
		return sb.toString();
	}

	public static String jsonFromObject(Object value) {
		try {
			return MAPPER.writeValueAsString(value);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * 将template中名称为values键的${name}替换为对应值，其余文本不变，不加引号
	 */
	public static String makeTruthString(String template, Map<String, ?> values) {
		if (null == template) {
			return null;
		}
		Matcher m = VARIABLE.matcher(template);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// Names missing from values keep the original ${name} text; a null value prints as
			// null.
			String replacement = values.containsKey(m.group(1)) ? String.valueOf(values.get(m.group(1))) : m.group();
			// quoteReplacement stops $ and backslashes in values from being read as group
			// references.
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 同makeTruthString，但值作为JDBC参数：'${name}'与引号外的${name}换为?，值依次加入args；
	 * 写在较长字符串常量中的${name}换为值，值中的单引号加倍
	 */
	public static String makeTruthSql(String template, Map<String, ?> values, List<Object> args) {
		if (null == template) {
			return null;
		}
		Matcher m = SQL_VARIABLE.matcher(template);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// Group 1 holds the name for the quoted form and group 2 for the bare form.
			String name = null != m.group(1) ? m.group(1) : m.group(2);
			String replacement = m.group();
			if (values.containsKey(name)) {
				Object value = values.get(name);
				// Example: "a = '${x}' and b like 'p_${y}'". Here '${x}' takes the quoted branch
				// and becomes ?. ${y} comes after three quotes, an odd count, so it sits inside a
				// literal and is inlined with its quotes doubled.
				if (null == m.group(1) && containCharCount(template.substring(0, m.start()), '\'') % 2 == 1) {
					replacement = String.valueOf(value).replace("'", "''");
				} else {
					replacement = "?";
					// Values are bound as strings, and null stays SQL null. args follows the order
					// of the placeholders.
					args.add(null == value ? null : String.valueOf(value));
				}
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Counts occurrences of c; makeTruthSql uses the parity of the quote count to tell whether a
	 * position lies inside a string literal.
	 */
	public static int containCharCount(String value, char c) {
		int count = 0;
		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}
}
