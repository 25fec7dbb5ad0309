// Stand-in for the platform's linked-data resource that stands for an iterated object kept on another system.
package com.ptc.windchill.linkeddata;

import java.util.HashMap;
import java.util.Map;

import wt.fc.WTObject;
import wt.util.WTPropertyVetoException;

public abstract class WTIteratedResource extends WTObject {
    private static final long serialVersionUID = 1;

    private final Map<String, Object> values = new HashMap<>();
    private String shapeName;
    private WTIteratedResourceMaster master;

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

    public WTIteratedResourceMaster getMaster() {
        return master;
    }

    public void setMaster(WTIteratedResourceMaster master) throws WTPropertyVetoException {
        this.master = master;
    }
}
