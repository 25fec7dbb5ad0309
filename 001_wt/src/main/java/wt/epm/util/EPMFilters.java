package wt.epm.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.util.WTException;
import wt.vc.Iterated;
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

	/** Keeps the latest iterations (and objects that are not iterations). */
	public static final Filter LATEST = new Filter() {
		public boolean accept(Object object) throws WTException {
			return !(object instanceof Iterated) || ((Iterated) object).isLatestIteration();
		}
	};

	/** Keeps the working copies. */
	public static final Filter ONLY_WORKING = new Filter() {
		public boolean accept(Object object) throws WTException {
			return object instanceof Workable && WorkInProgressHelper.isWorkingCopy((Workable) object);
		}
	};

	/** Keeps the CAD documents that are members of a family table. */
	public static final Filter ONLY_FAMILY_MEMBERS = new Filter() {
		public boolean accept(Object object) throws WTException {
			return object instanceof wt.epm.EPMDocument && wt.fc.PersistenceHelper.isPersistent((wt.fc.Persistable) object)
					&& wt.fc.PersistenceHelper.manager.navigate((wt.epm.EPMDocument) object, "containedIn", wt.epm.structure.EPMContainedIn.class).hasMoreElements();
		}
	};

	public static abstract class Filter implements java.io.Serializable {

		public abstract boolean accept(Object object) throws WTException;

		/** The accepted objects, in their order (a WTCollection of them when given one). */
		public Collection filter(Collection objects) throws WTException {
			boolean wt = objects instanceof WTCollection;
			Collection kept = wt ? new WTArrayList() : new ArrayList();
			for (Iterator it = wt ? ((WTCollection) objects).persistableIterator() : objects.iterator(); it.hasNext();) {
				Object o = it.next();
				if (accept(o)) {
					kept.add(o);
				}
			}
			return kept;
		}
	}
}
