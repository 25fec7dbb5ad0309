/*
 * The annotation declares one required property that is not persisted, typeInfoChangeProcessLink,
 * of type ChangeProcessLinkTypeInfo. It starts as a new instance, and its setter declares no
 * checked exceptions.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

@GenAsUnPersistable(
	properties = {
		@GeneratedProperty(
			name = "typeInfoChangeProcessLink",
			type = wt.change2.ChangeProcessLinkTypeInfo.class,
			initialValue = "new ChangeProcessLinkTypeInfo()",
			constraints = @PropertyConstraints(required=true),
			accessors = @PropertyAccessors(setExceptions={})
		)
    }
)
@SuppressWarnings("deprecation")
public interface ChangeProcessLinkTypeInterface extends _ChangeProcessLinkTypeInterface {}
