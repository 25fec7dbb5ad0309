package wt.epm.structure;

import com.ptc.windchill.annotations.metadata.GenAsDatastoreSequence;

/**
 * The datastore sequence of the unique link ids that EPM dependency links get when first stored.
 */
@GenAsDatastoreSequence(objectName = "EPMLinkSequence_seq")
public class EPMLinkSequence extends _EPMLinkSequence {}
