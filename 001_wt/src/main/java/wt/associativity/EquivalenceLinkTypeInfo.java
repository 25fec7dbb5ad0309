package wt.associativity;

/**
 * The type info object held by an EquivalenceLink.
 */
public class EquivalenceLinkTypeInfo extends _EquivalenceLinkTypeInfo {

    static final long serialVersionUID = 1L;
}
