package wt.epm.upload;

import wt.util.WTException;

/** Owner of cache objects: the cache itself, or a cache object holding child objects. */
public interface CacheObjectOwner
{
  public Cache getCache() throws WTException;

  /** Called when a child cache object of this owner is released. */
  public void releaseChildObject(CacheObject cacheObject) throws WTException;
}
