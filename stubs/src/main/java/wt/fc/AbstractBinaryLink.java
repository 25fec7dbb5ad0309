// Stand-in for the platform's binary link role bookkeeping, shared by ObjectToObjectLink and ForeignKeyLink.
package wt.fc;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.introspection.LinkInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.util.WTException;
import wt.util.WTRuntimeException;

public abstract class AbstractBinaryLink extends WTObject implements BinaryLink {

    private static final long serialVersionUID = 1L;

    private ObjectReference roleAObjectRef;
    private ObjectReference roleBObjectRef;

    protected void initialize(Persistable a, Persistable b) throws WTException {
        setRoleAObject(a);
        setRoleBObject(b);
    }

    static ObjectReference ref(Persistable p) {
        try {
            return p == null ? null : ObjectReference.newObjectReference(p);
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
    }

    public Persistable getRoleAObject() {
        return roleAObjectRef == null ? null : roleAObjectRef.getObject();
    }

    public Persistable getRoleBObject() {
        return roleBObjectRef == null ? null : roleBObjectRef.getObject();
    }

    public void setRoleAObject(Persistable a) {
        roleAObjectRef = ref(a);
    }

    public void setRoleBObject(Persistable b) {
        roleBObjectRef = ref(b);
    }

    public ObjectReference getRoleAObjectRef() {
        return roleAObjectRef;
    }

    public void setRoleAObjectRef(WTReference ref) {
        roleAObjectRef = asObjectReference(ref);
    }

    private static ObjectReference asObjectReference(WTReference ref) {
        try {
            return ref == null || ref instanceof ObjectReference ? (ObjectReference) ref
                    : ObjectReference.newObjectReference((ObjectIdentifier) ref.getKey());
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
    }

    public ObjectReference getRoleBObjectRef() {
        return roleBObjectRef;
    }

    public void setRoleBObjectRef(WTReference ref) {
        roleBObjectRef = asObjectReference(ref);
    }

    public ObjectIdentifier getRoleAObjectId() {
        return roleAObjectRef == null ? null : roleAObjectRef.getKey();
    }

    public ObjectIdentifier getRoleBObjectId() {
        return roleBObjectRef == null ? null : roleBObjectRef.getKey();
    }

    /** The name of the role the object plays in this link, or null. */
    public String getRole(Persistable obj) {
        LinkInfo info = linkInfo();
        if (PersistenceHelper.isEquivalent(obj, getRoleAObject())) {
            return info.getRoleA().getName();
        }
        return PersistenceHelper.isEquivalent(obj, getRoleBObject()) ? info.getRoleB().getName() : null;
    }

    /** The object at the other end from the given one. */
    public Persistable getOtherObject(Persistable obj) {
        return PersistenceHelper.isEquivalent(obj, getRoleAObject()) ? getRoleBObject() : getRoleAObject();
    }

    public void setRoleObject(Persistable obj, String role) {
        if (isRoleA(getClass(), role)) {
            setRoleAObject(obj);
        } else {
            setRoleBObject(obj);
        }
    }

    private LinkInfo linkInfo() {
        try {
            return WTIntrospector.getLinkInfo(getClass());
        } catch (WTIntrospectionException e) {
            throw new WTRuntimeException(e);
        }
    }

    /** Role A or B by the platform role names or by the link's own role names (from introspection). */
    public Persistable getRoleObject(String role) {
        return isRoleA(getClass(), role) ? getRoleAObject() : getRoleBObject();
    }

    static boolean isRoleA(Class<?> linkClass, String role) {
        if (ROLE_AOBJECT_ROLE.equals(role)) {
            return true;
        }
        if (ROLE_BOBJECT_ROLE.equals(role)) {
            return false;
        }
        LinkInfo info;
        try {
            info = WTIntrospector.getLinkInfo(linkClass);
        } catch (WTIntrospectionException e) {
            throw new WTRuntimeException(e);
        }
        if (sameRole(role, info.getRoleA().getName())) {
            return true;
        }
        if (sameRole(role, info.getRoleB().getName())) {
            return false;
        }
        throw new WTRuntimeException("No role " + role + " on " + linkClass.getName());
    }

    /** Role names match ignoring case and a leading "the" ("theContentHolder" is "contentHolder"). */
    private static boolean sameRole(String a, String b) {
        return plain(a).equalsIgnoreCase(plain(b));
    }

    private static String plain(String role) {
        return role.startsWith("the") && role.length() > 3 && Character.isUpperCase(role.charAt(3)) ? role.substring(3) : role;
    }

    public void writeExternal(ObjectOutput output) throws IOException {
        super.writeExternal(output);
        output.writeObject(roleAObjectRef);
        output.writeObject(roleBObjectRef);
    }

    void readState(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readState(input);
        roleAObjectRef = (ObjectReference) input.readObject();
        roleBObjectRef = (ObjectReference) input.readObject();
    }
}
