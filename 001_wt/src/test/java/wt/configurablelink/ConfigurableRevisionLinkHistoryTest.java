/*
 * Checks the revision link history helper on CAD documents in two containers, the exchange
 * container and the classic container. In each round the loop saves an original and a second
 * document and grants the saved user read access to revision links in the default domain of the
 * original's container. It then saves a link between the two documents and checks the link's
 * domain. Next it runs the pre-check-in handler with a linkless saved copy, so the link is
 * deleted. The history helper must then return one record with event type Delete. The link service
 * is fetched from ServiceFactory first, and the work runs in a MethodContext unregistered in
 * finally.
 */
package wt.configurablelink;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import wt.access.AccessControlRule;
import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.access.AccessPermissionSet;
import wt.admin.AdministrativeDomainHelper;

import wt.epm.EPMDocument;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedHashMap;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.method.MethodContext;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.services.ServiceFactory;
import wt.session.SessionHelper;
import wt.type.TypedUtility;
import wt.vc.wip.WorkInProgressServiceEvent;

/** The revision link history of a CAD document lists, for a user who may read the links, the link deleted at its check-in. */
class ConfigurableRevisionLinkHistoryTest {

    private static EPMDocument document(String number, WTContainerRef container) throws Exception {
        // Number and name are the given number, and the file name is its lower-case form with a
        // .prt extension.
        EPMDocument document = EPMDocument.newEPMDocument(number, number, number.toLowerCase() + ".prt");
        document.setContainerReference(container);
        return (EPMDocument) PersistenceHelper.manager.save(document);
    }

    @Test
    void historyOfACADDocumentListsItsDeletedLink() throws Exception {
        ServiceFactory.getService(ConfigurableLinkService.class);
        MethodContext context = new MethodContext("history", null);
        try {
            WTUser historian = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("historian"));
            SessionHelper.manager.setPrincipal(historian);
            // A document without a domain of its own is read in its container's default domain; the classic
            // container has one of its own as the site has.
            for (WTContainerRef container : List.of(WTContainerHelper.getExchangeRef(), WTContainerHelper.service.getClassicRef())) {
                // The container name in the prefix keeps the two rounds' document numbers apart,
                // giving CRH-<container name>-1 and CRH-<container name>-2.
                String prefix = "CRH-" + container.getName() + "-";
                EPMDocument original = document(prefix + 1, container);
                // The rule grants READ on ConfigurableRevisionLink to the historian only, in the
                // default domain of the original's container.
                AccessControlRule mayRead = new AccessControlRule(original.getContainer().getDefaultDomainReference(), ConfigurableRevisionLink.class.getName(),
                        null, WTPrincipalReference.newWTPrincipalReference(historian));
                mayRead.setGrantPermissions(new AccessPermissionSet(AccessPermission.READ));
                // The rule is created before the link is saved and before the history is read.
                AccessControlServerHelper.manager.createAccessControlRules(List.of(mayRead));
                ConfigurableRevisionLink link = (ConfigurableRevisionLink) PersistenceHelper.manager.save(ConfigurableRevisionLink.newConfigurableRevisionLink(
                        original, document(prefix + 2, container), TypedUtility.getTypeDefinitionReference(ConfigurableRevisionLink.class.getName())));
                // The link is in its container's default domain, in the System domain in the classic container.
                assertEquals(WTContainerHelper.isClassicRef(container) ? AdministrativeDomainHelper.getGlobalDomainRef(AdministrativeDomainHelper.SYSTEM_DOMAIN)
                        : original.getContainer().getDefaultDomainReference(), link.getDomainRef(), container.getName());
                WTValuedHashMap originalToWorking = new WTValuedHashMap();
                // The working copy is a saved copy with no links, so the handler deletes the
                // original's link.
                originalToWorking.put(original, PersistenceHelper.manager.save(original.newCopy()));
                new ConfigurableLinkPreCheckInEventHandler("test")
                        .notifyVetoableMultiObjectEvent(new WorkInProgressServiceEvent("PRE_CHECKIN", originalToWorking));

                // The history is read while historian is the session principal, so the read rule
                // above applies to it.
                WTCollection history = ConfigurableRevisionLinkHistoryHelper.getRevisionLinkHistory(original);
                // The container name is the failure message, so a failure shows which round broke.
                assertEquals(1, history.size(), container.getName());
                assertEquals("Delete", ((ConfigurableRevisionLinkHistory) history.persistableIterator().next()).getEventType());
            }
        } finally {
            context.unregister();
        }
    }
}
