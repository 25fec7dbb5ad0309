// Stand-in for the platform's enumerated type of team roles, whose values are the keys of the bundle wt.project.RoleRB.
package wt.project;

import java.util.Locale;
import java.util.MissingResourceException;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class Role extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_RESOURCE = "wt.project.RoleRB";

    private static volatile EnumeratedType[] valueSet;

    public static Role newRole(int check) throws IllegalAccessException {
        validateFriendship(check);
        return new Role();
    }

    /** The roles of the bundle; none when no bundle ships. */
    static EnumeratedType[] localeSet(Locale locale) {
        try {
            return instantiateSet(Role.class.getMethod("newRole", int.class), CLASS_RESOURCE, locale);
        } catch (MissingResourceException e) {
            return new Role[0];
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

    public static Role[] getRoleSet() {
        EnumeratedType[] set = _valueSet();
        Role[] roles = new Role[set.length];
        System.arraycopy(set, 0, roles, 0, set.length);
        return roles;
    }

    public static Role toRole(String name) throws WTInvalidParameterException {
        return (Role) toEnumeratedType(name, _valueSet());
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
