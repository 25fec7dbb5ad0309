// Stand-in for the platform's audit record of a vote cast in a workflow.
package wt.workflow.engine;

public interface WfVotingEventAudit extends wt.fc.Persistable {
}
