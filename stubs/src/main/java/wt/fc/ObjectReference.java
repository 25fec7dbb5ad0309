// Stand-in for the platform's reference to a persistent object by its object identifier.
package wt.fc;

import java.io.Serializable;

import wt.pom.PersistentObjectManager;
import wt.util.WTException;
import wt.util.WTRuntimeException;

public class ObjectReference implements WTReference, Serializable {

    private static final long serialVersionUID = 1L;

    private static boolean deflateOnWrite;

    private ObjectIdentifier key;
    /**
     * The held object is transient, so serializing this stub always drops it and keeps only the
     * key, whatever the deflate-on-write flag says; the platform's reference writes the inflated
     * object along with the key unless that flag is set.
     */
    private transient Persistable object;

    public ObjectReference() {
    }

    public static ObjectReference newObjectReference(Persistable object) throws WTException {
        ObjectReference ref = new ObjectReference();
        ref.object = object;
        ref.key = object == null ? null : PersistenceHelper.getObjectIdentifier(object);
        return ref;
    }

    public static ObjectReference newObjectReference(ObjectIdentifier key) throws WTException {
        ObjectReference ref = new ObjectReference();
        ref.key = key;
        return ref;
    }

    public static boolean getDeflateOnWrite() {
        return deflateOnWrite;
    }

    public static void setDeflateOnWrite(boolean deflate) {
        deflateOnWrite = deflate;
    }

    /** The referenced object; a reference made from an identifier finds it in the store. */
    public Persistable getObject() {
        if (object == null && key != null) {
            object = PersistentObjectManager.getPom().get(key);
            if (object == null) {
                throw new ObjectNoLongerExistsException(key);
            }
        } else if (object != null && key == null && PersistenceHelper.isPersistent(object)) {
            key = PersistenceHelper.getObjectIdentifier(object);
        }
        return object;
    }

    public void setObject(Persistable object) {
        this.object = object;
        this.key = object == null ? null : PersistenceHelper.getObjectIdentifier(object);
    }

    public ObjectIdentifier getObjectId() {
        return getKey();
    }

    public ObjectIdentifier getKey() {
        if (key == null && object != null) {
            key = PersistenceHelper.getObjectIdentifier(object);
        }
        return key;
    }

    public void setKey(ObjectIdentifier key) {
        this.key = key;
        this.object = null;
    }

    public boolean isInflated() {
        return object != null;
    }

    public boolean isObjectInflated() {
        return object != null;
    }

    /** Drops the held object; getObject() finds it in the store again. */
    public void deflate() {
        getKey();
        if (key != null) {
            object = null;
        }
    }

    /** Makes sure the object is held (read from the store if needed). */
    public void inflate() throws WTException {
        getObject();
    }

    /** Reads the object from the store again. */
    public void refresh() throws WTException {
        deflate();
        getObject();
    }

    public Class getReferencedClass() {
        if (object != null) {
            return object.getClass();
        }
        try {
            return key == null ? null : Class.forName(key.getClassname());
        } catch (ClassNotFoundException e) {
            throw new WTRuntimeException(e);
        }
    }

    /** Whether this reference refers to the object (by object identifier once saved). */
    public boolean references(Persistable obj) {
        ObjectIdentifier k = getKey();
        return obj != null && (k != null ? k.equals(PersistenceHelper.getObjectIdentifier(obj)) : object == obj);
    }

    public boolean equals(Object o) {
        if (!(o instanceof ObjectReference)) {
            return false;
        }
        ObjectReference other = (ObjectReference) o;
        ObjectIdentifier k = getKey();
        return k != null ? k.equals(other.getKey()) : object != null && object == other.object;
    }

    public int hashCode() {
        ObjectIdentifier k = getKey();
        return k != null ? k.hashCode() : System.identityHashCode(object);
    }

    public String toString() {
        ObjectIdentifier k = getKey();
        return k != null ? k.toString() : String.valueOf(object);
    }
}
