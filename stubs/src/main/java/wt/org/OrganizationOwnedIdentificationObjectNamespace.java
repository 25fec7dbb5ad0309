// Stand-in for the platform's interface of identity namespaces kept per organization.
package wt.org;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;

@GenAsUnPersistable(interfaces = OrganizationOwned.class)
public interface OrganizationOwnedIdentificationObjectNamespace extends OrganizationOwned {
}
