/*
 * Saves small CAD assemblies whose documents carry unit-cube box extents placed by a corner value,
 * collects their navigation units with the dependency helper, and runs spatial filters over them.
 * One test goes through the delegate factory with a box rule. Another calls processRule of
 * EPMSpatialNavigationFilterDelegate directly with proximity rules, having set the root assembly
 * first and reusing one filter cache. The last converts a sphere filter to a definition rule and
 * back.
 */
package wt.epm.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import wt.epm.EPMBoxExtents;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.EPMDocumentType;
import wt.alternaterep.AlternateRepResultRule;
import wt.epm.alternaterep.EPMDefinitionRule;
import wt.epm.structure.EPMMemberLink;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.filter.FilteredStatus;
import wt.filter.NavigationCriteria;
import wt.filter.NavigationFilterDelegate2;
import wt.filter.NavigationFilterDelegateFactory;
import wt.navigation.CADRequest;
import wt.navigation.DTRequest;
import wt.navigation.DependencyHelper;
import wt.navigation.NavigationUnit;
import wt.occurrence.PathReference;
import wt.occurrence.PathToOccurrence;
import wt.spatial.BoxSpatialCriteria;
import wt.spatial.ProximitySpatialCriteria;
import wt.spatial.SpatialFilterDelegateType;
import wt.spatial.SpatialFilterMethod;
import wt.spatial.SpatialFilterType;
import wt.spatial.SpatialStructFilter;
import wt.spatial.SphereSpatialCriteria;

/** A spatial box filter keeps the members of a saved CAD assembly whose box extents lie in the box. */
class EPMSpatialFilterTest {

    private static EPMDocument save(String name, String type, double corner) throws Exception {
        EPMDocument doc = EPMDocument.newEPMDocument(name, name, name);
        EPMDocumentMaster master = (EPMDocumentMaster) doc.getMaster();
        // The doc type is set on the master and the master is saved before the iteration.
        master.setDocType(EPMDocumentType.toEPMDocumentType(type));
        PersistenceHelper.manager.save(master);
        // The extents run from the corner to the corner plus 1 on each axis, so a corner of 20
        // gives a cube from 20 to 21.
        doc.setBoxExtents(EPMBoxExtents.newEPMBoxExtents(new Vector<>(Arrays.asList(corner, corner, corner)),
                new Vector<>(Arrays.asList(corner + 1, corner + 1, corner + 1))));
        return (EPMDocument) PersistenceHelper.manager.save(doc);
    }

    private static void link(EPMDocument asm, EPMDocument part, String ndId) throws Exception {
        // The part's CAD name serves as the member name, and the unique ND id lets a path
        // reference point at this member.
        EPMMemberLink link = EPMMemberLink.newEPMMemberLink(asm, part.getMaster(), part.getCADName(), 0);
        link.setUniqueNDId(ndId);
        PersistenceHelper.manager.save(link);
    }

    /** The navigation units of the assembly's structure, as the dependency helper collects them. */
    private static List<NavigationUnit> units(EPMDocument asm) throws Exception {
        WTArrayList seeds = new WTArrayList();
        seeds.add(asm);
        // The dependency helper follows every dependency of the single seed within PDMLINK scope;
        // Arrays.asList gives a fixed-size view over the collected array.
        return Arrays.asList(new DependencyHelper(new CADRequest(seeds, NavigationCriteria.newNavigationCriteria(),
                DTRequest.Scope.PDMLINK, -1, DTRequest.DependencyTracing.ALL)).getCollectedNavigationUnits());
    }

    @Test
    void boxKeepsWhatLiesInside() throws Exception {
        EPMDocument asm = save("box.asm", "CADASSEMBLY", 0);
        // near spans 1 to 2 and far spans 20 to 21, so only near fits under the box maxima of 5.
        link(asm, save("near.prt", "CADCOMPONENT", 1), "n1");
        link(asm, save("far.prt", "CADCOMPONENT", 20), "n2");
        List<NavigationUnit> units = units(asm);

        SpatialStructFilter filter = SpatialStructFilter.newSpatialStructFilter();
        filter.setSpatialDelegateType(SpatialFilterDelegateType.CAD);
        BoxSpatialCriteria box = BoxSpatialCriteria.newBoxSpatialCriteria();
        // Only the maxima are set on the box.
        box.setXMax(5); box.setYMax(5); box.setZMax(5);
        filter.getRule().setBox(box);
        filter.getRule().setSpatialType(SpatialFilterType.BOX);
        filter.getRule().setSpatialMethod(SpatialFilterMethod.FULLY_IN);
        // The factory picks the delegate from the filter, whose delegate type was set to CAD.
        NavigationFilterDelegate2 delegate = new NavigationFilterDelegateFactory().getDelegate(filter);
        // The filter writes statuses onto the units in place, with a fresh cache and null as the
        // last argument.
        delegate.filter(units, filter, delegate.newFilterCache(), null);

        // There is one unit per member, and filtering removes none.
        assertEquals(2, units.size());
        for (NavigationUnit unit : units) {
            PathToOccurrence path = unit.getElements(PathToOccurrence.class, true).iterator().next();
            boolean near = ((EPMDocument) unit.getEndNode()).getCADName().equals("near.prt");
            // The unit ending at near.prt must be NOT_FILTERED, and the far one FILTERED.
            assertEquals(near ? FilteredStatus.NOT_FILTERED : FilteredStatus.FILTERED, unit.getFilteredStatus(path));
        }
    }

