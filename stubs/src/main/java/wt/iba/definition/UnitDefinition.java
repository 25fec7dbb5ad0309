// Stand-in for the platform's definition of a unit instance based attribute.
package wt.iba.definition;

import wt.units.service.QuantityOfMeasure;

public class UnitDefinition extends AbstractAttributeDefinition {
    private static final long serialVersionUID = 1L;

    private QuantityOfMeasure quantityOfMeasure;

    public QuantityOfMeasure getQuantityOfMeasure() {
        return quantityOfMeasure;
    }
}
