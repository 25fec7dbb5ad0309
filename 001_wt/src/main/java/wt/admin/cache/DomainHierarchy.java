/*
 * Caches the administrative-domain tree in memory: parent and child links, ancestor and descendant
 * lists, domain names, restored domain objects, and container-relative path-to-oid mappings. A
 * lookup first reads its map under the shared static lock. On a miss it queries or restores from
 * persistence outside the lock, and stores the result only if the static changeCount still equals
 * the value captured before the read; several lookups loop until a pass completes with the count
 * unchanged. The add, delete, modify and move callbacks patch or reset the affected maps under the
 * same lock, and each increments changeCount in a finally block. Paths are built by walking parent
 * references upward, and every domain passed on the way gets its own path cached.
 */
package wt.admin.cache;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainException;
import wt.admin.AdministrativeDomainHelper;
import wt.admin.AdministrativeDomainServerHelper;
import wt.cache.AbstractCacheMonitor;
import wt.cache.CacheFactory;
import wt.cache.GenericManagedCache;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectNoLongerExistsException;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.jmx.core.MBeanUtilities;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionServerHelper;
import wt.util.Assert;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTProperties;

/**
 * Acts both as the lookup service and as the receiver of change notifications, so the reading
 * methods and the updating methods share the same maps.
 */
final class DomainHierarchy implements CacheUpdater {
    private static final String RESOURCE = "wt.admin.adminResource";

    private static final String CLASSNAME = DomainHierarchy.class.getName();

    /**
     * Capacity handed to every cache created in createCache and to each replacement map built in
     * clearCache; read from wt.admin.cache.maxDomains, default 100.
     */
    private static final int MAX_DOMAINS;

    /**
     * Turns on console tracing in verboseLog and the stack-trace dumps for swallowed path-caching
     * failures in getParentDomain and add.
     */
    private static boolean VERBOSE;

    static {
        try {
            WTProperties props = WTProperties.getLocalProperties();
            MAX_DOMAINS =
                    props.getProperty("wt.admin.cache.maxDomains", 100);
            VERBOSE =
                    props.getProperty("wt.admin.cache.verbose", false);
        } catch (Throwable t) {
            // Any failure reading the properties aborts class initialization, so the class never
            // runs with an unset MAX_DOMAINS.
            throw new ExceptionInInitializerError(t);
        }
    }

    /**
     * One static monitor guards every map access and every changeCount increment, across all
     * instances, because the maps are instance fields but this lock and the counter are static.
     */
    private static final Object lock = new Object();

    /**
     * Version stamp raised after each add, delete, modify or move. A reader that captured 5 before
     * a database read and then sees 6 knows the hierarchy changed meanwhile and does not cache
     * what it read.
     */
    private static int changeCount = 0;

    /**
     * Domain oid to a Vector of its immediate child oids; these Vectors are shared and mutated in
     * place by add, delete, move and getChildDomain.
     */
    final Map children = createCache("children");

    /**
     * Domain oid to parent oid; the root maps to itself, which the ancestor walk uses as its stop
     * condition.
     */
    final Map parents = createCache("parents");

    /**
     * Not final because clearCache may hand back a new map that must be assigned back; holds
     * per-domain Vectors running from the domain up to the root.
     */
    Map ancestors = createCache("ancestors");

    /**
     * Per-domain Vectors of every descendant plus the domain itself; reset on each add, delete and
     * move because any subtree change alters its ancestors' lists.
     */
    Map descendants = createCache("descendants");

    /**
     * Holds names only for domains whose container passes WTContainerHelper.isClassicRef; names in
     * other containers are read through cachedDomains.
     */
    final Map domainNames = createCache("domainNames");

    /**
     * Domain oid to its path relative to its container, e.g. "/" for a root; reset whenever a
     * delete, modify or move could change paths.
     */
    Map domainPaths = createCache("domainPaths");

    /**
     * Inverse of domainPaths, keyed by container oid plus path, so the same path text in two
     * containers resolves separately.
     */
    Map domainsByPath = createCache("domainsByPath");

    /**
     * Restored AdministrativeDomain objects by oid, filled by getDomain and refreshed by the
     * change callbacks.
     */
    final Map cachedDomains = createCache("cachedDomains");

    /**
     * Creates a Map used to cache objects of a specified type.
     *
     * @param cacheDescription the description that describes the information stored by this cache.
     * @return the Map used to cache the objects specified by <code>cacheDescription</code>.
     */
    private static Map createCache(String cacheDescription) {
        // Gives each cache a distinct qualified name, e.g. the parents cache is named after this
        // class plus ".parents".
        String fullCacheDescription = CLASSNAME + "." + cacheDescription;
        // The factory comes from the MBean property set under the key
        // wt.cache.DomainHierarchy.cacheFactory, so the cache implementation can be chosen by
        // configuration.
        CacheFactory cacheFactory = CacheFactory.newCacheFactory
                (
                        MBeanUtilities.getProperties(),
                        "wt.cache.DomainHierarchy.cacheFactory",
                        fullCacheDescription,
                        "DomainHierarchy",
                        AbstractCacheMonitor.MonitorType.GENERIC
                );

        // Every cache is bounded by MAX_DOMAINS; the callable supplies a GenericManagedCache with
        // the same name and size to the factory.
        return CacheFactory.createCacheMap
                (
                        cacheFactory,
                        MAX_DOMAINS,
                        CacheFactory.getGenericManagedCacheCallable
                                (
                                        fullCacheDescription,
                                        MAX_DOMAINS
                                )
                );
    }

