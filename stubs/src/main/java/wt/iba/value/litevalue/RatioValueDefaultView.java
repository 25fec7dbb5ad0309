// Stand-in for the platform's lite view of a ratio attribute value: the ratio's value and its denominator.
package wt.iba.value.litevalue;

import wt.iba.definition.litedefinition.RatioDefView;

public class RatioValueDefaultView extends AbstractContextualValueDefaultView {
    private static final long serialVersionUID = 1L;
    private double value;
    private double denominator;

    public RatioValueDefaultView(RatioDefView definition, double value, double denominator) {
        setDefinition(definition);
        this.value = value;
        this.denominator = denominator;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setDenominator(double denominator) {
        this.denominator = denominator;
    }

    public String getLocalizedDisplayString() {
        return value * denominator + ":" + denominator;
    }
}
