// Stand-in for the platform's interface of iterated objects that notebooks can be about.
package wt.workflow.notebook;

public interface IteratedSubjectOfNotebook extends wt.fc.Persistable {
}
