package wt.epm.filter;

/**
 * Constants and helpers of the definition rule marker.
 */
public class EPMMarkerUtility {
}
