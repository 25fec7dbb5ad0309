// Stand-in for the platform's container service, answering from the containers saved in the persistence store.
package wt.inf.container;

import java.util.ArrayList;
import java.util.List;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.org.WTOrganization;
import wt.org.WTPrincipal;
import wt.query.QuerySpec;
import wt.util.WTException;

public class WTContainerService {

    public static final String SITE_NAME = "Site";
    public static final String CLASSIC_NAME = "Classic";

    /** The saved containers of the class given. */
    static List<WTContainer> find(Class containerClass) throws WTException {
        List<WTContainer> found = new ArrayList<>();
        QueryResult result = PersistenceHelper.manager.find(new QuerySpec(containerClass));
        while (result.hasMoreElements()) {
            found.add((WTContainer) result.nextElement());
        }
        return found;
    }

    /** The site container; saved on first use when the store has none. */
    public synchronized WTContainer getExchangeContainer() throws WTException {
        List<WTContainer> sites = find(ExchangeContainer.class);
        if (!sites.isEmpty()) {
            return sites.get(0);
        }
        ExchangeContainer site = new ExchangeContainer();
        site.setName(SITE_NAME);
        return (WTContainer) PersistenceHelper.manager.save(site);
    }

    /** The container of pre-container data, below the site; saved on first use when the store has none. */
    public synchronized WTContainer getClassicContainer() throws WTException {
        List<WTContainer> classics = find(ClassicContainer.class);
        if (!classics.isEmpty()) {
            return classics.get(0);
        }
        ClassicContainer classic = new ClassicContainer();
        classic.setName(CLASSIC_NAME);
        classic.setContainerReference(WTContainerRef.newWTContainerRef(getExchangeContainer()));
        return (WTContainer) PersistenceHelper.manager.save(classic);
    }

    public WTContainerRef getClassicRef() throws WTException {
        return WTContainerRef.newWTContainerRef(getClassicContainer());
    }

    /** The organization container of the organization, or null. */
    public OrgContainer getOrgContainer(WTOrganization organization) throws WTException {
        for (WTContainer container : find(OrgContainer.class)) {
            if (organization != null && organization.equals(container.getOrganization())) {
                return (OrgContainer) container;
            }
        }
        return null;
    }

    /** The organization container above the contained object, else that of its container's organization. */
    public OrgContainer getOrgContainer(WTContained contained) throws WTException {
        WTContainer container = contained instanceof WTContainer ? (WTContainer) contained : contained.getContainer();
        for (WTContainer c = container; c != null; c = c.getContainer()) {
            if (c instanceof OrgContainer) {
                return (OrgContainer) c;
            }
        }
        return container == null ? null : getOrgContainer(container.getOrganization());
    }

    /** Whether the principal is in the administrators of the container or of a container above it. */
    public boolean isAdministrator(WTContainerRef containerRef, WTPrincipal principal) throws WTException {
        for (WTContainer c = containerRef == null ? null : containerRef.getReferencedContainer(); c != null; c = c.getContainer()) {
            if (c.getAdministrators() != null && c.getAdministrators().isMember(principal)) {
                return true;
            }
        }
        return false;
    }

    /** The container with the path made by WTContainerHelper.getPath. */
    public WTContainerRef getByPath(String path) throws WTException {
        for (WTContainer container : find(WTContainer.class)) {
            if (WTContainerHelper.getPath(container).equals(path)) {
                return WTContainerRef.newWTContainerRef(container);
            }
        }
        throw new ContainerPathException("No container at path " + path);
    }

    /** Identities of the class are kept unique per organization container, else per the container itself. */
    public WTContainer getNamespace(Class objectClass, WTContainer container) throws WTException {
        OrgContainer org = getOrgContainer(container);
        return org != null ? org : container;
    }
}
