// Stand-in for the platform's factory of type identifiers (the "logical" IdentifierFactory delegate).
package com.ptc.core.meta.common;

import wt.type.TypedUtility;

public class IdentifierFactory {

    /** The identifier of the type with this name (a class name, or a subtype name below one). */
    public TypeIdentifier newWCTypeIdentifier(String typename) {
        return TypedUtility.getTypeIdentifier(typename);
    }
}
