// Stand-in for the platform's object identifier: a class name and a long id ("wt.part.WTPart:42").
package wt.fc;

public class ObjectIdentifier extends QueryKey {

    private static final long serialVersionUID = 1L;

    private final String classname;
    private final long id;

    public ObjectIdentifier(String classname, long id) {
        this.classname = classname;
        this.id = id;
    }

    public ObjectIdentifier(Class<?> type, long id) {
        this(type.getName(), id);
    }

    public static ObjectIdentifier newObjectIdentifier(String classname, long id) {
        return new ObjectIdentifier(classname, id);
    }

    public static ObjectIdentifier newObjectIdentifier(Class<?> type, long id) {
        return new ObjectIdentifier(type.getName(), id);
    }

    /** A new identifier of no class yet, with an id no stored object has. */
    public static ObjectIdentifier newObjectIdentifier() {
        return new ObjectIdentifier((String) null, -nextUnassigned.incrementAndGet());
    }

    private static final java.util.concurrent.atomic.AtomicLong nextUnassigned = new java.util.concurrent.atomic.AtomicLong();

    public ObjectIdentifier(String stringValue) {
        this(parse(stringValue).classname, parse(stringValue).id);
    }

    public String idAsString() {
        return Long.toString(id);
    }

    /** Parses "classname:id". */
    public static ObjectIdentifier newObjectIdentifier(String stringValue) {
        return parse(stringValue);
    }

    private static ObjectIdentifier parse(String stringValue) {
        int colon = stringValue.lastIndexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("Not an object identifier: " + stringValue);
        }
        return new ObjectIdentifier(stringValue.substring(0, colon), Long.parseLong(stringValue.substring(colon + 1)));
    }

    public String getClassname() {
        return classname;
    }

    /** The branch of the stored iteration identified, as the key of a version role carries it; 0 for other objects. */
    public long getBranchId() {
        Persistable p = wt.pom.PersistentObjectManager.getPom().get(this);
        return p instanceof wt.vc.Iterated ? ((wt.vc.Iterated) p).getBranchIdentifier() : 0;
    }

    public long getId() {
        return id;
    }

    public String getStringValue() {
        return classname + ":" + id;
    }

    public boolean equals(Object o) {
        return o instanceof ObjectIdentifier && ((ObjectIdentifier) o).id == id
                && java.util.Objects.equals(((ObjectIdentifier) o).classname, classname);
    }

    public int hashCode() {
        return Long.hashCode(id) * 31 + java.util.Objects.hashCode(classname);
    }

    public String toString() {
        return getStringValue();
    }
}
