// Stand-in for the platform's exception for a query that can't be built or run.
package wt.query;

import wt.util.WTException;

public class QueryException extends WTException {

    private static final long serialVersionUID = 1L;

    public QueryException(String message) {
        super(message);
    }

    public QueryException(Throwable cause) {
        super(cause);
    }

    public QueryException(String resource, String key, Object[] args) {
        super(resource, key, args);
    }
}
