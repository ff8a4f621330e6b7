/*
 * Returns message text from messages.properties, loaded once at class initialisation, and fills
 * placeholders such as {0} using MessageFormat.
 */
package jes.subsystem.s;

import java.text.MessageFormat;
import java.util.Properties;

import jes.pub.runtime.JesConfig;

/**
 * 类路径下messages.properties（UTF-8）中的文本
 */
public class MessagesSupport {
	private static final Properties messages = JesConfig.loadProperties("/messages.properties");

	/**
	 * @return key对应的文本，以args格式化；未配置时返回key
	 */
	public static String getLoggerMessage(String key, Object[] args) {
		String message = messages.getProperty(key, key);
		// With null args the text is returned raw, so its quotes and braces are not interpreted as
		// MessageFormat syntax.
		return null == args ? message : MessageFormat.format(message, args);
	}
}
