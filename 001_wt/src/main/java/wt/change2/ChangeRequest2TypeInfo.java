package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsObjectMappable;
import com.ptc.windchill.annotations.metadata.Serialization;

/**
 * Soft type information of ChangeRequest2. It uses the basic externalizable form and holds no fields of its own.
 */
@GenAsObjectMappable(
	serializable=Serialization.EXTERNALIZABLE_BASIC
)
public class ChangeRequest2TypeInfo extends _ChangeRequest2TypeInfo {
	static final long serialVersionUID = 1;
}
