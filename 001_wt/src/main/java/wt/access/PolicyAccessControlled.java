package wt.access;

import wt.admin.DomainAdministered;

/**
 * An access controlled object whose access follows the policy rules of its administrative
 * domain, its type and its life cycle state.
 */
public interface PolicyAccessControlled extends AccessControlled, DomainAdministered {
}
