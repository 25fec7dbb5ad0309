package wt.change2;

/**
 * Marks AffectedActivityData as a type whose soft subtypes may be defined.
 */
public interface AffectedActivityDataTypeInterface {
}
