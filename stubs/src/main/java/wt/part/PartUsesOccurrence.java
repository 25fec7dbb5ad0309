// Stand-in for the platform's uses occurrence of a part usage link.
package wt.part;

import wt.build.BuildReference;
import wt.build.BuildableOccurrence;
import wt.fc.WTObject;
import wt.occurrence.UsesOccurrence;

public class PartUsesOccurrence extends WTObject implements UsesOccurrence, BuildableOccurrence {
   private static final long serialVersionUID = 1L;
   private BuildReference sourceIdentification;

   public BuildReference getSourceIdentification() { return sourceIdentification; }

   public void setSourceIdentification(BuildReference sourceIdentification) { this.sourceIdentification = sourceIdentification; }
}
