// Stand-in for the platform's failure when no delegate is registered for a service, selector and class.
package wt.services.applicationcontext;

public class ServiceNotFoundException extends UnableToCreateServiceException {

    private static final long serialVersionUID = 1L;

    public ServiceNotFoundException(String serviceName, String selector, Class requestorClass) {
        super(null, null, serviceName, null, selector, requestorClass);
    }
}
