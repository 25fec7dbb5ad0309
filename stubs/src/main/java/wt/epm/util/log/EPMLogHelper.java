// Stand-in for the platform's EPM logging helper that renders objects for log lines.
package wt.epm.util.log;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.WTReference;

public class EPMLogHelper {

    /** A persistent object as its class and id; collections and maps element by element. */
    public static String toString(Object o) {
        if (o instanceof Persistable) {
            ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier((Persistable) o);
            return oid == null ? o.getClass().getName() + ":new" : oid.toString();
        }
        if (o instanceof WTReference) {
            return String.valueOf(((WTReference) o).getKey());
        }
        if (o instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Iterator i = ((Map) o).entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                b.append(toString(e.getKey())).append('=').append(toString(e.getValue())).append(i.hasNext() ? ", " : "");
            }
            return b.append('}').toString();
        }
        if (o instanceof Collection) {
            StringBuilder b = new StringBuilder("[");
            for (Iterator i = ((Collection) o).iterator(); i.hasNext();) {
                b.append(toString(i.next())).append(i.hasNext() ? ", " : "");
            }
            return b.append(']').toString();
        }
        return String.valueOf(o);
    }
}
