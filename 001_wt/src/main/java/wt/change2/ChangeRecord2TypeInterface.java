package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

/**
 * Each implementer carries a required typeInfoChangeRecord2, preset to a new instance. Its setter declares no
 * checked exceptions.
 */
@GenAsUnPersistable(
	properties = {
		@GeneratedProperty(
			name = "typeInfoChangeRecord2",
			type = wt.change2.ChangeRecord2TypeInfo.class,
			initialValue = "new ChangeRecord2TypeInfo()",
			constraints = @PropertyConstraints(required=true),
			accessors = @PropertyAccessors(setExceptions={})
		)
    }
)
public interface ChangeRecord2TypeInterface extends _ChangeRecord2TypeInterface {}
