// Stand-in for the platform's stored Float attribute value.
package wt.iba.value;

public class FloatValue extends AbstractValue {
    private static final long serialVersionUID = 1L;
}
