// Stand-in for the platform's base class of revision-controlled objects: versioned iterations of a master, checked out and in.
package wt.enterprise;

import java.util.concurrent.atomic.AtomicLong;

import wt.fc.Item;
import wt.fc.ObjectReference;
import wt.fc.PersistInfo;
import wt.series.MultilevelSeries;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.IterationIdentifier;
import wt.vc.IterationInfo;
import wt.vc.Mastered;
import wt.vc.OneOffVersionIdentifier;
import wt.vc.OneOffVersionInfo;
import wt.vc.OneOffVersioned;
import wt.vc.VersionIdentifier;
import wt.vc.VersionInfo;
import wt.vc.wip.CheckoutInfo;
import wt.vc.wip.Workable;

public abstract class RevisionControlled extends Item implements OneOffVersioned, Workable, Cloneable, wt.admin.DomainAdministered {
   private static final AtomicLong BRANCHES = new AtomicLong();

   private ObjectReference masterReference;
   private IterationInfo iterationInfo = IterationInfo.newIterationInfo();
   private VersionInfo versionInfo = VersionInfo.newVersionInfo(VersionIdentifier.newVersionIdentifier(
         MultilevelSeries.newMultiLevelSeriesFromSeriesName(VersionIdentifier.class.getName())));
   private OneOffVersionInfo oneOffVersionInfo;
   private CheckoutInfo checkoutInfo = CheckoutInfo.newCheckoutInfo();
   /** The change-item flags of the subclasses that are Changeable2. */
   private boolean hasPendingChange, hasResultingChange, hasVariance, hasHangingChange;
   private wt.vc.ControlBranch controlBranch;

   /**
    * Each object here takes a branch id from an in-process counter when it is constructed, so ids
    * are unique only within one run. The platform assigns branch ids as versions are stored.
    */
   protected RevisionControlled() {
      iterationInfo.setBranchId(BRANCHES.incrementAndGet());
   }

   public Mastered getMaster() { return masterReference == null ? null : (Mastered) masterReference.getObject(); }

   public void setMaster(Mastered master) throws WTPropertyVetoException, WTException {
      setMasterReference(master == null ? null : ObjectReference.newObjectReference(master));
   }

   public ObjectReference getMasterReference() { return masterReference; }

   public void setMasterReference(ObjectReference masterReference) throws WTPropertyVetoException {
      this.masterReference = masterReference;
   }

   public IterationInfo getIterationInfo() { return iterationInfo; }

   public void setIterationInfo(IterationInfo iterationInfo) throws WTPropertyVetoException { this.iterationInfo = iterationInfo; }

   public IterationIdentifier getIterationIdentifier() { return iterationInfo.getIdentifier(); }

   public long getBranchIdentifier() { return iterationInfo.getBranchId(); }

   public boolean isLatestIteration() { return iterationInfo.isLatest(); }

   public VersionInfo getVersionInfo() { return versionInfo; }

   public void setVersionInfo(VersionInfo versionInfo) throws WTPropertyVetoException { this.versionInfo = versionInfo; }

   public VersionIdentifier getVersionIdentifier() { return versionInfo == null ? null : versionInfo.getIdentifier(); }

   public OneOffVersionInfo getOneOffVersionInfo() { return oneOffVersionInfo; }

   public void setOneOffVersionInfo(OneOffVersionInfo oneOffVersionInfo) throws WTPropertyVetoException {
      this.oneOffVersionInfo = oneOffVersionInfo;
   }

   /** Never null: an object that is not a one-off has an identifier without value. */
   public OneOffVersionIdentifier getOneOffVersionIdentifier() {
      OneOffVersionIdentifier id = oneOffVersionInfo == null ? null : oneOffVersionInfo.getIdentifier();
      return id == null ? OneOffVersionIdentifier.newOneOffVersionIdentifier(null) : id;
   }

   public CheckoutInfo getCheckoutInfo() { return checkoutInfo; }

   public void setCheckoutInfo(CheckoutInfo checkoutInfo) throws WTPropertyVetoException { this.checkoutInfo = checkoutInfo; }

   public wt.admin.AdminDomainRef getDomainRef() { return super.getDomainRef(); }

   public void setDomainRef(wt.admin.AdminDomainRef domainRef) { super.setDomainRef(domainRef); }

   public boolean isHasPendingChange() { return hasPendingChange; }

   public void setHasPendingChange(boolean hasPendingChange) { this.hasPendingChange = hasPendingChange; }

   public boolean isHasResultingChange() { return hasResultingChange; }

   public void setHasResultingChange(boolean hasResultingChange) { this.hasResultingChange = hasResultingChange; }

   public boolean isHasVariance() { return hasVariance; }

   public void setHasVariance(boolean hasVariance) { this.hasVariance = hasVariance; }

   public boolean isHasHangingChange() { return hasHangingChange; }

   public void setHasHangingChange(boolean hasHangingChange) { this.hasHangingChange = hasHangingChange; }

   public wt.vc.ControlBranch getControlBranch() { return controlBranch; }

   public void setControlBranch(wt.vc.ControlBranch controlBranch) { this.controlBranch = controlBranch; }

   /**
    * An unsaved copy of this object with the same master, version and attributes, and its own
    * iteration and check-out data; the version control and check-out services give it its labels.
    */
   public RevisionControlled newCopy() {
      try {
         RevisionControlled copy = (RevisionControlled) clone();
         copy.setPersistInfo(new PersistInfo());
         copy.iterationInfo = iterationInfo.copy();
         copy.versionInfo = VersionInfo.newVersionInfo(getVersionIdentifier());
         copy.checkoutInfo = CheckoutInfo.newCheckoutInfo();
         return copy;
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   /** A new branch id, for the first iteration of a new version. */
   public static long newBranchId() { return BRANCHES.incrementAndGet(); }
}
