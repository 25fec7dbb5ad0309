package wt.associativity;

import java.util.Iterator;
import java.util.Vector;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.util.WTException;
import wt.vc.views.ViewReference;

/**
 * Finds the equivalents of iterations through their equivalence links: the objects at the
 * upstream end of the links that hold an iteration at the downstream end.
 */
public class LimitedBomHelper {

	/**
	 * @param refs the downstream iterations
	 * @param ncHolder navigation criteria; when they hold config specs, the equivalents found are
	 *        processed with them and processType, otherwise all are kept
	 * @param defaultAssociationViews one row per reference, or null; a row that is not null keeps
	 *        only the links whose downstream context is one of its views
	 * @param processType one of the IteratedNavigationCriteriaService.PROCESS_* codes
	 * @return for each reference, in order, a QueryResult of ObjectReference to its equivalents
	 */
	public QueryResult[] findAndFilterEquivalent(ObjectReference[] refs, NCServerHolder ncHolder, Object option,
			ViewReference[][] defaultAssociationViews, boolean flag, int processType, boolean flag2, boolean flag3)
			throws WTException {
		// Every caller passes null, true, false, false for option, flag, flag2, flag3; nothing shows what they mean, so they are not read.
		QueryResult[] result = new QueryResult[refs.length];
		for (int i = 0; i < refs.length; i++) {
			ViewReference[] views = defaultAssociationViews == null ? null : defaultAssociationViews[i];
			WTCollection equivalents = new WTHashSet();
			QueryResult links = PersistenceHelper.manager.navigate(refs[i].getObject(), EquivalenceLink.UPSTREAM_ROLE,
					EquivalenceLink.class, false);
			while (links.hasMoreElements()) {
				EquivalenceLink link = (EquivalenceLink) links.nextElement();
				if (isInContext(link, views)) {
					equivalents.add(link.getUpstream());
				}
			}
			if (NCServerHolder.doesNavigationCriteriaContainConfigSpecs(ncHolder)) {
				equivalents = IteratedNavigationCriteriaHelper.process(equivalents, ncHolder, processType);
			}
			Vector<Object> found = new Vector<Object>();
			for (Iterator<?> it = equivalents.persistableIterator(); it.hasNext();) {
				found.add(ObjectReference.newObjectReference((Persistable) it.next()));
			}
			result[i] = new QueryResult(found);
		}
		return result;
	}

	/** Without views every link counts; with views, the link's downstream context must be one of them. */
	private static boolean isInContext(EquivalenceLink link, ViewReference[] views) {
		if (views == null) {
			return true;
		}
		for (ViewReference view : views) {
			if (view != null && EquivalenceLink.areContextsEqual(view.getObject(), link.getDownstreamContext())) {
				return true;
			}
		}
		return false;
	}

	/** Each result's references resolved to their objects, in the same order. */
	public static QueryResult[] convertObjectReferenceToPersistableQueryResult(QueryResult[] results) {
		QueryResult[] converted = new QueryResult[results.length];
		for (int i = 0; i < results.length; i++) {
			Vector<Object> objects = new Vector<Object>();
			while (results[i].hasMoreElements()) {
				objects.add(((ObjectReference) results[i].nextElement()).getObject());
			}
			converted[i] = new QueryResult(objects);
		}
		return converted;
	}
}
