package wt.access;

import wt.util.WTException;

/**
 * Thrown when access control entries to be deleted no longer match the saved rule.
 */
public class MismatchedAccessControlRulesException extends WTException {
    static final long serialVersionUID = 1L;

    public MismatchedAccessControlRulesException(String message) {
        super(message);
    }
}
