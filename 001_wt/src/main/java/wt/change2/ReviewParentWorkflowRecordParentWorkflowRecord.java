package wt.change2;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.Externalizable;

import wt.fc.ForeignKeyLink;
import wt.util.WTException;

/**
 * This relationship exists between a review WorkflowRecord and its optional
 * parent WorkflowRecord.
 */
@GenAsBinaryLink(
superClass = ForeignKeyLink.class,
myRoleIsRoleA = true,
tableProperties = @TableProperties(tableName = "WorkflowRecord"),
roleA = @GeneratedRole(
		name = "reviewParentWorkflowRecord",
		type = wt.change2.WorkflowRecord.class,
		supportedAPI = SupportedAPI.PUBLIC),
roleB = @GeneratedRole(
		name = "parentWorkflowRecord",
		type = wt.change2.WorkflowRecord.class,
		javaDoc = "The parent WorkflowRecord object.",
		supportedAPI = SupportedAPI.PUBLIC,
		cardinality = Cardinality.ZERO_TO_ONE,
		columnProperties = @ColumnProperties())
)

public class ReviewParentWorkflowRecordParentWorkflowRecord extends _ReviewParentWorkflowRecordParentWorkflowRecord implements Externalizable
{
    static final long serialVersionUID = 1;

	// Builds the link from a review WorkflowRecord to its parent. The annotation makes the parent
	// zero-or-one, held as a foreign-key column in the WorkflowRecord table.
	public static ReviewParentWorkflowRecordParentWorkflowRecord newReviewParentWorkflowRecordParentWorkflowRecord(
	    WorkflowRecord roleAObject,
		WorkflowRecord roleBObject)
	throws WTException
	{
		ReviewParentWorkflowRecordParentWorkflowRecord instance = new ReviewParentWorkflowRecordParentWorkflowRecord();
		// Argument order fixes the roles. The first becomes reviewParentWorkflowRecord and the
		// second parentWorkflowRecord, so swapping them reverses which record is the parent.
		instance.initialize(roleAObject , roleBObject) ;
		return instance;
	}
}
