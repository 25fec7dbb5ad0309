package wt.change2;

import wt.fc.QueryResult;
import wt.inf.container.WTContained;
import wt.method.RemoteInterface;
import wt.part.WTPartMaster;
import wt.util.WTException;

/**
 * Server side of the change process. ChangeHelper2.service hands out the registered
 * implementation.
 */
@RemoteInterface
public interface ChangeService2 {

	/**
	 * True if a change object tracks the object ("on the docket"): a change issue reported against
	 * it, a change request to which it is relevant, or a change activity that affects it.
	 */
	public boolean getTrackingChange(WTContained contained) throws WTException;

	/** The change actions of the directive that address the part master. */
	public QueryResult getActionsAddressedBy(WTChangeDirective directive, WTPartMaster partMaster) throws WTException;
}
