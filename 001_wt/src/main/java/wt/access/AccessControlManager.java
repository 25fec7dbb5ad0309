package wt.access;

import java.util.Collection;

import wt.admin.AdminDomainRef;
import wt.fc.ObjectVectorIfc;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.lifecycle.State;
import wt.method.RemoteInterface;
import wt.org.WTPrincipal;
import wt.util.WTException;

/**
 * The access control service, obtained through ServiceFactory as AccessControlHelper.manager.
 * An object, or each object of a collection, is checked for the session principal.
 */
@RemoteInterface
public interface AccessControlManager {
    /**
     * Throws NotAuthorizedException when the permission is missing on any of the objects.
     */
    public boolean checkAccess(Object object, AccessPermission permission) throws WTException;

    public boolean hasAccess(Object object, AccessPermission permission) throws WTException;

    /**
     * Whether the policy rules of the domain (and its ancestors) give the principal the
     * permission on objects of the type in the state (null for any state).
     */
    public boolean hasAccess(WTPrincipal principal, String typeId, AdminDomainRef domainRef, State state,
            AccessPermission permission) throws WTException;

    public QueryResult filterObjects(QueryResult objects, AccessPermission permission) throws WTException;

    public ObjectVectorIfc filterObjects(ObjectVectorIfc objects, AccessPermission permission) throws WTException;

    /**
     * The objects on which the principal has all the permissions.
     */
    public WTSet filterObjects(WTPrincipal principal, WTCollection objects, AccessPermissionSet permissions)
            throws WTException;

    /**
     * For each security labeled object, its label values by label name.
     */
    public WTKeyedMap getSecurityLabels(WTCollection objects) throws WTException;

    /**
     * The policy access control rules of the domain.
     */
    public Collection getAccessControlRules(AdminDomainRef domainRef) throws WTException;
}
