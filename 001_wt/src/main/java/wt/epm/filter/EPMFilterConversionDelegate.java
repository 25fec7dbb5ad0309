package wt.epm.filter;

/**
 * Converts between navigation filters and definition rules.
 */
public interface EPMFilterConversionDelegate {
}
