package wt.epm;

/**
 * The box extents of a CAD document.
 */
public class EPMBoxExtents {
}
