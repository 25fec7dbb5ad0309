package wt.epm.upload;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.util.WTException;

/**
 * A persistable held by the upload cache, with the flags the flusher reads: marked for deletion,
 * created (not persisted when cached) and modified. A cache object may own child objects (the
 * links, values and rules of a document); they are kept per kind and released with it.
 */
public class CacheObject implements CacheObjectOwner
{
  private CacheObjectOwner owner;
  private Persistable object;
  private final CacheId cacheId;

  private boolean markedForDeletion = false;
  private boolean markedAsCreated;
  private boolean markedAsModified = false;
  private boolean savedMarkedAsCreated = false;
  private boolean savedMarkedAsModified = false;

  // kind -> (key -> child cache object)
  private Map<String, Map<Object, CacheObject>> children = new LinkedHashMap<String, Map<Object, CacheObject>>();

  public CacheObject(CacheObjectOwner owner, Persistable object) throws WTException
  {
    this.owner = owner;
    this.object = object;
    this.cacheId = CacheId.create(object);
    this.markedAsCreated = !PersistenceHelper.isPersistent(object);
  }

  public CacheId getCacheId()
  {
    return cacheId;
  }

  public Persistable getPersistableObject()
  {
    return object;
  }

  public CacheObjectOwner getOwner()
  {
    return owner;
  }

  public Cache getCache() throws WTException
  {
    return owner.getCache();
  }

  /** Caches a child under kind and key; an object already cached is kept and returned. */
  protected CacheObject addChild(String kind, Object key, CacheObject child) throws WTException
  {
    CacheObject cached = getCache().cacheObject(child);
    getChildren(kind).put(key == null ? cached.getCacheId() : key, cached);
    return cached;
  }

  /** The children of one kind, by key (never null, live). */
  protected Map getChildren(String kind)
  {
    Map<Object, CacheObject> map = children.get(kind);
    if (map == null)
      children.put(kind, map = new LinkedHashMap<Object, CacheObject>());
    return map;
  }

  public void releaseChildObject(CacheObject cacheObject) throws WTException
  {
    for (Map<Object, CacheObject> map : children.values())
      map.values().remove(cacheObject);
  }

  /** Releases the children, then removes this object from the cache and from its owner. */
  public void release() throws WTException
  {
    for (Map<Object, CacheObject> map : new ArrayList<Map<Object, CacheObject>>(children.values()))
      for (CacheObject child : new ArrayList<CacheObject>(map.values()))
        child.release();
    getCache().releaseObject(this);
    if (owner != null)
      owner.releaseChildObject(this);
  }

  /** Marks this object and its children (its values, maps, rules, annotations) for deletion. */
  public void markForDeletion()
  {
    markedForDeletion = true;
    for (Map<Object, CacheObject> map : children.values())
      for (CacheObject child : map.values())
        child.markForDeletion();
  }

  public boolean isMarkedForDeletion()
  {
    return markedForDeletion;
  }

  /** Deleted in this upload: marked for deletion itself or owned by a deleted object. */
  public boolean isDeleted()
  {
    return markedForDeletion || (owner instanceof CacheObject && ((CacheObject) owner).isDeleted());
  }

  public boolean isPersisted()
  {
    return PersistenceHelper.isPersistent(object);
  }

  /** Created in this cache, not yet stored. */
  public boolean isCreated()
  {
    return markedAsCreated;
  }

  public boolean isModified()
  {
    return markedAsModified;
  }

  public void markAsModified()
  {
    markedAsModified = true;
  }

  /** Whether the object's master changed too; only a document has one. */
  public boolean isModifiedMaster()
  {
    return false;
  }

  public void setMarkedAsModified(boolean markedAsModified)
  {
    this.markedAsModified = markedAsModified;
  }

  public void setMarkedAsCreated(boolean markedAsCreated)
  {
    this.markedAsCreated = markedAsCreated;
  }

  public boolean isSavedMarkedAsCreated()
  {
    return savedMarkedAsCreated;
  }

  public void setSavedMarkedAsCreated(boolean savedMarkedAsCreated)
  {
    this.savedMarkedAsCreated = savedMarkedAsCreated;
  }

  public boolean isSavedMarkedAsModified()
  {
    return savedMarkedAsModified;
  }

  public void setSavedMarkedAsModified(boolean savedMarkedAsModified)
  {
    this.savedMarkedAsModified = savedMarkedAsModified;
  }

  /** Hooks run by the flusher before the object is deleted, created or updated. */
  public void prepareDeleting() throws WTException
  {
  }

  public void prepareCreating() throws WTException
  {
  }

  public void prepareUpdating() throws WTException
  {
  }

  /** Reloads the persistable from the store. */
  public void refresh() throws WTException
  {
    if (PersistenceHelper.isPersistent(object))
      object = PersistenceHelper.manager.refresh(object);
  }

  public void dump(PrintStream out, String indent) throws WTException
  {
    String in = indent == null ? "" : indent;
    out.println(in + getClass().getSimpleName() + " " + cacheId
        + (markedForDeletion ? " DELETE" : "") + (markedAsCreated ? " CREATE" : "") + (markedAsModified ? " MODIFY" : ""));
    for (Map<Object, CacheObject> map : children.values())
      for (CacheObject child : map.values())
        child.dump(out, in + "  ");
  }

  public String toString()
  {
    return String.valueOf(object);
  }
}
