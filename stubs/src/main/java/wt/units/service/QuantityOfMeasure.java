// Stand-in for the platform's quantity of measure (length, mass, ...) with its base unit.
package wt.units.service;

import wt.fc.WTObject;

public class QuantityOfMeasure extends WTObject {
    private static final long serialVersionUID = 1L;
    private String baseUnitSymbol;

    public String getBaseUnitSymbol() {
        return baseUnitSymbol;
    }
}
