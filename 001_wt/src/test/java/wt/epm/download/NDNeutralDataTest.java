/*
 * Saves CAD documents joined to image documents by derived representation histories and checks two
 * views of a download. The first test reads the grouped sets in the neutral data from
 * EPMDownloadHelper. The second reads the document and representation maps of EPMDownloadData,
 * keyed by source document. The save helper stores the master and then the iteration, using the
 * name as number, name and CAD name. Each download is built inside a registered method context.
 */
package wt.epm.download;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import wt.epm.EPMDocument;
import wt.epm.build.EPMDerivedRepHistory;
import wt.epm.ndi.EPMDerivedRepNeutralData;
import wt.epm.ndi.EPMNDDerivedRepSet;
import wt.epm.ndi.EPMNDDerivedRepresentation;
import wt.epm.ndi.EPMNDDocument;
import wt.epm.ndi.impl.EPMDownloadData;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedMap;
import wt.method.MethodContext;

/** The neutral data of a download groups the derived representations of its documents by build rule. */
class NDNeutralDataTest {

    /**
     * Returns the saved iteration so that the histories link stored objects.
     */
    private static EPMDocument save(String name) throws Exception {
        EPMDocument doc = EPMDocument.newEPMDocument(name, name, name);
        PersistenceHelper.manager.save(doc.getMaster());
        return (EPMDocument) PersistenceHelper.manager.save(doc);
    }

    @Test
    void derivedRepresentationsByBuildRule() throws Exception {
        EPMDocument source = save("nd.asm"), image1 = save("nd1.jt"), image2 = save("nd2.jt"), image3 = save("nd3.jt");
        // The first two histories share the values 7 and true, while the third has 8 and false, so
        // two sets are expected, one of two and one of one.
        PersistenceHelper.manager.save(EPMDerivedRepHistory.newEPMDerivedRepHistory(source, image1, 7, true, "rep1"));
        PersistenceHelper.manager.save(EPMDerivedRepHistory.newEPMDerivedRepHistory(source, image2, 7, true, "rep2"));
        PersistenceHelper.manager.save(EPMDerivedRepHistory.newEPMDerivedRepHistory(source, image3, 8, false, "rep3"));
        WTArrayList objects = new WTArrayList();
        // Only the source document is downloaded, and its images are reached through the
        // histories.
        objects.add(source);

        MethodContext context = new MethodContext("download", null);
        EPMDerivedRepNeutralData data;
        try {
            // The download gets null as its first argument and the list holding the source.
            data = (EPMDerivedRepNeutralData) EPMDownloadHelper.createEPMDownload(null, objects).getNeutralData();
        } finally {
            // The context is unregistered before the data is inspected, so the checks read what
            // was collected inside it.
            context.unregister();
        }
        List<Integer> sizes = new ArrayList<>();
        for (EPMNDDerivedRepSet set : data.getDerivedRepresentationSets()) {
            sizes.add(set.getDerivedRep().size());
            for (EPMNDDerivedRepresentation rep : set.getDerivedRep())
                assertEquals(PersistenceHelper.getObjectIdentifier(source), rep.getObjectId());
        }
        // Sorting makes the check independent of the order in which the sets come back.
        sizes.sort(null);
        assertEquals(List.of(1, 2), sizes);
    }

    @Test
    void downloadDataMapsDocumentsAndTheirDerivedRepresentations() throws Exception {
        EPMDocument source1 = save("dd1.asm"), source2 = save("dd2.asm");
        // Each source gets one history to its own new image, with the values 9 and 10.
        PersistenceHelper.manager.save(EPMDerivedRepHistory.newEPMDerivedRepHistory(source1, save("dd1.jt"), 9, true, "rep1"));
        PersistenceHelper.manager.save(EPMDerivedRepHistory.newEPMDerivedRepHistory(source2, save("dd2.jt"), 10, true, "rep2"));

        MethodContext context = new MethodContext("download data", null);
        try {
            EPMDownloadData data = new EPMDownloadData(null, new WTArrayList(List.of(source1, source2)));
            WTKeyedMap documents = data.getDocumentMap();
            WTKeyedMap representations = data.getDerivedRepresentationMap();

            // Keys are compared as sets, so their order does not matter.
            assertEquals(new WTHashSet(List.of(source1, source2)), new WTHashSet(documents.keySet()));
            // Document map values are EPMNDDocument entries that carry the CAD name.
            assertEquals("dd2.asm", ((EPMNDDocument) documents.get(source2)).getCadName());
            assertEquals(new WTHashSet(List.of(source1, source2)), new WTHashSet(representations.keySet()));
            // Each source maps to a single EPMNDDerivedRepresentation, and that representation
            // carries the source's id.
            assertEquals(PersistenceHelper.getObjectIdentifier(source1), ((EPMNDDerivedRepresentation) representations.get(source1)).getObjectId());
        } finally {
            context.unregister();
        }
    }
}
