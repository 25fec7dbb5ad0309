// Stand-in for the platform's enumerated type of project health states, whose values are the keys of the bundle wt.projmgmt.admin.ProjectHealthStatus"RB".
package wt.projmgmt.admin;

import java.util.Locale;
import java.util.MissingResourceException;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class ProjectHealthStatus extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_RESOURCE = "wt.projmgmt.admin.ProjectHealthStatusRB";

    private static volatile EnumeratedType[] valueSet;

    public static ProjectHealthStatus newProjectHealthStatus(int check) throws IllegalAccessException {
        validateFriendship(check);
        return new ProjectHealthStatus();
    }

    /** The values of the bundle; none when no bundle ships. */
    static EnumeratedType[] localeSet(Locale locale) {
        try {
            return instantiateSet(ProjectHealthStatus.class.getMethod("newProjectHealthStatus", int.class), CLASS_RESOURCE, locale);
        } catch (MissingResourceException e) {
            return new ProjectHealthStatus[0];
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

    public static ProjectHealthStatus toProjectHealthStatus(String value) throws WTInvalidParameterException {
        return (ProjectHealthStatus) toEnumeratedType(value, _valueSet());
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
