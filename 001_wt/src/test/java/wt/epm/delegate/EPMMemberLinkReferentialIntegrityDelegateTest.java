package wt.epm.delegate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.structure.EPMMemberLink;
import wt.fc.PersistenceHelper;
import wt.fc.ReferentialIntegrityExceptionHandler;
import wt.fc.collections.WTValuedHashMap;
import wt.method.MethodContext;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;

/** A part used by two assemblies is reported once, when its deletion is refused. */
class EPMMemberLinkReferentialIntegrityDelegateTest {

    @Test
    void onePartUsedTwiceGivesOneMessage() throws Exception {
        MethodContext context = new MethodContext("integrity", null);
        try {
            EPMDocumentMaster part = (EPMDocumentMaster) PersistenceHelper.manager.save(
                    EPMDocumentMaster.newEPMDocumentMaster("RI-P", "Bolt", "bolt.prt"));
            WTValuedHashMap violations = new WTValuedHashMap();
            for (String number : new String[] { "RI-A1", "RI-A2" }) {
                EPMDocument assembly = EPMDocument.newEPMDocument(number, "Assembly", number + ".asm");
                PersistenceHelper.manager.save(assembly.getMaster());
                assembly = (EPMDocument) PersistenceHelper.manager.save(assembly);
                violations.put(PersistenceHelper.manager.save(EPMMemberLink.newEPMMemberLink(assembly, part, "bolt.prt", 0)), part);
            }
            ReferentialIntegrityExceptionHandler handler = (ReferentialIntegrityExceptionHandler) DefaultServiceProvider.getService(
                    ReferentialIntegrityExceptionHandler.class, null, violations.wtKeySet().persistableIterator().next());

            Object[] messages = new Object[3];
            assertEquals(1, handler.buildMessage(violations, messages, 1));
            assertNull(messages[2]);
        } finally {
            context.unregister();
        }
    }
}
