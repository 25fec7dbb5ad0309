// Stand-in for the platform's in-memory shadow object (of an input object, or of a stored baseline with its key); equal by class and id, and by checksum too when asked (or when the method context's INCLUDECHECKSUMINEQUALS says so).
package wt.shadow;

import java.util.Objects;

import wt.method.MethodContext;

public class StandardShadowObject implements ShadowObject {

    private final String classType;
    private final long id;
    private final String checksum;
    private final long primaryKey;
    private boolean includeChecksumInEquals;

    public StandardShadowObject(String classType, long id, String checksum) {
        this(classType, id, checksum, 0);
    }

    public StandardShadowObject(String classType, long id, String checksum, long primaryKey) {
        this.classType = classType;
        this.id = id;
        this.checksum = checksum;
        this.primaryKey = primaryKey;
    }

    public String getClassType() {
        return classType;
    }

    public long getID() {
        return id;
    }

    public String getChecksum() {
        return checksum;
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public void setIncludeChecksumInEquals(boolean include) {
        includeChecksumInEquals = include;
    }

    static boolean checksumCounts(boolean own) {
        MethodContext context = MethodContext.getContext(Thread.currentThread());
        Object flag = context == null ? null : context.get("INCLUDECHECKSUMINEQUALS");
        return flag instanceof Boolean ? (Boolean) flag : own;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ShadowObject)) {
            return false;
        }
        ShadowObject other = (ShadowObject) o;
        return classType.equals(other.getClassType()) && id == other.getID()
                && (!checksumCounts(includeChecksumInEquals) || Objects.equals(checksum, other.getChecksum()));
    }

    public int hashCode() {
        return classType.hashCode() * 31 + Long.hashCode(id);
    }

    public String toString() {
        return classType + ":" + id + " [" + checksum + "]";
    }
}
