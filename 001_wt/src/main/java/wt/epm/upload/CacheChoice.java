package wt.epm.upload;

import com.ptc.windchill.option.model.Choice;

import wt.util.WTException;

/** A cached option choice, found by the name the CAD tool gave it (scope "choice"). */
public class CacheChoice extends CacheObject implements Cache.Named
{
  private final String name;

  public CacheChoice(CacheObjectOwner owner, Choice choice, String name) throws WTException
  {
    super(owner, choice);
    this.name = name;
  }

  public String getCacheScope()
  {
    return "choice";
  }

  public String getCacheName()
  {
    return name;
  }
}
