package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

/**
 * Each implementer carries a required typeInfoIssueImplementedBy, preset to a new instance. Its setter declares no
 * checked exceptions.
 */
@GenAsUnPersistable(
	properties = {
		@GeneratedProperty(
			name = "typeInfoIssueImplementedBy",
			type = wt.change2.IssueImplementedByTypeInfo.class,
			initialValue = "new IssueImplementedByTypeInfo()",
			constraints = @PropertyConstraints(required=true),
			accessors = @PropertyAccessors(setExceptions={})
		)
    }
)
public interface IssueImplementedByTypeInterface extends _IssueImplementedByTypeInterface {}
