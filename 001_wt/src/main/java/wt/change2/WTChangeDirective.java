package wt.change2;

import wt.util.WTException;

/**
 * Change directive: it owns the change actions that address part masters and records, through
 * Impacts links, the part masters it impacts. Number and name belong to its
 * WTChangeDirectiveMaster.
 */
public class WTChangeDirective extends VersionableChangeItem {
    static final long serialVersionUID = 1;

    public static WTChangeDirective newWTChangeDirective() throws WTException {
        WTChangeDirective obj = new WTChangeDirective();
        obj.initialize();
        return obj;
    }
}
