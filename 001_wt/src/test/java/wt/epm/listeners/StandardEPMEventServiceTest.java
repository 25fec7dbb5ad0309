/*
 * Exercises vetoes raised by the CAD event service. The tests cover checkout, saving a build rule
 * on a document with an effectivity, deleting some of a rule's derived representations, and moving
 * a part away from its personal source document. Each test obtains the event service and runs
 * inside its own method context, which it unregisters in finally. The derivedRepresentations
 * helper builds a source document and two documents derived from it under one rule id.
 */
package wt.epm.listeners;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import wt.epm.EPMAuthoringAppType;
import wt.epm.EPMDocument;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.method.MethodContext;
import wt.services.ServiceFactory;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.vc.wip.WorkInProgressHelper;

/** The CAD event service lets the authoring application veto checking out its document. */
class StandardEPMEventServiceTest {

    @Test
    void applicationVetoStopsCheckout() throws Exception {
        ServiceFactory.getService(EPMEventService.class);
        MethodContext context = new MethodContext("eventVeto", null);
        // The property key names the authoring application, and its value names the action it
        // vetoes. WTProperties is reset so the new value is read.
        System.setProperty("wt.epm.applicationVeto.ARBORTEXT", "checkout");
        WTProperties.reset();
        try {
            EPMDocument doc = EPMDocument.newEPMDocument("EVT-1", "Manual", "manual.xml");
            doc.getMaster().setAuthoringApplication(EPMAuthoringAppType.toEPMAuthoringAppType("ARBORTEXT"));
            PersistenceHelper.manager.save(doc.getMaster());
            EPMDocument saved = (EPMDocument) PersistenceHelper.manager.save(doc);
            WTException veto = assertThrows(WTException.class,
                    () -> WorkInProgressHelper.service.checkout(new WTArrayList(Arrays.asList(saved)), null, "", false));
            assertTrue(veto.getMessage().contains("vetoes checkout"), veto.getMessage());
            // The veto leaves the document checked in.
            assertFalse(WorkInProgressHelper.isCheckedOut(saved));
        } finally {
            // The property is cleared and the properties are reset again, so later tests do not
            // inherit the veto.
            System.clearProperty("wt.epm.applicationVeto.ARBORTEXT");
            WTProperties.reset();
            context.unregister();
        }
    }

    /** A build rule from a document that has an effectivity is refused. */
    @Test
    void buildRuleOnEffectivityManagedDocumentIsRefused() throws Exception {
        ServiceFactory.getService(EPMEventService.class);
        MethodContext context = new MethodContext("effBuildRule", null);
        try {
            EPMDocument doc = EPMDocument.newEPMDocument("EVT-2", "Hub", "hub.prt");
            PersistenceHelper.manager.save(doc.getMaster());
            doc = (EPMDocument) PersistenceHelper.manager.save(doc);
            // The dated effectivity targets the saved document, which makes the document
            // effectivity-managed before the rule is saved.
            wt.effectivity.WTDatedEffectivity eff = wt.effectivity.WTDatedEffectivity.newWTDatedEffectivity();
            eff.setRange("2024-01-01 - 2024-12-31");
            eff.setTargetReference(wt.fc.ObjectReference.newObjectReference(doc));
            eff = (wt.effectivity.WTDatedEffectivity) PersistenceHelper.manager.save(eff);
            wt.part.WTPart part = (wt.part.WTPart) PersistenceHelper.manager.save(wt.part.WTPart.newWTPart("EVT-2", "Hub"));
            // A build rule from that document to a new part, with id 7. Saving it is expected to
            // raise the conflict exception.
            wt.epm.build.EPMBuildRule rule = wt.epm.build.EPMBuildRule.newEPMBuildRule(doc, part, 7);
            assertThrows(wt.epm.util.EPMEffectivityBuildRuleConflictException.class, () -> PersistenceHelper.manager.save(rule));
            PersistenceHelper.manager.delete(eff); // the store is shared with the other tests
        } finally {
            context.unregister();
        }
    }

    /** Deleting one of the representations a rule derived, while another stays, is refused as the delete completes. */
    @Test
    void deleteOfPartOfADerivedRepresentationIsRefused() throws Exception {
        ServiceFactory.getService(EPMEventService.class);
        MethodContext context = new MethodContext("deleteDerived", null);
        try {
            // Creates EVT-D0 and the derived documents EVT-D1 and EVT-D2, both recorded under rule
            // 9.
            EPMDocument[] docs = derivedRepresentations("EVT-D", "rep", 9);
            wt.fc.collections.WTSet one = new wt.fc.collections.WTHashSet(Arrays.asList(docs[1]));
            // Only EVT-D1 is deleted, so its sibling EVT-D2 would be left behind.
            WTException refused = assertThrows(wt.epm.conflict.EPMNonOverrideableConflictException.class, () -> PersistenceHelper.manager.delete(one));
            // The message names the deleted document and lists the sibling that the same rule
            // built.
            assertTrue(refused.getMessage().contains("[EPMDocument - EVT-D1, Rep 1] cannot be deleted without the other documents built by the same rule: [EPMDocument - EVT-D2, Rep 2]"),
                    refused.getMessage());
            // Refreshing still finds EVT-D1, so the refused delete removed nothing.
            assertTrue(PersistenceHelper.manager.refresh(docs[1]) != null);
        } finally {
            context.unregister();
        }
    }

