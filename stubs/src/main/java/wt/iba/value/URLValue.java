// Stand-in for the platform's stored URL attribute value.
package wt.iba.value;

public class URLValue extends AbstractValue {
    private static final long serialVersionUID = 1L;
}
