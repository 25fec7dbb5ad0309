// Stand-in for the platform's exception of a failed check-out, check-in or undo.
package wt.vc.wip;

import wt.util.WTException;

public class WorkInProgressException extends WTException {
   public WorkInProgressException(String message) { super(message); }
}
