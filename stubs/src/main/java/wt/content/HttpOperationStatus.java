// Stand-in for the platform's status of an HTTP content operation; kept here, not in 001_wt, because the stand-in HttpContentOperation names it.
package wt.content;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/**
 * The status of an HTTP content operation and of each of its items: pending, running, complete,
 * failed, cancelled or ignored (values in HttpOperationStatusRB).
 */
public class HttpOperationStatus extends EnumeratedType {
    static final long serialVersionUID = 1;

    public static final HttpOperationStatus PENDING = value("PENDING");
    public static final HttpOperationStatus RUNNING = value("RUNNING");
    public static final HttpOperationStatus COMPLETE = value("COMPLETE");
    public static final HttpOperationStatus FAILED = value("FAILED");
    public static final HttpOperationStatus CANCEL = value("CANCEL");
    public static final HttpOperationStatus IGNORE = value("IGNORE");

    protected HttpOperationStatus() {
    }

    public static HttpOperationStatus toHttpOperationStatus(String value) throws WTInvalidParameterException {
        return (HttpOperationStatus) toEnumeratedType(value, valueSetOf(HttpOperationStatus.class, null));
    }

    private static HttpOperationStatus value(String value) {
        try {
            return toHttpOperationStatus(value);
        } catch (WTInvalidParameterException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
