// Stand-in for the platform's enumerated type of team roles, whose values are the keys of the bundle wt.project.RoleRB.
package wt.project;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class Role extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static Role[] getRoleSet() {
        EnumeratedType[] set = valueSetOf(Role.class, null);
        Role[] roles = new Role[set.length];
        System.arraycopy(set, 0, roles, 0, set.length);
        return roles;
    }

    public static Role toRole(String name) throws WTInvalidParameterException {
        return (Role) toEnumeratedType(name, valueSetOf(Role.class, null));
    }
}
