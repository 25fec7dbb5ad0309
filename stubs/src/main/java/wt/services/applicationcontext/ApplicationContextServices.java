// Stand-in for the platform's delegate lookup by service name, selector and the class of the object served.
package wt.services.applicationcontext;

import java.util.Map;

public interface ApplicationContextServices extends ApplicationContext {

    /** A new delegate for the object's class (or its nearest supertype registered); requestor is the asking factory. */
    Object getService(Object requestor, Object object, String serviceName, String selector);

    /** Groups the objects by delegate: each key is an array of delegates, its value the array of objects they serve. */
    Map getServicesMap(Object requestor, Object[] objects, String serviceName, String selector);

    /** The implementation name registered, without making an instance. */
    String getServiceImplementationName(Object requestor, Object object, String serviceName, String selector);
}
