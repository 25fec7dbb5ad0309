package wt.csm.constraint;

import wt.util.WTException;

/**
 * Any failure specific to classification constraints.
 */
public class CSMConstraintException extends WTException {

    static final long serialVersionUID = 1;

    public CSMConstraintException(String message) {
        super(message);
    }
}
