/*
 * Every lookup in this domain service starts from domains(), which queries all saved domains with
 * no cache, and walks parent references through parentOf() and domainOf(), each of which reloads
 * the domain by its object id. Paths are never stored: getDomain, getGlobalDomain and the child
 * and ancestor queries rebuild them or compare ids on each call. The global domains are the direct
 * children of the root. The startup process must run before containers are stored, because it
 * registers the POST_STORE listener that gives each new container its Default domain.
 */
package wt.admin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import wt.access.AccessControlHelper;
import wt.access.AccessControlRule;
import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.access.AccessPermissionSet;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceManagerEvent;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTList;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTPrincipalReference;
import wt.query.QuerySpec;
import wt.services.ServiceEventListenerAdapter;
import wt.services.StandardManager;
import wt.util.EnumeratorVector;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The domain service over the saved AdministrativeDomain objects. The root domain is its own parent;
 * a domain's path is "/" followed by the names of its ancestors below the root and its own name,
 * separated by "/" ("/" alone for the root). The root and the global System, Default and User
 * domains are created at startup when missing, in the exchange container, whose system and
 * default domains they then are. Every container stored later gets a Default domain of its own.
 */
public class StandardAdministrativeDomainManager extends StandardManager
        implements AdministrativeDomainManager, AdministrativeDomainManagerSvr {
    private static final long serialVersionUID = 1L;

    @Override
    protected void performStartupProcess() throws wt.services.ManagerException {
        try {
            WTContainerRef exchange = WTContainerHelper.getExchangeRef();
            // The root is found by name among domains without a parent, which relies on its
            // reference pointing at itself.
            AdministrativeDomain root = getGlobalDomain(AdministrativeDomainHelper.ROOT_DOMAIN);
            if (root == null) {
                // The root is saved first with no parent and then pointed at itself, because the
                // self reference is built from the saved object; that takes a second write.
                root = (AdministrativeDomain) PersistenceHelper.manager.save(
                        AdministrativeDomain.newAdministrativeDomain(AdministrativeDomainHelper.ROOT_DOMAIN, null, exchange));
                root.setDomainRef(AdminDomainRef.newAdminDomainRef(root));
                root = (AdministrativeDomain) PersistenceHelper.manager.modify(root);
            }
            // Each of the three is created only when no domain of that name sits directly under
            // the root, so a restart does not add duplicates.
            for (String name : new String[] { AdministrativeDomainHelper.SYSTEM_DOMAIN, AdministrativeDomainHelper.DEFAULT_DOMAIN,
                    AdministrativeDomainHelper.USER_DOMAIN }) {
                if (getGlobalDomain(name) == null) {
                    PersistenceHelper.manager.save(AdministrativeDomain.newAdministrativeDomain(name,
                            AdminDomainRef.newAdminDomainRef(root), exchange));
                }
            }
            WTContainer site = (WTContainer) exchange.getObject();
            // Only the system reference is tested; when it is already set, the default reference
            // is left as it is, even if null.
            if (site.getSystemDomainReference() == null) {
                site.setSystemDomainReference(AdminDomainRef.newAdminDomainRef(getGlobalDomain(AdministrativeDomainHelper.SYSTEM_DOMAIN)));
                site.setDefaultDomainReference(AdminDomainRef.newAdminDomainRef(getGlobalDomain(AdministrativeDomainHelper.DEFAULT_DOMAIN)));
                PersistenceHelper.manager.modify(site);
            }
            // The listener hears every object stored after startup, but it acts only on containers
            // that still lack a default domain, including ones stored by other code.
            getManagerService().addEventListener(new ServiceEventListenerAdapter(getClass().getName()) {
                @Override
                public void notifyVetoableEvent(Object event) throws WTException {
                    Object target = ((PersistenceManagerEvent) event).getEventTarget();
                    if (target instanceof WTContainer && ((WTContainer) target).getDefaultDomainReference() == null) {
                        createDefaultDomain((WTContainer) target);
                    }
                }
            }, PersistenceManagerEvent.generateEventKey(PersistenceManagerEvent.POST_STORE));
        } catch (WTException e) {
            throw new wt.services.ManagerException(e);
        }
    }

    /**
     * A container stored after the site gets a Default domain of its own, a child of its parent
     * container's default domain (of the global Default domain when it has no parent).
     */
    private void createDefaultDomain(WTContainer container) throws WTException {
        // The parent container decides where the new Default domain hangs, so nested containers
        // get nested Default domains.
        WTContainer parent = container.getContainer();
        AdminDomainRef parentDomain = parent == null
                ? AdminDomainRef.newAdminDomainRef(getGlobalDomain(AdministrativeDomainHelper.DEFAULT_DOMAIN))
                : parent.getDefaultDomainReference();
        try {
            // DEFAULT_DOMAIN is passed to createDomain as the path. When it holds no separator,
            // createDomain makes parentDomain the parent and the whole string the name.
            container.setDefaultDomainReference(createDomain(parentDomain, AdministrativeDomainHelper.DEFAULT_DOMAIN, null,
                    WTContainerRef.newWTContainerRef(container)));
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        // The container is written again so that the new default domain reference is saved; this
        // runs inside the POST_STORE event of that same container.
        PersistenceHelper.manager.modify(container);
    }

    /**
     * Loads every saved domain on each call. Callers that also walk parents, such as
     * getChildDomains, do further reads per domain.
     */
    private static List<AdministrativeDomain> domains() throws WTException {
        List<AdministrativeDomain> all = new ArrayList<AdministrativeDomain>();
        QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(AdministrativeDomain.class));
        while (qr.hasMoreElements()) {
            all.add((AdministrativeDomain) qr.nextElement());
        }
        return all;
    }

    /**
     * A null reference gives null instead of failing; otherwise the domain is reloaded by its
     * object id.
     */
    private static AdministrativeDomain domainOf(ObjectReference ref) throws WTException {
        return ref == null ? null : (AdministrativeDomain) PersistenceHelper.manager.refresh(ref.getObjectId());
    }

    /**
     * The parent domain; null for the root, whose parent reference is itself.
     */
    private static AdministrativeDomain parentOf(AdministrativeDomain domain) throws WTException {
        // A null parent reference is also treated as the root, so such a domain is never given a
        // parent.
        AdminDomainRef parent = domain.getDomainRef();
        return parent == null || parent.getObjectId().equals(PersistenceHelper.getObjectIdentifier(domain)) ? null
                : domainOf(parent);
    }

    /**
     * A null container means no filter: every domain passes.
     */
    private static boolean inContainer(AdministrativeDomain domain, WTContainerRef container) {
        return container == null || container.equals(domain.getContainerReference());
    }

    public AdministrativeDomain getDomain(String domainPath) throws WTException {
        return getDomain(domainPath, null);
    }

    /**
     * The first domain in query order whose computed path equals the argument is returned. A bare
     * name such as "System" never equals a path, which always starts with the separator, so it can
     * only be found by the fallback to getGlobalDomain, which must also belong to the container
     * when one is given.
     */
    public AdministrativeDomain getDomain(String domain, WTContainerRef contextRef) throws WTException {
        for (AdministrativeDomain d : domains()) {
            if (inContainer(d, contextRef) && domain.equals(getDomainPath(d))) {
                return d;
            }
        }
        AdministrativeDomain global = getGlobalDomain(domain);
        return global != null && inContainer(global, contextRef) ? global : null;
    }

    /**
     * Walks upward and prepends "/name" for each domain that has a parent, so the root's own name
     * is never part of a path. Example for root > System > Sub: d=Sub gives "/Sub", d=System gives
     * "/System/Sub", then d=root has no parent and the loop stops.
     */
    public String getDomainPath(AdministrativeDomain administrativeDomain) throws WTException {
        StringBuilder path = new StringBuilder();
        for (AdministrativeDomain d = administrativeDomain, parent; (parent = parentOf(d)) != null; d = parent) {
            path.insert(0, AdministrativeDomainHelper.DOMAIN_SEPARATOR + d.getName());
        }
        // Only the root, with nothing prepended, gets the bare separator.
        return path.length() == 0 ? AdministrativeDomainHelper.DOMAIN_SEPARATOR : path.toString();
    }

    public String getDomainPath(AdminDomainRef domainRef) throws WTException {
        return getDomainPath(domainOf(domainRef));
    }

    /**
     * Each row holds a domain's path at index 0 and its name at index 1, for the domains in the
     * container, or for all domains when the container is null.
     */
    public String[][] allDomainPaths(WTContainerRef container, boolean isRecursed) throws WTException {
        List<String[]> paths = new ArrayList<String[]>();
        for (AdministrativeDomain d : domains()) {
            if (inContainer(d, container)) {
                paths.add(new String[] { getDomainPath(d), d.getName() });
            }
        }
        return paths.toArray(new String[paths.size()][]);
    }

    /**
     * Display paths are the same as the plain paths built by getDomainPath.
     */
    public String getDisplayDomainPath(AdministrativeDomain administrativeDomain) throws WTException {
        return getDomainPath(administrativeDomain);
    }

    public String getDisplayDomainPath(AdminDomainRef domainRef) throws WTException {
        return getDomainPath(domainRef);
    }

    /**
     * The root matches by name when it has no parent. Any other name matches only a direct child
     * of the root (a parent whose own parent is null). So a container's Default domain, which sits
     * under the global Default or another Default, never matches, whatever container the domain
     * belongs to.
     */
    public AdministrativeDomain getGlobalDomain(String name) throws WTException {
        boolean root = name.equals(AdministrativeDomainHelper.ROOT_DOMAIN);
        for (AdministrativeDomain d : domains()) {
            AdministrativeDomain parent = parentOf(d);
            if (name.equals(d.getName()) && (root ? parent == null : parent != null && parentOf(parent) == null)) {
                return d;
            }
        }
        return null;
    }

    public Enumeration allDomains() throws WTException {
        return Collections.enumeration(domains());
    }

    /**
     * The enumeration holds path strings, not domain objects, in query order.
     */
    public Enumeration allDomains(WTContainerRef container, boolean isDisplayPath) throws WTException {
        Vector<String> paths = new Vector<String>();
        for (AdministrativeDomain d : domains()) {
            if (inContainer(d, container)) {
                paths.add(getDomainPath(d));
            }
        }
        return paths.elements();
    }

    public EnumeratorVector allDomainRefs() throws WTException {
        return allDomainRefs(null, true);
    }

    /**
     * Called with a null container by allDomainRefs(), so it then returns a reference to every
     * domain.
     */
    public EnumeratorVector allDomainRefs(WTContainerRef container, boolean isRecursed) throws WTException {
        EnumeratorVector refs = new EnumeratorVector();
        for (AdministrativeDomain d : domains()) {
            if (inContainer(d, container)) {
                refs.addElement(AdminDomainRef.newAdminDomainRef(d));
            }
        }
        return refs;
    }

    public SortedSet getAllEvents(Locale locale) throws WTException {
        // The locale picks the bundle variant; the values of its keys, not the keys, make up the
        // result.
        ResourceBundle bundle = ResourceBundle.getBundle(AdministrativeDomainHelper.EVENT_RESOURCE, locale);
        // The TreeSet sorts the names in natural String order and keeps one copy of any repeated
        // name.
        SortedSet<String> events = new TreeSet<String>();
        for (Enumeration<String> keys = bundle.getKeys(); keys.hasMoreElements();) {
            events.add(bundle.getString(keys.nextElement()));
        }
        return events;
    }

    public AdminDomainRef createDomain(AdminDomainRef rootDomain, String domainPath, String description,
            WTContainerRef container) throws WTException, WTPropertyVetoException {
        // Only the last separator splits the path. "/A/B" gives last=2, parent path "/A" and name
        // "B". "/A" gives last=0 and "B" gives last=-1; both use rootDomain as the parent and the
        // rest of the string as the name.
        int last = domainPath.lastIndexOf(AdministrativeDomainHelper.DOMAIN_SEPARATOR_CHAR);
        AdminDomainRef parent = rootDomain;
        if (last > 0) {
            // When the path has a parent part, that parent is looked up within the container and
            // rootDomain is not used.
            AdministrativeDomain parentDomain = getDomain(domainPath.substring(0, last), container);
            if (parentDomain == null) {
                throw new AdministrativeDomainException("No domain " + domainPath.substring(0, last));
            }
            parent = AdminDomainRef.newAdminDomainRef(parentDomain);
        }
        AdministrativeDomain domain = AdministrativeDomain.newAdministrativeDomain(domainPath.substring(last + 1), parent, container);
        domain.setDescription(description);
        // The reference is made from the object returned by save, so it refers to the saved
        // domain.
        return AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager.save(domain));
    }

    public DomainAdministered changeAdministrativeDomain(DomainAdministered domainAdministered, AdminDomainRef newDomainRef)
            throws WTException {
        try {
            // This form always passes true as checkDomainState and turns a property veto into a
            // WTException.
            return changeAdministrativeDomain(domainAdministered, newDomainRef, true);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }

    /**
     * Listeners hear PRE_CHANGE_DOMAIN before and POST_CHANGE_DOMAIN after the change; both
     * events carry the former domain. checkDomainState is not used.
     */
    public DomainAdministered changeAdministrativeDomain(DomainAdministered domainAdministered, AdminDomainRef newDomainRef,
            boolean checkDomainState) throws WTException, WTPropertyVetoException {
        // The former reference is read before setDomainRef replaces it.
        AdminDomainRef old = domainAdministered.getDomainRef();
        AdministrativeDomainManagerEvent pre = new AdministrativeDomainManagerEvent(
                AdministrativeDomainManagerEvent.PRE_CHANGE_DOMAIN, domainAdministered, old);
        // A listener that throws here stops the change before the object is touched.
        getManagerService().dispatchVetoableEvent(pre, pre.getEventKey());
        domainAdministered.setDomainRef(newDomainRef);
        // The inherited flag is cleared because the domain is now assigned directly to this
        // object.
        domainAdministered.setInheritedDomain(false);
        // An object not yet saved is changed in memory only; a saved one is written and replaced
        // by the returned copy.
        if (PersistenceHelper.isPersistent(domainAdministered)) {
            domainAdministered = (DomainAdministered) PersistenceHelper.manager.modify(domainAdministered);
        }
        AdministrativeDomainManagerEvent post = new AdministrativeDomainManagerEvent(
                AdministrativeDomainManagerEvent.POST_CHANGE_DOMAIN, domainAdministered, old);
        // The post event is sent after the write, so a listener that throws here does so after the
        // modify has run.
        getManagerService().dispatchVetoableEvent(post, post.getEventKey());
        return domainAdministered;
    }

    /**
     * Each element goes through the single-object method, so each gets its own pair of events. The
     * results keep the input order.
     */
    public WTList changeAdministrativeDomain(WTList toBeDomainAdministeredList, AdminDomainRef newDomainRef,
            boolean checkDomainState) throws WTException, WTPropertyVetoException {
        WTList changed = new WTArrayList();
        for (int i = 0; i < toBeDomainAdministeredList.size(); i++) {
            changed.add(changeAdministrativeDomain((DomainAdministered) toBeDomainAdministeredList.getPersistable(i),
                    newDomainRef, checkDomainState));
        }
        return changed;
    }

    /**
     * The second list holds the domains themselves; element i of the first list moves to the
     * domain at index i, so the second list needs at least as many elements.
     */
    public WTList changeAdministrativeDomain(WTList toBeDomainAdministeredList, WTList newDomainRefList,
            boolean checkDomainState) throws WTException, WTPropertyVetoException {
        WTList changed = new WTArrayList();
        for (int i = 0; i < toBeDomainAdministeredList.size(); i++) {
            AdminDomainRef ref = AdminDomainRef.newAdminDomainRef((AdministrativeDomain) newDomainRefList.getPersistable(i));
            changed.add(changeAdministrativeDomain((DomainAdministered) toBeDomainAdministeredList.getPersistable(i),
                    ref, checkDomainState));
        }
        return changed;
    }

    public void delete(AdminDomainRef domainRef) throws WTException {
        // Only direct children are checked; a domain with any child domain is refused before the
        // delete.
        if (!getChildDomains(domainRef).isEmpty()) {
            throw new AdministrativeDomainException("Domain " + getDomainPath(domainRef) + " has child domains");
        }
        PersistenceHelper.manager.delete(domainOf(domainRef));
    }

    public ArrayList getAncestorDomains(AdminDomainRef domainRef) throws WTException {
        ArrayList<AdministrativeDomain> ancestors = new ArrayList<AdministrativeDomain>();
        // Collects from the parent up to the root, which is included. Example: for /System/Sub the
        // list is [System, root]; for the root it is empty.
        for (AdministrativeDomain d = parentOf(domainOf(domainRef)); d != null; d = parentOf(d)) {
            ancestors.add(d);
        }
        return ancestors;
    }

    public ArrayList getAncestorDomains(AdminDomainRef domainReference, boolean sortedByName) throws WTException {
        ArrayList<AdministrativeDomain> ancestors = getAncestorDomains(domainReference);
        // Without sorting, the list keeps its nearest-first order.
        if (sortedByName) {
            Collections.sort(ancestors, (a, b) -> a.getName().compareTo(b.getName()));
        }
        return ancestors;
    }

    /**
     * A domain counts as a root of the container when it has no parent or its parent lies outside
     * the container. With a null container every parent passes the test, so only the root domain
     * itself qualifies.
     */
    public ArrayList<AdministrativeDomain> getContainerRootDomains(WTContainerRef container,
            List<AdministrativeDomainHelper.DomainFilter> filter) throws WTException {
        ArrayList<AdministrativeDomain> roots = new ArrayList<AdministrativeDomain>();
        for (AdministrativeDomain d : domains()) {
            AdministrativeDomain parent = parentOf(d);
            if (inContainer(d, container) && (parent == null || !inContainer(parent, container))) {
                roots.add(d);
            }
        }
        addFiltered(roots, filter);
        return roots;
    }

    /**
     * Each DEFAULT entry adds the global Default domain and any other entry adds the global System
     * domain. A domain already in the list is not added again, and a null filter adds nothing.
     */
    private void addFiltered(List<AdministrativeDomain> list, List<AdministrativeDomainHelper.DomainFilter> filter)
            throws WTException {
        if (filter != null) {
            for (AdministrativeDomainHelper.DomainFilter f : filter) {
                AdministrativeDomain global = getGlobalDomain(f == AdministrativeDomainHelper.DomainFilter.DEFAULT
                        ? AdministrativeDomainHelper.DEFAULT_DOMAIN : AdministrativeDomainHelper.SYSTEM_DOMAIN);
                if (global != null && !list.contains(global)) {
                    list.add(global);
                }
            }
        }
    }

    public ArrayList getChildDomains(AdminDomainRef domainRef) throws WTException {
        return getChildDomains(domainRef, false, null);
    }

    public ArrayList getChildDomains(AdminDomainRef domainRef, boolean listAll) throws WTException {
        return getChildDomains(domainRef, listAll, null);
    }

    /**
     * listAll gives the descendants at every depth rather than the children only.
     */
    public ArrayList<AdministrativeDomain> getChildDomains(AdminDomainRef domainRef, boolean listAll,
            List<AdministrativeDomainHelper.DomainFilter> filter) throws WTException {
        ArrayList<AdministrativeDomain> children = new ArrayList<AdministrativeDomain>();
        // Children are matched on the numeric id alone.
        long id = domainRef.getObjectId().getId();
        for (AdministrativeDomain d : domains()) {
            // The root is skipped because its parent reference is itself, which would otherwise
            // make it its own child. With listAll, a domain qualifies when the id is anywhere in
            // its ancestor chain; otherwise only when its direct parent has that id.
            if (parentOf(d) != null && (listAll ? contains(getAncestorDomainIds(AdminDomainRef.newAdminDomainRef(d)), id)
                    : d.getDomainRef().getObjectId().getId() == id)) {
                children.add(d);
            }
        }
        addFiltered(children, filter);
        return children;
    }

    /**
     * Linear search; the ancestor arrays are as long as the domain depth.
     */
    private static boolean contains(long[] ids, long id) {
        for (long one : ids) {
            if (one == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * The class hierarchy of the types that the access control rules of the container's domains
     * name: each such class and its superclasses below WTObject (generated "_" base classes left
     * out), by the name of the superclass above it, in a Vector of the names of its subclasses among them.
     */
    public Hashtable getClassHierarchy(String containerOID) throws WTException {
        // The OID string must be in a form ObjectIdentifier.newObjectIdentifier accepts.
        ObjectIdentifier container = ObjectIdentifier.newObjectIdentifier(containerOID);
        Hashtable<String, Vector<String>> hierarchy = new Hashtable<String, Vector<String>>();
        for (AdministrativeDomain d : domains()) {
            // Domains with no container, or in another container, are skipped.
            if (d.getContainerReference() == null || !container.equals(d.getContainerReference().getObjectId())) {
                continue;
            }
            for (Object rule : AccessControlHelper.manager.getAccessControlRules(AdminDomainRef.newAdminDomainRef(d))) {
                Class type;
                try {
                    // The rule's type id is used as a class name.
                    type = Class.forName(((AccessControlRule) rule).getTypeId());
                } catch (ClassNotFoundException e) {
                    continue; // a soft type has no class
                }
                // The walk stops at WTObject, at a class with no modeled superclass, or before
                // Object. Each step records the current type under the name of its superclass.
                for (Class parent; type != WTObject.class && (parent = modeledSuperclass(type)) != null && parent != Object.class; type = parent) {
                    Vector<String> subclasses = hierarchy.computeIfAbsent(parent.getName(), k -> new Vector<String>());
                    // Stopping here is enough, because the rest of the chain above this type was
                    // already recorded by an earlier walk. Example: rules on A and C, both
                    // extending B under WTObject. A's walk records B:[A] and WTObject:[B]. C's
                    // walk adds C to B's entry, then finds B already under WTObject and breaks.
                    if (subclasses.contains(type.getName())) {
                        break;
                    }
                    subclasses.add(type.getName());
                }
            }
        }
        return hierarchy;
    }

    /** The nearest superclass that is not a generated "_" base class. */
    private static Class modeledSuperclass(Class type) {
        // Example: for A extends _A extends WTObject, _A is skipped and WTObject is returned.
        Class parent = type.getSuperclass();
        while (parent != null && parent.getSimpleName().startsWith("_")) {
            parent = parent.getSuperclass();
        }
        return parent;
    }

    public String getDisplayPathOfDomain(AdminDomainRef domainRef) throws WTException {
        return getDomainPath(domainRef);
    }

    public String getPathOfDomain(AdminDomainRef domainRef) throws WTException {
        return getDomainPath(domainRef);
    }

    /**
     * Grants the administrators of the domain's container (the group named ADMIN_GROUP_NAME when
     * the container names none) every permission on all objects of the domain, in all states.
     */
    public void setAdministratorRule(AdministrativeDomain domain) throws WTException {
        WTContainer container = (WTContainer) domain.getContainerReference().getObject();
        // The container's own administrators group wins; the fallback looks up the group by
        // ADMIN_GROUP_NAME in the container's context provider.
        WTGroup administrators = container.getAdministrators() != null ? container.getAdministrators()
                : OrganizationServicesHelper.manager.getGroup(AdministrativeDomainHelper.ADMIN_GROUP_NAME, container.getContextProvider());
        if (administrators == null) {
            throw new WTException("No group " + AdministrativeDomainHelper.ADMIN_GROUP_NAME + " administers " + getDomainPath(domain));
        }
        // The rule is written for the WTObject type, so it covers every object type in the domain.
        AccessControlRule rule = new AccessControlRule(AdminDomainRef.newAdminDomainRef(domain), WTObject.class.getName(), null,
                WTPrincipalReference.newWTPrincipalReference(administrators));
        rule.setGrantPermissions(new AccessPermissionSet(AccessPermission.ALL));
        try {
            // The rule is applied through the server-side helper as a list of one.
            AccessControlServerHelper.manager.updateAccessControlRules(Collections.singletonList(rule));
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }

    public void setAdministratorRule(AdminDomainRef domainRef) throws WTException {
        setAdministratorRule(domainOf(domainRef));
    }

    /**
     * Passing null as the name leaves the name alone and changes only the description.
     */
    public void setDomainDescription(AdminDomainRef domainRef, String description) throws WTException, WTPropertyVetoException {
        updateDomain(domainRef, null, description);
    }

    /**
     * Passing null as the description keeps it; a null newName therefore changes nothing.
     */
    public void setDomainName(AdminDomainRef domainRef, String newName) throws WTException, WTPropertyVetoException {
        updateDomain(domainRef, newName, null);
    }

    /**
     * A null name or description is left as it is.
     */
    public AdminDomainRef updateDomain(AdminDomainRef domainRef, String newName, String newDescription)
            throws WTException, WTPropertyVetoException {
        // The domain is reloaded before the change, so fields other than these two keep their
        // stored values.
        AdministrativeDomain domain = domainOf(domainRef);
        if (newName != null) {
            domain.setName(newName);
        }
        if (newDescription != null) {
            domain.setDescription(newDescription);
        }
        return AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager.modify(domain));
    }

    /**
     * Ids run from the nearest parent up to the root, which is included. The root itself gives an
     * empty array.
     */
    public long[] getAncestorDomainIds(ObjectReference domainRef) throws WTException {
        List<Long> ids = new ArrayList<Long>();
        for (AdministrativeDomain d = parentOf(domainOf(domainRef)); d != null; d = parentOf(d)) {
            ids.add(PersistenceHelper.getObjectIdentifier(d).getId());
        }
        // Copied into a primitive array element by element, because the List holds boxed Longs.
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    public long[] getDescendentDomainIds(ObjectReference domainRef) throws WTException {
        // The ObjectReference is loaded and turned into an AdminDomainRef, then every descendant
        // at any depth is collected.
        List<AdministrativeDomain> descendents = getChildDomains(AdminDomainRef.newAdminDomainRef(domainOf(domainRef)), true, null);
        long[] result = new long[descendents.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = PersistenceHelper.getObjectIdentifier(descendents.get(i)).getId();
        }
        return result;
    }

    /**
     * Meant for log messages: any WTException falls back to the reference's string form instead of
     * propagating.
     */
    public String getLogDomainPath(AdminDomainRef domainRef) {
        try {
            return getDomainPath(domainRef);
        } catch (WTException e) {
            return String.valueOf(domainRef);
        }
    }

    public Vector<AdminDomainRef> getDescendentDomainRefs(ObjectReference domainRef, WTContainerRef containerRef, boolean flag)
            throws WTException {
        Vector<AdminDomainRef> refs = new Vector<AdminDomainRef>();
        AdministrativeDomain start = domainOf(domainRef);
        // When flag is true the start domain comes first. It is not subject to the container
        // filter, unlike its descendants.
        if (flag) {
            refs.add(AdminDomainRef.newAdminDomainRef(start));
        }
        for (AdministrativeDomain d : getChildDomains(AdminDomainRef.newAdminDomainRef(start), true, null)) {
            if (inContainer(d, containerRef)) {
                refs.add(AdminDomainRef.newAdminDomainRef(d));
            }
        }
        return refs;
    }

    public String getLogDomainPath(AdministrativeDomain domain) {
        try {
            return getDomainPath(domain);
        } catch (WTException e) {
            return String.valueOf(domain);
        }
    }

    public boolean isAncestorDomain(AdminDomainRef domainRef, AdminDomainRef otherDomainRef) {
        try {
            // True only when domainRef is a strict ancestor of otherDomainRef; a domain is not its
            // own ancestor. Failures surface as WTRuntimeException because this method declares no
            // checked exception.
            return contains(getAncestorDomainIds(otherDomainRef), domainRef.getObjectId().getId());
        } catch (WTException e) {
            throw new wt.util.WTRuntimeException(e);
        }
    }

    /**
     * The target takes the source's domain.
     */
    public DomainAdministered replaceAdministrativeDomain(DomainAdministered target, DomainAdministered source, boolean flag)
            throws WTException {
        try {
            // The source's reference is shared, not copied to a new domain. flag is passed on as
            // checkDomainState, and the usual pre and post events are sent.
            return changeAdministrativeDomain(target, source.getDomainRef(), flag);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }

    /**
     * Every target takes the one source's domain, one change and event pair at a time.
     */
    public WTList replaceAdministrativeDomain(DomainAdministered source, WTList targets, boolean flag) throws WTException {
        WTList changed = new WTArrayList();
        for (int i = 0; i < targets.size(); i++) {
            changed.add(replaceAdministrativeDomain((DomainAdministered) targets.getPersistable(i), source, flag));
        }
        return changed;
    }

    /**
     * Pairs by index: target i takes the domain of source i, so sources needs at least as many
     * elements as targets.
     */
    public WTList replaceAdministrativeDomain(WTList targets, WTList sources, boolean flag) throws WTException {
        WTList changed = new WTArrayList();
        for (int i = 0; i < targets.size(); i++) {
            changed.add(replaceAdministrativeDomain((DomainAdministered) targets.getPersistable(i),
                    (DomainAdministered) sources.getPersistable(i), flag));
        }
        return changed;
    }
}
