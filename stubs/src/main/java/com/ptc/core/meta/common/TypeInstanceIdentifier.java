// Stand-in for the platform's identifier of one instance of a type: the type and the instance's key (an object identifier, or an attribute name).
package com.ptc.core.meta.common;

import java.io.Serializable;

public class TypeInstanceIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private final TypeIdentifier type;
    private final Object key;

    public TypeInstanceIdentifier(TypeIdentifier type, Object key) {
        this.type = type;
        this.key = key;
    }

    public TypeIdentifier getDefinitionIdentifier() {
        return type;
    }

    public Object getKey() {
        return key;
    }

    public String toString() {
        return type.getTypename() + ":" + key;
    }
}
