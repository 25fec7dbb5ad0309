// Stand-in for the platform's server-side type utilities.
package com.ptc.core.meta.server;

import com.ptc.core.meta.common.TypeIdentifier;

import wt.type.TypedUtility;

public class TypeIdentifierUtility {

    /** The type of an object: its subtype when it has one, else its class. */
    public static TypeIdentifier getTypeIdentifier(Object object) {
        return TypedUtility.getTypeIdentifier(object);
    }

    /** The instance of an object (or the object a reference points to): its type and its object identifier. */
    public static com.ptc.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(Object object) {
        Object target = object instanceof wt.fc.WTReference ? ((wt.fc.WTReference) object).getObject() : object;
        return new com.ptc.core.meta.common.TypeInstanceIdentifier(getTypeIdentifier(target),
                target instanceof wt.fc.Persistable ? ((wt.fc.Persistable) target).getPersistInfo().getObjectIdentifier() : null);
    }
}
