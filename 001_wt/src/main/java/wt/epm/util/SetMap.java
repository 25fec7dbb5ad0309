package wt.epm.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * A map whose values are sets: put adds the value to the set of its key.
 */
public class SetMap<K, V> extends HashMap {

	private static final long serialVersionUID = 1L;

	public SetMap() {
	}

	public SetMap(int initialCapacity) {
		super(initialCapacity);
	}

	/** Every value of every key, in one new set. */
	public Set<V> valueSet() {
		Set<V> all = new HashSet<V>();
		for (Object set : values()) {
			all.addAll((Set<V>) set);
		}
		return all;
	}

	public Object put(Object key, Object value) {
		Set set = (Set) super.get(key);
		if (set == null) {
			set = new HashSet();
			super.put(key, set);
		}
		set.add(value);
		return set;
	}
}
