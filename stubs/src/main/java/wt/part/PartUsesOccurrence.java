// Stand-in for the platform's uses occurrence of a part usage link.
package wt.part;

import wt.build.BuildReference;
import wt.build.BuildableOccurrence;
import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.occurrence.OccurrenceableLink;
import wt.occurrence.UsesOccurrence;
import wt.occurrence.UsesOccurrenceContext;
import wt.util.WTException;

/**
 * Keeps an occurrence's data in plain fields. newPartUsesOccurrence stores references to the link
 * and to the link's role A object, which becomes the context. The quantity starts at 1.0 ea and
 * the build status starts at TO_BE_BUILT. Setters store what they are given and never throw the
 * WTPropertyVetoException they declare. toMatrix4d hands back a copy of the placement, and nothing
 * in this class sets that placement.
 */
public class PartUsesOccurrence extends WTObject implements UsesOccurrence, BuildableOccurrence {
   private static final long serialVersionUID = 1L;
   private BuildReference sourceIdentification;
   private String name;
   private String componentID;
   private ObjectReference linkReference;
   private ObjectReference contextReference;
   private Quantity quantity = Quantity.newQuantity();
   private BuildStatus buildStatus = BuildStatus.TO_BE_BUILT;
   private String usesOccurrenceGlobalId;
   private String usesOccurrenceIdentifier;
   private String usesOccurrenceDataIdentifier;
   private javax.vecmath.Matrix4d transform;

   public String getComponentID() { return componentID; }

   public String getUsesOccurrenceGlobalId() { return usesOccurrenceGlobalId; }

   public String getUsesOccurrenceIdentifier() { return usesOccurrenceIdentifier; }

   public String getUsesOccurrenceDataIdentifier() { return usesOccurrenceDataIdentifier; }

   /** The occurrence's placement in its context part, or null when it has none. */
   public javax.vecmath.Matrix4d toMatrix4d() { return transform == null ? null : new javax.vecmath.Matrix4d(transform); }

   /** A new occurrence of the usage link, in the structure of the link's using part. */
   public static PartUsesOccurrence newPartUsesOccurrence(WTPartUsageLink link) throws WTException {
      PartUsesOccurrence occ = new PartUsesOccurrence();
      occ.linkReference = ObjectReference.newObjectReference(link);
      occ.contextReference = ObjectReference.newObjectReference(link.getRoleAObject());
      return occ;
   }

   public BuildReference getSourceIdentification() { return sourceIdentification; }

   public void setSourceIdentification(BuildReference sourceIdentification) { this.sourceIdentification = sourceIdentification; }

   public String getName() { return name; }

   public void setName(String name) throws wt.util.WTPropertyVetoException { this.name = name; }

   public void setComponentID(String componentID) throws wt.util.WTPropertyVetoException { this.componentID = componentID; }

   public OccurrenceableLink getLink() { return linkReference == null ? null : (OccurrenceableLink) linkReference.getObject(); }

   public ObjectReference getLinkReference() { return linkReference; }

   public void setLink(OccurrenceableLink link) throws wt.util.WTPropertyVetoException {
      linkReference = new ObjectReference();
      linkReference.setObject(link);
   }

   public void setContextReference(ObjectReference contextReference) { this.contextReference = contextReference; }

   public void setBuildStatus(BuildStatus buildStatus) { this.buildStatus = buildStatus; }

   public UsesOccurrenceContext getContext() { return contextReference == null ? null : (UsesOccurrenceContext) contextReference.getObject(); }

   public ObjectReference getContextReference() { return contextReference; }

   public Quantity getQuantity() { return quantity; }

   public BuildStatus getBuildStatus() { return buildStatus; }
}
