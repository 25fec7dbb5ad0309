package wt.content;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

/**
 * The status of an HTTP content operation and of each of its items: pending, running, complete,
 * failed, cancelled or ignored (values in HttpOperationStatusRB).
 */
@GenAsEnumeratedType
public class HttpOperationStatus extends _HttpOperationStatus {

    static final long serialVersionUID = 1;

    public static final HttpOperationStatus PENDING = value("PENDING");
    public static final HttpOperationStatus RUNNING = value("RUNNING");
    public static final HttpOperationStatus COMPLETE = value("COMPLETE");
    public static final HttpOperationStatus FAILED = value("FAILED");
    public static final HttpOperationStatus CANCEL = value("CANCEL");
    public static final HttpOperationStatus IGNORE = value("IGNORE");

    protected HttpOperationStatus() {
    }

    private static HttpOperationStatus value(String value) {
        try {
            return toHttpOperationStatus(value);
        } catch (wt.util.WTInvalidParameterException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
