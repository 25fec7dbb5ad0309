// Stand-in for the platform's persistence helper: the manager and object identity tests.
package wt.fc;

import java.sql.Timestamp;

public final class PersistenceHelper {

    /** Longest string a column takes, in bytes, and the bytes a character may need. */
    public static final int DB_MAX_SQL_STRING_SIZE = 4000;
    public static final int DB_MAX_BYTES_PER_CHAR = 3;

    /** A service like the others: a call from outside the server runs in a method context of its own. */
    public static final PersistenceManager manager = (PersistenceManager) wt.services.ServiceFactory.getService(PersistenceManager.class);

    private PersistenceHelper() {
    }

    /** The object's identifier; null for no object or an object never saved. */
    public static ObjectIdentifier getObjectIdentifier(Persistable obj) {
        PersistInfo info = obj == null ? null : obj.getPersistInfo();
        return info == null ? null : info.getObjectIdentifier();
    }

    public static boolean isPersistent(Object obj) {
        return obj instanceof Persistable && ((Persistable) obj).getPersistInfo() != null
                && ((Persistable) obj).getPersistInfo().isPersisted();
    }

    /** Was stored once and has been deleted since. */
    public static boolean isDeleted(Persistable obj) {
        return obj.getPersistInfo() != null && obj.getPersistInfo().getObjectIdentifier() != null
                && !obj.getPersistInfo().isPersisted();
    }

    public static Timestamp getCreateStamp(Persistable obj) {
        return obj.getPersistInfo().getCreateStamp();
    }

    /** The same object, or two objects with the same object identifier. */
    public static boolean isEquivalent(Persistable a, Persistable b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        ObjectIdentifier oa = getObjectIdentifier(a);
        return oa != null && oa.equals(getObjectIdentifier(b));
    }

    /** Persistables by isEquivalent; other objects by identity. */
    public static boolean equals(Object a, Object b) {
        if (a instanceof Persistable && b instanceof Persistable) {
            return isEquivalent((Persistable) a, (Persistable) b);
        }
        return a == b;
    }

    public static int hashCode(Object obj) {
        ObjectIdentifier oid = obj instanceof Persistable ? getObjectIdentifier((Persistable) obj) : null;
        return oid == null ? System.identityHashCode(obj) : oid.hashCode();
    }

    /** Whether the string fits a column of the given number of characters (and of the database's byte limit). */
    public static boolean checkStoredLength(String value, int maxChars) {
        return checkStoredLength(value, maxChars, false);
    }

    public static boolean checkStoredLength(String value, int maxChars, boolean allowNull) {
        if (value == null) {
            return allowNull;
        }
        int bytes = value.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
        return value.length() <= maxChars && bytes <= DB_MAX_SQL_STRING_SIZE;
    }

    public static String truncateStoredLength(String value, int maxChars) {
        if (value == null) {
            return null;
        }
        String s = value.length() > maxChars ? value.substring(0, maxChars) : value;
        while (!checkStoredLength(s, maxChars)) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
