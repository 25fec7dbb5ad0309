// Stand-in for the platform's option set found for one object: the set, who it was assigned by, and whether it overrides a container's.
package com.ptc.windchill.option.delegate;

import java.io.Serializable;

import wt.fc.ObjectReference;
import wt.fc.WTReference;

public class OptionSetDelegateResultEntry implements Serializable {
   private static final long serialVersionUID = 1L;
   private final ObjectReference contextObject;
   private final Object optionSet;
   private final Object optionSetMaster;
   private final WTReference assignedBy;
   private final boolean overridden;

   public OptionSetDelegateResultEntry(ObjectReference contextObject, Object optionSet, Object optionSetMaster, WTReference assignedBy,
         boolean overridden) {
      this.contextObject = contextObject;
      this.optionSet = optionSet;
      this.optionSetMaster = optionSetMaster;
      this.assignedBy = assignedBy;
      this.overridden = overridden;
   }

   public WTReference getContextObject() {
      return contextObject;
   }

   public Object getOptionSet() {
      return optionSet;
   }

   /** The option set's master; the stand-in's option sets are not versioned, so the set itself. */
   public Object getOptionSetMaster() {
      return optionSetMaster;
   }

   public WTReference getAssignedBy() {
      return assignedBy;
   }

   public boolean isOptionSetOverridden() {
      return overridden;
   }

   public String toString() {
      return contextObject.getKey() + "=" + optionSet + " (by " + assignedBy.getKey() + ")";
   }
}
