package wt.epm.workspaces;

import wt.epm.util.EPMHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.method.MethodContext;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressHelper;

/**
 * Undoes check-outs of CAD objects: the working copies are dropped, the family tables checked out
 * with them are rolled back, and, when asked, the originals take the working copies' place in the
 * workspace. While it runs it flags itself in the method context, so that listeners of the
 * deletes it causes can tell.
 */
public class WorkspaceUndocheckoutManager {

    private static final String UNDO_CHECKOUT_IN_PROGRESS = WorkspaceUndocheckoutManager.class.getName() + ".UndoCheckoutInProgress";

    public static boolean isUndoCheckoutInProgress() {
        return MethodContext.getContext().containsKey(UNDO_CHECKOUT_IN_PROGRESS);
    }

    /**
     * Undoes the check-out of the objects (working copies or checked-out originals); family table
     * conflicts stop it before anything changes.
     * @return the originals
     */
    static WTSet undoCheckout(WTCollection objects) throws WTException {
        boolean outer = !isUndoCheckoutInProgress();
        if (outer)
            MethodContext.getContext().put(UNDO_CHECKOUT_IN_PROGRESS, Boolean.TRUE);
        try {
            EPMUndoCheckoutDataContainer container = new EPMUndoCheckoutDataContainer(EPMHelper.toVector(objects), null);
            if (container.isFamilyTableConflicts())
                container.getConflicts().throwException();
            WTCollection toUndo = new WTArrayList(container.getToUndoCheckout());
            WTValuedMap workingToOriginal = WorkInProgressHelper.service.getWorkingToOriginalMap(toUndo);
            WorkInProgressHelper.service.undoCheckouts(toUndo);
            container.rollbackFamilyTables();
            return new WTHashSet(workingToOriginal.wtValues());
        } finally {
            if (outer)
                MethodContext.getContext().remove(UNDO_CHECKOUT_IN_PROGRESS);
        }
    }

    /**
     * Undoes the check-out of the objects and puts the originals in the workspace in place of the
     * working copies.
     * @return the originals
     */
    static WTSet undoCheckoutAndRestoreInWorkspace(EPMWorkspace workspace, WTCollection objects) throws WTException {
        WTSet originals = undoCheckout(objects);
        EPMBaselineHelper.service.add(workspace, EPMHelper.toVector(originals));
        return originals;
    }
}
