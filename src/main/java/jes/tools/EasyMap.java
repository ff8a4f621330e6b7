/*
 * HashMap whose putValue returns the map itself, so several entries can be added in one chained
 * expression.
 */
package jes.tools;

import java.util.HashMap;

/**
 * 可链式赋值的HashMap
 */
public class EasyMap<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = 1L;

	public EasyMap<K, V> putValue(K key, V value) {
		put(key, value);
		return this;
	}
}
