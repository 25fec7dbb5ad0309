// Stand-in for the platform's localizable display name of a class's property.
package wt.introspection;

import java.io.Serializable;
import java.util.Locale;

import wt.util.LocalizableMessage;

public class PropertyDisplayName implements LocalizableMessage, Serializable {

    private static final long serialVersionUID = 1L;

    private final String classname;
    private final String property;

    public PropertyDisplayName(String classname, String property) {
        this.classname = classname;
        this.property = property;
    }

    /** The property's display name from introspection, else the property name. */
    public String getLocalizedMessage(Locale locale) {
        try {
            return WTIntrospector.getClassInfo(classname).getPropertyDescriptor(property).getDisplayName();
        } catch (WTIntrospectionException | RuntimeException e) {
            return property;
        }
    }

    public String toString() {
        return getLocalizedMessage(Locale.getDefault());
    }
}
