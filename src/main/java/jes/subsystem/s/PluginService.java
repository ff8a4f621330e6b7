/*
 * Keeps a set of registered extension-point types. forEach looks up the Spring beans of a
 * registered type at call time and hands each one to the caller.
 */
package jes.subsystem.s;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import jes.subsystem.PluginCaller;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * 插件扩展点：插件为实现扩展点类型的Spring bean
 */
@Service
public class PluginService {
	private static final Logger logger = Logger.getLogger(PluginService.class);

	/**
	 * CopyOnWriteArraySet lets register run while forEach is reading. Registering the same type
	 * twice has no effect.
	 */
	private final Set<Class<?>> pluginTypes = new CopyOnWriteArraySet<Class<?>>();

	@Autowired
	private ApplicationContext applicationContext;

	public void register(Class<?> type) {
		pluginTypes.add(type);
	}

	/**
	 * 对扩展点type的每个插件执行caller，未注册的扩展点不执行
	 */
	public <T> void forEach(Class<T> type, PluginCaller<T> caller) {
		if (!pluginTypes.contains(type)) {
			logger.warn("forEach() - 未注册的扩展点:" + type.getName());
			return;
		}
		// Beans are fetched on every call and not cached. An exception thrown by the caller stops
		// the remaining plugins from being called.
		for (T plugin : applicationContext.getBeansOfType(type).values()) {
			caller.call(plugin);
		}
	}
}
