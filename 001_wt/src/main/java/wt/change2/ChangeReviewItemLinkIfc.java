/*
 * Declares the persisted interface that ChangeReviewItemLink implements; it adds no members of its
 * own.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;

@GenAsPersistable
public
interface ChangeReviewItemLinkIfc
extends _ChangeReviewItemLinkIfc
{
}
