package wt.epm.ndi;

/**
 * A reference link in neutral data.
 */
public interface EPMNDReferenceLink {
}
