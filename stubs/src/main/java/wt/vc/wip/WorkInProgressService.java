// Stand-in for the platform's check-out service over the in-memory store: check-out makes a working copy, check-in makes it the next iteration.
package wt.vc.wip;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import wt.enterprise.RevisionControlled;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.folder.Folder;
import wt.org.WTPrincipalReference;
import wt.query.QuerySpec;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.VersionControlServerHelper;
import wt.vc.VersionReference;
import wt.vc.VersionToVersionLink;

public class WorkInProgressService {
   private static List<CheckoutLink> links() throws WTException {
      List<CheckoutLink> list = new ArrayList<>();
      for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(CheckoutLink.class)); qr.hasMoreElements();)
         list.add((CheckoutLink) qr.nextElement());
      return list;
   }

   /** The check-out link whose original or working copy is the object, or null. */
   private static CheckoutLink linkOf(Workable w) throws WTException {
      for (CheckoutLink l : links())
         if (PersistenceHelper.isEquivalent(l.getOriginalCopy(), w) || PersistenceHelper.isEquivalent(l.getWorkingCopy(), w))
            return l;
      return null;
   }

   /** The user's check-out folder; the stand-in keeps no folders. */
   public Folder getCheckoutFolder() throws WTException { return null; }

   public WTCollection checkout(WTCollection workables, Folder folder, String note, boolean accept) throws WTException {
      try {
         return checkout(workables, folder, note, accept, WorkInProgressState.WORKING);
      } catch (wt.util.WTPropertyVetoException e) {
         throw new WTException(e);
      }
   }

   /**
    * Checks each object out: a saved working copy in the given state (reserved or private), on a
    * branch of its own, is linked to the original, which is marked checked out. Objects already
    * checked out fail the whole call.
    * @return the check-out links
    */
   public WTCollection checkout(WTCollection workables, Folder folder, String note, boolean accept, WorkInProgressState state) throws WTException, wt.util.WTPropertyVetoException {
      WTValuedMap already = new WTValuedHashMap();
      for (Iterator<?> i = workables.persistableIterator(); i.hasNext();) {
         Workable w = (Workable) i.next();
         if (WorkInProgressHelper.isCheckedOut(w))
            already.put(originalCopyOf(w), ((Workable) originalCopyOf(w)).getCheckoutInfo().getPrincipal());
      }
      if (!already.isEmpty())
         throw new ObjectsAlreadyCheckedOutException(already);
      WTValuedMap toFolder = null;
      if (folder != null) {
         toFolder = new WTValuedHashMap();
         for (Iterator<?> i = workables.persistableIterator(); i.hasNext();)
            toFolder.put(i.next(), folder);
      }
      WorkInProgressServiceEvent.dispatch("PRE_CHECKOUT", workables, toFolder, state);
      WTPrincipalReference by = WTPrincipalReference.newWTPrincipalReference(SessionHelper.manager.getPrincipal());
      WTValuedMap originalToWorking = new WTValuedHashMap();
      WTCollection result = new WTArrayList();
      for (Iterator<?> i = workables.persistableIterator(); i.hasNext();) {
         RevisionControlled original = (RevisionControlled) i.next();
         RevisionControlled working = original.newCopy();
         working.getCheckoutInfo().setState(state);
         working.getCheckoutInfo().setPrincipal(by);
         working.getIterationInfo().setLatest(false);
         working.getIterationInfo().setNote(note);
         working.getIterationInfo().setPredecessor(ObjectReference.newObjectReference(original));
         working.getIterationInfo().setBranchId(RevisionControlled.newBranchId());
         working = (RevisionControlled) PersistenceHelper.manager.save(working);
         original.getCheckoutInfo().setState(WorkInProgressState.CHECKED_OUT);
         original.getCheckoutInfo().setPrincipal(by);
         PersistenceHelper.manager.modify(original);
         result.add(PersistenceHelper.manager.save(CheckoutLink.newCheckoutLink(original, working)));
         originalToWorking.put(original, working);
      }
      VersionControlServerHelper.newIterationsSaved(originalToWorking);
      WorkInProgressServiceEvent.dispatch("POST_CHECKOUT", originalToWorking, toFolder, state);
      return result;
   }

   /**
    * Checks each working copy (or the working copy of each checked-out original) in: it becomes the
    * latest iteration after its original, back on the original's branch, labelled with the next
    * iteration number.
    * @return the new iterations
    */
   public QueryResult checkin(WTCollection workables, String note) throws WTException, wt.util.WTPropertyVetoException {
      WTValuedMap workingToOriginal = getWorkingToOriginalMap(toWorkingCopies(workables));
      WTValuedMap originalToWorking = invert(workingToOriginal);
      WorkInProgressServiceEvent.dispatch("PRE_CHECKIN", originalToWorking, null, null);
      WTArrayList checkedIn = new WTArrayList();
      for (Iterator<?> i = workingToOriginal.entrySet().iterator(); i.hasNext();) {
         WTValuedMap.WTValuedEntry e = (WTValuedMap.WTValuedEntry) i.next();
         Workable working = (Workable) e.getKeyAsPersistable();
         Workable original = (Workable) e.getValueAsPersistable();
         long checkoutBranch = working.getBranchIdentifier();
         PersistenceHelper.manager.delete(linkOf(working));
         original.getCheckoutInfo().setState(WorkInProgressState.CHECKED_IN);
         original.getCheckoutInfo().setPrincipal(null);
         original.getIterationInfo().setLatest(false);
         PersistenceHelper.manager.modify(original);
         working.getCheckoutInfo().setState(WorkInProgressState.CHECKED_IN);
         working.getCheckoutInfo().setPrincipal(null);
         working.getIterationInfo().setIdentifier(original.getIterationIdentifier().next());
         working.getIterationInfo().setBranchId(original.getBranchIdentifier());
         working.getIterationInfo().setLatest(true);
         if (note != null)
            working.getIterationInfo().setNote(note);
         checkedIn.add(PersistenceHelper.manager.modify(working));
         moveVersionLinks(working, checkoutBranch);
      }
      WorkInProgressServiceEvent.dispatch("POST_CHECKIN", originalToWorking, null, null);
      return new QueryResult(new java.util.Vector<Object>(checkedIn.persistableCollection()));
   }

   /**
    * The version links held on the working copy's own branch move onto its version after check-in
    * (the original's), each replacing the link of the same class between the same versions there.
    */
   private static void moveVersionLinks(Workable working, long checkoutBranch) throws WTException {
      List<VersionToVersionLink> all = new ArrayList<>();
      for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(VersionToVersionLink.class)); qr.hasMoreElements();)
         all.add((VersionToVersionLink) qr.nextElement());
      for (VersionToVersionLink link : all) {
         boolean a = onBranch(link.getRoleAObjectRef(), checkoutBranch), b = onBranch(link.getRoleBObjectRef(), checkoutBranch);
         if (!a && !b)
            continue;
         if (a)
            link.setRoleAObject(working);
         if (b)
            link.setRoleBObject(working);
         for (VersionToVersionLink old : all)
            if (old != link && old.getClass() == link.getClass() && PersistenceHelper.isPersistent(old)
                  && old.getRoleAObjectRef().equals(link.getRoleAObjectRef()) && old.getRoleBObjectRef().equals(link.getRoleBObjectRef()))
               PersistenceServerHelper.manager.remove(old);
         PersistenceServerHelper.manager.update(link);
      }
   }

   private static boolean onBranch(ObjectReference ref, long branch) {
      return ref instanceof VersionReference && ((VersionReference) ref).getVersionKey().getBranchId() == branch;
   }

   /** Deletes the working copies of the check-outs; the originals are checked in again unchanged. */
   public WTCollection undoCheckouts(WTCollection workables) throws WTException {
      WTValuedMap workingToOriginal = getWorkingToOriginalMap(toWorkingCopies(workables));
      WorkInProgressServiceEvent.dispatch("PRE_UNDO_CHECKOUT", invert(workingToOriginal), null, null);
      WTCollection originals = new WTArrayList();
      for (Iterator<?> i = workingToOriginal.entrySet().iterator(); i.hasNext();) {
         WTValuedMap.WTValuedEntry e = (WTValuedMap.WTValuedEntry) i.next();
         Workable original = (Workable) e.getValueAsPersistable();
         PersistenceHelper.manager.delete(linkOf(original));
         PersistenceHelper.manager.delete(e.getKeyAsPersistable());
         original.getCheckoutInfo().setState(WorkInProgressState.CHECKED_IN);
         original.getCheckoutInfo().setPrincipal(null);
         originals.add(PersistenceHelper.manager.modify(original));
      }
      return originals;
   }

   /** Gives the working copies of the collection the new state (reserved or private). */
   public WTCollection convertCheckout(WTCollection workingCopies, boolean accept, WorkInProgressState newState) throws WTException, wt.util.WTPropertyVetoException {
      WTCollection converted = toWorkingCopies(workingCopies);
      WorkInProgressServiceEvent.dispatch("PRE_CONVERT_CHECKOUT", converted, null, newState);
      WTCollection links = new WTArrayList();
      for (Iterator<?> i = converted.persistableIterator(); i.hasNext();) {
         Workable w = (Workable) i.next();
         w.getCheckoutInfo().setState(newState);
         PersistenceHelper.manager.modify(w);
         links.add(linkOf(w));
      }
      WorkInProgressServiceEvent.dispatch("POST_CONVERT_CHECKOUT", links, null, newState);
      return links;
   }

   private WTCollection toWorkingCopies(WTCollection workables) throws WTException {
      WTCollection working = new WTArrayList();
      for (Iterator<?> i = workables.persistableIterator(); i.hasNext();) {
         Workable w = workingCopyOf((Workable) i.next());
         if (WorkInProgressHelper.isCheckedOut(w) && !working.contains(w))
            working.add(w);
      }
      return working;
   }

   /** The original of a working copy; any other object is its own original. */
   public Workable originalCopyOf(Workable workable) throws WTException {
      CheckoutLink l = WorkInProgressHelper.isCheckedOut(workable) ? linkOf(workable) : null;
      return l == null ? workable : l.getOriginalCopy();
   }

   /** The working copy of a checked-out original; any other object is its own working copy. */
   public Workable workingCopyOf(Workable workable) throws WTException {
      CheckoutLink l = WorkInProgressHelper.isCheckedOut(workable) ? linkOf(workable) : null;
      return l == null ? workable : l.getWorkingCopy();
   }

   /** Each working copy of the collection mapped to its original. */
   public WTValuedMap getWorkingToOriginalMap(WTCollection workables) throws WTException {
      WTValuedMap map = new WTValuedHashMap();
      for (Iterator<?> i = workables.persistableIterator(); i.hasNext();) {
         Object o = i.next();
         if (o instanceof Workable) {
            Workable w = (Workable) o;
            Workable original = originalCopyOf(w);
            if (original != w && !PersistenceHelper.isEquivalent(original, w))
               map.put(w, original);
         }
      }
      return map;
   }

   private static WTValuedMap invert(WTValuedMap map) throws WTException {
      WTValuedMap inverted = new WTValuedHashMap();
      for (Iterator<?> i = map.entrySet().iterator(); i.hasNext();) {
         WTValuedMap.WTValuedEntry e = (WTValuedMap.WTValuedEntry) i.next();
         inverted.put(e.getValueAsPersistable(), e.getKeyAsPersistable());
      }
      return inverted;
   }

   /** Each checked-out original of the collection mapped to its working copy. */
   public WTValuedMap getCheckedOutToWorkingMap(WTCollection workables) throws WTException {
      WTValuedMap map = new WTValuedHashMap();
      for (Iterator<?> i = workables.persistableIterator(); i.hasNext();) {
         Workable w = (Workable) i.next();
         if (WorkInProgressState.CHECKED_OUT.equals(WorkInProgressHelper.getState(w)))
            map.put(w, workingCopyOf(w));
      }
      return map;
   }

   /** As getWorkingToOriginalMap: private working copies count only when they are in the collection. */
   public WTValuedMap getWorkingToOriginalMapIncludeOnlyRequestedPrivateCheckouts(WTCollection workables) throws WTException {
      return getWorkingToOriginalMap(workables);
   }

   /** Each new iteration (or working copy) of the collection mapped to the iteration it was made from. */
   public WTValuedMap derivedFroms(WTCollection workables) throws WTException {
      return VersionControlHelper.getPredecessors(workables.subCollection(Iterated.class), true);
   }

   /** The objects of the collection that are checked out or working copies. */
   public WTCollection getLocked(WTCollection workables) throws WTException {
      return WorkInProgressHelper.getCheckedOut(workables);
   }

   public boolean isLocked(Workable workable) throws WTException { return WorkInProgressHelper.isCheckedOut(workable); }
}
