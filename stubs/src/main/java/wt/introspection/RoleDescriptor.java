// Stand-in for the platform's description of one role of an association: its name and the class it holds.
package wt.introspection;

public class RoleDescriptor {

    private final String name;
    private final Class validClass;

    public RoleDescriptor(String name, Class validClass) {
        this.name = name;
        this.validClass = validClass;
    }

    private RoleDescriptor otherRole;

    void setOtherRole(RoleDescriptor otherRole) {
        this.otherRole = otherRole;
    }

    /** The role at the other end of the link. */
    public RoleDescriptor getOtherRole() {
        return otherRole;
    }

    public String getName() {
        return name;
    }

    public Class getValidClass() {
        return validClass;
    }
}
