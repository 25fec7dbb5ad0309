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

    /** The definitions the container has values of, each once. */
    public wt.iba.definition.litedefinition.AttributeDefDefaultView[] getAttributeDefinitions() {
        List<wt.iba.definition.litedefinition.AttributeDefDefaultView> definitions = new ArrayList<>();
        for (AbstractValueView v : values) {
            if (v.getDefinition() != null && definitions.stream().noneMatch(d -> d.isPersistedObjectEqual(v.getDefinition()))) {
                definitions.add(v.getDefinition());
            }
        }
        return definitions.toArray(new wt.iba.definition.litedefinition.AttributeDefDefaultView[0]);
    }

    /** Removes every value of the definition. */
    public void deleteAttributeValues(wt.iba.definition.litedefinition.AttributeDefDefaultView definition) {
        for (AbstractValueView v : getAttributeValues(definition)) {
            deleteAttributeValue(v);
        }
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

    /** The parameter handed to the value constraints of this container (e.g. which values may be edited). */
    private Object constraintParameter;

    public void setConstraintParameter(Object constraintParameter) {
        this.constraintParameter = constraintParameter;
    }

    /** The constraint groups checked on the container's values. */
    private java.util.Vector constraintGroups = new java.util.Vector();

    public java.util.Vector getConstraintGroups() {
        return constraintGroups;
    }

    public void setConstraintGroups(java.util.Vector constraintGroups) {
        this.constraintGroups = constraintGroups;
    }

    public boolean isContainerDirty() {
        return dirty;
    }
}
