package wt.epm.workspaces;

import wt.method.MethodContext;

/**
 * Workspace baseline helpers. A workspace checkin or move flags itself in the method context, so
 * that services reacting to its events can tell.
 */
public class BaselineServiceUtility {

	private static final String CHECKIN_OR_MOVE_IN_PROGRESS = "BaselineServiceUtility.CheckinOrMoveInProgress";

	public static void setCheckinOrMoveInProgress(boolean inProgress) {
		if (inProgress) {
			MethodContext.getContext().put(CHECKIN_OR_MOVE_IN_PROGRESS, Boolean.TRUE);
		} else {
			MethodContext.getContext().remove(CHECKIN_OR_MOVE_IN_PROGRESS);
		}
	}

	public static boolean isCheckinOrMoveInProgress() {
		return MethodContext.getContext().containsKey(CHECKIN_OR_MOVE_IN_PROGRESS);
	}
}
