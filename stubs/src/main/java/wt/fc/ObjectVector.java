// Stand-in for the platform's vector of query result rows.
package wt.fc;

import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

public class ObjectVector implements ObjectVectorIfc, Serializable {

    private static final long serialVersionUID = 1L;

    private final Vector vector;

    public ObjectVector() {
        vector = new Vector();
    }

    public ObjectVector(Vector v) {
        vector = v;
    }

    public ObjectVector(Collection c) {
        vector = new Vector(c);
    }

    public void addElement(Object element) {
        vector.addElement(element);
    }

    public void append(ObjectVectorIfc other) {
        vector.addAll(other.getVector());
    }

    public Object elementAt(int index) {
        return vector.elementAt(index);
    }

    public void removeElementAt(int index) {
        vector.removeElementAt(index);
    }

    public boolean removeElement(Object element) {
        return vector.removeElement(element);
    }

    public int size() {
        return vector.size();
    }

    public boolean contains(Object element) {
        return vector.contains(element);
    }

    public boolean isEmpty() {
        return vector.isEmpty();
    }

    public Enumeration elements() {
        return vector.elements();
    }

    public Vector getVector() {
        return vector;
    }
}
