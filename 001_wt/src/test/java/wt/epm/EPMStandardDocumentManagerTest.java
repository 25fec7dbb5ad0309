package wt.epm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.inf.container.ClassicContainer;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.method.MethodContext;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.series.MultilevelSeries;
import wt.services.ServiceFactory;
import wt.vc.VersionControlHelper;
import wt.vc.VersionIdentifier;

/** The document service, started with the others, records the CAD name of each new CAD document in its namespace. */
class EPMStandardDocumentManagerTest {

    @Test
    void storingANewDocumentRecordsItsCADNameInTheMastersContainer() throws Exception {
        ServiceFactory.getService(EPMDocumentManager.class);
        WTContainer product = new ClassicContainer();
        product.setName("Gearbox");
        product = (WTContainer) PersistenceHelper.manager.save(product);
        EPMDocument doc = EPMDocument.newEPMDocument("G-1", "Gear", "gear.prt");
        doc.getMaster().setContainerReference(WTContainerRef.newWTContainerRef(product));
        PersistenceHelper.manager.save(doc.getMaster());
        doc.setContainerReference(WTContainerRef.newWTContainerRef(product));
        PersistenceHelper.manager.save(doc);

        QuerySpec qs = new QuerySpec(EPMCADNamespace.class);
        qs.appendWhere(new SearchCondition(EPMCADNamespace.class, "masterReference.key.id", "=",
                PersistenceHelper.getObjectIdentifier(doc.getMaster()).getId()), new int[] { 0 });
        QueryResult rows = PersistenceHelper.manager.find(qs);
        assertEquals(1, rows.size());
        EPMCADNamespace row = (EPMCADNamespace) rows.nextElement();
        assertEquals("gear.prt", row.getCADName());
        assertEquals(product, row.getContextReference().getObject());
    }

    @Test
    void reviseAllRevisesToTheNamedVersion() throws Exception {
        EPMDocumentManager manager = (EPMDocumentManager) ServiceFactory.getService(EPMDocumentManager.class);
        MethodContext context = new MethodContext("revise", null);
        try {
            ReviseOptions options = new ReviseOptions();
            options.document.versionId = VersionIdentifier.newVersionIdentifier(MultilevelSeries.newMultilevelSeries(VersionIdentifier.class.getName(), "C", 1));
            WTKeyedHashMap revisions = new WTKeyedHashMap();
            for (String number : new String[] { "R-1", "R-2" }) {
                EPMDocument doc = EPMDocument.newEPMDocument(number, number, number + ".prt");
                PersistenceHelper.manager.save(doc.getMaster());
                revisions.put(PersistenceHelper.manager.save(doc), options);
            }

            WTKeyedMap revised = manager.reviseAll(revisions);

            assertEquals(2, revised.size());
            for (Object newVersion : revised.values())
                assertEquals("C", VersionControlHelper.getVersionIdentifier((EPMDocument) newVersion).getValue());
        } finally {
            context.unregister();
        }
    }
}
