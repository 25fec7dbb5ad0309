// Stand-in for the platform's failure to find or make a delegate.
package wt.services.applicationcontext;

import wt.util.WTRuntimeException;

public class UnableToCreateServiceException extends WTRuntimeException {

    private static final long serialVersionUID = 1L;

    public UnableToCreateServiceException(Object requestor, Object object, String serviceName, Throwable cause, String selector, Class requestorClass) {
        super(cause, "Unable to create " + serviceName + " for selector " + selector + " and " + requestorClass.getName());
    }
}