    /**
     * A managed cache is unregistered from JMX and replaced by a fresh one of the same name, while
     * any other Map is cleared in place; callers must assign the return value back to the field or
     * keep using the unregistered instance.
     */
    private static Map clearCache(Map c, String mapName) {
        if (c instanceof GenericManagedCache) {
            ((GenericManagedCache) c).deregisterMBean();
            return new GenericManagedCache(CLASSNAME + "." + mapName, MAX_DOMAINS);
        } else {
            c.clear();
            return c;
        }
    }

    /*-------------------------------------------------------------------------
     * public methods
     *----------------------------------------------------------------------*/

    /**
     * Gets the immediate parent of an administrative domain.
     * If the given domain is the root administrative domain, then this method
     * returns the root administrative domain.
     *
     * @param domainOID the persistent oid of the administrative domain whose parent should be retrieved.
     * @return the oid of the parent administrative domain.
     * @exception wt.util.WTException if an error occurs while retrieving the parent domain.
     */
    public ObjectIdentifier getParentDomain(ObjectIdentifier domainOID)
            throws WTException {
        // A null oid fails the assertion before any cache or database access.
        Assert.NON_NULL(domainOID);

        ObjectIdentifier value = null;

        synchronized (lock) {
            value = (ObjectIdentifier) parents.get(domainOID);
        }

        if (value == null) {
            // Not cached yet; only cache the result if nothing changed meanwhile.
            boolean needDomainPath = false;

            // Captured before the restore so a change committed during getDomain stops the stale
            // parent from being cached.
            int changeNumber = changeCount;
            AdministrativeDomain domain = getDomain(domainOID);

            // The parent is the key of the domain's domainRef; for the root this is its own oid,
            // matching the documented root-returns-root contract.
            if (domain != null) {
                // Get the parent OID from the DomainRef.
                value = (ObjectIdentifier) domain.getDomainRef().getKey();
                // Evaluated before taking the lock so the container check stays out of the
                // critical section.
                boolean isClassicDomain = WTContainerHelper.isClassicRef(domain.getContainerReference());
                synchronized (lock) {
                    // If the count moved, the parent is still returned to the caller but nothing
                    // is cached.
                    if (changeNumber == changeCount) {
                        parents.put(domainOID, value);
                        // Whether the parent's path is missing is decided under the lock, but it
                        // is computed after releasing it because getDomainPath may query
                        // persistence.
                        needDomainPath = domainPaths.get(value) == null;
//	        Cache the domain name as well if the domain lives in the classic container.
                        if (isClassicDomain)
                            domainNames.put(domainOID, domain.getName());
                    }
                }
//	Cache the parent domain's path too, since it is likely to be asked for.
                try {
                    if (needDomainPath) {
                        domain = getDomain(value);
                        if (domain != null)
                            getDomainPath(domain); //This will cache the parents path
                    }
                } catch (WTException e) {
                    // A failure while caching the parent's path is swallowed; the parent oid is
                    // still returned, and the error is printed only when VERBOSE.
                    if (VERBOSE) {
                        System.out.println("DomainHierarchy.getParentDomain() - Caught Exception will trying to cache the parent domain's path. The stack trace follows");
                        e.printStackTrace();
                    }
                }
            }
        }

        return value;
    }

    /**
     * checks to see whether the child already exists and has the given parent, if true the child object(oid) is returned
     * <b>Note: does not save anything to persistence for child already exists
     * if parent, child, and name are all identical need to use child
     * that already exists</b>
     *
     * @param parentOid the persistent oid of the administrative domain.
     * @param childName the name of the administrative entity.
     * @param container the container reference for the child
     * @return object identifer of the child domain, if nothing exists will just return null.
     * @exception WTException if an error occurs while retrieving the child domains
     */
    public ObjectIdentifier getChildDomain(ObjectIdentifier parentOid, String childName, WTContainerRef container) throws WTException {
        Assert.NON_NULL(parentOid);
        Assert.NON_NULL(childName);
        verboseLog("Getting child domain [" + childName + "], parent oid [" + parentOid + "]");

        ObjectIdentifier ourChild = null;
        // The container must be non-null since its key is read directly; its oid is compared with
        // each child's container oid.
        ObjectIdentifier containerOid = (ObjectIdentifier) container.getKey();

        // This is the cached Vector itself, so removals in the loop below also prune the cached
        // child list.
        Vector childDomainOids = getChildDomains(parentOid);
        for (int i = 0; i < childDomainOids.size(); i++) {
            AdministrativeDomain childDomain = null;
            ObjectIdentifier childDomainOid = (ObjectIdentifier) childDomainOids.elementAt(i);
            // When a child row no longer exists it is removed and i is stepped back, so after the
            // loop increment the element that shifted into the same slot is examined next rather
            // than skipped.
            try {
                childDomain = getDomain(childDomainOid);
            } catch (ObjectNoLongerExistsException ex) {
                //remove domain from parent's domains vector
                childDomainOids.removeElementAt(i--);
                continue;
            }
            verboseLog("got child domain [" + childDomain.getName() + "] for parent[" + parentOid + "]");
            // A match needs both the same name and the same container oid; the first match in
            // child-list order wins.
            if (childDomain != null && childDomain.getName().equals(childName) && ((ObjectIdentifier) childDomain.getContainerReference().getKey()).equals(containerOid)) {
                ourChild = childDomainOid;
                break;
            }
        }
        // Null when no child matches, including when the parent has no children.
        return ourChild;
    }

