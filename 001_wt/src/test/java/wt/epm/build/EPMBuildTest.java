/*
 * Exercises the build service that turns CAD documents into parts through build rules. Each test
 * saves documents, structure links and rules through the private helpers, calls buildTarget or
 * buildTargetsForSource, and then inspects the resulting usage links, occurrences, build histories
 * or remaining rules through the persistence manager. The helpers return what save returns, so
 * later steps hold the persisted instances. The two tests that change a preference set it back in
 * a finally block.
 */
package wt.epm.build;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import wt.build.BuildService;
import wt.build.NoRulesToBuildException;
import wt.epm.EPMDocument;
import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.epm.delegate.EPMDefaultOperationDelegate;
import wt.epm.modelitems.ModelItem;
import wt.epm.modelitems.ModelItemLink;
import wt.epm.modelitems.ModelItemMaster;
import wt.epm.structure.EPMMemberLink;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContainerHelper;
import wt.method.MethodContext;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.preference.PreferenceHelper;
import wt.query.QuerySpec;
import wt.services.ServiceFactory;
import wt.services.applicationcontext.implementation.ServiceProperties;
import wt.vc.VersionControlHelper;

/** Building a part from a CAD assembly gives it the usage links of the assembly's members. */
class EPMBuildTest {

    /**
     * One build service instance is fetched when each test instance is created and is shared by
     * that instance's test.
     */
    private final BuildService service = (BuildService) ServiceFactory.getService(BuildService.class);

    @Test
    void assemblyBuildsUsageLinkWithOccurrences() throws Exception {
        EPMDocument frame = doc("BA-1", "frame.asm");
        EPMDocument leg = doc("BA-2", "leg.prt");
        // Two identical member links to the same leg master make the built usage link carry
        // quantity 2.0 and two occurrences.
        save(EPMMemberLink.newEPMMemberLink(frame, leg.getMaster(), "leg.prt", 0));
        save(EPMMemberLink.newEPMMemberLink(frame, leg.getMaster(), "leg.prt", 0));
        WTPart framePart = rule(frame, "BA-1", 1);
        rule(leg, "BA-2", 2);

        // The second pass builds the already built part again and must still find one link with
        // the same quantity and occurrence count, so a rebuild adds no duplicates.
        for (int build = 0; build < 2; build++) {
            WTPart built = (WTPart) service.buildTarget(framePart);
            WTPartUsageLink link = onlyLink(built);
            assertEquals("BA-2", link.getUses().getNumber());
            assertEquals(2.0, link.getQuantity().getAmount());
            assertEquals(2, occurrences(link));
        }
    }

    /** A child built to two parts is ambiguous until the parent part uses one of them. */
    @Test
    void childWithTwoPartsResolvesToThePartAlreadyUsed() throws Exception {
        EPMDocument cart = doc("BB-1", "cart.asm");
        EPMDocument wheel = doc("BB-2", "wheel.prt");
        save(EPMMemberLink.newEPMMemberLink(cart, wheel.getMaster(), "wheel.prt", 0));
        WTPart cartPart = rule(cart, "BB-1", 3);
        rule(wheel, "BB-2", 4);
        // The preference is switched on before the second wheel rule, so wheel can have rules to
        // both BB-2 and BB-3, which makes its part ambiguous.
        PreferenceHelper.service.setValue("allow.multiple.rep.associations", "WINDCHILL", null, Boolean.TRUE);
        try {
            WTPart spare = rule(wheel, "BB-3", 5);
            assertThrows(EPMNonOverrideableConflictException.class, () -> service.buildTarget(cartPart));

            // The usage link from the cart part to the spare's master is what lets the next build
            // pick BB-3 over BB-2.
            save(WTPartUsageLink.newWTPartUsageLink(cartPart, (WTPartMaster) spare.getMaster()));
            WTPart built = (WTPart) service.buildTarget(cartPart);

            assertEquals("BB-3", onlyLink(built).getUses().getNumber());
        } finally {
            PreferenceHelper.service.setValue("allow.multiple.rep.associations", "WINDCHILL", null, Boolean.FALSE);
        }
    }

