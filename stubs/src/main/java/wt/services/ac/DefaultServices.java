// Stand-in for the platform's static delegate lookup for an object, by delegate interface and selector.
package wt.services.ac;

import wt.services.applicationcontext.implementation.DefaultServiceProvider;

public class DefaultServices {

    public static Object getService(Object object, Class serviceClass, String selector) {
        return DefaultServiceProvider.getService(serviceClass, selector, object);
    }
}
