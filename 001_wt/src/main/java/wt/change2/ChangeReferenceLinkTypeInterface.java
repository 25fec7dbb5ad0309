/*
 * The annotation declares one required property that is not persisted,
 * typeInfoChangeReferenceLink, of type ChangeReferenceLinkTypeInfo. It starts as a new instance,
 * and its setter declares no checked exceptions.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

@GenAsUnPersistable(
	properties = {
		@GeneratedProperty(
			name = "typeInfoChangeReferenceLink",
			type = wt.change2.ChangeReferenceLinkTypeInfo.class,
			initialValue = "new ChangeReferenceLinkTypeInfo()",
			constraints = @PropertyConstraints(required=true),
			accessors = @PropertyAccessors(setExceptions={})
		)
    }
)
@SuppressWarnings("deprecation")
public interface ChangeReferenceLinkTypeInterface extends _ChangeReferenceLinkTypeInterface {}
