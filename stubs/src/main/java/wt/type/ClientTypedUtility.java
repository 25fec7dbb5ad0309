// Stand-in for the platform's client-side type utilities; the same answers as TypedUtility.
package wt.type;

import com.ptc.core.meta.common.TypeIdentifier;

public class ClientTypedUtility {

    public static String getExternalTypeIdentifier(Object object) {
        return TypedUtility.getExternalTypeIdentifier(object);
    }

    public static TypeIdentifier getTypeIdentifier(Object object) {
        return TypedUtility.getTypeIdentifier(object);
    }

    public static TypeDefinitionReference getTypeDefinitionReference(String typename) {
        return TypedUtility.getTypeDefinitionReference(typename);
    }
}
