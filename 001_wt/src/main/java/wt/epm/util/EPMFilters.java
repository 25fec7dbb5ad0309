package wt.epm.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import wt.util.WTException;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * Filters that keep some of the CAD objects of a collection.
 */
public class EPMFilters {

	/** Keeps the objects that are not working copies. */
	public static final Filter NO_WORKING = new Filter() {
		public boolean accept(Object object) throws WTException {
			return !(object instanceof Workable) || !WorkInProgressHelper.isWorkingCopy((Workable) object);
		}
	};

	public static abstract class Filter implements java.io.Serializable {

		public abstract boolean accept(Object object) throws WTException;

		/** The accepted objects, in their order. */
		public Collection filter(Collection objects) throws WTException {
			Collection kept = new ArrayList();
			for (Iterator it = objects.iterator(); it.hasNext();) {
				Object o = it.next();
				if (accept(o)) {
					kept.add(o);
				}
			}
			return kept;
		}
	}
}
