// Stand-in for the platform's validator of the authoring application versions of stored and modified CAD data (check-out and undo check-out are exempt).
package wt.epm.familytable;

import wt.fc.collections.WTCollection;
import wt.method.MethodContext;

public class AuthoringAppVersionValidator {

    private static final String CHECKOUT = "wt.epm.familytable.AuthoringAppVersionValidator.CHECKOUT_IN_PROGRESS";
    private static final String UNDO_CHECKOUT = "wt.epm.familytable.AuthoringAppVersionValidator.UNDO_CHECKOUT_IN_PROGRESS";

    private static final AuthoringAppVersionValidator VALIDATOR = new AuthoringAppVersionValidator();

    public static AuthoringAppVersionValidator getValidator() {
        return VALIDATOR;
    }

    public void setCheckoutInProgress() {
        MethodContext.getContext().put(CHECKOUT, Boolean.TRUE);
    }

    public void setUndoCheckoutInProgress() {
        MethodContext.getContext().put(UNDO_CHECKOUT, Boolean.TRUE);
    }

    /** The store or modify that a check-out or undo check-out announced has come: the marks end with it. */
    public void processStoreModify(WTCollection targets) {
        MethodContext.getContext().remove(CHECKOUT);
        MethodContext.getContext().remove(UNDO_CHECKOUT);
    }
}
