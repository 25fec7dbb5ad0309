package wt.configurablelink;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;

/**
 * Each implementer carries a typeInfoConfigurableRevisionLink, preset to a new
 * ConfigurableRevisionLinkTypeInfo.
 */
@GenAsUnPersistable(
	properties = {
		@GeneratedProperty(
			name = "typeInfoConfigurableRevisionLink",
			type = wt.configurablelink.ConfigurableRevisionLinkTypeInfo.class,
			initialValue = "new ConfigurableRevisionLinkTypeInfo()",
			accessors = @PropertyAccessors(setExceptions={})
		)
    }
)
public interface ConfigurableRevisionLinkTypeInterface extends _ConfigurableRevisionLinkTypeInterface {}
