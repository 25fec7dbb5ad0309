/*
 * Round-trips a part's effectivities through export and import. Two are saved against one part,
 * exported into IXB documents, deleted, and imported back. Only the dated effectivity returns,
 * with its range, target and change audit intact. The serial-number one, whose range is a date,
 * does not come back.
 */
package wt.effectivity.ixb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import wt.effectivity.WTDatedEffectivity;
import wt.facade.ixb.IxbDocument;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContainerHelper;
import wt.ixb.publicforapps.IxbHelper;
import wt.part.ProductSerialNumberEffectivity;
import wt.part.WTPart;
import wt.query.QuerySpec;

/** Exported effectivities come back for their target; one whose range is not of its kind stays out. */
class EffectivityExportImportTest {

    @Test
    void effectivityIsImportedBackForItsTarget() throws Exception {
        WTPart part = WTPart.newWTPart("EFF-1", "Wheel");
        part = (WTPart) PersistenceHelper.manager.save(part);
        WTDatedEffectivity dated = WTDatedEffectivity.newWTDatedEffectivity();
        // The dated range is written as "start - end" and is compared verbatim after import.
        dated.setRange("2024-01-01 - 2024-12-31");
        dated.setTargetReference(ObjectReference.newObjectReference(part));
        dated.setChangeAudit("ECN-7");
        ProductSerialNumberEffectivity serial = ProductSerialNumberEffectivity.newProductSerialNumberEffectivity();
        // A date given as a serial-number range is the case the import is expected to leave out.
        serial.setRange("2024-01-01");
        serial.setTargetReference(ObjectReference.newObjectReference(part));
        WTHashSet effs = new WTHashSet();
        effs.add(PersistenceHelper.manager.save(dated));
        effs.add(PersistenceHelper.manager.save(serial));

        // The documents stay in memory between export and import, and no file is written.
        List<IxbDocument> documents = IxbHelper.newExporter(null, WTContainerHelper.getExchangeRef(), null, null).doExport(effs);
        // The originals are deleted so that any effectivity found afterwards must have come from
        // the import.
        PersistenceHelper.manager.delete(effs);
        IxbHelper.newImporter(WTContainerHelper.getExchangeRef()).doImport(documents);

        QueryResult found = PersistenceHelper.manager.find(new QuerySpec(WTDatedEffectivity.class));
        // Exactly one dated row is expected, so the import did not duplicate it.
        assertEquals(1, found.size());
        WTDatedEffectivity imported = (WTDatedEffectivity) found.nextElement();
        assertEquals("2024-01-01 - 2024-12-31", imported.getRange());
        assertEquals(part, imported.getTargetReference().getObject());
        assertEquals("ECN-7", imported.getChangeAudit());
        // No serial-number effectivity exists after import, because it was the one whose range was
        // not of its kind.
        assertEquals(0, PersistenceHelper.manager.find(new QuerySpec(ProductSerialNumberEffectivity.class)).size());
    }
}
