// Stand-in for the platform's lite view of a quantity of measure with its base unit.
package wt.units.service;

import java.io.Serializable;

public class QuantityOfMeasureDefaultView implements Serializable {
    private static final long serialVersionUID = 1L;
    private String baseUnit;

    public String getBaseUnit() {
        return baseUnit;
    }
}
