package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsObjectMappable;
import com.ptc.windchill.annotations.metadata.Serialization;

/**
 * Soft type information of WTChangeRequest2. It uses the basic externalizable form and holds no fields of its own.
 */
@GenAsObjectMappable(
	serializable=Serialization.EXTERNALIZABLE_BASIC
)
public class WTChangeRequest2TypeInfo extends _WTChangeRequest2TypeInfo {
	static final long serialVersionUID = 1;
}
