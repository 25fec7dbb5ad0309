package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

/**
 * Each implementer carries a required typeInfoChangeRequest2, preset to a new instance. Its setter declares no
 * checked exceptions.
 */
@GenAsUnPersistable(
	properties = {
		@GeneratedProperty(
			name = "typeInfoChangeRequest2",
			type = wt.change2.ChangeRequest2TypeInfo.class,
			initialValue = "new ChangeRequest2TypeInfo()",
			constraints = @PropertyConstraints(required=true),
			accessors = @PropertyAccessors(setExceptions={})
		)
    }
)
public interface ChangeRequest2TypeInterface extends _ChangeRequest2TypeInterface {}
