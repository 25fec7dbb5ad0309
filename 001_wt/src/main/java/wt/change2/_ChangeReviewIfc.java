/*
 * Marker interface joining the change item and persistable contracts, with no members of its own.
 */
package wt.change2;

import wt.fc.Persistable;

public abstract interface _ChangeReviewIfc
  extends ChangeItemIfc, Persistable
{
}