    /** A fully-in proximity filter with clearance 1 to the occurrence named by the unique ND id sequence. */
    private static SpatialStructFilter proximity(String... uniqueNDIdSequence) throws Exception {
        SpatialStructFilter filter = SpatialStructFilter.newSpatialStructFilter();
        ProximitySpatialCriteria proximity = ProximitySpatialCriteria.newProximitySpatialCriteria();
        // The path reference is built from the id sequence alone, with null as its second
        // argument.
        proximity.setPathReference(PathReference.newPathReference(uniqueNDIdSequence, null));
        // The clearance of 1 widens the region around the proximity object.
        proximity.setClearance(1);
        filter.getRule().setProximity(proximity);
        filter.getRule().setSpatialType(SpatialFilterType.PROXIMITY);
        filter.getRule().setSpatialMethod(SpatialFilterMethod.FULLY_IN);
        return filter;
    }

    @Test
    void proximityRuleToTheRootAssemblyExcludesOnlyWhatLiesFarFromIt() throws Exception {
        EPMDocument asm = save("prox.asm", "CADASSEMBLY", 0);
        // prox-near has corner 0 and so occupies the same cube as the assembly, while prox-far
        // sits at 20 to 21.
        link(asm, save("prox-near.prt", "CADCOMPONENT", 0), "p1");
        link(asm, save("prox-far.prt", "CADCOMPONENT", 20), "p2");
        List<NavigationUnit> units = units(asm);

        // The test name ties this one-entry sequence to the root assembly that is set on the
        // delegate next.
        SpatialStructFilter filter = proximity("-1");
        EPMSpatialNavigationFilterDelegate delegate = new EPMSpatialNavigationFilterDelegate();
        delegate.setRootAssembly(ObjectReference.newObjectReference(asm));
        // The cache is kept so that the two later calls reuse it.
        wt.filter.FilterCache cache = delegate.newFilterCache();
        // processRule returns the excluded paths, each mapped to its result rule.
        Map<PathToOccurrence, AlternateRepResultRule> excluded = delegate.processRule(units, delegate.getRuleFromFilter(filter), cache);

        for (NavigationUnit unit : units) {
            PathToOccurrence path = unit.getElements(PathToOccurrence.class, true).iterator().next();
            boolean far = ((EPMDocument) unit.getEndNode()).getCADName().equals("prox-far.prt");
            // The CAD name is the failure message, and only the far member must appear among the
            // excluded paths.
            assertEquals(far, excluded.containsKey(path), ((EPMDocument) unit.getEndNode()).getCADName());
        }
        // a proximity object that is not found excludes nothing, also on the cache that held the root's bounds
        assertEquals(0, delegate.processRule(units, delegate.getRuleFromFilter(proximity("-1", "p9")), cache).size());
        // The same call runs again on the same cache, so a second lookup of the missing path still
        // excludes nothing.
        assertEquals(0, delegate.processRule(units, delegate.getRuleFromFilter(proximity("-1", "p9")), cache).size());
    }

    @Test
    void sphereFilterRoundTripsThroughADefinitionRule() throws Exception {
        SpatialStructFilter filter = SpatialStructFilter.newSpatialStructFilter();
        SphereSpatialCriteria sphere = SphereSpatialCriteria.newSphereSpatialCriteria();
        // The center is (1, 2, 3), the radius is 5, and the method is PARTIALLY_IN.
        sphere.setXCenter(1); sphere.setYCenter(2); sphere.setZCenter(3); sphere.setRadius(5);
        filter.getRule().setSphere(sphere);
        filter.getRule().setSpatialType(SpatialFilterType.SPHERE);
        filter.getRule().setSpatialMethod(SpatialFilterMethod.PARTIALLY_IN);
        EPMSpatialNavigationFilterDelegate delegate = new EPMSpatialNavigationFilterDelegate();

        EPMDefinitionRule rule = (EPMDefinitionRule) delegate.getRuleFromFilter(filter);
        // The statement holds the center as [1.0,2.0,3.0] and the radius as 5.0, and reads FULLY
        // NOT IN for this PARTIALLY_IN filter.
        assertEquals("SPACE FULLY NOT IN SPHERE [1.0,2.0,3.0]5.0", rule.getStatement());
        // Converting the rule back must give PARTIALLY_IN again and the same radius.
        SpatialStructFilter back = (SpatialStructFilter) delegate.getFilterFromRule(rule);
        assertEquals(SpatialFilterMethod.PARTIALLY_IN, back.getRule().getSpatialMethod());
        assertEquals(5.0, back.getRule().getSphere().getRadius());
    }
}
