/*
 * Saves an assembly with two member parts and an external simplified representation that has two
 * definition rules. It collects the assembly's navigation units through the dependency helper and
 * puts a hand-made unit from the representation to the assembly in front of them. The definition
 * rule marker runs over all the units, with the helper as its path finder and a cache from
 * newMarkerCache. The status of each collected unit's path is then checked by occurrence id.
 */
package wt.epm.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import wt.epm.EPMDocSubType;
import wt.epm.EPMDocument;
import wt.epm.alternaterep.EPMDefinitionRule;
import wt.epm.alternaterep.EPMRepRuleType;
import wt.epm.alternaterep.EPMRuleActionType;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMReferenceLink;
import wt.epm.structure.EPMReferenceType;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.filter.FilteredStatus;
import wt.filter.NavigationCriteria;
import wt.navigation.CADRequest;
import wt.navigation.DTRequest;
import wt.navigation.DependencyHelper;
import wt.navigation.NavigationUnit;
import wt.occurrence.PathToOccurrence;

/** The rules of an external simplified representation mark the paths of its assembly: a default rule and a rule on one path. */
class EPMDefinitionRuleMarkerTest {

    private static EPMDocument save(String name) throws Exception {
        // Saves the master before the iteration, and the name also serves as number and CAD name.
        EPMDocument doc = EPMDocument.newEPMDocument(name, name, name);
        PersistenceHelper.manager.save(doc.getMaster());
        return (EPMDocument) PersistenceHelper.manager.save(doc);
    }

    private static void rule(EPMDocument esr, String action, String[] scope, int order) throws Exception {
        // The action is looked up by name and the representation rule type is always
        // ASSEMBLY_ONLY_REP, while scope and order come from the caller.
        EPMDefinitionRule rule = EPMDefinitionRule.newEPMDefinitionRule(EPMRuleActionType.toEPMRuleActionType(action),
                EPMRepRuleType.toEPMRepRuleType("ASSEMBLY_ONLY_REP"), scope, -1, null, order);
        // The rule belongs to the representation document through this reference.
        rule.setRepresentationReference(ObjectReference.newObjectReference(esr));
        PersistenceHelper.manager.save(rule);
    }

    @Test
    void defaultIncludeAndExcludedPath() throws Exception {
        EPMDocument asm = save("m.asm"), esr = save("m_esr.asm");
        // The doc subtypes are set on masters that were already saved and are not saved again.
        esr.getMaster().setDocSubType(EPMDocSubType.toEPMDocSubType("EXTERNALSIMPREP"));
        asm.getMaster().setDocSubType(EPMDocSubType.toEPMDocSubType("DEFAULT"));
        // Each id is used as a file name prefix, as the member name and as the unique ND id, so a
        // path can later be matched by its occurrence id.
        for (String nd : new String[] { "k1", "k2" }) {
            EPMDocument part = save(nd + ".prt");
            part.getMaster().setDocSubType(EPMDocSubType.toEPMDocSubType("DEFAULT"));
            EPMMemberLink link = EPMMemberLink.newEPMMemberLink(asm, part.getMaster(), nd, 0);
            link.setUniqueNDId(nd);
            PersistenceHelper.manager.save(link);
        }
        // The INCLUDE rule with null scope and order 0 is the default rule.
        rule(esr, "INCLUDE", null, 0);
        // The EXCLUDE rule with order 1 names k2 after the leading -1 entry of its scope.
        rule(esr, "EXCLUDE", new String[] { "-1", "k2" }, 1);

        WTArrayList seeds = new WTArrayList();
        seeds.add(asm);
        DependencyHelper helper = new DependencyHelper(new CADRequest(seeds, NavigationCriteria.newNavigationCriteria(),
                DTRequest.Scope.PDMLINK, -1, DTRequest.DependencyTracing.ALL));
        // The unit from the representation to the assembly holds a SIMP_REP_MASTER reference link.
        InstrumentedAssemblyFilterTest.Unit esrUnit = new InstrumentedAssemblyFilterTest.Unit();
        esrUnit.start = esr;
        esrUnit.end = asm;
        EPMReferenceLink master = EPMReferenceLink.newEPMReferenceLink(esr, asm.getMaster());
        master.setReferenceType(EPMReferenceType.toEPMReferenceType("SIMP_REP_MASTER"));
        esrUnit.elements.add(master);
        // Arrays.asList gives a fixed-size list, so the units are copied into an ArrayList before
        // inserting at index 0.
        List<NavigationUnit> units = new ArrayList<>(Arrays.asList(helper.getCollectedNavigationUnits()));
        // The representation unit is placed first, ahead of the collected units the marker works
        // on.
        units.add(0, esrUnit);

        EPMDefinitionRuleMarker marker = new EPMDefinitionRuleMarker();
        marker.setPathFinder(helper);
        marker.mark(units, marker.newMarkerCache());

        // Skips the prepended representation unit and checks only the collected ones.
        for (NavigationUnit unit : units.subList(1, units.size())) {
            PathToOccurrence path = unit.getElements(PathToOccurrence.class, true).iterator().next();
            // k1 is expected to stay NOT_FILTERED, and k2, named by the exclude rule, to be
            // FILTERED_RETAIN_TRAVERSE.
            assertEquals(path.getOccID().equals("k1") ? FilteredStatus.NOT_FILTERED : FilteredStatus.FILTERED_RETAIN_TRAVERSE,
                    unit.getFilteredStatus(path));
        }
    }
}
