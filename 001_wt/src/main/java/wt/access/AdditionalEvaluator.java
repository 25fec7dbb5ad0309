package wt.access;

import wt.admin.AdminDomainRef;
import wt.lifecycle.State;
import wt.org.WTPrincipal;
import wt.util.WTException;

/**
 * A custom access check registered in StandardAccessControlManager.ADDITIONAL_EVALUATORS. A false
 * from hasPermission denies the request. From filterPermissions, a null or empty set denies
 * everything. Any set returned is intersected with the permissions passed in, so it cannot widen
 * them.
 */
public interface AdditionalEvaluator
{
  
  
  /**
   * Determines if a WTPrincipal is allowed access under additional constraints.
   * @param aPrincipal The principal requesting permission
   * @param accessPermission Name of the permission being requested
   * @param aDomainRef Domain resolved by the ACL access algorithm as owning the protected resource.
   * @param aState state of object protected by access control.
   * @param requestedPermission The denoted access permission.
  */
	public boolean hasPermission(WTPrincipal aPrincipal,
															 String accessPermission,
															 AdminDomainRef aDomainRef,
															 State aState,
															 AccessPermission requestedPermission)
	throws WTException;
  
    
  /**
   * Determines if a WTPrincipal is allowed access under additional constraints.
   * @param aPrincipal The principal requesting permission
   * @param aObject object potentially protected by access control.
   * @param requestedPermission The denoted access permission.
  */
	public boolean hasPermission(WTPrincipal aPrincipal,
															 Object aObject,
															 AccessPermission requestedPermission)
	throws WTException;
  
    
  /**
   * Filter access permissions of WTPrincipal set acording to additional constraints.
   * @param aPrincipal The principal requesting permission
   * @param aObject object potentially protected by access control.
   * @param requestedPermissions The denoted access permissions.
  */
	public AccessPermissionSet filterPermissions(WTPrincipal aPrincipal,
															 AccessControlled aObject,
															 AccessPermissionSet requestedPermissions)
	throws WTException;
   
}
