/*
 * English locale bundle with no entries, so lookups fall through to its parent bundle.
 */
package wt.access;

import java.util.ListResourceBundle;

public class BACAccessResource_en extends ListResourceBundle
{
  @Override
  public Object[][] getContents()
  {
    return new Object[0][0];
  }
}
