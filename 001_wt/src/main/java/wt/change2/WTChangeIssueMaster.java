package wt.change2;

import wt.fc.IdentificationObject;
import wt.util.WTException;

/**
 * Master of WTChangeIssue versions, holding their shared number and name.
 */
public class WTChangeIssueMaster extends _WTChangeIssueMaster {
    static final long serialVersionUID = 1;

    /** The identity of a master is its number. */
    public String getIdentity() {
        return getNumber();
    }

    /** Number and name are changed through this identification object. */
    public IdentificationObject getIdentificationObject() throws WTException {
        return WTChangeIssueMasterIdentity.newWTChangeIssueMasterIdentity(this);
    }
}
