// Stand-in for the platform's lite view of a node of the attribute definition tree (an organizer or a definition), with its parent node.
package wt.iba.definition.litedefinition;

import wt.lite.AbstractLiteObject;

public abstract class AbstractAttributeDefinizerNodeView extends AbstractLiteObject {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private AbstractAttributeDefinizerNodeView parent;

    protected AbstractAttributeDefinizerNodeView(String name, String description, AbstractAttributeDefinizerNodeView parent) {
        this.name = name;
        this.description = description;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) throws wt.util.WTPropertyVetoException {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) throws wt.util.WTPropertyVetoException {
        this.description = description;
    }

    public AbstractAttributeDefinizerNodeView getParent() {
        return parent;
    }

    public void setParent(AbstractAttributeDefinizerNodeView parent) throws wt.util.WTPropertyVetoException {
        this.parent = parent;
    }

    public boolean isRoot() {
        return parent == null;
    }

    /** Whether the child's parent is this saved node. */
    public boolean isParentOf(AbstractAttributeDefinizerNodeView child) {
        return child.parent != null && child.parent.isPersistedObjectEqual(this);
    }

    /** The names from the root node down to this one, joined by "/". */
    public String getHierarchyDisplayName() {
        return parent == null ? name : parent.getHierarchyDisplayName() + "/" + name;
    }
}
