package wt.epm.ndi;

/**
 * Neutral data of a CAD download: what a CAD application gets of the downloaded objects, independent of their server classes.
 */
public interface EPMNeutralData {
}