    /** A transaction that also moves a part still refuses deleting one of the representations a rule derived. */
    @Test
    void deleteOfPartOfADerivedRepresentationIsRefusedBesideAMove() throws Exception {
        ServiceFactory.getService(EPMEventService.class);
        MethodContext context = new MethodContext("deleteDerivedAndMove", null);
        wt.pom.Transaction trx = new wt.pom.Transaction();
        try {
            EPMDocument[] docs = derivedRepresentations("EVT-M", "repm", 11);
            wt.folder.Folder shared = (wt.folder.Folder) PersistenceHelper.manager.save(wt.folder.StandardCabinet.newStandardCabinet("sharedm",
                    wt.inf.container.WTContainerHelper.service.getClassicContainer().getContainerReference()));
            wt.part.WTPart part = (wt.part.WTPart) PersistenceHelper.manager.save(wt.part.WTPart.newWTPart("EVT-M", "Plate"));
            // The transaction starts after the setup, so only the move and the delete belong to
            // it.
            trx.start();
            wt.fc.collections.WTValuedMap move = new wt.fc.collections.WTValuedHashMap();
            move.put(part, shared);
            // This move of an unrelated part is part of the same transaction as the delete below.
            wt.folder.FolderHelper.service.changeFolder(move);
            PersistenceHelper.manager.delete(new wt.fc.collections.WTHashSet(Arrays.asList(docs[1])));
            // The delete call itself returns. The refusal comes when the transaction commits.
            assertThrows(wt.epm.conflict.EPMNonOverrideableConflictException.class, trx::commit);
        } finally {
            // Rollback in finally undoes the move and the delete, however the test ends.
            trx.rollback();
            context.unregister();
        }
    }

    /** Moving a part out of a personal cabinet is refused while the document it is built from stays in one. */
    @Test
    void moveOfAPartBuiltFromAPersonalDocumentIsRefused() throws Exception {
        ServiceFactory.getService(EPMEventService.class);
        MethodContext context = new MethodContext("movePart", null);
        try {
            // The personal cabinet has no container, while the shared cabinet belongs to the
            // classic container.
            wt.folder.Folder personal = (wt.folder.Folder) PersistenceHelper.manager.save(wt.folder.StandardCabinet.newStandardCabinet("personal", null));
            wt.folder.Folder shared = (wt.folder.Folder) PersistenceHelper.manager.save(wt.folder.StandardCabinet.newStandardCabinet("shared",
                    wt.inf.container.WTContainerHelper.service.getClassicContainer().getContainerReference()));
            EPMDocument doc = EPMDocument.newEPMDocument("EVT-4", "Arm", "arm.prt");
            PersistenceHelper.manager.save(doc.getMaster());
            doc = (EPMDocument) PersistenceHelper.manager.save(doc);
            wt.part.WTPart part = (wt.part.WTPart) PersistenceHelper.manager.save(wt.part.WTPart.newWTPart("EVT-4", "Arm"));
            PersistenceHelper.manager.save(wt.epm.build.EPMBuildRule.newEPMBuildRule(doc, part, 8));
            wt.fc.collections.WTValuedMap move = new wt.fc.collections.WTValuedHashMap();
            // The source document goes into the personal cabinet first, so that the part's later
            // move would separate the two.
            move.put(doc, personal);
            wt.folder.FolderHelper.service.changeFolder(move);
            move = new wt.fc.collections.WTValuedHashMap();
            move.put(part, shared);
            // Copied into a variable that is never reassigned, so the lambda below can use it.
            wt.fc.collections.WTValuedMap partToShared = move;
            assertThrows(wt.epm.conflict.EPMNonOverrideableConflictException.class, () -> wt.folder.FolderHelper.service.changeFolder(partToShared));
            // After the refusal, the part is not in the shared cabinet.
            assertFalse(shared.equals(wt.folder.FolderHelper.service.getFolder(part)));
        } finally {
            context.unregister();
        }
    }

    /** A document (number0) and the two documents (number1, number2) that the build rule ruleId derived from it. */
    private static EPMDocument[] derivedRepresentations(String number, String cadName, long ruleId) throws Exception {
        // For example, number "EVT-D", cadName "rep" and ruleId 9 give EVT-D0, EVT-D1 and EVT-D2,
        // named Rep 0, Rep 1 and Rep 2, with CAD names rep0.prt to rep2.prt.
        EPMDocument[] docs = new EPMDocument[3];
        for (int i = 0; i < 3; i++) {
            docs[i] = EPMDocument.newEPMDocument(number + i, "Rep " + i, cadName + i + ".prt");
            // Only the documents at index 1 and 2 are marked derived. Index 0 is the source.
            docs[i].setDerived(i > 0);
            PersistenceHelper.manager.save(docs[i].getMaster());
            docs[i] = (EPMDocument) PersistenceHelper.manager.save(docs[i]);
            // Each derived document gets a history record from the source under the same rule id
            // and CAD name, and this shared rule id is what ties the two derived documents
            // together.
            if (i > 0)
                PersistenceHelper.manager.save(wt.epm.build.EPMDerivedRepHistory.newEPMDerivedRepHistory(docs[0], docs[i], ruleId, true, cadName + i));
        }
        return docs;
    }
}
