package wt.configuration;

/**
 * The serial numbered instance (and amount) a path occurrence has in a context.
 */
public class SerialNumberMapping extends _SerialNumberMapping {

    static final long serialVersionUID = 1L;
}
