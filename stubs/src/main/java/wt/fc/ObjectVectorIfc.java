// Stand-in for the platform's interface of the growable vector behind a query result.
package wt.fc;

import java.util.Enumeration;
import java.util.Vector;

public interface ObjectVectorIfc {

    void addElement(Object element);

    void append(ObjectVectorIfc other);

    Object elementAt(int index);

    void removeElementAt(int index);

    boolean removeElement(Object element);

    int size();

    boolean isEmpty();

    Enumeration elements();

    Vector getVector();
}
