// Stand-in for the platform's options of a collection refresh.
package wt.fc.collections;

import wt.util.WTPropertyVetoException;

public class RefreshSpec {

    /** What happens to members that are no longer stored. */
    public static final int REMOVE = 0;
    public static final int EXCEPTION = 1;

    private int deleteAction = REMOVE;
    /**
     * Only deleteAction can be read back; the other four settings are stored and never read in
     * this stub.
     */
    private int staleAction;
    private boolean forceRefresh;
    private boolean lock;
    private boolean disableAccess;

    public int getDeleteAction() {
        return deleteAction;
    }

    public void setDeleteAction(int deleteAction) throws WTPropertyVetoException {
        this.deleteAction = deleteAction;
    }

    public void setStaleAction(int staleAction) throws WTPropertyVetoException {
        this.staleAction = staleAction;
    }

    public void setForceRefresh(boolean forceRefresh) throws WTPropertyVetoException {
        this.forceRefresh = forceRefresh;
    }

    public void setLock(boolean lock) throws WTPropertyVetoException {
        this.lock = lock;
    }

    public void setDisableAccess(boolean disableAccess) throws WTPropertyVetoException {
        this.disableAccess = disableAccess;
    }
}
