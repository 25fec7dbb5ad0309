/*
 * Keeps a process-wide, in-memory copy of the administrative domain hierarchy and answers lookups
 * (parent, children, ancestors, descendants, paths, names) from it. Persistence events for stores,
 * removals, modifications and domain moves each register a transaction listener that, on commit or
 * rollback, applies the change locally and passes an UpdateMessage to the inherited put.
 * removeEntry decodes the same message codes 1 to 4 and applies them through the
 * CacheUpdaterContainer. Between the event and the transaction outcome, a per-MethodContext stale
 * flag is set, and getDescendentDomains switches to a different hierarchy call while it is set.
 */
package wt.admin.cache;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainManagerEvent;
import wt.admin.DomainAdministered;
import wt.cache.CacheManager;
import wt.events.KeyedEvent;
import wt.events.KeyedEventListenerAdapter;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectNoLongerExistsException;
import wt.fc.Persistable;
import wt.fc.PersistenceManagerEvent;
import wt.fc.collections.WTCollection;
import wt.inf.container.WTContainerRef;
import wt.method.MethodContext;
import wt.method.MethodServerException;
import wt.pds.PersistenceCloner;
import wt.pom.Transaction;
import wt.pom.TransactionListener;
import wt.services.ManagerServiceFactory;
import wt.util.WTException;
import wt.util.WTRuntimeException;

/**
 * Singleton cache: getAdminDomainCache creates the one instance, then initialize fills
 * domainHierarchy and caches on it, then the listeners are registered.
 */
public final class AdminDomainCache extends CacheManager {
    /**
     * Fan-out wrapper around domainHierarchy; every add, delete, modify and move from listeners or
     * messages goes through it.
     */
    private CacheUpdaterContainer caches;
    private static AdminDomainCache domainCache;

    /**
     * Guards creation of the singleton, rebuilding by initialize, and applying UpdateMessages, so
     * a rebuild cannot interleave with an update.
     */
    private static Object lock = new Object();
    /**
     * Identity-only key for the MethodContext entry; being a private unique object, no other code
     * can read or overwrite this entry by accident.
     */
    private static final Object IS_STALE = new Object();

    /**
     * Replaced wholesale by initialize, so readers holding the old reference keep using the
     * previous hierarchy.
     */
    DomainHierarchy domainHierarchy;

    public AdminDomainCache() throws RemoteException {
    }

    /**
     * Construction order matters: initialize writes through the static domainCache, so the field
     * must be assigned before initialize runs, and listeners are registered last so no event can
     * reach a half-built cache.
     */
    public static synchronized AdminDomainCache getAdminDomainCache() throws RemoteException, wt.util.WTException {
	if (domainCache == null) {
            synchronized (lock) {
                if (domainCache == null) {
                    domainCache = new AdminDomainCache();
                    domainCache.initialize();
                    domainCache.registerEventListeners();
                }
            }
        }
	return domainCache;
    }

    public ObjectIdentifier getParentDomain(ObjectIdentifier domain) throws wt.util.WTException {
	return domainHierarchy.getParentDomain(domain);
    }

    public ObjectIdentifier getChildDomain(ObjectIdentifier domain, String child, WTContainerRef container) throws wt.util.WTException {
	return domainHierarchy.getChildDomain(domain, child, container);
    }

    public Vector getChildDomains(ObjectIdentifier domain) throws wt.util.WTException {
	return domainHierarchy.getChildDomains(domain);
    }

    public java.util.Vector getAncestorDomains(ObjectIdentifier id) throws wt.util.WTException {
        return domainHierarchy.getAncestorDomains(id);
    }

    /**
     * While the current method context has the stale flag set, the descendants come from the
     * three-argument call with no context and inclusive false instead of the one-argument call.
     */
    public java.util.Vector getDescendentDomains(ObjectIdentifier id) throws wt.util.WTException {
        if (isStale()) {
            return domainHierarchy.getDescendentDomains(id, null, false);
        }
        return domainHierarchy.getDescendentDomains(id);
    }

    /**
     * Each ObjectIdentifier returned by the hierarchy is wrapped in an AdminDomainRef; a null
     * result from the hierarchy yields an empty Vector, not null.
     */
    public Vector<AdminDomainRef> getDescendentDomainRefs(ObjectIdentifier domain, WTContainerRef context, boolean inclusive) throws wt.util.WTException {
	HashSet<ObjectIdentifier> recursed = new HashSet<>();
	recursed.add(domain);

	Vector descendents = domainHierarchy.getDescendentDomains(domain, context, inclusive);

	Vector<AdminDomainRef> result = new Vector<>();

	if (descendents != null) {
	    for (ObjectIdentifier oid : (Vector<ObjectIdentifier>) descendents) {
                result.add(AdminDomainRef.newAdminDomainRef(oid));
            }
	}

	return result;
    }

