package wt.aum.ixb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import wt.aum.AlternateUnitOfMeasure;
import wt.facade.ixb.IxbDocument;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContainerHelper;
import wt.ixb.publicforapps.IxbHelper;
import wt.part.QuantityUnit;
import wt.query.QuerySpec;

/** An exported alternate unit of measure is imported back, with its unit, after deletion. */
class AlternateUnitExportImportTest {

    @Test
    void exportedUnitIsImportedBack() throws Exception {
        AlternateUnitOfMeasure aum = AlternateUnitOfMeasure.newAlternateUnitOfMeasure();
        aum.setUnit(QuantityUnit.toQuantityUnit("kg"));
        aum.setNumerator(12);
        aum.setDenominator(1);
        WTHashSet units = new WTHashSet();
        units.add(PersistenceHelper.manager.save(aum));
        List<IxbDocument> documents = IxbHelper.newExporter(null, WTContainerHelper.getExchangeRef(), null, null).doExport(units);
        PersistenceHelper.manager.delete(units);

        IxbHelper.newImporter(WTContainerHelper.getExchangeRef()).doImport(documents);

        QueryResult found = PersistenceHelper.manager.find(new QuerySpec(AlternateUnitOfMeasure.class));
        assertEquals(1, found.size());
        AlternateUnitOfMeasure imported = (AlternateUnitOfMeasure) found.nextElement();
        assertEquals(QuantityUnit.toQuantityUnit("kg"), imported.getUnit());
        assertEquals(12, imported.getNumerator());
    }
}
