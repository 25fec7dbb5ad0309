package wt.change2;

/**
 * Marks HangingChangeLink as a type whose soft subtypes may be defined.
 */
public interface HangingChangeLinkTypeInterface {
}
