// Stand-in for the platform's spatial structure filter: a navigation filter keeping what lies in a box, a sphere or near an occurrence.
package wt.spatial;

import wt.filter.NavigationCriteria;
import wt.filter.NavigationFilter2;
import wt.util.WTPropertyVetoException;

public class SpatialStructFilter extends NavigationFilter2 {
    private static final long serialVersionUID = 1L;

    private SpatialStructFilterRule rule = SpatialStructFilterRule.newSpatialStructFilterRule();
    private SpatialFilterDelegateType spatialDelegateType;
    private NavigationCriteria navCriteria;

    public static SpatialStructFilter newSpatialStructFilter() {
        return new SpatialStructFilter();
    }

    public SpatialStructFilterRule getRule() {
        return rule;
    }

    public SpatialFilterDelegateType getSpatialDelegateType() {
        return spatialDelegateType;
    }

    public void setSpatialDelegateType(SpatialFilterDelegateType spatialDelegateType) throws WTPropertyVetoException {
        this.spatialDelegateType = spatialDelegateType;
    }

    /** The navigation criteria the filter was given with, if any. */
    public NavigationCriteria getNavCriteria() {
        return navCriteria;
    }
}