    /** A build records a history per rule, carried to the part's next iteration; deleting the rule removes them. */
    @Test
    void historiesFollowThePartAndGoWithTheRule() throws Exception {
        EPMDocument bolt = doc("BD-1", "bolt.prt");
        WTPart built = (WTPart) service.buildTarget(rule(bolt, "BD-1", 8));
        // With the last argument false, navigate returns the history link objects themselves,
        // which is why they can be cast to EPMBuildHistory.
        QueryResult histories = PersistenceHelper.manager.navigate(bolt, EPMBuildHistory.BUILT_ROLE, EPMBuildHistory.class, false);
        assertEquals(1, histories.size());
        assertEquals(built, ((EPMBuildHistory) histories.nextElement()).getBuilt());
        // The method context stays registered only around the iteration and is unregistered in
        // finally.
        MethodContext context = new MethodContext("iterate", null);
        try {
            // newIterations makes a new iteration of the built part, supersede stores it, and
            // getPersistable(built) looks up the stored iteration that belongs to the old one.
            WTPart next = (WTPart) VersionControlHelper.service.supersede(VersionControlHelper.service.newIterations(new WTArrayList(List.of(built)))).getPersistable(built);
            // Without the flag, navigate returns the other side of the history, so the new
            // iteration must lead back to bolt.
            assertEquals(bolt, PersistenceHelper.manager.navigate(next, EPMBuildHistory.BUILT_BY_ROLE, EPMBuildHistory.class).nextElement());
        } finally {
            context.unregister();
        }

        // The bolt's single rule is fetched as a link so it can be deleted directly.
        EPMBuildRule rule = (EPMBuildRule) PersistenceHelper.manager.navigate(bolt, EPMBuildRule.BUILD_TARGET_ROLE, EPMBuildRule.class, false).nextElement();
        PersistenceHelper.manager.delete(rule);

        // rule.getBuildTarget is still readable from the deleted link object and serves to show
        // that the part keeps no history.
        assertEquals(0, PersistenceHelper.manager.navigate(rule.getBuildTarget(), EPMBuildHistory.BUILT_BY_ROLE, EPMBuildHistory.class, false).size());
    }

    /** Model item links that are no BOM items are left out before the check for links of one item sharing a unique id. */
    @Test
    void nonBOMItemLinksDoNotAbortBuild() throws Exception {
        // Registers NonBOMDelegate as the operation delegate for NonBOMItemLink through a service
        // property key; the property is not removed afterwards.
        ServiceProperties.getProperties().setProperty("wt.services.delegate.wt.epm.delegate.EPMOperationDelegate//" + NonBOMItemLink.class.getName(),
                NonBOMDelegate.class.getName());
        EPMDocument board = doc("BF-1", "board.asm");
        ModelItem root = (ModelItem) save(new ModelItem());
        board.setRootItemReference(ObjectReference.newObjectReference(root));
        ModelItemMaster chip = (ModelItemMaster) save(new ModelItemMaster());
        // All three links join the same root item and chip master, and none sets a unique id.
        for (ModelItemLink link : List.of(new ModelItemLink(), new NonBOMItemLink(), new NonBOMItemLink())) {
            link.setRoleAObject(root);
            link.setRoleBObject(chip);
            save(link);
        }
        WTPart part = rule(board, "BF-1", 10);

        assertDoesNotThrow(() -> service.buildTarget(part));
    }

    static class NonBOMItemLink extends ModelItemLink {
    }

    /** The operation delegate of NonBOMItemLink: it counts none of the model item links it is given as BOM items. */
    static class NonBOMDelegate extends EPMDefaultOperationDelegate {
        public WTCollection getBOMItems(WTCollection objects) {
            return new WTHashSet();
        }
    }

