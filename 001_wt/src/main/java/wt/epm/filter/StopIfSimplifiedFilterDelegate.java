/*
 * Marks every member link in a unit as NOT_FILTERED_NO_TRAVERSE when the unit's end node is a CAD
 * document of the external simplified representation sub type. The ESR then stays in the
 * structure, but navigation does not go below it. Other units are not touched.
 */
package wt.epm.filter;

import java.util.Collection;

import wt.epm.EPMDocument;
import wt.epm.structure.EPMMemberLink;
import wt.filter.AbstractNavigationFilterDelegate2;
import wt.filter.FilterCache;
import wt.filter.FilteredStatus;
import wt.filter.NavigationFilter2;
import wt.navigation.NavigationUnit;
import wt.util.WTException;

/**
 * Keeps the member links leading to a simplified representation but stops traversal below them.
 */
public class StopIfSimplifiedFilterDelegate extends AbstractNavigationFilterDelegate2 {

    @Override
    public <T extends NavigationUnit> void filter(Collection<T> units, NavigationFilter2 filter, FilterCache cache, String recursiveTagToUpdate)
            throws WTException {
        for (NavigationUnit unit : units) {
            // An end node that is not an EPMDocument, or that has another sub type, is skipped.
            if (unit.getEndNode() instanceof EPMDocument && EPMMarkerUtility.DST_EXT_SIMP_REP.equals(((EPMDocument) unit.getEndNode()).getDocSubType())) {
                for (EPMMemberLink link : unit.getElements(EPMMemberLink.class, true)) {
                    unit.setFilteredStatus(link, FilteredStatus.NOT_FILTERED_NO_TRAVERSE, null);
                }
            }
        }
    }

    @Override
    public String[] getRequiredCollectionModifiers() {
        return new String[] { EPMMemberLink.class.getName() };
    }

    @Override
    public FilterCache newFilterCache() {
        return new InstrumentedAssemblyFilterCache();
    }
}
