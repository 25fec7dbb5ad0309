/*
 * Answers the change service queries with QuerySpec searches run through
 * PersistenceHelper.manager.find and keeps no state between calls; getTrackingChange probes link
 * classes for a link whose role B is the object, and getActionsAddressedBy matches change actions
 * on directive and part master together.
 */
package wt.change2;

import java.io.Serializable;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.WTContained;
import wt.part.WTPartMaster;
import wt.pds.StatementSpec;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.util.WTException;

/**
 * Standard implementation of ChangeService2 over the persistence service.
 */
public class StandardChangeService2 extends StandardManager implements ChangeService2, Serializable {
	private static final long serialVersionUID = 1;

	/** The links from a change object (role A) to the product data it tracks (role B). */
	private static final Class<?>[] TRACKING_LINKS = { ReportedAgainst.class, RelevantRequestData2.class, AffectedActivityData.class };

	public static StandardChangeService2 newStandardChangeService2() throws WTException {
		StandardChangeService2 instance = new StandardChangeService2();
		instance.initialize();
		return instance;
	}

	public boolean getTrackingChange(WTContained contained) throws WTException {
		// An object not yet stored has no identifier to match, so it is reported untracked without
		// any query.
		if (!PersistenceHelper.isPersistent(contained)) {
			return false;
		}
		// Returns at the first link class with a hit, so at most three queries run; the order
		// changes only the cost.
		for (Class<?> linkClass : TRACKING_LINKS) {
			QuerySpec qs = new QuerySpec(linkClass);
			// Index 0 names the only class in the spec, the link class itself.
			qs.appendWhere(new SearchCondition(linkClass, "roleBObjectRef.key", "=",
					((Persistable) contained).getPersistInfo().getObjectIdentifier()), new int[] { 0 });
			if (PersistenceHelper.manager.find((StatementSpec) qs).size() > 0) {
				return true;
			}
		}
		return false;
	}

	public QueryResult getActionsAddressedBy(WTChangeDirective directive, WTPartMaster partMaster) throws WTException {
		QuerySpec qs = new QuerySpec(ChangeAction.class);
		qs.appendWhere(new SearchCondition(ChangeAction.class, "owningChangeDirectiveReference.key", "=",
				directive.getPersistInfo().getObjectIdentifier()), new int[] { 0 });
		// Both conditions must hold: an action under another directive for the same part master is
		// not returned.
		qs.appendAnd();
		qs.appendWhere(new SearchCondition(ChangeAction.class, "addressedPartMasterReference.key", "=",
				partMaster.getPersistInfo().getObjectIdentifier()), new int[] { 0 });
		return PersistenceHelper.manager.find((StatementSpec) qs);
	}
}
