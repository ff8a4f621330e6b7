/*
 * Reads settings from the classpath file jes.properties, decoded as UTF-8, once at class
 * initialisation. A system property with the same key overrides the file.
 */
package jes.pub.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 平台配置，读取类路径下的jes.properties，同名系统属性优先
 */
public class JesConfig {
	/**
	 * A missing file yields an empty set. A read failure throws during class initialisation, so
	 * the class becomes unusable.
	 */
	private static final Properties properties = loadProperties("/jes.properties");

	public static String getConfigValue(String key, String dflt) {
		// Lookup order is the system property, then the file value, then dflt.
		return System.getProperty(key, properties.getProperty(key, dflt));
	}

	/**
	 * @return 类路径下UTF-8编码的属性文件，不存在时为空
	 */
	public static Properties loadProperties(String resource) {
		Properties loaded = new Properties();
		InputStream in = JesConfig.class.getResourceAsStream(resource);
		if (null != in) {
			try {
				loaded.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (IOException e) {
				// The resource path becomes the exception message, which names the file that
				// failed.
				throw new IllegalStateException(resource, e);
			}
		}
		return loaded;
	}
}
