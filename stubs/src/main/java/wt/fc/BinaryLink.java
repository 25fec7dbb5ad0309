// Stand-in for the platform's interface of a link between a role A and a role B object.
package wt.fc;

import wt.util.WTPropertyVetoException;

public interface BinaryLink extends Link {

    String ROLE_AOBJECT_ROLE = "roleAObject";
    String ROLE_BOBJECT_ROLE = "roleBObject";

    Persistable getRoleAObject();

    Persistable getRoleBObject();

    void setRoleAObject(Persistable a) throws WTPropertyVetoException;

    void setRoleBObject(Persistable b) throws WTPropertyVetoException;

    /** The object playing the given role name ("roleAObject"/"roleBObject" or the subclass's role names). */
    Persistable getRoleObject(String role);

    ObjectReference getRoleAObjectRef();

    ObjectReference getRoleBObjectRef();

    /** The role name the object plays in the link, or null. */
    String getRole(Persistable obj);

    Persistable getOtherObject(Persistable obj);

    void setRoleObject(Persistable obj, String role) throws WTPropertyVetoException;

    ObjectIdentifier getRoleAObjectId();

    ObjectIdentifier getRoleBObjectId();
}
