package wt.change2;

/**
 * Marks ReportedAgainst as a type whose soft subtypes may be defined.
 */
public interface ReportedAgainstTypeInterface {
}
