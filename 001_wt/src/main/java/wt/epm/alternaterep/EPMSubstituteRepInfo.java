package wt.epm.alternaterep;

/**
 * The representation a substitute rule puts in place of a path: its state id, state name and
 * type.
 */
public class EPMSubstituteRepInfo extends _EPMSubstituteRepInfo {
   static final long serialVersionUID = 1;
}
