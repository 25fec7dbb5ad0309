// Stand-in for the platform's event of a selector: the newly selected value (null for none).
package wt.clients.widgets;

import java.util.EventObject;

public class SelectorEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Object value;

    public SelectorEvent(Object source, Object value) {
        super(source);
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
