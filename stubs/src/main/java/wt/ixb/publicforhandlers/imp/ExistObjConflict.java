// Stand-in for the platform's conflict of an imported element whose object already exists in the target system.
package wt.ixb.publicforhandlers.imp;

import wt.facade.ixb.IxbElement;

public class ExistObjConflict {
   private final IxbElement element;
   private final String displayId;
   private final String existingUfid;
   private final String message;

   public ExistObjConflict(IxbElement element, String displayId, String existingUfid, String message) {
      this.element = element;
      this.displayId = displayId;
      this.existingUfid = existingUfid;
      this.message = message;
   }

   public String toString() { return displayId + (existingUfid == null ? "" : " exists as " + existingUfid) + (message == null ? "" : ": " + message); }
}
