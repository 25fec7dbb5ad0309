/*
 * Checks behaviour the CAD document service adds once getService has started it. Saving a document
 * in a container records one namespace row with its CAD name in that container. reviseAll revises
 * each mapped document to the version its options name. A place holder may be stored or moved only
 * within the personal cabinet that holds it.
 */
package wt.epm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.folder.Folder;
import wt.folder.FolderHelper;
import wt.folder.StandardCabinet;
import wt.folder.StandardSubFolder;
import wt.fc.QueryResult;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTValuedHashMap;
import wt.inf.container.ClassicContainer;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.method.MethodContext;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.series.MultilevelSeries;
import wt.services.ServiceFactory;
import wt.util.WTException;
import wt.vc.VersionControlHelper;
import wt.vc.VersionIdentifier;

/** The document service, started with the others, records the CAD name of each new CAD document in its namespace. */
class EPMStandardDocumentManagerTest {

    @Test
    void storingANewDocumentRecordsItsCADNameInTheMastersContainer() throws Exception {
        // Fetching the service starts it; the namespace row is expected from the save alone.
        ServiceFactory.getService(EPMDocumentManager.class);
        WTContainer product = new ClassicContainer();
        product.setName("Gearbox");
        product = (WTContainer) PersistenceHelper.manager.save(product);
        EPMDocument doc = EPMDocument.newEPMDocument("G-1", "Gear", "gear.prt");
        // Master and iteration are both placed in the product, and the master is saved first.
        doc.getMaster().setContainerReference(WTContainerRef.newWTContainerRef(product));
        PersistenceHelper.manager.save(doc.getMaster());
        doc.setContainerReference(WTContainerRef.newWTContainerRef(product));
        PersistenceHelper.manager.save(doc);

        QuerySpec qs = new QuerySpec(EPMCADNamespace.class);
        // Rows are matched by the master's numeric id; the index array points the condition at the
        // query's only class.
        qs.appendWhere(new SearchCondition(EPMCADNamespace.class, "masterReference.key.id", "=",
                PersistenceHelper.getObjectIdentifier(doc.getMaster()).getId()), new int[] { 0 });
        QueryResult rows = PersistenceHelper.manager.find(qs);
        assertEquals(1, rows.size());
        EPMCADNamespace row = (EPMCADNamespace) rows.nextElement();
        // The row keeps the file name given at creation, not the number or name.
        assertEquals("gear.prt", row.getCADName());
        assertEquals(product, row.getContextReference().getObject());
    }

    @Test
    void reviseAllRevisesToTheNamedVersion() throws Exception {
        EPMDocumentManager manager = (EPMDocumentManager) ServiceFactory.getService(EPMDocumentManager.class);
        // Revision runs inside a method context that is unregistered in finally.
        MethodContext context = new MethodContext("revise", null);
        try {
            ReviseOptions options = new ReviseOptions();
            // Options name version "C" at level 1; the same options object serves both documents.
            options.document.versionId = VersionIdentifier.newVersionIdentifier(MultilevelSeries.newMultilevelSeries(VersionIdentifier.class.getName(), "C", 1));
            WTKeyedHashMap revisions = new WTKeyedHashMap();
            for (String number : new String[] { "R-1", "R-2" }) {
                EPMDocument doc = EPMDocument.newEPMDocument(number, number, number + ".prt");
                PersistenceHelper.manager.save(doc.getMaster());
                // Keys are the saved documents, each mapped to its revise options.
                revisions.put(PersistenceHelper.manager.save(doc), options);
            }

            WTKeyedMap revised = manager.reviseAll(revisions);

            // One new version comes back per input document.
            assertEquals(2, revised.size());
            for (Object newVersion : revised.values())
                assertEquals("C", VersionControlHelper.getVersionIdentifier((EPMDocument) newVersion).getValue());
        } finally {
            context.unregister();
        }
    }

    /** A place holder is kept in a personal cabinet: stored or moved elsewhere, it is refused. */
    @Test
    void placeHoldersStayInPersonalCabinets() throws Exception {
        ServiceFactory.getService(EPMDocumentManager.class);
        // A cabinet created with a null container counts as personal; the one below, in the
        // exchange container, is shared.
        Folder personal = (Folder) PersistenceHelper.manager.save(StandardCabinet.newStandardCabinet("designer", null));
        Folder shared = (Folder) PersistenceHelper.manager.save(StandardCabinet.newStandardCabinet("Design", WTContainerHelper.getExchangeRef()));
        Folder personalSub = (Folder) PersistenceHelper.manager.save(StandardSubFolder.newStandardSubFolder("ghosts", personal));
        // Saving a new place holder straight into the shared cabinet is refused.
        assertThrows(WTException.class, () -> placeHolder("PH-1", shared));
        EPMDocument ghost = placeHolder("PH-2", personal);

        WTValuedHashMap out = new WTValuedHashMap();
        out.put(ghost, shared);
        assertThrows(WTException.class, () -> FolderHelper.service.changeFolder(out));
        // The refused move leaves the place holder where it was.
        assertEquals(personal, FolderHelper.service.getFolder(ghost));
        WTValuedHashMap down = new WTValuedHashMap();
        down.put(ghost, personalSub);
        // A subfolder of the personal cabinet is an allowed destination.
        FolderHelper.service.changeFolder(down);
        // The path is built from the cabinet, the subfolder and the document number.
        assertEquals("/designer/ghosts/PH-2", ghost.getFolderPath());
    }

    private static EPMDocument placeHolder(String number, Folder folder) throws Exception {
        // The CAD name is the lower-cased number with ".prt", for example "ph-2.prt".
        EPMDocument doc = EPMDocument.newEPMDocument(number, number, number.toLowerCase() + ".prt");
        // The flag is set before location and save, so the rule applies on first store.
        doc.setPlaceHolder(true);
        FolderHelper.assignLocation(doc, folder);
        return (EPMDocument) PersistenceHelper.manager.save(doc);
    }
}
