// Stand-in for the platform's stored Unit attribute value.
package wt.iba.value;

public class UnitValue extends AbstractValue {
    private static final long serialVersionUID = 1L;
}
