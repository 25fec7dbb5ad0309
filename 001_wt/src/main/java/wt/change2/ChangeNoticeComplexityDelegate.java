package wt.change2;

/**
 * Delegate that decides the complexity of a change notice. Change2DelegateFactory hands out the implementation registered for the
 * requesting object.
 */
public interface ChangeNoticeComplexityDelegate {
}
