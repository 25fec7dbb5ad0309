// Stand-in for the platform's collection keys: object identifier, or identity while the member is unsaved.
package wt.fc.collections;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.WTReference;
import wt.util.WTException;
import wt.util.WTRuntimeException;

final class CollectionKeys {

    private CollectionKeys() {
    }

    /** Holds an unsaved object by identity. */
    static final class Unsaved extends wt.fc.QueryKey {
        private static final long serialVersionUID = 1L;
        final transient Persistable object;

        Unsaved(Persistable object) {
            this.object = object;
        }

        public boolean equals(Object o) {
            return o instanceof Unsaved && ((Unsaved) o).object == object;
        }

        public int hashCode() {
            return System.identityHashCode(object);
        }

        public String getClassname() {
            return object.getClass().getName();
        }

        public long getId() {
            return 0;
        }
    }

    static Object keyOf(Object member) {
        if (member instanceof ObjectIdentifier) {
            return member;
        }
        if (member instanceof Persistable) {
            ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier((Persistable) member);
            return oid != null ? oid : new Unsaved((Persistable) member);
        }
        if (member instanceof ObjectReference) {
            ObjectReference ref = (ObjectReference) member;
            ObjectIdentifier oid = ref.getKey();
            return oid != null ? oid : new Unsaved(ref.getObject());
        }
        if (member instanceof WTReference) {
            return ((WTReference) member).getKey();
        }
        throw new ClassCastException("Not a persistable, reference or object identifier: " + member);
    }

    static boolean isUnsaved(Object key) {
        return key instanceof Unsaved && !PersistenceHelper.isPersistent(((Unsaved) key).object);
    }

    static Persistable persistable(Object member) {
        if (member instanceof Persistable) {
            return (Persistable) member;
        }
        if (member instanceof WTReference) {
            return ((WTReference) member).getObject();
        }
        try {
            return ObjectReference.newObjectReference((ObjectIdentifier) member).getObject();
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
    }

    static WTReference reference(Object member) {
        try {
            if (member instanceof WTReference) {
                return (WTReference) member;
            }
            if (member instanceof Persistable) {
                return ObjectReference.newObjectReference((Persistable) member);
            }
            return ObjectReference.newObjectReference((ObjectIdentifier) member);
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
    }
}