    public ObjectIdentifier getDomainOID(String domain, WTContainerRef context) throws wt.util.WTException {
	return domainHierarchy.getDomainOID(domain, context);
    }

    public String getPathOfDomain(AdministrativeDomain domain) throws wt.util.WTException {
	return domainHierarchy.getDomainPath(domain);
    }

    /**
     * Returns whatever the hierarchy returns, without cloning, unlike getDomain below.
     */
    public AdministrativeDomain getCachedDomain(ObjectIdentifier domain) throws WTException {
        return domainHierarchy.getDomain(domain);
    }
    
    /**
     * Clones the cached domain with PersistenceCloner before returning it, so changes by the
     * caller are made on the copy; null stays null.
     */
    public AdministrativeDomain getDomain(ObjectIdentifier domain) throws WTException {
        AdministrativeDomain result = domainHierarchy.getDomain(domain);
        return result != null? (AdministrativeDomain)(new PersistenceCloner(result).getClone()) : null;
    }

    public AdministrativeDomain getDomain(String path, WTContainerRef container) throws WTException {
    	AdministrativeDomain result = domainHierarchy.getDomain(path, container);
    	return result != null? (AdministrativeDomain)(new PersistenceCloner(result).getClone()) : null;
    }
    
    public String getDomainName (ObjectIdentifier domainOID) throws wt.util.WTException, ObjectNoLongerExistsException {
	    return domainHierarchy.getDomainName(domainOID);
    }

    /**
     * not used
     */
    public void putEntry(Object hint, Object details) {}

    /**
     * not used
     */
    public int getDefaultSize() { return 0; }

    /**
     * Re-initialize the local caches for Administrative Domains.
     */
    public void reset() throws RemoteException {
        // The hierarchy is rebuilt only if the singleton already exists, since initialize writes
        // through domainCache.
        super.reset();
	if (domainCache != null) {
            MethodContext ctx = null;
            try {
                // initialize needs a method context; when getContext throws MethodServerException,
                // a temporary context is created here and unregistered in the finally block.
                try {
                    MethodContext.getContext();
                } catch (MethodServerException _msex) {
                    ctx = new MethodContext((String) null, null);
                }
                initialize();
            } catch (WTException wte) {
                throw new RemoteException("Error initializing AdminDomainCache", wte);
            } finally {
                if (ctx != null) ctx.unregister();
            }
        }
    }

    /**
     * Do Cache entry adjustment.  If an
     * <code>UpdateMessage</code> is passed in, then the message is
     * processed to adjust the contents of the cache.  If
     * <code>null</code> is passed, then the cache is re-initialized.
     */
    protected void removeEntry(Object msg) {
	if (domainCache == null) {
	    return;
	}
	// A null message means a full rebuild rather than an incremental change.
	if (msg == null) {
	    try {
		initialize();
	    } catch (WTException wte) {
		throw new WTRuntimeException(wte, "Error initializing AdminDomainCache");
	    }
	    return;
	}
	// Codes 1 to 4 match the ones the listeners send: 1 add, 2 delete, 3 modify, 4 move with the
	// old and new parent refs in args 1 and 2.
	final UpdateMessage message = (UpdateMessage) msg;

	synchronized (lock) {
	    MethodContext ctx = null;
	    try {
		try {
		    MethodContext.getContext();
		} catch (MethodServerException _msex) {
		    ctx = new MethodContext((String) null, null);
		}
		// Example: a committed move arrives as method 4 with args {domain, oldParent, newParent}
		// and is replayed through caches.move.
		switch (message.getMethod()) {
		case 1: {
		    AdministrativeDomain domain = (AdministrativeDomain) message.getArgs()[0];
		    caches.add(domain);
		    break;
		}
		case 2: {
		    AdministrativeDomain domain = (AdministrativeDomain) message.getArgs()[0];
		    caches.delete(domain);
		    break;
		}
		case 3: {
		    AdministrativeDomain domain = (AdministrativeDomain) message.getArgs()[0];
		    caches.modify(domain);
		    break;
		}
		case 4: {
		    AdministrativeDomain domain = (AdministrativeDomain) message.getArgs()[0];
		    AdminDomainRef oldParent = (AdminDomainRef) message.getArgs()[1];
		    AdminDomainRef newParent = (AdminDomainRef) message.getArgs()[2];
		    caches.move(domain, oldParent, newParent);
		    break;
		}
		default:
		throw new WTRuntimeException("BUG: Unknown UpdateMessage method: " + message.getMethod());
		}
	    } catch (Error ex) {
		System.out.println("WARNING: Error occurred while updating the domain cache - reinitializing...");
		ex.printStackTrace();
		try {
		    initialize();
		} catch (WTException wte) {
		    throw new WTRuntimeException(wte, "Error initializing AdminDomainCache");
		}
		throw ex;
	    } catch (RuntimeException ex) {
		System.out.println("WARNING: Error occurred while updating the domain cache - reinitializing...");
		ex.printStackTrace();
		try {
		    initialize();
		} catch (WTException wte) {
		    throw new WTRuntimeException(wte, "Error initializing AdminDomainCache");
		}
		throw ex;
	    } finally {
		if (ctx != null) ctx.unregister();
	    }
	}
    }

