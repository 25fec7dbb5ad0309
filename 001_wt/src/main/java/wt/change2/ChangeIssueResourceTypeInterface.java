/*
 * Interface that gives its implementers, ChangeIssueResource among them, a required
 * typeInfoChangeIssueResource property of type ChangeIssueResourceTypeInfo. The property starts as
 * a new ChangeIssueResourceTypeInfo, and its setter declares no exceptions.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

@GenAsUnPersistable(
		properties = {
			    @GeneratedProperty(
			        name = "typeInfoChangeIssueResource",
			        type = wt.change2.ChangeIssueResourceTypeInfo.class,
			        initialValue = "new ChangeIssueResourceTypeInfo()",
			        constraints = @PropertyConstraints(required = true),
			        accessors={@PropertyAccessors(
			            setExceptions = { }
			        )}
			    )			
			}		
)
public interface ChangeIssueResourceTypeInterface
     extends _ChangeIssueResourceTypeInterface
{
	// NOOP
}
