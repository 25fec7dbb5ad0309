package wt.change2;

/**
 * Delegate that finds the change request linked to a change item. Change2DelegateFactory hands out the implementation registered for the
 * requesting object.
 */
public interface FindChangeRequestDelegate {
}
