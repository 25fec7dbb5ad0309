// Stand-in for the platform's interface of iterated objects that action items can be about.
package wt.meeting.actionitem;

public interface IteratedSubjectOfActionItem extends wt.fc.Persistable {
}
