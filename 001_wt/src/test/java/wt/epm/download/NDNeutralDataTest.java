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
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.method.MethodContext;

/** The neutral data of a download groups the derived representations of its documents by build rule. */
class NDNeutralDataTest {

    private static EPMDocument save(String name) throws Exception {
        EPMDocument doc = EPMDocument.newEPMDocument(name, name, name);
        PersistenceHelper.manager.save(doc.getMaster());
        return (EPMDocument) PersistenceHelper.manager.save(doc);
    }

    @Test
    void derivedRepresentationsByBuildRule() throws Exception {
        EPMDocument source = save("nd.asm"), image1 = save("nd1.jt"), image2 = save("nd2.jt"), image3 = save("nd3.jt");
        PersistenceHelper.manager.save(EPMDerivedRepHistory.newEPMDerivedRepHistory(source, image1, 7, true, "rep1"));
        PersistenceHelper.manager.save(EPMDerivedRepHistory.newEPMDerivedRepHistory(source, image2, 7, true, "rep2"));
        PersistenceHelper.manager.save(EPMDerivedRepHistory.newEPMDerivedRepHistory(source, image3, 8, false, "rep3"));
        WTArrayList objects = new WTArrayList();
        objects.add(source);

        MethodContext context = new MethodContext("download", null);
        EPMDerivedRepNeutralData data;
        try {
            data = (EPMDerivedRepNeutralData) EPMDownloadHelper.createEPMDownload(null, objects).getNeutralData();
        } finally {
            context.unregister();
        }
        List<Integer> sizes = new ArrayList<>();
        for (EPMNDDerivedRepSet set : data.getDerivedRepresentationSets()) {
            sizes.add(set.getDerivedRep().size());
            for (EPMNDDerivedRepresentation rep : set.getDerivedRep())
                assertEquals(PersistenceHelper.getObjectIdentifier(source), rep.getObjectId());
        }
        sizes.sort(null);
        assertEquals(List.of(1, 2), sizes);
    }
}
