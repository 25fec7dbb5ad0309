// Stand-in for the platform's record of a build reference whose built usage link was deleted from a part.
package wt.part.build;

import wt.build.BuildReference;
import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.part.WTPartMaster;

public class DeletedBuildReference extends WTObject {
   private static final long serialVersionUID = 1L;
   private ObjectReference partReference;
   private ObjectReference childPartMasterReference;
   private BuildReference sourceIdentification;
   private boolean cadSynchronized;
   private String usesOccurrenceIdentifier;

   /** The part the link was deleted from. */
   public ObjectReference getPartReference() { return partReference; }

   public WTPartMaster getChildPartMaster() { return childPartMasterReference == null ? null : (WTPartMaster) childPartMasterReference.getObject(); }

   public BuildReference getSourceIdentification() { return sourceIdentification; }

   public boolean getCadSynchronized() { return cadSynchronized; }

   public String getUsesOccurrenceIdentifier() { return usesOccurrenceIdentifier; }
}
