// Stand-in for the platform's lite view of a float attribute value.
package wt.iba.value.litevalue;

/**
 * In this stub, keeps a double, its precision and its definition, each stored as given without
 * rounding.
 */
public class FloatValueDefaultView extends AbstractContextualValueDefaultView {
    private static final long serialVersionUID = 1L;
    private double value;
    /** Significant digits of the value. */
    private int precision;

    public FloatValueDefaultView() {
    }

    public FloatValueDefaultView(wt.iba.definition.litedefinition.FloatDefView definition, double value, int precision) {
        setDefinition(definition);
        this.value = value;
        this.precision = precision;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public double getValue() {
        return value;
    }

    public int getPrecision() {
        return precision;
    }
}
