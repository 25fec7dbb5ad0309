// Stand-in for the platform's interface of masters owned by an organization.
package wt.org;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;

import wt.vc.Mastered;

@GenAsUnPersistable(interfaces = OrganizationOwned.class)
public interface OrganizationOwnedMaster extends OrganizationOwned, Mastered {
}
