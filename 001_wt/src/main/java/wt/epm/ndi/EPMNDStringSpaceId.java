/*
 * Narrows a space id so that its id is returned as a String.
 */
package wt.epm.ndi;

import wt.util.WTException;

public abstract interface EPMNDStringSpaceId
  extends EPMNDSpaceId
{
  @Override
  public abstract String getId()
    throws WTException;
}
