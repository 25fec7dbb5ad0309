package wt.change2;

/**
 * Delegate that chooses the life cycle of a new change item. Change2DelegateFactory hands out the implementation registered for the
 * requesting object.
 */
public interface ChooseLifeCycleDelegate {
}
