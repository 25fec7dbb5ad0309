package wt.epm.navigator.configuration.resultfilter;

import java.util.Iterator;
import java.util.Set;

import wt.epm.util.log.EPMLogHelper;
import wt.ownership.Ownable;
import wt.ownership.OwnershipHelper;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.IterationIdentifier;
import wt.vc.VersionControlHelper;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * Orders iterations of one master by version first, then by iteration series, then by working-copy
 * priority.
 */
class Iteration {

	private Iterated iterated;
	
	public Iteration(Iterated obj) {
		iterated = obj;
	}
	
	private boolean isWorkable() {
		return iterated instanceof Workable;
	}
	
	private IterationIdentifier getIterationID() throws WTException {
		return VersionControlHelper.getIterationIdentifier(iterated);
	}
	
	/**
	 * @return  relative priority for whether or not a Workable is the latest version,
	 *          (5 if a reserved working copy owned by the current user,
	 *          4 if neither a reserved nor a private working copy,
	 *          3 if a private working copy owned by the current user,
	 *          2 if a reserved working copy owned by someone else,
	 *          1 if a private working copy owned by someone else,
	 *          0 if not a workable).
	 */
	private int wipPriority() throws WTException {
		int priority = 0;
		
		if (isWorkable()) {
			Workable workable = (Workable) iterated;
			
			if (WorkInProgressHelper.isReservedWorkingCopy(workable)) {
				priority = OwnershipHelper.isOwnedBy((Ownable) iterated, SessionHelper.manager.getPrincipal())
						? 5 // checked out by this user
						: 2; // checked out by someone else
			} else if (WorkInProgressHelper.isPrivateWorkingCopy(workable)) {
				priority = OwnershipHelper.isOwnedBy((Ownable) iterated, SessionHelper.manager.getPrincipal())
						? 3 // initialized by this user
						: 1; // initialized by someone else
			} else {
				priority = 4; // not checked out at all
			}
		}
		
		return priority;
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof Iteration) {
			return iterated.equals(((Iteration) obj).iterated);
		} else {
			return false;
		}
	}
	
	public int hashCode() {
		return iterated.hashCode();
	}
	
	/**
	 * Returns false for the same object, and whenever Version cannot compare the two, for example
	 * different masters. When the iteration values are equal, wipPriority decides, so a reserved
	 * copy owned by the current user (5) beats an object that is not checked out (4).
	 */
	public boolean isLaterIteration(Iteration other) throws WTException {
		if (this.equals(other)) {
			return false; // same iteration
		}
		
		Version version1 = new Version(iterated);
		Version version2 = new Version(other.iterated);
		
		if (version1.equals(version2)) {
			IterationIdentifier iid1 = this.getIterationID();
			IterationIdentifier iid2 = other.getIterationID();
			
			if (iid1.getValue().equals(iid2.getValue())) {
				return this.wipPriority() > other.wipPriority();
			} else {
				return iid1.getSeries().greaterThan(iid2.getSeries());
			}
		} else {
			return version1.greaterThan(version2);
		}
	}
	
	@Override
	public String toString() {
		return EPMLogHelper.toString(iterated);
	}
	
	/**
	 * @return the latest Iterated.
	 * @param iterateds is assumed to contain at least one value.
	 */
	public static Iterated selectLatest(Set<? extends Iterated> iterateds) throws WTException {
		// An empty set throws NoSuchElementException from next(). When no element is later, the
		// first one returned stays. With incomparable elements the result depends on the set's
		// iteration order.
		Iterator<? extends Iterated> iter = iterateds.iterator();
		
		Iteration bestIter = new Iteration(iter.next());
		
		while (iter.hasNext()) {
			Iteration iter2 = new Iteration(iter.next());
			
			if (iter2.isLaterIteration(bestIter)) {
				bestIter = iter2;
			}
		}
		
		return bestIter.iterated;
	}
}
