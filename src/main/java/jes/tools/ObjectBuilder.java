/*
 * CacheUtil calls getObject on a cache miss; a null result is returned to the caller but not
 * stored.
 */
package jes.tools;

/**
 * 构建缓存中不存在的对象
 */
public interface ObjectBuilder<T> {
	T getObject();
}
