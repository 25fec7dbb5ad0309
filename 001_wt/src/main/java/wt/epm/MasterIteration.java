package wt.epm;

/**
 * The association of a CAD document master (role A) with its iterations (role B), as queries join
 * them; nothing stores it.
 */
public final class MasterIteration extends wt.vc.MasterIteration {
}
