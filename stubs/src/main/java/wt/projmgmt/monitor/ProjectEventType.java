// Stand-in for the platform's enumerated type of project event types, whose values are the keys of the bundle wt.projmgmt.monitor.ProjectEventType"RB".
package wt.projmgmt.monitor;

import java.util.Locale;
import java.util.MissingResourceException;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class ProjectEventType extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_RESOURCE = "wt.projmgmt.monitor.ProjectEventTypeRB";

    private static volatile EnumeratedType[] valueSet;

    public static ProjectEventType newProjectEventType(int check) throws IllegalAccessException {
        validateFriendship(check);
        return new ProjectEventType();
    }

    /** The values of the bundle; none when no bundle ships. */
    static EnumeratedType[] localeSet(Locale locale) {
        try {
            return instantiateSet(ProjectEventType.class.getMethod("newProjectEventType", int.class), CLASS_RESOURCE, locale);
        } catch (MissingResourceException e) {
            return new ProjectEventType[0];
        } catch (Throwable e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static EnumeratedType[] _valueSet() {
        if (valueSet == null) {
            valueSet = localeSet(null);
        }
        return valueSet;
    }

    public static ProjectEventType toProjectEventType(String value) throws WTInvalidParameterException {
        return (ProjectEventType) toEnumeratedType(value, _valueSet());
    }

    protected EnumeratedType[] valueSet() {
        return _valueSet();
    }

    public EnumeratedType[] getValueSet() {
        return _valueSet().clone();
    }

    protected EnumeratedType[] getLocaleSet(Locale locale) {
        return localeSet(locale);
    }
}
