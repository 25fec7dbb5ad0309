// Stand-in for the platform's server-side type utilities.
package com.ptc.core.meta.server;

import com.ptc.core.meta.common.TypeIdentifier;

import wt.type.TypedUtility;

public class TypeIdentifierUtility {

    /** The type of an object: its subtype when it has one, else its class. */
    public static TypeIdentifier getTypeIdentifier(Object object) {
        return TypedUtility.getTypeIdentifier(object);
    }
}
