package wt.change2;

/**
 * Delegate that chooses the folder a new change item is put in. Change2DelegateFactory hands out the implementation registered for the
 * requesting object.
 */
public interface ChooseFolderDelegate {
}
