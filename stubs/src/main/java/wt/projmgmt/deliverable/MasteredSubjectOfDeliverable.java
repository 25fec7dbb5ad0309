// Stand-in for the platform's interface of masters that can be project deliverables.
package wt.projmgmt.deliverable;

public interface MasteredSubjectOfDeliverable extends wt.fc.Persistable {
}