    public Vector getAncestorDomains(ObjectIdentifier domainOID)
            throws WTException {
        Assert.NON_NULL(domainOID);

        Vector v = null;

        synchronized (lock) {
            v = (Vector) ancestors.get(domainOID);
        }

        if (v == null) {
            int changeNumber;
            // Rebuilds the whole chain whenever a change lands during the walk, so the returned
            // Vector comes from a pass in which changeCount stayed constant.
            do {
                changeNumber = changeCount;
                v = new Vector();

                ObjectIdentifier currentDomain = domainOID;
                // Each step goes through getParentDomain, so the walk also fills the parents
                // cache.
                ObjectIdentifier parentDomain = getParentDomain(currentDomain);

                // Stops at the first domain that is its own parent; e.g. C with parent B, B with
                // parent A, A with parent A gives [C, B, A].
                while (!currentDomain.equals(parentDomain)) {
                    v.add(currentDomain);
                    currentDomain = parentDomain;
                    parentDomain = getParentDomain(currentDomain);
                }

                // The root is added once after the loop, so asking for the root itself yields just
                // [root].
                v.add(currentDomain);
                // Trimmed because the Vector stays in the cache long-term.
                v.trimToSize();

                synchronized (lock) {
                    if (changeNumber == changeCount)
                        ancestors.put(domainOID, v);
                }
            } while (changeNumber != changeCount);
        }

        return v;
    }

    public Vector getDescendentDomains(ObjectIdentifier domainOID)
            throws WTException {
        Assert.NON_NULL(domainOID);

        Vector v = null;

        synchronized (lock) {
            v = (Vector) descendants.get(domainOID);
        }

        if (v == null) {
            int changeNumber;
            do {
                changeNumber = changeCount;
                // No container filter and no mark-for-delete filter, so children in every
                // container are followed and the requested domain is placed first.
                v = getDescendentDomains(domainOID, null, false);
                v.trimToSize();

                synchronized (lock) {
                    if (changeNumber == changeCount)
                        descendants.put(domainOID, v);
                }
            } while (changeNumber != changeCount);
        }

        return v;
    }

    public AdministrativeDomain getDomain(ObjectIdentifier domainOID)
            throws WTException {
        Assert.NON_NULL(domainOID);

        AdministrativeDomain domain = null;

        synchronized (lock) {
            domain = (AdministrativeDomain) cachedDomains.get(domainOID);
        }

        if (domain == null) {
            // Captured before the restore so a concurrent change prevents caching a possibly stale
            // object.
            int changeNumber = changeCount;
            try {
                domain = restoreDomain(domainOID);
            } catch (ClassCastException e) {
                // A ClassCastException is reported with message key 22 and a null restore with key
                // 21, both as WTInvalidParameterException, so this method either returns a domain
                // or throws.
                Object args[] = {domainOID};
                throw new WTInvalidParameterException
                        (null, RESOURCE, "22", args);
            }
            if (domain == null) {
                Object args[] = {domainOID};
                throw new WTInvalidParameterException
                        (null, RESOURCE, "21", args);
            }
            synchronized (lock) {
                if (changeNumber == changeCount) {
                    cachedDomains.put(domainOID, domain);
                }
            }
        }

        return domain;
    }

    public AdministrativeDomain getDomain(String path, WTContainerRef container)
            throws WTException {
        Assert.NON_NULL(path);
        Assert.NON_NULL(container);

        AdministrativeDomain domain = null;

        // An unmatched path yields null here rather than an exception.
        ObjectIdentifier domainOID = getDomainOID(path, container);
        if (domainOID != null)
            domain = getDomain(domainOID);

        return domain;
    }

    public String getDomainName(ObjectIdentifier domain)
            throws WTException, ObjectNoLongerExistsException {
        Assert.NON_NULL(domain);

        String domainName = null;

        synchronized (lock) {
            domainName = (String) domainNames.get(domain);
        }

        if (domainName == null) {
            // Captured before getDomain so a concurrent change prevents caching.
            int changeNumber = changeCount;
            AdministrativeDomain d = getDomain(domain);
            if (d == null)
                throw new ObjectNoLongerExistsException(domain.toString());

            domainName = d.getName();
            synchronized (lock) {
                if (changeNumber == changeCount) {
                    // Also re-stores the restored object in cachedDomains; the name itself is
                    // cached only for classic-container domains.
                    cachedDomains.put(domain, d);
                    if (WTContainerHelper.isClassicRef(d.getContainerReference()))
                        domainNames.put(domain, domainName);
                }
            }
        }
        return domainName;
    }

    /*-------------------------------------------------------------------------
     * Change update methods
     *----------------------------------------------------------------------*/

    @Override
    public void add(AdministrativeDomain domain) {
        ObjectIdentifier domainOID
                = PersistenceHelper.getObjectIdentifier(domain);

        // The whole update, including path generation that may query persistence, runs inside the
        // lock; Java monitors are reentrant, so the nested synchronized blocks in called methods
        // do not deadlock.
        synchronized (lock) {
            try {
                // The new domain's object, name and parent link are cached eagerly since the
                // callback already holds them.
                cachedDomains.put(domainOID, domain);
                boolean isClassicDomain = WTContainerHelper.isClassicRef(domain.getContainerReference());
                if (isClassicDomain)
                    domainNames.put(domainOID, domain.getName());
                ObjectIdentifier parent = (ObjectIdentifier) domain.getDomainRef().getKey();
                parents.put(domainOID, parent);
                //Now get the path and cache it.
                try {
                    // changeCount is only raised in the finally block, so path generation here
                    // sees an unchanged count and caches its results; the parent's path is then
                    // refreshed too, which helps when domains are created root first.
                    getDomainPath(domain);
                    //recheck the parent for path cache the path.
                    //this should help in hierarchies, where domains are created in a root->child fashion
                    domain = getDomain(parent);
                    if (domain != null) {
                        getDomainPath(domain);
                    }
                } catch (WTException e) {
                    // Path-caching failures do not stop the rest of the add; they are printed only
                    // when VERBOSE.
                    if (VERBOSE) {
                        System.out.println("DomainHierarchy.add() - Exception occurred while trying to cache domain paths. The stack trace follows.");
                        e.printStackTrace();
                    }
                }

                // The parent's child list is extended only if already cached; otherwise the next
                // getChildDomains query picks the new domain up. The new domain then gets an empty
                // child list, and descendants is reset because each ancestor's list now lacks it.
                Vector siblings = (Vector) children.get(parent);
                if (siblings != null) {
                    siblings.add(domainOID);
                }

                // Set the value for the newly created domain
                children.put(domainOID, new Vector());
                //the descendants of the ancestors are affected
                descendants = clearCache(descendants, "descendants");
            } finally {
                // Raised even if an earlier step throws, so readers that began before this call
                // never cache their results.
                changeCount++;
            }
        }
    }

