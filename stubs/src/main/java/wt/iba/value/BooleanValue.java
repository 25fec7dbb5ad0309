// Stand-in for the platform's stored Boolean attribute value.
package wt.iba.value;

public class BooleanValue extends AbstractValue {
    private static final long serialVersionUID = 1L;
}
