// Stand-in for the platform's type instance: an object's type and attribute values, read by attribute name.
package com.ptc.core.meta.type.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TypeInstance implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String externalTypeIdentifier;
    private final Map<String, Object> values = new HashMap<String, Object>();

    public TypeInstance(String externalTypeIdentifier) {
        this.externalTypeIdentifier = externalTypeIdentifier;
    }

    public String getExternalTypeIdentifier() {
        return externalTypeIdentifier;
    }

    public Object get(String attribute) {
        return values.get(attribute);
    }

    public void put(String attribute, Object value) {
        values.put(attribute, value);
    }
}
