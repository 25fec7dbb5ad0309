// Stand-in for the platform's stored String attribute value.
package wt.iba.value;

public class StringValue extends AbstractValue {
    private static final long serialVersionUID = 1L;
}
