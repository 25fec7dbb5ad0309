// Stand-in for the platform's factory of navigation filter delegates: the delegate registered (service.properties) for the filter's
// class (and, for a spatial filter, its delegate type as selector "wt.spatial.SpatialFilterDelegateType.<type>").
package wt.filter;

import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.spatial.SpatialFilterDelegateType;
import wt.spatial.SpatialStructFilter;

public class NavigationFilterDelegateFactory {

    public NavigationFilterDelegate2 getDelegate(NavigationFilter2 filter) {
        String selector = null;
        if (filter instanceof SpatialStructFilter && ((SpatialStructFilter) filter).getSpatialDelegateType() != null) {
            selector = SpatialFilterDelegateType.class.getName() + "." + ((SpatialStructFilter) filter).getSpatialDelegateType();
        }
        return (NavigationFilterDelegate2) DefaultServiceProvider.getService(NavigationFilterDelegate2.class, selector, filter);
    }
}
