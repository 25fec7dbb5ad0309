/*
 * Checks the configuration recorded when an assembly is checked in through the workspace manager.
 * An assembly and a part, both PROE documents in the classic container, are linked, added to a
 * workspace, checked out and checked in together. The part then gets a later iteration outside the
 * workspace. ConfigHelper is asked for the part's iterations through two EPMAsStoredConfigSpec
 * forms, one built from the assembly and one from its recorded configuration, and each must return
 * the iteration checked in with the assembly, not the later one.
 */
package wt.epm.workspaces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.structure.EPMMemberLink;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.inf.container.WTContainerHelper;
import wt.method.MethodContext;
import wt.services.ServiceFactory;
import wt.vc.config.ConfigHelper;

/** Checking in an assembly records its as-stored configuration, whose config spec gives back the stored member. */
class EPMAsStoredConfigTest {

    @Test
    void checkinRecordsTheAsStoredConfiguration() throws Exception {
        EPMWorkspaceManager manager = (EPMWorkspaceManager) ServiceFactory.getService(EPMWorkspaceManager.class);
        MethodContext context = new MethodContext("asStored", null);
        try {
            EPMWorkspace ws = StandardEPMWorkspaceManagerTest.workspace("storer", "wsA");
            EPMDocument[] docs = new EPMDocument[2];
            for (int i = 0; i < 2; i++) {
                // Index 0 is the assembly, with an .asm name and CADASSEMBLY type; index 1 is the
                // component part.
                docs[i] = EPMDocument.newEPMDocument("AS-" + i, "Part " + i, "as" + i + (i == 0 ? ".asm" : ".prt"));
                docs[i].setContainer(WTContainerHelper.service.getClassicContainer());
                docs[i].getMaster().setAuthoringApplication(wt.epm.EPMAuthoringAppType.toEPMAuthoringAppType("PROE"));
                ((EPMDocumentMaster) docs[i].getMaster()).setDocType(wt.epm.EPMDocumentType.toEPMDocumentType(i == 0 ? "CADASSEMBLY" : "CADCOMPONENT"));
                PersistenceHelper.manager.save(docs[i].getMaster());
                docs[i] = (EPMDocument) PersistenceHelper.manager.save(docs[i]);
            }
            PersistenceHelper.manager.save(EPMMemberLink.newEPMMemberLink(docs[0], (EPMDocumentMaster) docs[1].getMaster(), "as1.prt", 0));
            WTArrayList both = new WTArrayList(Arrays.asList(docs));
            manager.addToWorkspace(ws, both);
            // The map runs from each original to its working copy, and its values are the keys for
            // the check-in options.
            WTValuedMap working = manager.checkout(ws, both);
            WTKeyedHashMap options = new WTKeyedHashMap();
            for (EPMDocument doc : docs)
                options.put(working.getPersistable(doc), new CheckinOption());
            // Check-in returns a set, so each result is put back in place by the last digit of its
            // number.
            for (Object o : manager.checkin(ws, options).persistableCollection())
                docs[((EPMDocument) o).getNumber().endsWith("0") ? 0 : 1] = (EPMDocument) o;
            // From here on, both names refer to the checked-in iterations.
            EPMDocument assembly = docs[0], member = docs[1];
            EPMAsStoredConfig config = EPMAsStoredHelper.getAsStoredConfig(assembly);
            assertNotNull(config);
            // a later iteration of the member: the stored one is still given, from the document and from the configuration
            WTArrayList held = new WTArrayList(Arrays.asList(member));
            wt.vc.wip.WorkInProgressHelper.service.checkout(held, null, null, false);
            // This later iteration must not be what either spec below selects.
            wt.vc.wip.WorkInProgressHelper.service.checkin(held, "later");
            for (EPMAsStoredConfigSpec spec : new EPMAsStoredConfigSpec[] { EPMAsStoredConfigSpec.newEPMAsStoredConfigSpec(assembly),
                    EPMAsStoredConfigSpec.newEPMAsStoredConfigSpec(config) }) {
                QueryResult stored = ConfigHelper.service.filteredIterationsOf(member.getMaster(), spec);
                assertEquals(1, stored.size());
                assertEquals(member, stored.nextElement());
            }
        } finally {
            context.unregister();
        }
    }
}
