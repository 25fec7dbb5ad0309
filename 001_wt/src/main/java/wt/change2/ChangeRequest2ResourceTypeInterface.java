/*
 * Declares a required typeInfoChangeRequest2Resource property of type
 * ChangeRequest2ResourceTypeInfo for every class that implements it, including
 * ChangeRequest2Resource.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

/**
 * The property starts as a new ChangeRequest2ResourceTypeInfo, so implementers begin with a
 * non-null value, and its setter declares no checked exceptions.
 */
@GenAsUnPersistable(
		properties = {@GeneratedProperty(
				name = "typeInfoChangeRequest2Resource",
				type = wt.change2.ChangeRequest2ResourceTypeInfo.class,
				initialValue = "new ChangeRequest2ResourceTypeInfo()",
				constraints = @PropertyConstraints(
						required = true),
				accessors = @PropertyAccessors(
						setExceptions = {}))}
)
public interface ChangeRequest2ResourceTypeInterface
		extends _ChangeRequest2ResourceTypeInterface {

}
