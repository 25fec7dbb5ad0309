package wt.change2;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.Externalizable;

import wt.fc.ForeignKeyLink;
import wt.util.WTException;
import wt.workflow.engine.WfVotingEventAudit;

/**
 * This is a relationship between a review WorkflowRecord and the
 * WfVotingEventAudit object that resulted in its creation.
 *
 */
@GenAsBinaryLink(
	superClass = ForeignKeyLink.class,
	myRoleIsRoleA = true,
	tableProperties = @TableProperties(tableName = "WorkflowRecord"),
	roleA = @GeneratedRole(
		name = "reviewVotingEventAudit",
		type = wt.change2.WorkflowRecord.class),
	roleB = @GeneratedRole(
		name = "votingEventAudit",
		type = WfVotingEventAudit.class,
		javaDoc = "The voting event audit object that resulted in WorkflowRecord creation.",
		cardinality = Cardinality.ONE,
		columnProperties = @ColumnProperties())
)
public class ReviewVotingEventAuditVotingEventAudit
extends _ReviewVotingEventAuditVotingEventAudit
implements Externalizable
{
    static final long serialVersionUID = 1;

	// Builds the link from a review WorkflowRecord to the WfVotingEventAudit that produced it.
	// Role B has cardinality ONE and is stored as a column in the WorkflowRecord table.
	public static ReviewVotingEventAuditVotingEventAudit newReviewVotingEventAuditVotingEventAudit(
		WorkflowRecord roleAObject,
		WfVotingEventAudit roleBObject
	) throws WTException
	{
		ReviewVotingEventAuditVotingEventAudit instance = new ReviewVotingEventAuditVotingEventAudit() ;
		// The record goes in as role A and the audit as role B, matching the annotation.
		instance.initialize( roleAObject, roleBObject ) ;
		return instance ;
	}
}
