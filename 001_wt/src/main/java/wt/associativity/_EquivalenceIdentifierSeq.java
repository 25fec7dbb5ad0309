package wt.associativity;

import wt.fc.DatastoreSequence;

/**
 * <code>EquivalenceIdentifierSeq</code> defines the datastore sequence for generating
 * equivalence identifiers.
 */

public abstract class _EquivalenceIdentifierSeq implements DatastoreSequence  {

   static final long serialVersionUID = 1;

   static final String RESOURCE = "wt.associativity.associativityResource";
   /**
    * Names the concrete EquivalenceIdentifierSeq subclass, not this abstract superclass.
    */
   static final String CLASSNAME = wt.associativity.EquivalenceIdentifierSeq.class.getName(  );

}
