/*
 * Declares the change-review interface, which also brings in ChangeItemIfc.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;

@GenAsPersistable(
		interfaces = {wt.change2.ChangeItemIfc.class}
)
public interface ChangeReviewIfc
		extends _ChangeReviewIfc {

}
