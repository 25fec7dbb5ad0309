/*
 * Filters navigation units by marking each member link whose dependency type equals
 * CONTEXT_ASSEMBLY_DEP_TYPE as NOT_FILTERED_NO_TRAVERSE. Such a link stays in the result, but
 * navigation does not go below it, and every other link keeps its status. The single-unit overload
 * wraps its argument in a list and reuses the collection loop. The filter, cache and tag arguments
 * are not read. The JSON and default-filter hooks return null, or the filter they were given
 * unchanged. The delegate requires EPMMemberLink as a collection modifier and creates a stateless
 * cache.
 */
package wt.epm.filter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import wt.epm.structure.EPMMemberLink;
import wt.fc.collections.WTCollection;
import wt.filter.AbstractNavigationFilterDelegate2;
import wt.filter.FilterCache;
import wt.filter.FilteredStatus;
import wt.filter.NavCriteriaContext;
import wt.filter.NavigationFilter2;
import wt.navigation.NavigationUnit;
import wt.util.WTException;

/**
 * Navigation filter delegate that stops traversal below member links of the
 * context assembly dependency type.
 */
public class InstrumentedAssemblyFilterDelegate extends AbstractNavigationFilterDelegate2 {

    /**
     * The value that getDepType is compared against in the filter loop.
     */
    private static final int CONTEXT_ASSEMBLY_DEP_TYPE = -14;

    @Override
    public void filter(NavigationUnit dataSet, NavigationFilter2 navigationFilter,
            FilterCache filterCache, String recursiveTagToUpdate) throws WTException {
        // Wrapping the unit in a one-element list keeps a single code path for both overloads.
        filter(Arrays.asList(dataSet), navigationFilter, filterCache, recursiveTagToUpdate);
    }

    @Override
    public <T extends NavigationUnit> void filter(Collection<T> dataSets,
            NavigationFilter2 navigationFilter, FilterCache filterCache, String recursiveTagToUpdate)
            throws WTException {
        for (NavigationUnit table : dataSets) {
            // traverse all members.
            for (EPMMemberLink eachLink : table.getElements(EPMMemberLink.class, true)) {
                // Only an exact match changes the status. Links of any other type are left as the
                // earlier filters set them.
                if (eachLink.getDepType() == CONTEXT_ASSEMBLY_DEP_TYPE) {
                    table.setFilteredStatus(eachLink, FilteredStatus.NOT_FILTERED_NO_TRAVERSE,
                            null);
                }
            }
        }
    }

    @Override
    public NavigationFilter2 getDefaultFilter(WTCollection eligibleClasses,
            NavCriteriaContext navigationCriteriaContext) throws WTException {
        // Returns null, so this delegate supplies no default filter.
        return null;
    }

    @Override
    public String getJSONFromFilter(NavigationFilter2 navigationFilter) {
        return null;
    }

    @Override
    public NavigationFilter2 getFilterFromJSON(String JSONValue) throws WTException {
        return null;
    }

    @Override
    public NavigationFilter2 updateFilterFromJSON(NavigationFilter2 navigationFilter,
            String JSONValues) throws WTException {
        // The JSON is ignored, and the same filter instance is returned.
        return navigationFilter;
    }

    @Override
    public Collection<NavigationUnit> getLookAheadNodes() throws WTException {
        // Returns an empty list, so no nodes are fetched ahead of the current traversal.
        return Collections.emptyList();
    }

    @Override
    public String[] getRequiredCollectionModifiers() {
        // The filter reads member links from each unit, so it asks for that collection to be
        // gathered.
        return new String[] { EPMMemberLink.class.getName() };
    }

    @Override
    public FilterCache newFilterCache() {
        // A new cache object is made on each call, but it carries no state.
        return new InstrumentedAssemblyFilterCache();
    }

}