    /**
     * Sends an <code>UpdateMessage</code> to all caches.
     */
    private static void signalRemoteCaches(UpdateMessage msg) {
	// Passes the message to the inherited CacheManager put with a null value; the message objects
	// built here are the same kind removeEntry decodes.
	domainCache.put(msg, null);
    }

    /**
     * This flag is set for the duration of a transaction that will
     * cause a local cache to get reloaded - it signals to other
     * objects included in that transaction that they must not use the
     * cache.
     */
    public boolean isStale() {
	// No entry in the current context means not stale; getContext is called directly here, with no
	// temporary context created as in reset.
	Boolean val = (Boolean) MethodContext.getContext().get(IS_STALE);
	return (val != null) ? val.equals(Boolean.TRUE) : false;
    }

    private void registerEventListeners() {
        /**
	 * Create - any domain type.
	 */
	ManagerServiceFactory.getDefault().addEventListener(
	      new KeyedEventListenerAdapter() {
	    // Handles POST_STORE: non-domain targets are ignored, and the domain is cloned now so
	    // later changes to the stored object do not reach the cache.
	    public void notifyVetoableEvent(final Object eventObject) throws wt.util.WTException {
		PersistenceManagerEvent event = (PersistenceManagerEvent) eventObject;
		final AdministrativeDomain domain;
		Persistable target = event.getTarget();
		if (target instanceof AdministrativeDomain) {
		    domain = (AdministrativeDomain) new PersistenceCloner(target).getClone();
		} else {
		    return;
		}
		// The cache is touched only once the transaction ends: commit adds the domain, and
		// rollback deletes it both here and through a code 2 message.
		Transaction.addTransactionListener(new TransactionListener() {
		    public void notifyCommit() {
			caches.add(domain);
			signalRemoteCaches(new UpdateMessage(1, new Object[] { domain }));
			clearStaleFlag();
		    }
		    public void notifyRollback() {
			caches.delete(domain);
			signalRemoteCaches(new UpdateMessage(2, new Object[] { domain }));
			clearStaleFlag();
		    }
		});
		// Set after the listener is registered, so that listener is what clears it at commit or
		// rollback.
		setStaleFlag();
	    }
	}, PersistenceManagerEvent.generateEventKey("POST_STORE"));

	/**
	 * Delete - every domain in the removed collection.
	 */
	ManagerServiceFactory.getDefault().addEventListener(
	      new KeyedEventListenerAdapter() {
	    // Handles PRE_REMOVE for a batch: only AdministrativeDomain members of the removed
	    // collection are handled, and each gets its own clone and transaction listener.
	    public void notifyVetoableMultiObjectEvent(final Object eventObject) throws wt.util.WTException {
		KeyedEvent event = (KeyedEvent) eventObject;
		WTCollection collection = ((WTCollection) event.getEventTarget()).subCollection(AdministrativeDomain.class);
		for (Iterator i = collection.persistableIterator(); i.hasNext();) {
                    final AdministrativeDomain domain1 = (AdministrativeDomain)i.next();
                    final AdministrativeDomain domain = (AdministrativeDomain)new PersistenceCloner(domain1).getClone();
                    Transaction.addTransactionListener(new TransactionListener() {
			public void notifyCommit() {
			    caches.delete(domain);
			    signalRemoteCaches(new UpdateMessage(2, new Object[] { domain }));
			    clearStaleFlag();
			}
			// On rollback nothing was removed, so only the stale flag is cleared.
			public void notifyRollback() {
			    clearStaleFlag();
			}
		    });
		    setStaleFlag();
		}
		return;
	    }
	}, PersistenceManagerEvent.generateEventKey("PRE_REMOVE"));

	/**
	 * Modify - any domain type.
	 */
	ManagerServiceFactory.getDefault().addEventListener(
	      new KeyedEventListenerAdapter() {
	    // Handles POST_MODIFY: commit replaces the cached domain and sends code 3, while rollback
	    // drops it from the cache and sends code 2.
	    public void notifyVetoableEvent(final Object eventObject) throws wt.util.WTException {
		PersistenceManagerEvent event = (PersistenceManagerEvent) eventObject;
		final AdministrativeDomain domain;
		Persistable target = event.getTarget();
		if (target instanceof AdministrativeDomain) {
		    domain = (AdministrativeDomain) new PersistenceCloner(target).getClone();
		} else {
		    return;
		}
		Transaction.addTransactionListener(new TransactionListener() {
		    public void notifyCommit() {
			caches.modify(domain);
			signalRemoteCaches(new UpdateMessage(3, new Object[] { domain }));
			clearStaleFlag();
		    }
		    public void notifyRollback() {
			caches.delete(domain);
			signalRemoteCaches(new UpdateMessage(2, new Object[] { domain }));
			clearStaleFlag();
		    }
		}); 
		setStaleFlag();
	    }
	}, PersistenceManagerEvent.generateEventKey("POST_MODIFY"));

	/**
	 * Domain moves - any type.
	 */
	ManagerServiceFactory.getDefault().addEventListener(
	      new KeyedEventListenerAdapter() {
	    // Handles POST_CHANGE_DOMAIN for domains only. The old parent comes from the event and the
	    // new parent from the cloned domain's current ref, since the change has already been
	    // applied to the target.
	    public void notifyVetoableEvent(final Object eventObject) throws wt.util.WTException {
		AdministrativeDomainManagerEvent event = (AdministrativeDomainManagerEvent) eventObject;
		DomainAdministered daTarget = (DomainAdministered) event.getEventTarget();
		final AdministrativeDomain domain;
		final AdminDomainRef old_parent;
		final AdminDomainRef new_parent;
		if (daTarget instanceof AdministrativeDomain) {
		    domain = (AdministrativeDomain) new PersistenceCloner((AdministrativeDomain) daTarget).getClone();
		    old_parent = event.getDomainRef();
		    new_parent = domain.getDomainRef();
		} else {
		    return;
		}
		
		Transaction.addTransactionListener(new TransactionListener() {
		    public void notifyCommit() {
			caches.move(domain, old_parent, new_parent);
			signalRemoteCaches(new UpdateMessage(4, new Object[] { domain, old_parent, new_parent }));
			clearStaleFlag();
		    }
		    public void notifyRollback() {
			caches.delete(domain);
			signalRemoteCaches(new UpdateMessage(2, new Object[] { domain }));
			clearStaleFlag();
		    }
		});
		setStaleFlag();
	    }
	}, AdministrativeDomainManagerEvent.generateEventKey("POST_CHANGE_DOMAIN"));
    }

