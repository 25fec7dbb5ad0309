// Stand-in for the platform's base of navigation filter delegates: no default filter, no look-ahead, no collection modifiers, no JSON form; one unit is filtered as a one-unit collection.
package wt.filter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import wt.fc.collections.WTCollection;
import wt.navigation.NavigationUnit;
import wt.util.WTException;

public abstract class AbstractNavigationFilterDelegate2 implements NavigationFilterDelegate2 {

    public void filter(NavigationUnit unit, NavigationFilter2 filter, FilterCache cache, String recursiveTagToUpdate) throws WTException {
        filter(Arrays.asList(unit), filter, cache, recursiveTagToUpdate);
    }

    public String getJSONFromFilter(NavigationFilter2 filter) throws WTException {
        return null;
    }

    public NavigationFilter2 getFilterFromJSON(String json) throws WTException {
        return null;
    }

    public NavigationFilter2 updateFilterFromJSON(NavigationFilter2 filter, String json) throws WTException {
        return filter;
    }

    public NavigationFilter2 getDefaultFilter(WTCollection eligibleClasses, NavCriteriaContext context) throws WTException {
        return null;
    }

    public Collection<NavigationUnit> getLookAheadNodes() throws WTException {
        return Collections.emptyList();
    }

    public String[] getRequiredCollectionModifiers() {
        return new String[0];
    }
}
