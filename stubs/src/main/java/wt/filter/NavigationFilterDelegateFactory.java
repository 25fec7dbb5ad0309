// Stand-in for the platform's factory of navigation filter delegates: the delegate registered (service.properties) for the filter's class.
package wt.filter;

import wt.services.applicationcontext.implementation.DefaultServiceProvider;

public class NavigationFilterDelegateFactory {

    public NavigationFilterDelegate2 getDelegate(NavigationFilter2 filter) {
        return (NavigationFilterDelegate2) DefaultServiceProvider.getService(NavigationFilterDelegate2.class, null, filter);
    }
}
