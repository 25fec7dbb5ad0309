/*
 * Exercises the alternate-unit service on a saved part master. addUnit saves a unit as a numerator
 * over a denominator of 1 and links it to the master. The test converts a quantity both ways and
 * expects a duplicate unit, or one equal to the default unit, to be refused.
 */
package wt.aum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.part.Quantity;
import wt.part.QuantityUnit;
import wt.part.WTPartMaster;
import wt.services.ServiceFactory;
import wt.util.WTException;

/** A quantity converts to an assignable's alternate unit and back; a unit can't be added twice. */
class AlternateUnitOfMeasureServiceTest {

    /**
     * The denominator is fixed at 1, so each default unit equals numerator alternate units; the
     * unit is saved before the link that joins it to the item.
     */
    private static AlternateUnitOfMeasure addUnit(WTPartMaster item, String unit, int numerator) throws Exception {
        AlternateUnitOfMeasure aum = AlternateUnitOfMeasure.newAlternateUnitOfMeasure();
        aum.setUnit(QuantityUnit.toQuantityUnit(unit));
        aum.setNumerator(numerator);
        aum.setDenominator(1);
        aum = (AlternateUnitOfMeasure) PersistenceHelper.manager.save(aum);
        PersistenceHelper.manager.save(AlternateUnitLink.newAlternateUnitLink(item, aum));
        return aum;
    }

    @Test
    void convertsBetweenDefaultAndAlternateUnit() throws Exception {
        AlternateUnitOfMeasureService service = (AlternateUnitOfMeasureService) ServiceFactory.getService(AlternateUnitOfMeasureService.class);
        WTPartMaster item = (WTPartMaster) PersistenceHelper.manager.save(WTPartMaster.newWTPartMaster("AUM-1", "bolt"));
        addUnit(item, "kg", 12);

        // With a ratio of 12/1, 10 EA becomes 10 × 12 = 120 kg, and convertFrom turns 120 kg back
        // into an amount of 10.
        Quantity kg = service.convertTo(item, Quantity.newQuantity(10, QuantityUnit.EA), QuantityUnit.toQuantityUnit("kg"));
        assertEquals(120.0, kg.getAmount());
        assertEquals(10.0, service.convertFrom(item, kg).getAmount());
        // The numerator differs from the first kg unit, yet the unit is still refused, so
        // duplicates are judged by unit alone.
        assertThrows(WTException.class, () -> addUnit(item, "kg", 3));
        // Lower-case "ea" is still taken as the item's default unit, as the expected message
        // shows.
        assertEquals("The default unit of the item cannot be one of its alternate units.",
                assertThrows(WTException.class, () -> addUnit(item, "ea", 3)).getLocalizedMessage());
    }
}
