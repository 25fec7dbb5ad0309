package wt.epm.workspaces;

import java.io.Serializable;

import wt.epm.EPMDocument;

/**
 * One replacement asked of EPMWorkspaceManager.updateParent: in the parent document, the child
 * originally used is to be replaced by another child.
 */
public class ReplaceObjectInfo implements Serializable {
    static final long serialVersionUID = 1;

    private final EPMDocument parent;
    private final EPMDocument originalChild;
    private final EPMDocument replaceChild;

    public ReplaceObjectInfo(EPMDocument parent, EPMDocument originalChild, EPMDocument replaceChild) {
        this.parent = parent;
        this.originalChild = originalChild;
        this.replaceChild = replaceChild;
    }

    public EPMDocument getParent() {
        return parent;
    }

    public EPMDocument getOriginalChild() {
        return originalChild;
    }

    public EPMDocument getReplaceChild() {
        return replaceChild;
    }
}
