/*
 * The annotation declares one property that is not persisted, typeInfoChangeOrder2Resource,
 * holding a ChangeOrder2ResourceTypeInfo. It is required, starts as a new instance, and its setter
 * declares no checked exceptions.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

@GenAsUnPersistable(
	properties = {
		@GeneratedProperty(
			name = "typeInfoChangeOrder2Resource",
			type = wt.change2.ChangeOrder2ResourceTypeInfo.class,
			initialValue = "new ChangeOrder2ResourceTypeInfo()",
			constraints = @PropertyConstraints(required=true),
			accessors = @PropertyAccessors(setExceptions={})
		)
    }
)
@SuppressWarnings("deprecation")
public interface ChangeOrder2ResourceTypeInterface extends _ChangeOrder2ResourceTypeInterface {}
