package wt.effectivity.engine;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of an EffectivityConfiguration's requirement tree. Its user object is the node's
 * Requirement, or the configuration item's name at the root; a child requirement's CIN stack
 * extends its parent's.
 */
public class RequirementNode extends DefaultMutableTreeNode {

    static final long serialVersionUID = 1L;

    public RequirementNode(Object userObject) {
        super(userObject);
    }
}
