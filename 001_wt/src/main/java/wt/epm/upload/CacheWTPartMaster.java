package wt.epm.upload;

import wt.part.WTPartMaster;
import wt.util.WTException;

/** A cached part master; it is its own master, so links pointing at it find it. */
public class CacheWTPartMaster extends CacheObject implements Cache.Mastered
{
  public CacheWTPartMaster(CacheObjectOwner owner, WTPartMaster master) throws WTException
  {
    super(owner, master);
  }

  public CacheId getMasterCacheId() throws WTException
  {
    return getCacheId();
  }
}
