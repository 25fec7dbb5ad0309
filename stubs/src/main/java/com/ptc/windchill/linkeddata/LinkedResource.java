// Stand-in for what the platform's linked-data resources and their masters share: the attribute values last read from the remote system and the shape they are read as.
package com.ptc.windchill.linkeddata;

import java.util.HashMap;
import java.util.Map;

import wt.fc.WTObject;

abstract class LinkedResource extends WTObject {
    private static final long serialVersionUID = 1;

    private final Map<String, Object> values = new HashMap<>();
    private String shapeName;

    /** The value of the remote object's attribute, as last read from its system; null when unknown. */
    public Object get(String attribute) {
        return values.get(attribute);
    }

    /** Records the value of the remote object's attribute. */
    public void set(String attribute, Object value) {
        values.put(attribute, value);
    }

    /** The name of the shape (class of remote object) this resource is read as. */
    public String getShapeName() {
        return shapeName;
    }

    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
    }
}
