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

    /** The values of the definition. */
    public AbstractValueView[] getAttributeValues(wt.iba.definition.litedefinition.AttributeDefDefaultView definition) {
        return values.stream().filter(v -> v.getDefinition() != null && v.getDefinition().isPersistedObjectEqual(definition))
                .toArray(AbstractValueView[]::new);
    }

    public void deleteAttributeValue(AbstractValueView value) {
        dirty |= values.remove(value);
    }

    public void addAttributeValue(AbstractValueView value) {
        values.add(value);
        dirty = true;
    }

    /** Takes the changed value in place of the container's value it is, marking the container changed. */
    public void updateAttributeValue(AbstractValueView value) {
        int i = values.indexOf(value);
        if (i >= 0) {
            values.set(i, value);
            dirty = true;
        }
    }

    private boolean dirty;

    public boolean isContainerDirty() {
        return dirty;
    }
}
