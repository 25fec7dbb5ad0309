// Stand-in for the platform's helpers over binary links.
package wt.fc;

public final class BinaryLinkUtilities {

    private BinaryLinkUtilities() {
    }

    public static Persistable getRoleObject(BinaryLink link, String role) {
        return link.getRoleObject(role);
    }

    public static boolean isRoleAObject(BinaryLink link, Persistable object) {
        return PersistenceHelper.isEquivalent(link.getRoleAObject(), object);
    }

    public static ObjectIdentifier getRoleAObjectId(BinaryLink link) {
        return link.getRoleAObjectId();
    }

    public static ObjectIdentifier getRoleBObjectId(BinaryLink link) {
        return link.getRoleBObjectId();
    }
}
