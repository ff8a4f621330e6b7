/*
 * Evaluates an MVEL expression with variables given as alternating name and value arguments.
 * executeQuietly logs any exception and returns null; executeOrignal rethrows the underlying
 * cause.
 */
package jes.utils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.mvel2.MVEL;
import org.mvel2.ParserContext;

/**
 * 执行MVEL表达式，参数按名称、值成对传入
 */
public class SafeUtil {
	private static final Logger logger = Logger.getLogger(SafeUtil.class);

	/**
	 * 执行失败时记录日志并返回null
	 */
	public static <T> T executeQuietly(String expression, Object... nameValuePairs) {
		try {
			return executeOrignal(expression, nameValuePairs);
		} catch (Exception e) {
			logger.error("executeQuietly() - " + expression, e);
			return null;
		}
	}

	/**
	 * 执行失败时抛出原始异常
	 */
	@SuppressWarnings("unchecked")
	public static <T> T executeOrignal(String expression, Object... nameValuePairs) throws Exception {
		Map<String, Object> vars = new HashMap<String, Object>();
		// Arguments are read two at a time; a trailing unpaired value is ignored. Each name must
		// be a String, or the cast throws.
		for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
			vars.put((String) nameValuePairs[i], nameValuePairs[i + 1]);
		}
		ParserContext pc = new ParserContext();
		// Expressions can call StringUtil methods through that short name.
		pc.addImport("StringUtil", StringUtil.class);
		try {
			// The expression is compiled on every call; nothing is cached.
			return (T) MVEL.executeExpression(MVEL.compileExpression(expression, pc), vars);
		} catch (RuntimeException e) {
			Throwable t = e;
			// Unwraps MVEL and reflection wrappers down to the first other throwable, so callers
			// see the exception actually thrown inside an invoked method.
			while ((t.getClass().getName().startsWith("org.mvel2.") || t instanceof InvocationTargetException)
					&& null != t.getCause()) {
				t = t.getCause();
			}
			if (t instanceof Exception) {
				throw (Exception) t;
			}
			// When the innermost cause is an Error rather than an Exception, the original
			// RuntimeException is rethrown.
			throw e;
		}
	}
}
