/*
 * Resource bundle holding one message, key "58", for a delete that does not match an existing
 * rule; {0} receives detail text.
 */
package wt.access;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

@RBUUID("wt.access.BACAccessResource")
public final class BACAccessResource extends WTListResourceBundle
{
  @RBEntry("Delete failed for access control rule because the rule being deleted does not match an existing rule. {0}")
  public static final String MISMATCHED_RULE = "58";
}
