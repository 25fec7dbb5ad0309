package wt.change2;

/**
 * Marks Impacts as a type whose soft subtypes may be defined.
 */
public interface ImpactsTypeInterface {
}
