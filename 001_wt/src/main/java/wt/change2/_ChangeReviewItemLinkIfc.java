/*
 * Marker interface that makes change review item links persistable, with no members of its own.
 */
package wt.change2;

import wt.fc.Persistable;

public abstract interface _ChangeReviewItemLinkIfc
  extends Persistable
{
}
