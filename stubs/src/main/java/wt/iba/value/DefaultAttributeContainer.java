// Stand-in for the platform's attribute container holding value views in a list.
package wt.iba.value;

import java.util.ArrayList;
import java.util.List;

import wt.iba.value.litevalue.AbstractValueView;

public class DefaultAttributeContainer implements AttributeContainer {

    private static final long serialVersionUID = 1L;

    private final List<AbstractValueView> values = new ArrayList<>();

    public AbstractValueView[] getAttributeValues() {
        return values.toArray(new AbstractValueView[0]);
    }

    public void addAttributeValue(AbstractValueView value) {
        values.add(value);
    }
}
