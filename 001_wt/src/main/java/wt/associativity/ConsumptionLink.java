package wt.associativity;

/**
 * Links an upstream path occurrence to the downstream one that consumes it; its equivalence
 * identifier names the EquivalenceLink it belongs to.
 */
public class ConsumptionLink extends _ConsumptionLink {

    static final long serialVersionUID = 1L;
}
