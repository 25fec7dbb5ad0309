// Stand-in for the platform's base of navigation filter delegates: no default filter, no look-ahead, no collection modifiers.
package wt.filter;

import java.util.Collection;
import java.util.Collections;

import wt.fc.collections.WTCollection;
import wt.navigation.NavigationUnit;
import wt.util.WTException;

public abstract class AbstractNavigationFilterDelegate2 implements NavigationFilterDelegate2 {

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
