// Stand-in for the platform's organization service, answering from the principals saved in the persistence store.
package wt.org;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.project.Role;
import wt.query.QuerySpec;
import wt.util.WTException;

public class OrganizationServicesManager {

    /** The saved group (not organization) of that name in the context's container (a principal without one is the site's), or null. */
    public WTGroup getGroup(String name, DirectoryContextProvider context) throws WTException {
        WTContainer wanted = containerOf(context == null ? null : context.getContainerReference());
        QueryResult result = PersistenceHelper.manager.find(new QuerySpec(WTGroup.class));
        while (result.hasMoreElements()) {
            WTGroup group = (WTGroup) result.nextElement();
            if (!(group instanceof WTOrganization) && name.equals(group.getName()) && wanted.equals(containerOf(group.getContainerReference()))) {
                return group;
            }
        }
        return null;
    }

    /** The group of that name in the site's context. */
    public WTGroup getGroup(String name) throws WTException {
        return getGroup(name, null);
    }

    private static WTContainer containerOf(WTContainerRef ref) throws WTException {
        return ref == null ? WTContainerHelper.service.getExchangeContainer() : ref.getReferencedContainer();
    }

    /** The role of that name (a key of wt.project.RoleRB), or null; roles are the same in every container. */
    public Role getRoleForName(String name, WTContainerRef container) throws WTException {
        for (Role role : Role.getRoleSet()) {
            if (role.toString().equals(name)) {
                return role;
            }
        }
        return null;
    }

    public boolean isMember(WTGroup group, WTPrincipal principal) throws WTException {
        return group != null && group.isMember(principal);
    }

    public String getOrganizationUniqueIdentifier(OrganizationOwned owned) throws WTException {
        WTOrganization organization = owned.getOrganization();
        if (organization == null || organization.getOrganizationIdentifier() == null) {
            return null;
        }
        return organization.getOrganizationIdentifier().getUniqueIdentifier();
    }
}
