/*
 * Filters the navigation units that start at an ESR named in the result rule filter cache. When
 * the master of a unit's end node is not a member master of the represented assembly, every member
 * link in that unit is marked FILTERED. Each assembly's member masters are queried lazily, once
 * per assembly per call. All other units keep their status.
 */
package wt.epm.filter;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import wt.epm.structure.EPMMemberLink;
import wt.fc.BinaryLink;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.filter.AbstractNavigationFilterDelegate2;
import wt.filter.FilterCache;
import wt.filter.FilteredStatus;
import wt.filter.NavigationFilter2;
import wt.navigation.NavigationUnit;
import wt.util.WTException;
import wt.vc.Iterated;

/**
 * Below an ESR, filters out the members that the assembly the ESR represents does not use.
 */
public class EPMResultRuleFilterDelegate extends AbstractNavigationFilterDelegate2 {

    @Override
    public <T extends NavigationUnit> void filter(Collection<T> units, NavigationFilter2 filter, FilterCache cache, String recursiveTagToUpdate)
            throws WTException {
        EPMResultRuleFilterCache bounds = (EPMResultRuleFilterCache) cache;
        // This memo lives for one filter call only, so two units under the same ESR, or under two
        // ESRs of one assembly, cost a single query.
        Map<ObjectIdentifier, Set<Object>> mastersByAssembly = new HashMap<>();
        for (NavigationUnit unit : units) {
            ObjectIdentifier assembly = bounds.getAssembly(unit.getStartNode());
            // Start nodes that are not mapped ESRs, and end nodes that are not iterated, cannot be
            // checked against masters, so they pass unfiltered.
            if (assembly == null || !(unit.getEndNode() instanceof Iterated)) {
                continue;
            }
            Set<Object> masters = mastersByAssembly.get(assembly);
            if (masters == null) {
                mastersByAssembly.put(assembly, masters = memberMasters(assembly));
            }
            Object member = ((Iterated) unit.getEndNode()).getMasterReference().getKey();
            if (!masters.contains(member)) {
                for (EPMMemberLink link : unit.getElements(EPMMemberLink.class, true)) {
                    unit.setFilteredStatus(link, FilteredStatus.FILTERED, null);
                }
            }
        }
    }

    private static Set<Object> memberMasters(ObjectIdentifier assembly) throws WTException {
        Set<Object> masters = new HashSet<>();
        Persistable asm = PersistenceHelper.manager.refresh(assembly);
        // Each result is read as a member link, and its role B id is collected; filter compares
        // these ids with the key of the end node's master reference.
        QueryResult qr = PersistenceHelper.manager.navigate(asm, BinaryLink.ROLE_BOBJECT_ROLE, EPMMemberLink.class, false);
        while (qr.hasMoreElements()) {
            masters.add(((BinaryLink) qr.nextElement()).getRoleBObjectId());
        }
        return masters;
    }

    @Override
    public String[] getRequiredCollectionModifiers() {
        // Units must carry their member links, because those links are what filter marks.
        return new String[] { EPMMemberLink.class.getName() };
    }

    @Override
    public FilterCache newFilterCache() {
        return new EPMResultRuleFilterCache();
    }
}
