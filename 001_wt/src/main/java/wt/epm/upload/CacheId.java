package wt.epm.upload;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryKey;
import wt.fc.WTReference;

/**
 * Key of a cached object: the object identifier of a persisted object, or the object itself
 * (by identity) while it is not persisted yet. The key is fixed when it is made, so an object
 * stays findable under the key it was cached with.
 */
public final class CacheId
{
  private final ObjectIdentifier oid;
  private final Object transientObject;

  private CacheId(ObjectIdentifier oid, Object transientObject)
  {
    this.oid = oid;
    this.transientObject = transientObject;
  }

  public static CacheId create(ObjectIdentifier oid)
  {
    return oid == null ? null : new CacheId(oid, null);
  }

  public static CacheId create(Persistable obj)
  {
    if (obj == null)
      return null;
    ObjectIdentifier oid = PersistenceHelper.isPersistent(obj) ? PersistenceHelper.getObjectIdentifier(obj) : null;
    return oid != null ? new CacheId(oid, null) : new CacheId(null, obj);
  }

  public static CacheId create(WTReference ref)
  {
    if (ref == null)
      return null;
    QueryKey key = ref.getKey();
    if (key instanceof ObjectIdentifier)
      return create((ObjectIdentifier) key);
    return create(ref.getObject());
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof CacheId))
      return false;
    CacheId other = (CacheId) o;
    return oid != null ? oid.equals(other.oid) : other.oid == null && transientObject == other.transientObject;
  }

  public int hashCode()
  {
    return oid != null ? oid.hashCode() : System.identityHashCode(transientObject);
  }

  public String toString()
  {
    return oid != null ? oid.toString() : "new:" + transientObject;
  }
}
