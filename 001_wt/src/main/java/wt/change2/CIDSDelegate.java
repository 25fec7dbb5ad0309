package wt.change2;

/**
 * Delegate that decides how change items connect to design solutions. Change2DelegateFactory hands out the implementation registered for the
 * requesting object.
 */
public interface CIDSDelegate {
}