    @Override
    public void delete(AdministrativeDomain domain) {
        ObjectIdentifier domainOID
                = PersistenceHelper.getObjectIdentifier(domain);

        synchronized (lock) {
            try {
                // Every per-domain entry for the deleted domain is dropped; its own child list is
                // discarded without touching any children it might have.
                cachedDomains.remove(domainOID);
                boolean isClassicDomain = WTContainerHelper.isClassicRef(domain.getContainerReference());
                if (isClassicDomain)
                    domainNames.remove(domainOID);
                parents.remove(domainOID);
                ancestors.remove(domainOID);
                children.remove(domainOID); //This assumes that there are no children of this domain.
                ObjectIdentifier parent = (ObjectIdentifier) domain.getDomainRef().getKey();
                // The deleted oid is pruned from the parent's cached child list if that list is
                // present.
                Vector siblings = (Vector) children.get(parent);
                if (siblings != null) {
                    //clear out this deleted domain from our cache.
                    siblings.remove(domainOID);
                }
                // Path maps and descendant lists are reset wholesale rather than pruned entry by
                // entry; ancestor lists of other domains are left as they are.
                domainsByPath = clearCache(domainsByPath, "domainsByPath");
                domainPaths = clearCache(domainPaths, "domainPaths");
                descendants = clearCache(descendants, "descendants");
            } finally {
                // Raised even if an earlier step throws, invalidating reads that started before
                // the delete.
                changeCount++;
            }
        }
    }

    @Override
    public void modify(AdministrativeDomain domain) {
        ObjectIdentifier domainOID = PersistenceHelper.getObjectIdentifier(domain);

        synchronized (lock) {
            try {
                // The cached object is replaced only if one was already cached; an uncached domain
                // is not added here.
                if (cachedDomains.get(domainOID) != null) {
                    cachedDomains.put(domainOID, domain);
                }

                // A name entry is updated only if one exists, which keeps domainNames limited to
                // classic-container domains.
                String oldDomainName = (String) domainNames.get(domainOID);
                if (oldDomainName != null) {
                    String newDomainName = domain.getName();
                    if (!oldDomainName.equals(newDomainName))
                        domainNames.put(domainOID, newDomainName);
                }
                // Both path maps are reset on any modification, since a changed name alters the
                // paths of the domain and of everything beneath it.
                domainsByPath = clearCache(domainsByPath, "domainsByPath");
                domainPaths = clearCache(domainPaths, "domainPaths");

            } finally {
                // Raised even if an earlier step throws, so in-flight readers discard what they
                // read.
                changeCount++;
            }
        }
    }

    @Override
    public void move(AdministrativeDomain domain, AdminDomainRef fromDomain, AdminDomainRef toDomain) {
        // Old and new parent oids come from the two refs; the domain's own oid comes from the
        // domain object.
        ObjectIdentifier oldParent = (ObjectIdentifier) fromDomain.getKey();
        ObjectIdentifier newParent = (ObjectIdentifier) toDomain.getKey();
        ObjectIdentifier domainOID = PersistenceHelper.getObjectIdentifier(domain);

        synchronized (lock) {
            try {
                // Make sure the domain stays in the cache
                cachedDomains.put(domainOID, domain);

                // Change the value for parents map only there is an entry already
                if (parents.get(domainOID) != null) {
                    // The parent link is updated only if already cached; an absent entry is filled
                    // later by getParentDomain from the domain's domainRef.
                    parents.put(domainOID, newParent);
                }

                Vector oldParentKids = (Vector) children.get(oldParent);
                Vector newParentKids = (Vector) children.get(newParent);
                // The domain is moved between the two cached child lists when each list is
                // present; an uncached list is re-queried on its next use.
                if (oldParentKids != null) {
                    //clear out the old parent.
                    oldParentKids.removeElement(domainOID);
                }
                if (newParentKids != null) {
                    //add to the new parent.
                    newParentKids.addElement(domainOID);
                }
                // Path, descendant and ancestor maps are all reset, because moving a subtree
                // changes these values for many domains besides the moved one.
                domainsByPath = clearCache(domainsByPath, "domainsByPath");
                domainPaths = clearCache(domainPaths, "domainPaths");
                // Clear the ancestors and descendants cache as those might be modified due to the change
                descendants = clearCache(descendants, "descendants");
                ancestors = clearCache(ancestors, "ancestors");
            } finally {
                // Raised even if an earlier step throws, invalidating reads that started before
                // the move.
                changeCount++;
            }
        }
    }

