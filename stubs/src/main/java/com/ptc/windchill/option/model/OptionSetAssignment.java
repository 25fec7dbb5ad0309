// Stand-in for the platform's assignment of an option set to an object's master or to a container.
package com.ptc.windchill.option.model;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.util.WTException;

public class OptionSetAssignment extends wt.fc.WTObject {
   private static final long serialVersionUID = 1L;
   private ObjectReference optionSet;
   private ObjectReference assignee;

   public static OptionSetAssignment newOptionSetAssignment(OptionSet optionSet, Persistable assignee) throws WTException {
      OptionSetAssignment assignment = new OptionSetAssignment();
      assignment.optionSet = ObjectReference.newObjectReference(optionSet);
      assignment.assignee = ObjectReference.newObjectReference(assignee);
      return assignment;
   }

   public OptionSet getOptionSet() {
      return (OptionSet) optionSet.getObject();
   }

   public ObjectReference getAssigneeReference() {
      return assignee;
   }
}
