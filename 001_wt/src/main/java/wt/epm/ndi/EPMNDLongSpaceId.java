/*
 * Narrows a space id so that its id is returned as a Long.
 */
package wt.epm.ndi;

import wt.util.WTException;

public abstract interface EPMNDLongSpaceId
  extends EPMNDSpaceId
{
  @Override
  public abstract Long getId()
    throws WTException;
}
