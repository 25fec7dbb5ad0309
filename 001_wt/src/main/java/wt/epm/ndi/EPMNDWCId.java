/*
 * Narrows a neutral data id so that its id is returned as a String.
 */
package wt.epm.ndi;

import wt.util.WTException;

public abstract interface EPMNDWCId
  extends EPMNDId
{
  @Override
  public abstract String getId()
    throws WTException;
}
