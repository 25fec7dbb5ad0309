package wt.epm.util;

import java.util.Iterator;

import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

/**
 * Helpers on binary links.
 */
public class LinkUtilities {

	/** The objects in the role of the links of the class in the collection. */
	public static WTCollection getRoleObjects(WTCollection links, Class linkClass, String role) throws WTException {
		WTCollection objects = new wt.fc.collections.WTHashSet();
		for (Iterator it = links.persistableIterator(linkClass, true); it.hasNext();) {
			Persistable held = ((BinaryLink) it.next()).getRoleObject(role);
			if (held != null) {
				objects.add(held);
			}
		}
		return objects;
	}

	/**
	 * Puts the objects held in objects into the given role of the links that reference them, so
	 * that reading the role gives those very instances.
	 */
	public static void inflateRoleObjects(WTCollection links, Class linkClass, String role, WTCollection objects) throws WTException {
		for (Iterator it = links.persistableIterator(linkClass, true); it.hasNext();) {
			BinaryLink link = (BinaryLink) it.next();
			Persistable held = link.getRoleObject(role);
			if (held != null && objects.contains(held)) {
				link.setRoleObject(objects.getPersistable(held), role);
			}
		}
	}
}
