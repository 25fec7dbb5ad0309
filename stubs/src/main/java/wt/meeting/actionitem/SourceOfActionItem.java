// Stand-in for the platform's object from which action items are raised (a meeting, ...).
package wt.meeting.actionitem;

public interface SourceOfActionItem {
}
