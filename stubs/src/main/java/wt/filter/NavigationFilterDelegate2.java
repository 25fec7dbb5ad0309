// Stand-in for the platform's delegate that applies one kind of navigation filter to navigation units.
package wt.filter;

import java.util.Collection;

import wt.fc.collections.WTCollection;
import wt.navigation.NavigationUnit;
import wt.util.WTException;

public interface NavigationFilterDelegate2 {

    void filter(NavigationUnit unit, NavigationFilter2 filter, FilterCache cache, String recursiveTagToUpdate) throws WTException;

    <T extends NavigationUnit> void filter(Collection<T> units, NavigationFilter2 filter, FilterCache cache, String recursiveTagToUpdate)
            throws WTException;

    NavigationFilter2 getDefaultFilter(WTCollection eligibleClasses, NavCriteriaContext context) throws WTException;

    String getJSONFromFilter(NavigationFilter2 filter) throws WTException;

    NavigationFilter2 getFilterFromJSON(String json) throws WTException;

    NavigationFilter2 updateFilterFromJSON(NavigationFilter2 filter, String json) throws WTException;

    Collection<NavigationUnit> getLookAheadNodes() throws WTException;

    String[] getRequiredCollectionModifiers();

    FilterCache newFilterCache();
}
