// Stand-in for the platform's helper of the identity service.
package wt.fc;

public final class IdentityHelper {

    private IdentityHelper() {
    }

    /** Identity attributes may be set while the object is not stored yet. */
    public static boolean isChangeable(Object object) {
        return !PersistenceHelper.isPersistent(object);
    }
}
