package wt.change2;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.Externalizable;

import wt.fc.ForeignKeyLink;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.util.WTException;

/**
 * This relationship exists between a review WorkflowRecord and its primary
 * business object.
 */
@GenAsBinaryLink(
superClass = ForeignKeyLink.class,
myRoleIsRoleA = true,
tableProperties = @TableProperties(tableName = "WorkflowRecord"),
roleA = @GeneratedRole(
		name = "reviewVotingEventAudit",
		type = wt.change2.WorkflowRecord.class,
		supportedAPI = SupportedAPI.PUBLIC),
roleB = @GeneratedRole(
		name = "primaryBusinessObject",
		type = Persistable.class,
		javaDoc = "Primary busieness object.",
		supportedAPI = SupportedAPI.PUBLIC,
		referenceType = ObjectReference.class,
		cardinality = Cardinality.ONE,
		columnProperties = @ColumnProperties())
)
public class ReviewVotingEventAuditPrimaryBusinessObject 
extends _ReviewVotingEventAuditPrimaryBusinessObject
implements Externalizable{
	
	static final long serialVersionUID = 1;
	
	// Builds the link from a review WorkflowRecord to its primary business object. Role B may be
	// any Persistable, has cardinality ONE and is held through an ObjectReference column in the
	// WorkflowRecord table.
	public static ReviewVotingEventAuditPrimaryBusinessObject newReviewVotingEventAuditPrimaryBusinessObject(
			WorkflowRecord roleAObject,
			Persistable roleBObject)
		throws WTException
	{
		ReviewVotingEventAuditPrimaryBusinessObject instance = new ReviewVotingEventAuditPrimaryBusinessObject();
		// The first argument fills role A (the review record) and the second fills role B. Passing
		// them the other way round links the wrong objects.
		instance.initialize(roleAObject , roleBObject) ;
		return instance;
	}
}
