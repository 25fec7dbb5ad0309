// Stand-in for the platform's type utilities: a type is a class name, or a subtype name kept in an object's TypeDefinitionReference.
package wt.type;

import com.ptc.core.meta.common.TypeIdentifier;

import wt.fc.WTReference;

public class TypedUtility {

    public static final String EXTERNAL_PREFIX = "WCTYPE|";

    /** The type of an object, class, type name or type identifier. */
    public static TypeIdentifier getTypeIdentifier(Object object) {
        return TypeDefinitionReference.newTypeDefinitionReference(getPersistedType(object));
    }

    /** The internal type name: a subtype name, else the class name. */
    public static String getPersistedType(Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof WTReference) {
            object = ((WTReference) object).getObject();
        }
        if (object instanceof TypeIdentifier) {
            return ((TypeIdentifier) object).getTypename();
        }
        if (object instanceof String) {
            String name = (String) object;
            return name.startsWith(EXTERNAL_PREFIX) ? name.substring(EXTERNAL_PREFIX.length()) : name;
        }
        if (object instanceof Class) {
            return ((Class) object).getName();
        }
        if (object instanceof Typed && ((Typed) object).getTypeDefinitionReference() != null) {
            return ((Typed) object).getTypeDefinitionReference().getTypename();
        }
        return object.getClass().getName();
    }

    public static TypeDefinitionReference getTypeDefinitionReference(String typename) {
        return TypeDefinitionReference.newTypeDefinitionReference(getPersistedType(typename));
    }

    public static String getExternalTypeIdentifier(Object object) {
        String type = getPersistedType(object);
        return type == null ? null : EXTERNAL_PREFIX + type;
    }

    /**
     * Whether the first type is the second or below it: a class and its superclasses and
     * interfaces, and a subtype name "parent|child" below each of its leading parts.
     */
    public static boolean isInstanceOf(Object type, Object ofType) {
        String name = getPersistedType(type);
        String other = getPersistedType(ofType);
        if (name == null || other == null) {
            return false;
        }
        if (name.equals(other) || name.startsWith(other + "|")) {
            return true;
        }
        String className = name.contains("|") ? name.substring(0, name.indexOf('|')) : name;
        try {
            Class c = Class.forName(className, false, TypedUtility.class.getClassLoader());
            return !other.contains("|") && Class.forName(other, false, TypedUtility.class.getClassLoader()).isAssignableFrom(c);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
