/*
 * Declares a required typeInfoChangeReviewItemLink property of type ChangeReviewItemLinkTypeInfo
 * for every class that implements it.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

/**
 * The initial value is a new ChangeReviewItemLinkTypeInfo, so implementers start with a non-null
 * value, and the setter declares no checked exceptions.
 */
@GenAsUnPersistable(
		properties = {@GeneratedProperty(
				name = "typeInfoChangeReviewItemLink",
				type = wt.change2.ChangeReviewItemLinkTypeInfo.class,
				initialValue = "new ChangeReviewItemLinkTypeInfo()",
				constraints = @PropertyConstraints(
						required = true),
				accessors = @PropertyAccessors(
						setExceptions = {}))}
)
public interface ChangeReviewItemLinkTypeInterface
		extends _ChangeReviewItemLinkTypeInterface {

}
