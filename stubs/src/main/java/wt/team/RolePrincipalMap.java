// Stand-in for the platform's role-to-principal assignment of a role holder (a team template).
package wt.team;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.WTObject;
import wt.org.WTPrincipalReference;
import wt.project.Role;
import wt.util.WTException;

public class RolePrincipalMap extends WTObject {

    private static final long serialVersionUID = 1L;

    private Role role;
    private WTPrincipalReference principalParticipant;
    private ObjectReference roleHolderReference;

    public static RolePrincipalMap newRolePrincipalMap(Role role, WTPrincipalReference principal, Persistable roleHolder) throws WTException {
        RolePrincipalMap map = new RolePrincipalMap();
        map.role = role;
        map.principalParticipant = principal;
        map.roleHolderReference = ObjectReference.newObjectReference(roleHolder);
        return map;
    }

    public Role getRole() { return role; }
    public WTPrincipalReference getPrincipalParticipant() { return principalParticipant; }
    public ObjectReference getWTRoleHolder2Reference() { return roleHolderReference; }
    public Persistable getWTRoleHolder2() { return roleHolderReference == null ? null : roleHolderReference.getObject(); }
}
