package wt.epm.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A map of maps: a value is kept under a pair of keys.
 */
public class MapMap<K1, K2, V> extends HashMap<K1, Map<K2, V>> {

	private static final long serialVersionUID = 1L;

	public V get(K1 key1, K2 key2) {
		Map<K2, V> inner = get(key1);
		return inner == null ? null : inner.get(key2);
	}

	public V put(K1 key1, K2 key2, V value) {
		return computeIfAbsent(key1, k -> new HashMap<K2, V>()).put(key2, value);
	}
}
