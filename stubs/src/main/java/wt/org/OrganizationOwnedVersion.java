// Stand-in for the platform's interface of versions whose master is owned by an organization.
package wt.org;

public interface OrganizationOwnedVersion {
}
