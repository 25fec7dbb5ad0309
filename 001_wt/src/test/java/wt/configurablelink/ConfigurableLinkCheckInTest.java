/*
 * Tests how configurable revision links are handled at check-in of documents in the exchange
 * container. The first test calls the pre-check-in handler directly with a map from an original
 * document to a saved copy that has no links. It expects the original's link to be deleted and one
 * history record with event type Delete. The second test goes through the work-in-progress
 * service: it checks out, adds links on the working copy and checks in, after which both links
 * start from the checked-in iteration. Each test first gets the link service from ServiceFactory,
 * sets a saved user as session principal, and unregisters its MethodContext in finally.
 */
package wt.configurablelink;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import wt.doc.WTDocument;
import wt.doc.WTDocumentMaster;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTValuedHashMap;
import wt.inf.container.WTContainerHelper;
import wt.method.MethodContext;
import wt.org.WTUser;
import wt.query.QuerySpec;
import wt.services.ServiceFactory;
import wt.session.SessionHelper;
import wt.type.TypedUtility;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.WorkInProgressServiceEvent;

/** On check-in, a revision link of the original that the working copy no longer has is deleted, with a "Delete" history record. */
class ConfigurableLinkCheckInTest {

    /**
     * Saves a master with the given number first, then a document in the exchange container that
     * refers to that stored master.
     */
    private static WTDocument document(String number) throws Exception {
        WTDocumentMaster master = new WTDocumentMaster();
        master.setNumber(number);
        WTDocument document = new WTDocument();
        document.setContainerReference(WTContainerHelper.getExchangeRef());
        document.setMaster((WTDocumentMaster) PersistenceHelper.manager.save(master));
        return (WTDocument) PersistenceHelper.manager.save(document);
    }

    @Test
    void linkMissingFromTheWorkingCopyIsDeleted() throws Exception {
        // The returned service is not kept; the call is made before any link is saved.
        ServiceFactory.getService(ConfigurableLinkService.class);
        MethodContext context = new MethodContext("checkin", null);
        try {
            // A saved user becomes the session principal before the documents and link are saved.
            SessionHelper.manager.setPrincipal((WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("linker")));
            WTDocument original = document("CRL-1");
            WTDocument other = document("CRL-2");
            PersistenceHelper.manager.save(ConfigurableRevisionLink.newConfigurableRevisionLink(original, other,
                    TypedUtility.getTypeDefinitionReference(ConfigurableRevisionLink.class.getName())));

            WTValuedHashMap originalToWorking = new WTValuedHashMap();
            // The working copy is a saved copy of the original with no links, so the original's
            // link is the one the working copy lacks.
            originalToWorking.put(original, PersistenceHelper.manager.save(original.newCopy()));
            // The handler is called directly with a PRE_CHECKIN event carrying the
            // original-to-working map, with no real check-in around it.
            new ConfigurableLinkPreCheckInEventHandler("test")
                    .notifyVetoableMultiObjectEvent(new WorkInProgressServiceEvent("PRE_CHECKIN", originalToWorking));

            // The link is gone, and exactly one history row exists, marked Delete.
            assertEquals(0, PersistenceHelper.manager.find(new QuerySpec(ConfigurableRevisionLink.class)).size());
            QueryResult history = PersistenceHelper.manager.find(new QuerySpec(ConfigurableRevisionLinkHistory.class));
            assertEquals(1, history.size());
            assertEquals("Delete", ((ConfigurableRevisionLinkHistory) history.nextElement()).getEventType());
        } finally {
            context.unregister();
        }
    }

    /** Through check-out and check-in: a link on both sides and one made on the working copy both end on the checked-in iteration. */
    @Test
    void linksOfTheWorkingCopySurviveCheckIn() throws Exception {
        ServiceFactory.getService(ConfigurableLinkService.class);
        MethodContext context = new MethodContext("checkin2", null);
        try {
            SessionHelper.manager.setPrincipal((WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("linker2")));
            WTDocument original = document("CRL-3");
            WTDocument kept = document("CRL-4");
            WTDocument added = document("CRL-5");
            // kept is linked from the original before check-out and again from the working copy,
            // so it has a link on both sides, while added is linked only from the working copy.
            PersistenceHelper.manager.save(ConfigurableRevisionLink.newConfigurableRevisionLink(original, kept,
                    TypedUtility.getTypeDefinitionReference(ConfigurableRevisionLink.class.getName())));
            // The checkout gets an empty comment and false for its last flag; the working copy is
            // then fetched from the original.
            WorkInProgressHelper.service.checkout(new WTArrayList(Arrays.asList(original)), null, "", false);
            WTDocument working = (WTDocument) WorkInProgressHelper.service.workingCopyOf(original);
            for (WTDocument other : new WTDocument[] { kept, added })
                PersistenceHelper.manager.save(ConfigurableRevisionLink.newConfigurableRevisionLink(working, other,
                        TypedUtility.getTypeDefinitionReference(ConfigurableRevisionLink.class.getName())));

            // The first element of the check-in result is taken as the checked-in iteration.
            WTDocument checkedIn = (WTDocument) WorkInProgressHelper.service.checkin(new WTArrayList(Arrays.asList(working)), "").nextElement();
            QueryResult links = PersistenceHelper.manager.find(new QuerySpec(ConfigurableRevisionLink.class));
            // Two links, not three: kept's links from both sides end as one, and every remaining
            // link has the checked-in iteration as role A.
            assertEquals(2, links.size());
            while (links.hasMoreElements())
                assertEquals(checkedIn, ((ConfigurableRevisionLink) links.nextElement()).getRoleAObject());
        } finally {
            context.unregister();
        }
    }
}