    @Override
    public void writeContents(OutputStream out)
            throws IOException {
        // Emits a fixed heading for each of the eight maps, separated by blank lines.
        StringBuffer s = new StringBuffer(1000);

        s.append("DOMAIN HIERARCHY CACHE CONTENTS:\n");

        s.append("1. children :\n");
        s.append("\n");

        s.append("2. parents:\n");
        s.append("\n");

        s.append("3. ancestors:\n");
        s.append("\n");

        s.append("4. descendants:\n");
        s.append("\n");

        s.append("5. domainNames:\n");
        s.append("\n");

        s.append("6. cachedDomains:\n");
        s.append("\n");

        s.append("7. domainPaths:\n");
        s.append("\n");

        s.append("8. domainsByPath:\n");

        // Uses the platform default charset; the writer is flushed but not closed, so the stream
        // stays open for the caller.
        OutputStreamWriter w = new OutputStreamWriter(out);
        w.write(s.toString());
        w.flush();
    }

    /**
     * From-list index {0} passed to every appendWhere here; it addresses AdministrativeDomain, the
     * only class these queries append to the from list.
     */
    private static final int[] FROM_INDEX = {0};

    /*-------------------------------------------------------------------------
     * private methods
     *----------------------------------------------------------------------*/

    private Map<ObjectIdentifier, Vector<ObjectIdentifier>> addDescendantDomains(Set<ObjectIdentifier> domainOIDs, WTContainerRef exchangeRef, boolean goThroughMarkedForDeleteDomains) throws WTException {

        //get the childrenMap for the current level
        Map<ObjectIdentifier, Vector<ObjectIdentifier>> childrenMap = queryForChildren(domainOIDs, exchangeRef, goThroughMarkedForDeleteDomains);
        // Expands one level per call: it queries children of every oid in the set with one query,
        // recurses on the newly found children, then appends each child's full descendant list to
        // its parent's list. Example: A has B and C, and B has D; this level gives {A:[B,C]}, the
        // recursion returns {B:[D], C:[]}, and A's list becomes [B,C,D].
        Map<ObjectIdentifier, ObjectIdentifier> relWithParent = new HashMap<ObjectIdentifier, ObjectIdentifier>();
        Set<ObjectIdentifier> onlyChildren = new HashSet<ObjectIdentifier>();
        for (ObjectIdentifier parent : childrenMap.keySet()) {
            for (ObjectIdentifier child : childrenMap.get(parent)) {
                // The root is its own parent, so the query returns it under itself; leaving it out
                // of the next level keeps the recursion from repeating forever.
                if (!child.equals(parent))
                    onlyChildren.add(child);
                // Maps each child back to its parent, so recursive results can be merged into the
                // right list.
                relWithParent.put(child, parent);
            }
        }

        // Recursion ends at the first level that yields no new children.
        if (!onlyChildren.isEmpty()) {
            //there was atleast one child apart from parent
            //get that one levels children map
            Map<ObjectIdentifier, Vector<ObjectIdentifier>> childrenChildrenMap = addDescendantDomains(onlyChildren, exchangeRef, goThroughMarkedForDeleteDomains);

            for (ObjectIdentifier child : childrenChildrenMap.keySet()) {
                ObjectIdentifier parent = relWithParent.get(child);
                // Each key of the recursive result was passed in as a child, so relWithParent
                // always finds its parent; the merge modifies the parent's Vector in place.
                Vector<ObjectIdentifier> allChildren = childrenMap.get(parent);
                allChildren.addAll(childrenChildrenMap.get(child));
            }
        }

        return childrenMap;
    }

    protected Vector<ObjectIdentifier> getDescendentDomains(ObjectIdentifier parentDomain, WTContainerRef exchangeRef, boolean goThroughMarkedForDeleteDomain) throws WTException {

        // Single-element set so the bulk helpers can serve one starting domain.
        Set<ObjectIdentifier> domainSet = new HashSet<ObjectIdentifier>(1);
        domainSet.add(parentDomain);

        // For the root, the self-reference means the returned list already contains the root
        // itself.
        Vector<ObjectIdentifier> v = addDescendantDomains(domainSet, exchangeRef, goThroughMarkedForDeleteDomain).get(parentDomain);

        boolean appendRootToSearchResults = true;

        // If an exchangeRef is passed in we'll query to
        // determine the the parent domain oid is in the passed in exchange
        if (exchangeRef != null) {
            // With a container given, this checks whether the starting domain itself lies in that
            // container (and, when the flag is set, has markForDelete 0); the result decides
            // whether it is kept in the list.
            QuerySpec qs = new QuerySpec();
            int fi = qs.appendClassList(AdministrativeDomain.class, false);
            int[] fiArr = new int[]{fi};
            qs.setAdvancedQueryEnabled(true);
            qs.appendSelect(new ClassAttribute(AdministrativeDomain.class, "thePersistInfo.theObjectIdentifier.id"), fiArr, false);
            qs.appendSelect(new ClassAttribute(AdministrativeDomain.class, "thePersistInfo.theObjectIdentifier.classname"), fiArr, false);
            qs.appendWhere(new SearchCondition(AdministrativeDomain.class,
                            "thePersistInfo.theObjectIdentifier.id",
                            new WTArrayList(domainSet).toIdArray()),
                    FROM_INDEX);
            qs.appendAnd();
            ObjectIdentifier oid = (ObjectIdentifier) exchangeRef.getKey();
            qs.appendWhere(new SearchCondition(AdministrativeDomain.class,
                            "containerReference.key.id",
                            "=", oid.getId()),
                    FROM_INDEX);

            if (goThroughMarkedForDeleteDomain) {
                qs.appendAnd();
                qs.appendWhere(new SearchCondition(AdministrativeDomain.class,
                                "thePersistInfo.markForDelete",
                                "=", 0L),
                        FROM_INDEX);
            }
            QueryResult qr = PersistenceServerHelper.manager.query(qs);
            verboseLog("Found parent oid in specified container: " + qr.size());
            // Any matching row keeps the starting domain; zero rows drop it.
            appendRootToSearchResults = qr.size() > 0;
        }

        // The starting domain is put first if absent and removed if present when excluded; e.g.
        // non-root P with children [X,Y] becomes [P,X,Y], while the root, already present, is not
        // added twice.
        if (appendRootToSearchResults) {
            if (!v.contains(parentDomain)) {
                v.add(0, parentDomain);
            }
        } else {
            if (v.contains(parentDomain)) {
                v.remove(parentDomain);
            }
        }
        return v;
    }

