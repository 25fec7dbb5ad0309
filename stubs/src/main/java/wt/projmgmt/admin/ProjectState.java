// Stand-in for the platform's enumerated type of project states, whose values are the keys of the bundle wt.projmgmt.admin.ProjectState"RB".
package wt.projmgmt.admin;

import java.util.Locale;
import java.util.MissingResourceException;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class ProjectState extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_RESOURCE = "wt.projmgmt.admin.ProjectStateRB";

    private static volatile EnumeratedType[] valueSet;

    public static ProjectState newProjectState(int check) throws IllegalAccessException {
        validateFriendship(check);
        return new ProjectState();
    }

    /** The values of the bundle; none when no bundle ships. */
    static EnumeratedType[] localeSet(Locale locale) {
        try {
            return instantiateSet(ProjectState.class.getMethod("newProjectState", int.class), CLASS_RESOURCE, locale);
        } catch (MissingResourceException e) {
            return new ProjectState[0];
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

    public static ProjectState toProjectState(String value) throws WTInvalidParameterException {
        return (ProjectState) toEnumeratedType(value, _valueSet());
    }

    /** The project state of a container state name. */
    public static ProjectState getProjectState(String containerState) throws WTInvalidParameterException {
        return containerState == null ? null : toProjectState(containerState);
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
