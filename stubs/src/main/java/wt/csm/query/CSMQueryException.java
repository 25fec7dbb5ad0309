// Stand-in for the platform's exception of a classification query.
package wt.csm.query;

import wt.util.WTException;

public class CSMQueryException extends WTException {

    private static final long serialVersionUID = 1L;

    public CSMQueryException(String message) {
        super(message);
    }
}