    /**
     * returns the immediate child domains of the given domain, from the cache if present
     *
     * @param domainOID the persistent oid of the administrative domain.
     * @return Vector whose contents are ObjectIdentifier objects, each of which
     * is an oid of an administrative domain.
     */
    public Vector getChildDomains(ObjectIdentifier domainOID)
            throws WTException {
        // Unlike the other lookups, there is no null assertion here.
        Vector domains = null;

        synchronized (lock) {
            domains = (Vector) children.get(domainOID);
        }

        if (domains == null) {
            int changeNumber;
            // Requeries until a pass completes with changeCount unchanged, so the cached list
            // matches one hierarchy state.
            do {
                changeNumber = changeCount;
                domains = queryForChildren(domainOID);
                synchronized (lock) {
                    if (changeNumber == changeCount) {
                        // The stored Vector is the one returned, so callers share and may mutate
                        // the cached list.
                        children.put(domainOID, domains);
                    }
                }
            } while (changeNumber != changeCount);
        }

        return domains;
    }

    private Vector queryForChildren(ObjectIdentifier parentDomain) throws WTException {
        Set<ObjectIdentifier> domainSet = new HashSet<ObjectIdentifier>();
        domainSet.add(parentDomain);
        // Never null, since the bulk query pre-seeds an entry for every requested parent.
        Vector v = queryForChildren(domainSet, null, false).get(parentDomain);
        verboseLog("Found [" + v.size() + "] children for domain oid [" + parentDomain + "]");
        return v;
    }

    /*
     * Queries the immediate children of all the given parent domains in one bulk query.
     */
    private Map<ObjectIdentifier, Vector<ObjectIdentifier>> queryForChildren(Set<ObjectIdentifier> parentOids, WTContainerRef exchangeRef, boolean goThroughMarkedForDeleteDomain) throws WTException {
        // Selects only the id and class-name columns and rebuilds oids from them, instead of
        // restoring whole domain objects.
        QuerySpec qs = new QuerySpec();
        int fi = qs.appendClassList(AdministrativeDomain.class, false);
        int[] fiArr = new int[]{fi};
        qs.setAdvancedQueryEnabled(true);
        qs.appendSelect(new ClassAttribute(AdministrativeDomain.class, "thePersistInfo.theObjectIdentifier.id"), fiArr, false);
        qs.appendSelect(new ClassAttribute(AdministrativeDomain.class, "thePersistInfo.theObjectIdentifier.classname"), fiArr, false);
        qs.appendSelect(new ClassAttribute(AdministrativeDomain.class, "domainRef.key.id"), fiArr, false);
        qs.appendSelect(new ClassAttribute(AdministrativeDomain.class, "domainRef.key.classname"), fiArr, false);
        // Filters on the parent's id only; the parent's class name is not part of the condition.
        qs.appendWhere(new SearchCondition(AdministrativeDomain.class,
                        "domainRef.key.id",
                        new WTArrayList(parentOids).toIdArray()),
                FROM_INDEX);

        // Optional restriction to children whose container id equals that of exchangeRef.
        if (exchangeRef != null) {
            qs.appendAnd();
            ObjectIdentifier oid = (ObjectIdentifier) exchangeRef.getKey();
            qs.appendWhere(new SearchCondition(AdministrativeDomain.class,
                            "containerReference.key.id",
                            "=", oid.getId()),
                    FROM_INDEX);
        }
        // When the flag is true, only rows with markForDelete equal to 0 are returned.
        if (goThroughMarkedForDeleteDomain) {
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(AdministrativeDomain.class,
                            "thePersistInfo.markForDelete",
                            "=", 0L),
                    FROM_INDEX);
        }
        QueryResult qr = PersistenceServerHelper.manager.query(qs);
        verboseLog("Found [" + qr.size() + "] children for domain oids [" + parentOids + "]");
        Map<ObjectIdentifier, Vector<ObjectIdentifier>> domRel = new HashMap<ObjectIdentifier, Vector<ObjectIdentifier>>();

        //pre-initialize map with passed in parent OIDs just in case. If OID is leaf node then no searchresult object will point to it
        for (ObjectIdentifier parentOID : parentOids) {
            // Every requested parent gets an entry up front, so leaf domains map to an empty
            // Vector instead of being absent.
            domRel.put(parentOID, new Vector<ObjectIdentifier>());
        }

