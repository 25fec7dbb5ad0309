package wt.change2;

/**
 * Marks ChangeAction as a type whose soft subtypes may be defined.
 */
public interface ChangeActionTypeInterface {
}
