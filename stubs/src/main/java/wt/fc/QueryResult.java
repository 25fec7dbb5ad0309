// Stand-in for the platform's enumeration over the rows a query returned.
package wt.fc;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class QueryResult implements Enumeration, Serializable {

    private static final long serialVersionUID = 1L;

    private ObjectVector rows;
    private int position;

    public QueryResult() {
        rows = new ObjectVector();
    }

    public QueryResult(ObjectVectorIfc rows) {
        this.rows = rows instanceof ObjectVector ? (ObjectVector) rows : new ObjectVector(rows.getVector());
    }

    public QueryResult(Vector rows) {
        this.rows = new ObjectVector(rows);
    }

    public boolean hasMoreElements() {
        return position < rows.size();
    }

    public Object nextElement() {
        if (!hasMoreElements()) {
            throw new java.util.NoSuchElementException();
        }
        return rows.elementAt(position++);
    }

    public void reset() {
        position = 0;
    }

    public int size() {
        return rows.size();
    }

    public ObjectVector getObjectVectorIfc() {
        return rows;
    }

    public boolean append(ObjectVectorIfc more) {
        rows.append(more);
        return true;
    }

    /** The rows that are persistable objects, or the stored objects of references. */
    public java.util.Iterator persistableIterator() {
        java.util.List<Object> found = new java.util.ArrayList<>();
        for (Object row : rows.getVector()) {
            found.add(row instanceof WTReference ? ((WTReference) row).getObject() : row);
        }
        return found.iterator();
    }

    public java.util.Iterator iterator() {
        return rows.getVector().iterator();
    }
}
