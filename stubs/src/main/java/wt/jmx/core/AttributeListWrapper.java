// Stand-in for the platform's wrapper that logs a JMX attribute list as name=value pairs.
package wt.jmx.core;

import java.util.Arrays;

import javax.management.Attribute;
import javax.management.AttributeList;

/**
 * toString renders the wrapped attributes as comma-separated name=value pairs, expanding object
 * arrays.
 */
public class AttributeListWrapper {

    private final AttributeList list;

    private AttributeListWrapper(AttributeList list) {
        this.list = list;
    }

    public static AttributeListWrapper newInstance(AttributeList list) {
        return new AttributeListWrapper(list);
    }

    public String toString() {
        StringBuilder b = new StringBuilder();
        for (Attribute a : list.asList()) {
            if (b.length() > 0) {
                b.append(", ");
            }
            Object v = a.getValue();
            b.append(a.getName()).append('=').append(v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
        }
        return b.toString();
    }
}
