// Stand-in for the platform's interface of objects that discussion forums can be about.
package wt.workflow.forum;

public interface SubjectOfForum extends wt.fc.Persistable {
}
