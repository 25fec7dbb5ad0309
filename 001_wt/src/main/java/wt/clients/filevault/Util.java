package wt.clients.filevault;

import java.beans.PropertyDescriptor;

import wt.introspection.ClassInfo;

/**
 * Helpers of the file vault administration windows.
 */
public class Util {

    /** The display name of the class's property, or the property name when it has none. */
    public static String getDisplayString(ClassInfo info, String property) {
        for (PropertyDescriptor descriptor : info.getPropertyDescriptors())
            if (descriptor.getName().equals(property))
                return descriptor.getDisplayName();
        return property;
    }
}
