// Stand-in for the platform's interface of iterated objects that discussion forums can be about.
package wt.workflow.forum;

public interface IteratedSubjectOfForum extends SubjectOfForum {
}
