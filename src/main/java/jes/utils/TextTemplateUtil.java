/*
 * Renders classpath text templates with a single lazily built HTTL engine configured for UTF-8
 * input and output. StringUtil's static methods are importable from templates.
 */
package jes.utils;

import java.util.Map;
import java.util.Properties;

import httl.Engine;

/**
 * 以HTTL渲染类路径下的文本模板
 */
public class TextTemplateUtil {
	private static Engine engine;

	/**
	 * synchronized makes the first render build the engine exactly once; later calls return the
	 * same instance.
	 */
	private static synchronized Engine getEngine() {
		if (null == engine) {
			Properties properties = new Properties();
			properties.setProperty("input.encoding", "UTF-8");
			properties.setProperty("output.encoding", "UTF-8");
			// Templates are loaded on demand rather than at engine start.
			properties.setProperty("preload", "false");
			// 模板以$!{jsonFromObject(x)}输出模型数据的JSON
			properties.setProperty("import.methods+", "jes.utils.StringUtil");
			engine = Engine.getEngine(properties);
		}
		return engine;
	}

	public static String mergingByClassPath(String path, Map<String, ?> model) {
		try {
			// The leading slash resolves path from the classpath root. Any failure, including a
			// missing template, becomes an IllegalStateException that names the path.
			return (String) getEngine().getTemplate("/" + path).evaluate(model);
		} catch (Exception e) {
			throw new IllegalStateException("模板渲染失败:" + path, e);
		}
	}
}
