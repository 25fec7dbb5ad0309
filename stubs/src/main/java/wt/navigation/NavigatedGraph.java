// Stand-in for the platform's graph of the objects and links a navigation found: here one step, from a parent node to a child node.
package wt.navigation;

import wt.fc.Persistable;

public class NavigatedGraph {

    private final Persistable endNode;

    NavigatedGraph(Persistable endNode) {
        this.endNode = endNode;
    }

    public Persistable getEndNode() {
        return endNode;
    }
}
