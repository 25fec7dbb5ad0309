// Stand-in for the platform's iteration data of an iterated object: label, branch, latest flag, note, predecessor.
package wt.vc;

import java.io.Serializable;

import wt.fc.ObjectReference;
import wt.org.WTPrincipalReference;

public class IterationInfo implements Serializable, Cloneable {
   private IterationIdentifier identifier = IterationIdentifier.newIterationIdentifier();
   private long branchId;
   private boolean latest = true;
   private String note;
   /**
    * Creator and modifier are never set in this stub and stay null, whereas the platform fills
    * them in when the iteration is saved.
    */
   private WTPrincipalReference creator;
   private WTPrincipalReference modifier;
   private ObjectReference predecessor;

   public static IterationInfo newIterationInfo() { return new IterationInfo(); }

   public IterationIdentifier getIdentifier() { return identifier; }

   public void setIdentifier(IterationIdentifier identifier) { this.identifier = identifier; }

   public long getBranchId() { return branchId; }

   public void setBranchId(long branchId) { this.branchId = branchId; }

   public boolean isLatest() { return latest; }

   public void setLatest(boolean latest) { this.latest = latest; }

   public String getNote() { return note; }

   public void setNote(String note) { this.note = note; }

   public WTPrincipalReference getCreator() { return creator; }

   public WTPrincipalReference getModifier() { return modifier; }

   public ObjectReference getPredecessor() { return predecessor; }

   public void setPredecessor(ObjectReference predecessor) { this.predecessor = predecessor; }

   public IterationInfo copy() {
      try {
         return (IterationInfo) clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }
}
