// Stand-in for the platform's stored Integer attribute value.
package wt.iba.value;

public class IntegerValue extends AbstractValue {
    private static final long serialVersionUID = 1L;
}
