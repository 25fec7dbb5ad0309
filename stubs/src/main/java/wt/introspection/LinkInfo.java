// Stand-in for the platform's introspection data of a binary link class: its two roles.
package wt.introspection;

public class LinkInfo extends ClassInfo {

    private final RoleDescriptor roleA;
    private final RoleDescriptor roleB;

    LinkInfo(Class linkClass, RoleDescriptor roleA, RoleDescriptor roleB) {
        super(linkClass);
        this.roleA = roleA;
        this.roleB = roleB;
        roleA.setOtherRole(roleB);
        roleB.setOtherRole(roleA);
    }

    public RoleDescriptor getRoleA() {
        return roleA;
    }

    public RoleDescriptor getRoleB() {
        return roleB;
    }

    /** The role of that name, or null. */
    public RoleDescriptor getRole(String name) {
        return roleA.getName().equals(name) ? roleA : roleB.getName().equals(name) ? roleB : null;
    }
}