    /** Deleting a rule leaves its copy whose source is a checked-in document outside any sandbox. */
    @Test
    void deletingRuleKeepsCopyOnCheckedInSource() throws Exception {
        EPMDocument nut = doc("BE-1", "nut.prt");
        EPMDocument washer = doc("BE-2", "washer.prt");
        // The container is set only on the in-memory documents after they were saved.
        nut.setContainerReference(WTContainerHelper.getExchangeRef());
        washer.setContainerReference(nut.getContainerReference());
        WTPart part = rule(nut, "BE-1", 9);
        // The copy has washer as its source and the same part as its target, and it shares unique
        // id 9 with the nut's rule.
        EPMBuildRule copy = EPMBuildRule.newEPMBuildRule(washer, part, 7);
        copy.setUniqueID(9);
        save(copy);

        PersistenceHelper.manager.delete((EPMBuildRule) PersistenceHelper.manager.navigate(nut, EPMBuildRule.BUILD_TARGET_ROLE, EPMBuildRule.class, false).nextElement());

        // Only the copy should remain as a rule on the part after the nut's rule is deleted.
        assertEquals(1, PersistenceHelper.manager.navigate(part, EPMBuildRule.BUILD_SOURCE_ROLE, EPMBuildRule.class, false).size());
    }

    /** An image (a part that only represents the document) is built unless the build.images preference is off. */
    @Test
    void imageIsBuiltUnlessPreferenceIsOff() throws Exception {
        // Counts the histories beforehand so the check is relative to histories left by other
        // tests.
        int histories = histories();
        service.buildTargetsForSource(image("BC-1", 6));
        assertEquals(histories + 1, histories());
        PreferenceHelper.service.setValue("build.images", "WINDCHILL", null, Boolean.FALSE);
        try {
            EPMDocument doc = image("BC-2", 7);
            assertThrows(NoRulesToBuildException.class, () -> service.buildTargetsForSource(doc));
        } finally {
            // Sets the value to null rather than TRUE, clearing it instead of forcing it on.
            PreferenceHelper.service.setValue("build.images", "WINDCHILL", null, null);
        }
    }

    /**
     * Counts every EPMBuildHistory in the store, whichever test made it.
     */
    private static int histories() throws Exception {
        return PersistenceHelper.manager.find(new QuerySpec(EPMBuildHistory.class)).size();
    }

    /**
     * Saves a document and a part of the same number named "image", joined by a rule whose third
     * argument is 4 instead of the 7 that rule passes.
     */
    private static EPMDocument image(String number, long id) throws Exception {
        EPMDocument doc = doc(number, number + ".prt");
        EPMBuildRule rule = EPMBuildRule.newEPMBuildRule(doc, (WTPart) save(WTPart.newWTPart(number, "image")), 4);
        rule.setUniqueID(id);
        save(rule);
        return doc;
    }

    private static EPMDocument doc(String number, String cadName) throws Exception {
        // The CAD name doubles as the name, so the rule helper can name each part after its
        // document's CAD name.
        EPMDocument doc = EPMDocument.newEPMDocument(number, cadName, cadName);
        // The document is marked verified before its first save.
        doc.setVerified(true);
        return (EPMDocument) save(doc);
    }

    /** A part of the number, built from the document by a rule of every build type. */
    private static WTPart rule(EPMDocument doc, String number, long id) throws Exception {
        WTPart part = (WTPart) save(WTPart.newWTPart(number, doc.getCADName()));
        EPMBuildRule rule = EPMBuildRule.newEPMBuildRule(doc, part, 7);
        rule.setUniqueID(id);
        save(rule);
        return part;
    }

    private static WTPartUsageLink onlyLink(WTPart part) throws Exception {
        // Navigating from the part by THE_PERSISTABLE_ROLE with false returns its usage links, and
        // the test asserts there is exactly one.
        QueryResult links = PersistenceHelper.manager.navigate(part, WTPartUsageLink.THE_PERSISTABLE_ROLE, WTPartUsageLink.class, false);
        assertEquals(1, links.size());
        return (WTPartUsageLink) links.nextElement();
    }

    private static int occurrences(WTPartUsageLink link) throws Exception {
        int count = 0;
        // Scans every PartUsesOccurrence in the store and counts those whose link is equivalent to
        // the given one.
        for (QueryResult all = PersistenceHelper.manager.find(new QuerySpec(PartUsesOccurrence.class)); all.hasMoreElements();) {
            count += PersistenceHelper.isEquivalent(link, ((PartUsesOccurrence) all.nextElement()).getLink()) ? 1 : 0;
        }
        return count;
    }

    private static Object save(Object o) throws Exception {
        // The cast lets the helpers pass any object, and it throws ClassCastException for one that
        // is not Persistable.
        return PersistenceHelper.manager.save((wt.fc.Persistable) o);
    }
}
