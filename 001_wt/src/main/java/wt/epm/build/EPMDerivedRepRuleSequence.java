package wt.epm.build;

import com.ptc.windchill.annotations.metadata.GenAsDatastoreSequence;

/**
 * The datastore sequence of the unique ids of derived representation rules.
 */
@GenAsDatastoreSequence(objectName = "EPMDerivedRepRuleSequence_seq")
public class EPMDerivedRepRuleSequence extends _EPMDerivedRepRuleSequence {}
