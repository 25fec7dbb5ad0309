// Stand-in for the platform's exception of an EPM query that could not be parsed or run.
package wt.epm.query;

import wt.util.WTException;

public class QueryException extends WTException {

    private static final long serialVersionUID = 1L;

    public QueryException(Throwable cause) {
        super(cause);
    }
}
