/*
 * Process-wide registry of named caches, each a synchronized HashMap. A name must be registered
 * before getCacheValue uses it; that method fills missing keys lazily through an ObjectBuilder.
 */
package jes.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.tools.ObjectBuilder;

import org.apache.log4j.Logger;

/**
 * 进程内命名缓存
 */
public class CacheUtil {
	private static final Logger logger = Logger.getLogger(CacheUtil.class);
	private static final Map<String, Map<String, Object>> caches = new ConcurrentHashMap<String, Map<String, Object>>();

	public static void registerCache(String name, String description) {
		// Registering an existing name again keeps the current map and its contents.
		if (!caches.containsKey(name)) {
			caches.put(name, Collections.synchronizedMap(new HashMap<String, Object>()));
			logger.info("registerCache() - " + name + ":" + description);
		}
	}

	public static void clearCache(String name) {
		Map<String, Object> cache = caches.get(name);
		if (null != cache) {
			// Empties the cache but leaves it registered. Unknown names are ignored.
			cache.clear();
		}
	}

	/**
	 * 取缓存值，不存在时由builder构建并缓存；构建结果为null时不缓存
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getCacheValue(String name, String key, ObjectBuilder<T> builder) {
		Map<String, Object> cache = getCache(name);
		// The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller
		// uses the value.
		T value = (T) cache.get(key);
		if (null == value) {
			// The lookup and the build are not locked together, so two threads missing the same
			// key may both build, and the later put wins. A null result is rebuilt on every call.
			value = builder.getObject();
			if (null != value) {
				cache.put(key, value);
			}
		}
		return value;
	}

	private static Map<String, Object> getCache(String name) {
		Map<String, Object> cache = caches.get(name);
		if (null == cache) {
			throw new IllegalStateException("缓存未注册:" + name);
		}
		return cache;
	}
}
