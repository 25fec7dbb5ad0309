// Stand-in for the platform's master of linked-data resources that stand for iterated objects kept on another system.
package com.ptc.windchill.linkeddata;

import java.util.HashMap;
import java.util.Map;

import wt.fc.WTObject;

public abstract class WTIteratedResourceMaster extends WTObject {
    private static final long serialVersionUID = 1;

    private final Map<String, Object> values = new HashMap<>();
    private String shapeName;

    /** The value of the remote master's attribute, as last read from its system; null when unknown. */
    public Object get(String attribute) {
        return values.get(attribute);
    }

    /** Records the value of the remote master's attribute. */
    public void set(String attribute, Object value) {
        values.put(attribute, value);
    }

    public String getShapeName() {
        return shapeName;
    }

    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
    }
}
