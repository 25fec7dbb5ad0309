// Stand-in for the platform's stored Timestamp attribute value.
package wt.iba.value;

public class TimestampValue extends AbstractValue {
    private static final long serialVersionUID = 1L;
}
