// Kept in stubs, not 001_wt, with wt.admin.DomainAdministered (which stand-ins implement), whose types need it.
package wt.access;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.WTObject;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.util.WTException;

/**
 * One entry of an access control list: the permissions of one kind (grant, deny or absolute
 * deny) that a principal, or everyone except it, has through the list. The list is an
 * AccessPolicyRule, or for ad hoc entries the controlled object itself; owner names the ad hoc
 * access key that added the entry.
 */
public class WTAclEntry extends WTObject {
    static final long serialVersionUID = 1L;

    public static final int GRANT = 0;
    public static final int DENY = 1;
    public static final int ABSOLUTE_DENY = 2;

    private ObjectReference aclReference;
    private WTPrincipalReference principalReference;
    private long permissionMask;
    private int permissionType;
    private boolean allExceptPrincipal;
    private String owner;

    public static WTAclEntry newWTAclEntry(Persistable acl, WTPrincipalReference principal, int permissionType,
            AccessPermissionSet permissions, boolean allExceptPrincipal) throws WTException {
        WTAclEntry entry = new WTAclEntry();
        entry.initialize();
        entry.aclReference = acl == null ? null : ObjectReference.newObjectReference(acl);
        entry.principalReference = principal;
        entry.permissionType = permissionType;
        entry.setPermissionSet(permissions);
        entry.allExceptPrincipal = allExceptPrincipal;
        return entry;
    }

    public Persistable getAcl() {
        return aclReference == null ? null : aclReference.getObject();
    }

    public ObjectReference getAclReference() {
        return aclReference;
    }

    public WTPrincipalReference getPrincipalReference() {
        return principalReference;
    }

    public AccessPermissionSet getPermissionSet() {
        return new AccessPermissionSet(permissionMask);
    }

    public void setPermissionSet(AccessPermissionSet permissions) {
        permissionMask = permissions == null ? 0 : permissions.getNetPermissionMask();
    }

    long getPermissionMask() {
        return permissionMask;
    }

    public int getPermissionType() {
        return permissionType;
    }

    public boolean isAllExceptPrincipal() {
        return allExceptPrincipal;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Whether the entry is about the principal: it names the principal or a group holding it, or
     * for an all-except entry, any other principal.
     */
    public boolean appliesTo(WTPrincipal principal) {
        WTPrincipal named = principalReference == null ? null : principalReference.getPrincipal();
        boolean names = named != null && (named.equals(principal)
                || (named instanceof wt.org.WTGroup && ((wt.org.WTGroup) named).isMember(principal)));
        return allExceptPrincipal ? !names : names;
    }
}
