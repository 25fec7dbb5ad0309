// Stand-in for the platform's lite view of a unit attribute value.
package wt.iba.value.litevalue;

import wt.units.Unit;

public class UnitValueDefaultView extends AbstractContextualValueDefaultView {
    private static final long serialVersionUID = 1L;
    private double value;
    private int precision;
    private String units;

    public UnitValueDefaultView() {
    }

    /** A value in the canonical units of the definition's quantity of measure. */
    public UnitValueDefaultView(wt.iba.definition.litedefinition.UnitDefView definition, double value, int precision) {
        setDefinition(definition);
        this.value = value;
        this.precision = precision;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    /** The value as a measurement in its units. */
    public Unit toUnit() {
        return new Unit(value, precision, units);
    }
}
