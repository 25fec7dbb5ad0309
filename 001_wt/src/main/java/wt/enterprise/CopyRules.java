package wt.enterprise;

import java.io.IOException;
import java.util.Vector;

import wt.util.WTProperties;

/**
 * The copy rules of the wt.enterprise.* properties: "wt.enterprise.copyRelationships.&lt;class&gt;"
 * lists, comma separated, the relationship classes copied along with an object of that class.
 */
public class CopyRules {

    private static final String PREFIX = "wt.enterprise.copyRelationships.";

    private final WTProperties properties;

    public CopyRules() throws IOException {
        properties = WTProperties.getLocalProperties();
    }

    /** The relationship classes of c and of its superclasses; a class that can't be loaded is skipped. */
    public Vector getRelationships(Class c) {
        Vector result = new Vector();
        for (Class k = c; k != null; k = k.getSuperclass()) {
            String value = properties.getProperty(PREFIX + k.getName());
            if (value == null)
                continue;
            for (String name : value.split(",")) {
                try {
                    Class rel = Class.forName(name.trim());
                    if (!result.contains(rel))
                        result.addElement(rel);
                } catch (ClassNotFoundException e) {
                }
            }
        }
        return result;
    }
}
