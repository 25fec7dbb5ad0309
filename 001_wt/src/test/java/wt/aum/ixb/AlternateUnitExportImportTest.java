/*
 * Exports two alternate units and their links to a part master as one set, then deletes only the
 * links. After importing the documents, it checks the units, the link count and both conversions.
 * unit saves a unit as a numerator over 1 without linking it, and the loop links each unit to the
 * master. After the import there should still be only two unit rows, and each conversion must
 * follow its ratio.
 */
package wt.aum.ixb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import wt.aum.AlternateUnitLink;
import wt.aum.AlternateUnitOfMeasure;
import wt.aum.AlternateUnitOfMeasureService;
import wt.facade.ixb.IxbDocument;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContainerHelper;
import wt.ixb.publicforapps.IxbHelper;
import wt.part.Quantity;
import wt.part.QuantityUnit;
import wt.part.WTPartMaster;
import wt.query.QuerySpec;
import wt.services.ServiceFactory;

/** Exported alternate units of a part master and their links are imported back onto the master, after deletion. */
class AlternateUnitExportImportTest {

    /**
     * The denominator is 1, so one default unit equals numerator of this unit; the unit is saved
     * but not yet linked.
     */
    private static AlternateUnitOfMeasure unit(String unit, int numerator) throws Exception {
        AlternateUnitOfMeasure aum = AlternateUnitOfMeasure.newAlternateUnitOfMeasure();
        aum.setUnit(QuantityUnit.toQuantityUnit(unit));
        aum.setNumerator(numerator);
        aum.setDenominator(1);
        return (AlternateUnitOfMeasure) PersistenceHelper.manager.save(aum);
    }

    @Test
    void exportedUnitIsImportedBack() throws Exception {
        AlternateUnitOfMeasureService service = (AlternateUnitOfMeasureService) ServiceFactory.getService(AlternateUnitOfMeasureService.class);
        WTPartMaster master = (WTPartMaster) PersistenceHelper.manager.save(WTPartMaster.newWTPartMaster("AUM-X", "nut"));
        WTHashSet units = new WTHashSet();
        WTHashSet links = new WTHashSet();
        for (AlternateUnitOfMeasure aum : new AlternateUnitOfMeasure[] { unit("kg", 12), unit("m", 3) }) {
            units.add(aum);
            links.add(PersistenceHelper.manager.save(AlternateUnitLink.newAlternateUnitLink(master, aum)));
        }
        // Units and links go into one export set so the documents carry both.
        WTHashSet exported = new WTHashSet(units);
        exported.addAll(links);
        List<IxbDocument> documents = IxbHelper.newExporter(null, WTContainerHelper.getExchangeRef(), null, null).doExport(exported);
        // Only the links are deleted; the units stay stored, so the master shows no alternate
        // units until the import restores the links.
        PersistenceHelper.manager.delete(links);
        assertEquals(0, service.getAlternateUnitOfMeasures(master).size());

        IxbHelper.newImporter(WTContainerHelper.getExchangeRef()).doImport(documents);

        QueryResult found = PersistenceHelper.manager.find(new QuerySpec(AlternateUnitOfMeasure.class));
        // Two units after the import means the import reused the stored units instead of adding
        // copies.
        assertEquals(2, found.size());
        // The query order isn't fixed, so if the first unit isn't kg, the second one is taken.
        AlternateUnitOfMeasure imported = (AlternateUnitOfMeasure) found.nextElement();
        if (!imported.getUnit().equals(QuantityUnit.toQuantityUnit("kg")))
            imported = (AlternateUnitOfMeasure) found.nextElement();
        assertEquals(QuantityUnit.toQuantityUnit("kg"), imported.getUnit());
        assertEquals(12, imported.getNumerator());
        assertEquals(2, service.getAlternateUnitOfMeasures(master).size());
        // 10 EA × 12 = 120 kg, and 10 EA × 3 = 30 m.
        assertEquals(120.0, service.convertTo(master, Quantity.newQuantity(10, QuantityUnit.EA), QuantityUnit.toQuantityUnit("kg")).getAmount());
        assertEquals(30.0, service.convertTo(master, Quantity.newQuantity(10, QuantityUnit.EA), QuantityUnit.toQuantityUnit("m")).getAmount());
    }
}
