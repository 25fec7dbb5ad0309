package wt.epm.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * A map whose values are sets: put adds the value to the set of its key.
 */
public class SetMap extends HashMap {

	private static final long serialVersionUID = 1L;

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
