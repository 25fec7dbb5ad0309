// Stand-in for the platform's client-side type utilities; the same answers as TypedUtility.
package wt.type;

import com.ptc.core.meta.common.TypeIdentifier;

public class ClientTypedUtility {

    public static String getExternalTypeIdentifier(Object object) throws java.rmi.RemoteException {
        return TypedUtility.getExternalTypeIdentifier(object);
    }

    /** The type a type instance was made for. */
    public static String getExternalTypeIdentifier(com.ptc.core.meta.type.common.TypeInstance instance) throws java.rmi.RemoteException {
        return instance.getExternalTypeIdentifier();
    }

    public static TypeIdentifier getTypeIdentifier(Object object) {
        return TypedUtility.getTypeIdentifier(object);
    }

    public static TypeDefinitionReference getTypeDefinitionReference(String typename) {
        return TypedUtility.getTypeDefinitionReference(typename);
    }
}
