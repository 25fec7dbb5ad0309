// Stand-in for the platform's query result vector without repeated rows.
package wt.fc;

import java.util.Collection;

public class ObjectSetVector extends ObjectVector {

    private static final long serialVersionUID = 1L;

    public ObjectSetVector() {
    }

    public ObjectSetVector(Collection rows) {
        for (Object r : rows) {
            addElement(r);
        }
    }

    public void addElement(Object element) {
        if (!getVector().contains(element)) {
            super.addElement(element);
        }
    }
}
