// Stand-in for the platform's interface of versioned objects that can be project deliverables.
package wt.projmgmt.deliverable;

public interface VersionedSubjectOfDeliverable extends wt.fc.Persistable {
}
