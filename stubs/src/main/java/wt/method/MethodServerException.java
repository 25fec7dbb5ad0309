// Stand-in for the platform's failure of the method server, such as a thread with no method context.
package wt.method;

import wt.util.WTRuntimeException;

public class MethodServerException extends WTRuntimeException {

    private static final long serialVersionUID = 1L;

    public MethodServerException(String message) {
        super(message);
    }
}
