// Stand-in for the platform's helper of navigation criteria.
package wt.filter;

import java.util.ArrayList;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class NavigationCriteriaHelper {

    public static final NavigationCriteriaHelper service = new NavigationCriteriaHelper();

    /** A copy with its own lists of config specs and filters. */
    public NavigationCriteria getDeepCopy(NavigationCriteria criteria) throws WTException {
        NavigationCriteria copy = NavigationCriteria.newNavigationCriteria();
        copy.setConfigSpecs(criteria.getConfigSpecs() == null ? null : new ArrayList(criteria.getConfigSpecs()));
        try {
            copy.setFilters(criteria.getFilters() == null ? null : new ArrayList(criteria.getFilters()));
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        return copy;
    }
}
