/*
 * Saves two document masters, with the tracer in the classic container, and a masters link from
 * tracer to traced. It then checks the link's domain and the deletion rules inside a MethodContext
 * that is unregistered in finally. Deleting the traced master must fail with a message naming the
 * tracer's identity. Deleting the tracer first is allowed, after which the traced master can be
 * deleted too.
 */
package wt.configurablelink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wt.admin.AdministrativeDomainHelper;
import wt.doc.WTDocumentMaster;
import wt.fc.PersistenceHelper;
import wt.inf.container.WTContainerHelper;
import wt.method.MethodContext;
import wt.type.TypedUtility;
import wt.util.WTException;

/** A master that a masters link traces can't be deleted while the link stays; its tracer can. The link of a classic-container
 * tracer is in the System domain. */
class ConfigurableMastersLinkRIEHandlerTest {

    @Test
    void tracedMasterIsKept() throws Exception {
        MethodContext context = new MethodContext("traces", null);
        try {
            WTDocumentMaster tracer = new WTDocumentMaster(), traced = new WTDocumentMaster();
            tracer.setNumber("CML-1");
            traced.setNumber("CML-2");
            // Only the tracer is put in the classic container; the link is then expected in the
            // System domain.
            tracer.setContainerReference(WTContainerHelper.service.getClassicRef());
            ConfigurableMastersLink link = (ConfigurableMastersLink) PersistenceHelper.manager.save(ConfigurableMastersLink.newConfigurableMastersLink(
                    (WTDocumentMaster) PersistenceHelper.manager.save(tracer), (WTDocumentMaster) PersistenceHelper.manager.save(traced),
                    TypedUtility.getTypeDefinitionReference(ConfigurableMastersLink.class.getName())));
            assertEquals(AdministrativeDomainHelper.getGlobalDomainRef(AdministrativeDomainHelper.SYSTEM_DOMAIN), link.getDomainRef());

            WTException refused = assertThrows(WTException.class, () -> PersistenceHelper.manager.delete(traced));
            assertTrue(refused.getLocalizedMessage().contains(tracer.getIdentity()));
            // The tracer is deleted first; after that, the delete of the traced master on the next
            // line must succeed.
            PersistenceHelper.manager.delete(tracer);
            PersistenceHelper.manager.delete(traced);
        } finally {
            context.unregister();
        }
    }
}
