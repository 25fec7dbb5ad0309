// Stand-in for the platform's exception of a service that fails to start or run.
package wt.services;

import wt.util.WTException;

public class ManagerException extends WTException {

    private static final long serialVersionUID = 1L;

    public ManagerException(Throwable cause) {
        super(cause);
    }
}
