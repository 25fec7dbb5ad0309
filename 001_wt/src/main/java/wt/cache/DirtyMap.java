package wt.cache;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.method.MethodLocal;
import wt.method.RemoteMethodServer;
import wt.pom.PersistentObjectManager;
import wt.pom.Transaction;
import wt.pom.TransactionListener;
import wt.util.WTException;

/**
 * A map implementation for holding globally synchronized information that
 * may be locally updated before a transaction is committed.
 */
public final class DirtyMap<K, V> extends AbstractMap<K, V> {
	private static final Logger log = LogR.getLogger(DirtyMap.class.getName());

	/** An abstract implementation of DirtyMapListener that throws
	 * UnsupportedOperationException for all methods.
	 */
	public static abstract class DirtyMapListenerAdapter<K, V> implements DirtyMapListener<K, V> {
		/**
		 * Every method throws, so a subclass must override each callback it can receive; otherwise
		 * the exception escapes from the notifying put, remove or commit.
		 */
		public void mappingAdded(K key, V value, Object localMark) { throw new UnsupportedOperationException(); }
		public void mappingsAdded(Map<K, V> mappings, Object localMark) { throw new UnsupportedOperationException(); }
		public void mappingRemoved(K key) { throw new UnsupportedOperationException(); }
		public void mappingsRemoved(Collection<K> keys) { throw new UnsupportedOperationException(); }
	}

	/** Something that wants to know about added or removed mappings. */
	public interface DirtyMapListener<K, V> {
		/**
		 * This is called when a mapping is added with putLater(Object, Object, Object).
		 * 
		 * @param key the key
		 * @param value the mapped value - may be null
		 * @param localMark a service-specific marker for the operations - must not be null
		 */
		public void mappingAdded(K key, V value, Object localMark);
		
		/**
		 * This is called when mappings are added with putAllLater(Map, Object).
		 * 
		 * @param mappings the mappings that were added - may be empty
		 * @param localMark a service-specific marker for the operations - must not be null
		 */
		public void mappingsAdded(Map<K, V> mappings, Object localMark);

		/**
		 * This is called when a mapping is removed, e.g. with removeLater(Object).
		 * 
		 * @param key the key that was removed
		 */
		public void mappingRemoved(K key);

		/**
		 * This is called when mappings are removed, e.g. with removeAllLater(Collection).
		 * 
		 * @param keys the keys that were removed - may be empty
		 */
		public void mappingsRemoved(Collection<K> keys);
	}

	/**
	 * Copy-on-write lets listeners be added or removed while a notification is iterating.
	 */
	private final List<DirtyMapListener<K, V>> listeners = new CopyOnWriteArrayList<DirtyMapListener<K, V>>();
	private final MethodLocal<ChangeLocalMap<K, V>> localMap;
	private final Map<K, V> globalData;
	/**
	 * One mark is shared by all threads, guarded by this object's monitor, and any put, remove,
	 * update, clear or commit sets it back to null.
	 */
	private Object localMark;

