// Stand-in for the platform's vector that is also enumerated.
package wt.util;

import java.util.Enumeration;
import java.util.Vector;

public class EnumeratorVector extends Vector implements Enumeration {

    private static final long serialVersionUID = 1L;

    private int position;

    public boolean hasMoreElements() {
        return position < size();
    }

    public Object nextElement() {
        return elementAt(position++);
    }
}