    /**
     * This is set during a transaction in which an object has been
     * modified in a way that will force a reload of Caches.  Calling
     * isStale() from within the transaction will return true.
     */
    private void setStaleFlag() {
	// Stored in the MethodContext, so only code running in the same method context sees the flag.
	MethodContext.getContext().put(IS_STALE, Boolean.TRUE);
    }

    private void clearStaleFlag() {
	MethodContext.getContext().put(IS_STALE, Boolean.FALSE);
    }

    /**
     * Builds a new hierarchy and a container whose only updater is that hierarchy, assigning both
     * on the static singleton inside the lock.
     */
    private void initialize() throws WTException {
	synchronized (lock) {
            domainCache.domainHierarchy = new DomainHierarchy();
	    domainCache.caches = new CacheUpdaterContainer(new CacheUpdater[] {domainCache.domainHierarchy});
	}
    }

    /**
     * Applies each cache operation to every wrapped updater in array order; an exception from one
     * updater stops the loop, so later updaters are skipped for that call.
     */
    private static class CacheUpdaterContainer implements CacheUpdater {
	private CacheUpdater[] caches;

	public CacheUpdaterContainer(CacheUpdater[] caches) {
	    this.caches = caches;
	}

	public void add(AdministrativeDomain domain) {
	    for (int i = 0; i < caches.length; i++) {
		caches[i].add(domain);
	    }
	}

	public void delete(AdministrativeDomain domain) {
	    for (int i = 0; i < caches.length; i++) {
		caches[i].delete(domain);
	    }
	}

	public void modify(AdministrativeDomain domain) {
	    for (int i = 0; i < caches.length; i++) {
		caches[i].modify(domain);
	    }
	}

	public void move(AdministrativeDomain domain, AdminDomainRef oldParent, AdminDomainRef newParent) {
	    for (int i = 0; i < caches.length; i++) {
		caches[i].move(domain, oldParent, newParent);
	    }
	}

	/**
	 * Writes each updater's contents to the same stream in array order.
	 */
	public void writeContents(OutputStream os) throws IOException {
	    for (int i = 0; i < caches.length; i++) {
		caches[i].writeContents(os);
	    }
	}
    }
}