	/** Constructor that specifies the global Map.
	 * @param globalData the map that contains the global data.
	 */
	public DirtyMap(Map<K, V> globalData) {
		this.globalData = globalData;
		// Every method-local view reads through this read-only wrapper, so global writes go only
		// through globalData itself.
		final Map<K, V> unmodifiable = Collections.unmodifiableMap(globalData);
		localMap = new MethodLocal<ChangeLocalMap<K, V>>() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public final ChangeLocalMap<K, V> initialValue() {
				// Each method context gets its own change map on first use, so pending changes are
				// seen only by that context.
				return new ChangeLocalMap<K, V>(unmodifiable);
			}
		};
	}

	/** Updates the specified mapping with a new value, but only if the original value hasn't changed in the global Map
	 * and during this method context. If the local version of the mapping has changed, an error is logged and the
	 * local mapping is dropped; if the global Map has changed, the new value is kept locally only.
	 */
	public void update(final K key, final V newValue, V oldValue) {
		// The mark is cleared even when neither the local nor the global value ends up replaced.
		clearLocalMark();
		ChangeLocalMap<K, V> map = localMap.get();
		if (map.isLocal(key)) {
			// Updating local key
			if (map.get(key) == oldValue) {
				if (log.isDebugEnabled()) {
					log.debug("Updating thread-local mapping for key: " + key);
				}
				map.put(key, newValue);
			}
			else {
				log.error("Thread-local mapping changed for key: " + key, new Exception());
				// The value has changed even locally; wipe our version so other changes aren't clobbered.
				map.remove(key);
			}
		}
		else {
			boolean isGlobalChanged = false;
			// Attempt to set the global value as long as it hasn't changed
			synchronized (globalData) {
				// Identity check and put are atomic only against other code that also locks
				// globalData. A null oldValue matches both a missing key and a null mapping.
				if (globalData.get(key) == oldValue) {
					globalData.put(key, newValue);
				}
				else {
					isGlobalChanged = true;
				}
			}

			if (isGlobalChanged) {
				// The global value was changed by someone else, so keep the new value locally only
				if (log.isDebugEnabled()) {
					log.debug("Global value changed, local value will be cached for this transaction only. Key: " + key);
				}
				map.put(key, newValue);
				// Without a transaction no listener drops the local value, so it lasts for the
				// rest of the method context.
				if (isTransactionActive()) {
					try {
						Transaction.addTransactionListener(new TransactionListener() {
							public final void notifyCommit() { doNotify(); }
							@Override
							public final void notifyRollback() { doNotify(); }
							
							private void doNotify() {
								// Drop the transaction-only local value
								localMap.get().clearLocal(key);
							}
						});
					}
					catch (Exception e) {
						// Registration failure is logged, not thrown; the local value then stays
						// until the method context ends.
						log.error("Unable to add transaction listener for update", e);
					}
				}
			}
			else if (log.isDebugEnabled()) {
				log.debug("Updated global value for key: " + key);
			}
		}
	}

	/**
	 * Updates or adds a global mapping for a particular key when the current
	 * transaction commits, provided the global value is still the given
	 * marker. Until commit, the value is available locally through
	 * get(Object).
	 * 
	 * At commit the mapping for the value will be inserted and listeners will be
	 * notified.
	 * 
	 * @param key the key
	 * @param value the mapped value - may be null
	 * @param localMark a service-specific marker for the operations - must not be null
	 * @throws WTException 
	 */
	public void putLater(final K key, final V value, final Object localMark) throws WTException {
		if (key == null) {
			throw new IllegalArgumentException("key must not be null");
		}
		if (localMark == null) {
			throw new IllegalArgumentException("placeholder must not be null");
		}
		// With no transaction, or if the check fails, the value goes global at once and listeners
		// are told immediately.
		if (isTransactionActive()) {		
			// The same value reference already pending means an earlier listener will commit it.
			if (localMap.get().isLocal(key) && localMap.get().getLocal(key) == value) {
				// Updating an existing mapping for this pending transaction, so no need to reattach a listener
				// and the existing one will be notified instead.
				return;
			}
			Transaction.addTransactionListener(new TransactionListener() {
				public final void notifyCommit() {
					clearLocalMark();
					ChangeLocalMap<K, V> map = localMap.get();
					// The value is read at commit, so a later local change in the same transaction
					// replaces the one passed in.
					final V value = map.getLocal(key);
					final boolean notifyAdd;
					// A null value with no key in the local view means the mapping was removed
					// during the transaction.
					if (value == null && !map.containsKey(key)) {
						notifyAdd = false;
						if (log.isDebugEnabled()) {
							log.debug("Ignoring update because local mapping removed for key: " + key);
						}
						// This must have been removed in transit, or else there'd be a value
						removeWithoutClearingLocalMark(key);
					}
					else {
						synchronized (globalData) {
							// Commit applies only if globalData still holds this exact marker
							// object; any other value means someone replaced it first.
							if (globalData.get(key) == localMark) {
								// globalData has not changed yet, so mimic the change
								putWithoutClearingLocalMark(key, value);
								notifyAdd = true;
							}
							else {
								// globalData has already changed, so remove it without clearing out the local mark
								removeWithoutClearingLocalMark(key);
								notifyAdd = false;
							}
						}
					}

					// Listeners run outside the globalData lock.
					if (notifyAdd) {
						notifyPut(key, value, localMark);
					}
					else {
						notifyRemove(key);
					}
				}
				
				// Rollback discards only the local value; globalData was never touched.
				public final void notifyRollback() {
					// Drop the pending local value
					localMap.get().clearLocal(key);
				}
			});
			// Mirror the globalData change locally
			localMap.get().put(key, value);
		}
		else {
			// put clears the local mark, but listeners still receive the marker passed in.
			put(key, value);
			notifyPut(key, value, localMark);
		}
	}

	/**
	 * Adds a map of mappings when the current transaction commits, for each
	 * key whose global value is still the given marker. Until commit, the
	 * values are available locally.
	 * 
	 * At commit the mapping for the value will be inserted and listeners will be
	 * notified.
	 * 
	 * @param mappings the mappings that were added - may be empty
	 * @param localMark a service-specific marker for the operations - must not be null
	 * @throws WTException 
	 */
	public void putAllLater(final Map<K, V> mappings, final Object localMark) throws WTException {
		if (mappings == null) {
			throw new IllegalArgumentException("mappings must not be null");
		}
		if (localMark == null) {
			throw new IllegalArgumentException("placeholder must not be null");
		}
		// The caller's map is held by reference until commit or rollback, so later changes to it
		// alter which keys are processed.
		if (isTransactionActive()) {
			Transaction.addTransactionListener(new TransactionListener() {
				public final void notifyCommit() {
					clearLocalMark();
					Map<K, V> changedMappings = null;
					Collection<K> removedKeys = null;
					ChangeLocalMap<K, V> map = localMap.get();
					for (K key : mappings.keySet()) {
						// The local value is used, not the one in mappings, so later local changes
						// win.
						final V value = map.getLocal(key);
						final boolean notifyPut;
						if (value == null && !map.containsKey(key)) {
							notifyPut = false;
							if (log.isDebugEnabled()) {
								log.debug("Ignoring update because local mapping removed for key: " + key);
							}
							// This must have been removed in transit, or else there'd be a value
							removeWithoutClearingLocalMark(key);
						}
						else {
							synchronized (globalData) {
								if (globalData.get(key) == localMark) {
									// globalData has not changed yet, so mimic the change
									putWithoutClearingLocalMark(key, value);
									notifyPut = true;
								}
								else {
									// globalData has already changed, so remove it
									notifyPut = false;
									removeWithoutClearingLocalMark(key);
								}
							}
						}

						if (notifyPut) {
							// Created lazily so a category with no keys produces no listener call;
							// an empty map therefore notifies nobody here.
							if (changedMappings == null) {
								changedMappings = new HashMap<K, V>();
							}
							changedMappings.put(key, value);
						}
						else {
							if (removedKeys == null) {
								removedKeys = new ArrayList<K>();
							}
							removedKeys.add(key);
						}
					}
					// Additions are reported before removals.
					if (changedMappings != null) {
						notifyPutAll(changedMappings, localMark);
					}
					if (removedKeys != null) {
						notifyRemoveAll(removedKeys);
					}
				}

				public final void notifyRollback() {
					// Drop the pending local values
					localMap.get().clearLocal(mappings.keySet());
				}
			});
			// Mirror the change locally
			localMap.get().putAll(mappings);
		}
		else {
			// Outside a transaction listeners are notified even when mappings is empty.
			putAll(mappings);
			notifyPutAll(mappings, localMark);
		}
	}

	/**
	 * The key is removed globally only at commit; until then it is hidden locally.
	 */
	public void removeLater(final K key) throws WTException {
		if (isTransactionActive()) {
			Transaction.addTransactionListener(new TransactionListener() {
				public final void notifyCommit() {
					remove(key);
					notifyRemove(key);
				}
				
				public final void notifyRollback() {
					// Unregister this mapping from localData since the mapping was removed above
					localMap.get().clearLocal(key);
				}
			});
			// Mirror this change locally so other get() calls from this point to commit don't think
			// the value is still there.
			localMap.get().remove(key);
		}
		else {
			remove(key);
			notifyRemove(key);
		}
	}

	/**
	 * The collection is held by reference and read again at commit or rollback.
	 */
	public void removeAllLater(final Collection<K> keys) throws WTException {
		if (isTransactionActive()) {
			Transaction.addTransactionListener(new TransactionListener() {
				public final void notifyCommit() {
					clearLocalMark();
					keys.forEach(k -> removeWithoutClearingLocalMark(k));
					notifyRemoveAll(keys);
				}
				
				public final void notifyRollback() {
					// Unregister this collection of keys from localData since the mapping was removed above
					localMap.get().clearLocal(keys);
				}
			});
			// Mirror this change locally so other get() calls from this point to commit don't think
			// the value is still there.
			keys.forEach(localMap.get()::remove);
		}
		else {
			// Removes from globalData without taking its lock.
			removeAll(keys);
			notifyRemoveAll(keys);
		}
	}

	/**
	 * A failed check counts as no transaction, so the Later methods then apply changes
	 * immediately.
	 */
	private boolean isTransactionActive() {
		try {
			return PersistentObjectManager.getPom().isTransactionActive();
		}
		catch (WTException e) {
			// Treat a failure to check as no active transaction
			return false;
		}
	}
	
	/**
	 * Returns the local mark, or null once it has been cleared by a change.
	 * 
	 * @return the local mark; may be null
	 */
	public synchronized Object getLocalMark() {
		return localMark;
	}
	
	/**
	 * Sets the local mark.
	 * 
	 * @param localMark the mark - must not be null.
	 * @throws IllegalArgumentException if localMark is null.
	 */
	public synchronized void setLocalMark(Object localMark) {
		if (localMark == null) {
			throw new IllegalArgumentException("localMark must not be null");
		}
		this.localMark = localMark;
	}

	/**
	 * Clears out local marks.
	 */
	private synchronized void clearLocalMark() {
		// Any change from any thread invalidates a mark set by another caller.
		localMark = null;
	}
	
	/** Removes all mappings for the key values in the collection. */
	public void removeAll(Collection<?> collection) {
		clearLocalMark();
		for (Object key : collection) {
			globalData.remove(key);
		}
		// The local view is only touched when a method context exists or when not running in the
		// method server.
		if (isLocalMapAvailable()) {
			localMap.get().clearLocal(collection);
		}
	}

	/** @see wt.cache.ChangeLocalMap#size() */
	public int size() {
		// Counts the merged local view, not only globalData.
		return localMap.get().size();
	}

	/** @see Map#containsKey(Object) */
	public boolean containsKey(Object key) {
		return localMap.get().containsKey(key);
	}

	/** @see Map#containsValue(Object) */
	public boolean containsValue(Object value) {
		return localMap.get().containsValue(value);
	}

	/** @see Map#get(Object) */
	public V get(Object key) {
		return localMap.get().get(key);
	}

	/**
	 * Adds a global mapping and clears the local mapping for the key.
	 * 
	 * @see Map#put(Object, Object)
	 */
	public V put(K key, V value) {
		clearLocalMark();
		return putWithoutClearingLocalMark(key, value);
	}

	/**
	 * Performs a put() without messing with the local mark.
	 */
	private V putWithoutClearingLocalMark(K key, V value) {
		// Not synchronized on globalData, unlike the checks in update and the commit listeners.
		V mapping = globalData.put(key, value);

		// The value may have already been added to localData, meaning subsequent get()'s may not consult
		// globalData for the new value, so clear the local mapping.
		localMap.get().clearLocal(key);
		return mapping;
	}
	
	/**
	 * Deletes a global mapping and clears the local mapping for the key.
	 * 
	 * @see Map#remove(Object)
	 */
	public V remove(Object key) {
		clearLocalMark();
		return removeWithoutClearingLocalMark(key);
	}
	
	/**
	 * Performs a remove() without messing with the local mark.
	 */
	private V removeWithoutClearingLocalMark(Object key) {
		V mapping = globalData.remove(key);
		if (isLocalMapAvailable()) {
			localMap.get().clearLocal(key);
		}
		return mapping;
	}

	/**
	 * Determines whether the method-local map can be used: there must be a method context,
	 * unless this is not running in the method server.
	 */
	private boolean isLocalMapAvailable() {
		// Outside the method server the local map is always usable.
		boolean isAvailable = (MethodContext.getContext(Thread.currentThread()) != null) || ! RemoteMethodServer.ServerFlag;
		if (! isAvailable && log.isTraceEnabled()) {
			log.trace("In the methodserver with no method context", new Exception());
		}
		return isAvailable;
	}

	public void clear() {
		clearLocalMark();
		globalData.clear();
		if (isLocalMapAvailable()) {
			localMap.get().clear();
		}
	}

	public Set<java.util.Map.Entry<K, V>> entrySet() {
		return localMap.get().entrySet();
	}

	public Set<K> keySet() {
		return localMap.get().keySet();
	}

	public Collection<V> values() {
		return localMap.get().values();
	}
	
	@Override
	public boolean equals(Object other) {
		return other == this;
	}
	
	@Override
	public int hashCode() {
		// Worked example: global hash 1, local hash 2 gives 37 * (17 + 37 * 1) + 2 = 2000.
		int prime = 37;
		return
			prime * (
				17 + prime * globalData.hashCode()
			)
			+ localMap.get().hashCode();
	}

	public String toString() {
		return "DirtyMap [localMap=\"" + localMap.get() + "\" globalData=\"" + globalData + "\"]";
	}

	public void addListener(DirtyMapListener<K, V> listener) {
		listeners.add(listener);
	}

	public void removeListener(DirtyMapListener<K, V> listener) {
		listeners.remove(listener);
	}
	
	private void notifyPut(final K key, final V value, final Object localMark) {
		// Listeners run synchronously on the calling thread; an exception stops the remaining
		// listeners and propagates.
		listeners.forEach(l -> l.mappingAdded(key, value, localMark));
	}
	
	private void notifyRemove(final K key) {
		listeners.forEach(l -> l.mappingRemoved(key));
	}
	
	private void notifyPutAll(final Map<K, V> mappings, final Object localMark) {
		listeners.forEach(l -> l.mappingsAdded(mappings, localMark));
	}

	private void notifyRemoveAll(final Collection<K> keys) {
		listeners.forEach(l -> l.mappingsRemoved(keys));
	}
}
