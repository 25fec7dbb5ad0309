package wt.associativity;

/**
 * The datastore sequence that gives each equivalence link its equivalence identifier.
 */
public class EquivalenceIdentifierSeq extends _EquivalenceIdentifierSeq {

    static final long serialVersionUID = 1L;
}
