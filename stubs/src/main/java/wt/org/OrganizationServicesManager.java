// Stand-in for the platform's organization service, answering from the principals saved in the persistence store.
package wt.org;

import java.io.IOException;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.project.Role;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.util.WTProperties;

public class OrganizationServicesManager {

    /**
     * The saved group (not organization) of that name in the context's container (a principal without one is the site's), or null.
     * The site's administrators group (wt.admin.adminGroup of wt.properties, else Administrators) is saved on first use when the
     * store has none, with the administrator user (wt.admin.defaultAdministratorName, else Administrator) as its member.
     */
    public synchronized WTGroup getGroup(String name, DirectoryContextProvider context) throws WTException {
        WTContainer wanted = containerOf(context == null ? null : context.getContainerReference());
        QueryResult result = PersistenceHelper.manager.find(new QuerySpec(WTGroup.class));
        while (result.hasMoreElements()) {
            WTGroup group = (WTGroup) result.nextElement();
            if (!(group instanceof WTOrganization) && name.equals(group.getName()) && wanted.equals(containerOf(group.getContainerReference()))) {
                return group;
            }
        }
        if (!wanted.equals(containerOf(null)) || !name.equals(siteProperty("wt.admin.adminGroup", "Administrators"))) {
            return null;
        }
        WTGroup administrators = WTGroup.newWTGroup(name);
        administrators.addMember(getUser(siteProperty("wt.admin.defaultAdministratorName", "Administrator")));
        return (WTGroup) PersistenceHelper.manager.save(administrators);
    }

    /** The saved user of that name; saved on first use when the store has none. */
    public synchronized WTUser getUser(String name) throws WTException {
        QueryResult users = PersistenceHelper.manager.find(new QuerySpec(WTUser.class));
        while (users.hasMoreElements()) {
            WTUser user = (WTUser) users.nextElement();
            if (name.equals(user.getName())) {
                return user;
            }
        }
        return (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser(name));
    }

    private static String siteProperty(String key, String defaultValue) throws WTException {
        try {
            return WTProperties.getLocalProperties().getProperty(key, defaultValue);
        } catch (IOException e) {
            throw new WTException(e);
        }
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
