// Stand-in for the platform's interface of a link between a role A and a role B object.
package wt.fc;


public interface BinaryLink extends Link {

    String ROLE_AOBJECT_ROLE = "roleAObject";
    String ROLE_BOBJECT_ROLE = "roleBObject";

    Persistable getRoleAObject();

    Persistable getRoleBObject();

    void setRoleAObject(Persistable a);

    void setRoleBObject(Persistable b);

    /** The object playing the given role name ("roleAObject"/"roleBObject" or the subclass's role names). */
    Persistable getRoleObject(String role);

    ObjectReference getRoleAObjectRef();

    ObjectReference getRoleBObjectRef();

    void setRoleAObjectRef(WTReference ref);

    void setRoleBObjectRef(WTReference ref);

    /** The role name the object plays in the link, or null. */
    String getRole(Persistable obj);

    Persistable getOtherObject(Persistable obj);

    void setRoleObject(Persistable obj, String role);

    ObjectIdentifier getRoleAObjectId();

    ObjectIdentifier getRoleBObjectId();
}
