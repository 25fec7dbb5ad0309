package wt.content;

/**
 * Handles the content conflicts of one kind of content holder; ConflictDelegateFactory finds it for
 * the holder.
 */
public interface ConflictDelegate {
}