        while (qr.hasMoreElements()) {
            // Columns follow the select order: child id, child class name, parent id, parent class
            // name.
            Object row[] = (Object[]) qr.nextElement();
            // Ids are parsed from their string form, so whatever numeric type the driver returns
            // is accepted.
            long childInstanceId = Long.parseLong(row[0].toString());
            long parentInstanceId = Long.parseLong(row[2].toString());

            Class childClass, parentClass;
            try {
                // A class name that cannot be loaded aborts the whole query as a WTException.
                childClass = Class.forName((String) row[1]);
                parentClass = Class.forName((String) row[3]);
            } catch (ClassNotFoundException e) {
                throw new WTException(e);
            }

            ObjectIdentifier childOid = ObjectIdentifier.newObjectIdentifier(childClass, childInstanceId);
            ObjectIdentifier parentOid = ObjectIdentifier.newObjectIdentifier(parentClass, parentInstanceId);

            // A row whose rebuilt parent oid is not one of the requested keys aborts the query
            // with a WTException.
            Vector<ObjectIdentifier> children = domRel.get(parentOid);
            if (children == null)
                throw new WTException("Unexpected parentOid found in queryForChildren()- parentOid=" + parentOid + ", childOid=" + childOid);

            children.add(childOid);
        }
        return domRel;
    }

    /**
     * query database to restore the admin domain
     *
     * @param oid the persistent oid of the administrative domain to restore.
     * @return AdministrativeDomain the restored administrative domain.
     */
    private AdministrativeDomain restoreDomain(ObjectIdentifier oid)
            throws WTException {

        AdministrativeDomain ad = null;

        try {

            // A restored object that is not an AdministrativeDomain fails the cast and is reported
            // as AdministrativeDomainException.
            ad = (AdministrativeDomain) PersistenceServerHelper.manager.restore(oid, false);

        } catch (ClassCastException cce) {

            throw new AdministrativeDomainException("Attempted to restore a domain from an ObjectIdentifier that "
                    + "doesn't reference an AdministrativeDomain object: " +
                    oid);
        }
        return ad;
    }

    String getDomainPath(AdministrativeDomain domain)
            throws WTException {
        verboseLog("...IN getDomainPath - domain[" + domain + "]");
        Assert.NON_NULL(domain);

        String pathStr = null;
        synchronized (lock) {
            // Only the cache read holds the lock; on a miss, generation and caching happen in the
            // helper below.
            pathStr = (String) domainPaths.get(PersistenceHelper.getObjectIdentifier(domain));
        }

        if (pathStr == null) {
            verboseLog("DomainHierarchy.getDomainPath() - Path NOT found in cache for Domain: " + domain);
            pathStr = genDomainPathRelativeToItsContainer(domain);
        } else {
            verboseLog("DomainHierarchy.getDomainPath() - Path found in cache for Domain: " + domain + "; Path: " + pathStr);
        }
        verboseLog("...OUT getDomainPath - Domain Path<" + pathStr + ">");
        return pathStr;
    }

    ObjectIdentifier getDomainOID(String path, WTContainerRef container)
            throws WTException {
        verboseLog("...IN getDomainOID path[" + path + "] container[" + container + "]");
        Assert.NON_NULL(path);
        Assert.NON_NULL(container);

        // Paths must be absolute, e.g. "/A/B"; anything else is rejected with message key 18.
        if (!path.startsWith("/")) {
            Object args[] = {"domainPath", path};
            throw new WTInvalidParameterException(null, RESOURCE, "18", args);
        }

        ObjectIdentifier oid = null;
        synchronized (lock) {
            // The key pairs the container oid with the path, so identical paths in different
            // containers stay distinct.
            oid = (ObjectIdentifier) domainsByPath.get(new DomainPathKey((ObjectIdentifier) container.getKey(), path));
        }

        if (oid != null) {
            verboseLog("DomainHierarchy.getDomainOID - OID found in cache for Domain Path: " + path + "; OID: " + oid);
            return oid;
        }

        verboseLog("DomainHierarchy.getDomainOID - OID NOT found in cache for Domain Path: " + path);
        String name = null;
        // A bare "/" names the root domain.
        if (path.length() == 1) {
            name = AdministrativeDomainHelper.ROOT_DOMAIN;
        } else {
            int lastIndex = path.lastIndexOf("/");
            // A trailing slash is rejected: for "/A/" the last slash is at 2, which equals
            // length-1. For "/A/B" the name is "B".
            if (lastIndex < 0 || lastIndex >= (path.length() - 1)) {
                Object args[] = {"domainPath", path};
                throw new WTInvalidParameterException(null, RESOURCE, "18", args);
            }
            name = path.substring(lastIndex + 1);
        }

        int changeNumber = changeCount;

        // Finds every domain in the container with that leaf name; several may share it under
        // different parents.
        QuerySpec qs = new QuerySpec(AdministrativeDomain.class);
        qs.appendWhere
                (
                        new SearchCondition
                                (
                                        AdministrativeDomain.class,
                                        "name",
                                        "=",
                                        name
                                )
                );

        qs.appendAnd();

        qs.appendWhere(WTContainerHelper.getWhereContainerIs(container));

        QueryResult qr = PersistenceServerHelper.manager.query(qs);

        // No candidate in the container means the path resolves to nothing.
        if (qr.size() == 0) {
            verboseLog("DomainHierarchy.getDomainOID() - No persisted domains found for domainPath \"" +
                    path + "\"  and containerRef \"" + container + "\"");
            return null;
        }

        // Checked again after the query because another thread's path generation may have cached
        // this path meanwhile.
        synchronized (lock) {
            oid = (ObjectIdentifier) domainsByPath.get(new DomainPathKey((ObjectIdentifier) container.getKey(), path));
            if (oid != null) {
                verboseLog("DomainHierarchy.getDomainOID - OID found in cache for Domain Path: " + path + "; OID: " + oid);
                return oid;
            }
            oid = null;
        }

        // Each candidate's full path is generated, and cached as a side effect, until one equals
        // the request; e.g. both "/A/B" and "/C/B" are candidates for "/C/B".
        while (qr.hasMoreElements()) {
            AdministrativeDomain domain = (AdministrativeDomain) qr.nextElement();
            if (getDomainPath(domain).equals(path)) {
                oid = PersistenceHelper.getObjectIdentifier(domain);
                break;
            }
        }
        verboseLog("...OUT getDomainOID path<" + path + "> container<" + container + "> domain <" + oid + ">");
        // Null when no candidate's path matches exactly.
        return oid;
    }

    private String genDomainPathRelativeToItsContainer(AdministrativeDomain domain)
            throws WTException {
        verboseLog("...IN genDomainPathRelativeToItsContainer - domain[" + domain + "]");
        WTContainerRef ref = domain.getContainerReference();
        String pathStr = null;
        boolean accessEnforced = false;

        try {
            // Access enforcement is turned off while parents are restored through getObject, and
            // the previous setting is restored in the finally block.
            accessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
            // Regenerates the whole path whenever a change lands during a pass.
            while (true) {
                int changeNumber = changeCount;

                StringBuffer domainPathStr = new StringBuffer(1024);
                // Collects the walked domains, the requested domain first and then each ancestor
                // upward.
                ArrayList domainOIDs = new ArrayList();

                // Exchange-container domains follow parents across containers; others stop at the
                // first parent in a different container.
                boolean isExchangeDomain = WTContainerHelper.isExchangeRef(ref);
                boolean isDone = false;
                AdministrativeDomain d = domain;
                while (!isDone) {
                    ObjectIdentifier domainOID = PersistenceHelper.getObjectIdentifier(d);
                    AdministrativeDomain domainParent = (AdministrativeDomain) d.getDomainRef().getObject();
                    // Reaching the root, a domain that is its own parent, ends the walk; the path
                    // is "/" only when the root was the requested domain itself.
                    if (domainOID.equals(PersistenceHelper.getObjectIdentifier(domainParent))) {
                        if (domainPathStr.length() == 0) {
                            domainPathStr.insert(0, "/");
                            domainOIDs.add(domainOID);
                        }
                        isDone = true;
                    } else {
                        domainOIDs.add(domainOID);
                        domainPathStr.insert(0, "/" + d.getName());
                        // A cached parent path ends the walk early and is prepended, except "/",
                        // which would double the slash; e.g. parent "/A" plus "/B" gives "/A/B".
                        if (isExchangeDomain || domainParent.getContainerReference().equals(ref)) {
                            pathStr = (String) domainPaths.get(PersistenceHelper.getObjectIdentifier(domainParent));
                            if (pathStr != null) {
                                verboseLog("DomainHierarchy.genDomainPathRelativeToItsContainer() - Found parent's path in cache. Parent Path: " + pathStr);
                                if (!pathStr.equals("/")) {
                                    domainPathStr.insert(0, pathStr);
                                }
                                isDone = true;
                            } else {
                                d = domainParent;
                            }
                        } else {
                            // parent domain is not in the given container
                            isDone = true;
                        }
                    }//else
                }//while
                if (domainOIDs.isEmpty()) {
                    verboseLog("DomainHierarchy.genDomainPathRelativeToItsContainer() - No Path gened for Domain: " + domain.getName() + " and container: " + ref.getName());
                    Object args[] = {domain.getName(), ref.getName()};
                    throw new AdministrativeDomainException(null, RESOURCE, "23", args);
                }
                pathStr = domainPathStr.toString();

                synchronized (lock) {
                    if (changeNumber == changeCount) {
                        verboseLog("DomainHierarchy.genDomainPathRelativeToItsContainer() - Caching Path gened for Domain: " + domain + "; Path: " + pathStr);
                        // The requested domain gets the full path, stored in both directions.
                        int i = 0;
                        //put this path  info for the passed in domain in cache
                        ObjectIdentifier cacheOID = (ObjectIdentifier) domainOIDs.get(i++);
                        domainPaths.put(cacheOID, pathStr);
                        domainsByPath.put(new DomainPathKey((ObjectIdentifier) ref.getKey(), pathStr), cacheOID);
                        //cache paths for intermediate domains as well
                        int[] indexSep = AdministrativeDomainServerHelper.findDomainPathSeparatorIndexes(pathStr, 0);
                        String intermediatePath = pathStr;
                        int indexPos = indexSep[indexSep.length - 1] - 1;
                        while (i < domainOIDs.size()) {
                            cacheOID = (ObjectIdentifier) domainOIDs.get(i++);
                            if (indexPos >= 0) {
                                intermediatePath = intermediatePath.substring(0, indexSep[indexPos--]);
                                verboseLog("DomainHierarchy.genDomainPathRelativeToItsContainer() - Caching Intermediate Path gened for Domain: " + cacheOID + "; Path: " + intermediatePath);
                                domainPaths.put(cacheOID, intermediatePath);
                                domainsByPath.put(new DomainPathKey((ObjectIdentifier) ref.getKey(), intermediatePath), cacheOID);
                            }
                        }
                    }
                }
                // The outer loop ends only after a pass in which changeCount stayed equal to the
                // value captured at its start.
                if (changeNumber == changeCount)
                    break;
            }//while
        } catch (WTException e) {
            // WTException passes through unchanged; the finally block restores the caller's access
            // setting either way.
            throw e;
        } finally {
            SessionServerHelper.manager.setAccessEnforced(accessEnforced);
        }
        verboseLog("...OUT genDomainPathRelativeToItsContainer - Domain Path<" + pathStr + ">");
        return pathStr;
    }

    /**
     * Prefixes trace output with "[admin.cache]" and prints only when VERBOSE.
     */
    private final void verboseLog(String message) {
        if (VERBOSE) {
            System.out.println("[admin.cache]" + message);
        }
    }
}
