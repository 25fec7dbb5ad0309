// Stand-in for the platform's failure to read the service registry.
package wt.services.applicationcontext.implementation;

import wt.util.WTRuntimeException;

public class UnableToLoadServiceProperties extends WTRuntimeException {

    private static final long serialVersionUID = 1L;

    public UnableToLoadServiceProperties(Throwable cause) {
        super(cause, "Unable to load " + ServiceProperties.RESOURCE);
    }
}
