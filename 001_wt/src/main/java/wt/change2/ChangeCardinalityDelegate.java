package wt.change2;

/**
 * Delegate that decides how many change objects of a kind may be linked to a change item. Change2DelegateFactory hands out the implementation registered for the
 * requesting object.
 */
public interface ChangeCardinalityDelegate {
}
