package wt.change2;

import wt.util.WTException;

/**
 * Change directive: it owns the change actions that address part masters and records, through
 * Impacts links, the part masters it impacts. Number and name belong to its
 * WTChangeDirectiveMaster.
 */
public class WTChangeDirective extends VersionableChangeItem implements wt.eff.CalculatedEffRecordable {
    static final long serialVersionUID = 1;

    /** The effectivity calculated for the directive (read by the effectivity engine's configuration log). */
    private java.util.Vector effVector;

    public java.util.Vector getEffVector() {
        return effVector;
    }

    public void setEffVector(java.util.Vector effVector) {
        this.effVector = effVector;
    }

    public static WTChangeDirective newWTChangeDirective() throws WTException {
        WTChangeDirective obj = new WTChangeDirective();
        obj.initialize();
        return obj;
    }
}
