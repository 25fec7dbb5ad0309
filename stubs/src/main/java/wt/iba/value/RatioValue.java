// Stand-in for the platform's stored Ratio attribute value.
package wt.iba.value;

public class RatioValue extends AbstractValue {
    private static final long serialVersionUID = 1L;
}
