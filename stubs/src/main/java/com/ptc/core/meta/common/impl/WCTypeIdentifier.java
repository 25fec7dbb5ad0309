// Stand-in for the platform's identifier of a type by its name (a class name, or a path of names joined by "|").
package com.ptc.core.meta.common.impl;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

import com.ptc.core.meta.common.TypeIdentifier;

import wt.type.TypedUtility;

public class WCTypeIdentifier implements TypeIdentifier, Serializable {

    private static final long serialVersionUID = 1L;

    private static final ConcurrentHashMap<String, WCTypeIdentifier> INTERNED = new ConcurrentHashMap<>();

    private final String typename;

    /** The name may carry the external prefix "WCTYPE|". */
    public WCTypeIdentifier(String typename) {
        this.typename = TypedUtility.getPersistedType(typename);
    }

    public String getTypename() {
        return typename;
    }

    /** The one shared identifier of this name. */
    public WCTypeIdentifier intern() {
        return INTERNED.computeIfAbsent(typename, n -> this);
    }

    public boolean equals(Object o) {
        return o instanceof WCTypeIdentifier && ((WCTypeIdentifier) o).typename.equals(typename);
    }

    public int hashCode() {
        return typename.hashCode();
    }

    public String toString() {
        return toExternalForm();
    }
}
