package wt.change2;

/**
 * Marks RelevantRequestData2 as a type whose soft subtypes may be defined.
 */
public interface RelevantRequestData2TypeInterface {
}
