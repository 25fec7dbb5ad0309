/*
 * Checks that a navigation filter on the seed's latest version drops all results once the seed's
 * master gets a later version. The test links an assembly to a part, filters member links by
 * IsLatestVersion on the seed alias and expects one result. It then saves version B of the
 * assembly and navigates from the original iteration again.
 */
package wt.epm.navigator.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import wt.epm.EPMDocument;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.CollectItem;
import wt.epm.navigator.Configuration;
import wt.epm.navigator.EPMNavigateHelper;
import wt.epm.navigator.Filter;
import wt.epm.navigator.relationship.MemberLinks;
import wt.epm.structure.EPMMemberLink;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTHashSet;
import wt.series.MultilevelSeries;
import wt.vc.VersionIdentifier;
import wt.vc.config.LatestConfigSpec;

/** Navigation filtered to the latest version of its seed stops once the seed has a later version. */
class IsLatestVersionTest {

    /**
     * The master is saved before the iteration that refers to it.
     */
    private static EPMDocument doc(String number) throws Exception {
        EPMDocument doc = EPMDocument.newEPMDocument(number, number, number.toLowerCase() + ".asm");
        PersistenceHelper.manager.save(doc.getMaster());
        return (EPMDocument) PersistenceHelper.manager.save(doc);
    }

    @Test
    void seedWithALaterVersionIsFilteredOut() throws Exception {
        EPMDocument asm = doc("LV-ASM"), part = doc("LV-PRT");
        PersistenceHelper.manager.save(EPMMemberLink.newEPMMemberLink(asm, part.getMaster()));
        MemberLinks members = new MemberLinks(new Configuration(new LatestConfigSpec()), false);
        // The filter tests the seed, the object navigation starts from, and not the members it
        // finds.
        members.filterBy(new Filter(new IsLatestVersion(ClassAlias.SEED)));
        // While asm is still the latest version, the one member link yields the part.
        assertEquals(1, ((WTHashSet) EPMNavigateHelper.navigate(asm, members, CollectItem.OTHERSIDE).getResults(new WTHashSet())).size());

        // The copy keeps asm's master but takes version identifier B and a new branch. When saved,
        // it becomes a later version, and asm stops being the latest.
        EPMDocument later = (EPMDocument) asm.newCopy();
        later.getVersionInfo().setIdentifier(VersionIdentifier.newVersionIdentifier(MultilevelSeries.newMultilevelSeries("wt.vc.VersionIdentifier", "B", 1)));
        later.getIterationInfo().setBranchId(EPMDocument.newBranchId());
        PersistenceHelper.manager.save(later);
        // The same member link now yields nothing, because the seed asm is no longer the latest
        // version.
        assertEquals(0, ((WTHashSet) EPMNavigateHelper.navigate(asm, members, CollectItem.OTHERSIDE).getResults(new WTHashSet())).size());
    }
}
