package wt.aum;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

/**
 * Each implementer carries a required typeInfoAlternateUnitLink, preset to a new
 * AlternateUnitLinkTypeInfo.
 */
@GenAsUnPersistable(
	properties = {
		@GeneratedProperty(
			name = "typeInfoAlternateUnitLink",
			type = wt.aum.AlternateUnitLinkTypeInfo.class,
			initialValue = "new AlternateUnitLinkTypeInfo()",
			constraints = @PropertyConstraints(required=true),
			accessors = @PropertyAccessors(setExceptions={})
		)
    }
)
public interface AlternateUnitLinkTypeInterface extends _AlternateUnitLinkTypeInterface {}
