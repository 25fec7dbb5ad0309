// Stand-in for the platform's version control service, answering from the iterations kept in the in-memory store.
package wt.vc;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import wt.enterprise.RevisionControlled;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.fc.ObjectReference;
import wt.query.QuerySpec;
import wt.util.WTException;

public class VersionControlService {
   /** Newest first: higher version label, then higher iteration label. */
   private static final Comparator<Iterated> NEWEST_FIRST = (a, b) -> {
      if (a instanceof Versioned && b instanceof Versioned) {
         int c = ((Versioned) b).getVersionIdentifier().getSeries().compareTo(((Versioned) a).getVersionIdentifier().getSeries());
         if (c != 0) return c;
      }
      return b.getIterationIdentifier().getSeries().compareTo(a.getIterationIdentifier().getSeries());
   };

   /** All stored iterations of the master, newest first. */
   static List<Iterated> storedIterations(Mastered master) throws WTException {
      List<Iterated> list = new ArrayList<>();
      for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(Iterated.class)); qr.hasMoreElements();) {
         Iterated it = (Iterated) qr.nextElement();
         if (PersistenceHelper.isEquivalent(it.getMaster(), master))
            list.add(it);
      }
      list.sort(NEWEST_FIRST);
      return list;
   }

   private static QueryResult result(List<? extends Persistable> list) {
      return new QueryResult(new ObjectVector(new Vector<Object>(list)));
   }

   /** All stored iterations of the master, newest first. */
   public QueryResult allIterationsOf(Mastered master) throws WTException {
      return result(storedIterations(master));
   }

   /** The latest iteration of each version of the master, newest version first. */
   public QueryResult allVersionsOf(Mastered master) throws WTException {
      return result(latestOfEachVersion(master, Iterated.class));
   }

   /** The latest iteration of each version of each master; the flag is not used by this stand-in. */
   public QueryResult allVersionsOf(WTCollection masters, boolean lock) throws WTException {
      return allVersionsOf(masters, Iterated.class);
   }

   public QueryResult allVersionsOf(WTCollection masters, Class<?> versionClass) throws WTException {
      List<Iterated> all = new ArrayList<>();
      for (Iterator<?> i = masters.persistableIterator(); i.hasNext();)
         all.addAll(latestOfEachVersion((Mastered) i.next(), versionClass));
      return result(all);
   }

   private static List<Iterated> latestOfEachVersion(Mastered master, Class<?> versionClass) throws WTException {
      List<Iterated> list = new ArrayList<>();
      for (Iterated it : storedIterations(master))
         if (it.isLatestIteration() && versionClass.isInstance(it))
            list.add(it);
      return list;
   }

   /** The iterations of the object's version (branch), newest first. */
   public QueryResult iterationsOf(Iterated iterated) throws WTException {
      return result(branch(iterated));
   }

   public QueryResult iterationsOf(WTCollection iterateds, Class<?> iteratedClass, boolean lock) throws WTException {
      List<Iterated> all = new ArrayList<>();
      for (Iterator<?> i = iterateds.persistableIterator(); i.hasNext();)
         for (Iterated it : branch((Iterated) i.next()))
            if (iteratedClass.isInstance(it) && !all.contains(it))
               all.add(it);
      return result(all);
   }

   private static List<Iterated> branch(Iterated iterated) throws WTException {
      List<Iterated> list = new ArrayList<>();
      for (Iterated it : storedIterations(iterated.getMaster()))
         if (it.getBranchIdentifier() == iterated.getBranchIdentifier())
            list.add(it);
      return list;
   }

   /** Each iteration mapped to the latest iteration of its version. */
   public WTValuedMap getLatestIterations(WTCollection iterateds, boolean lock) throws WTException {
      WTValuedMap map = new WTValuedHashMap();
      for (Iterator<?> i = iterateds.persistableIterator(); i.hasNext();) {
         Iterated it = (Iterated) i.next();
         for (Iterated b : branch(it))
            if (b.isLatestIteration())
               map.put(it, b);
      }
      return map;
   }

   /** Each iteration mapped to Boolean: is it the latest iteration of the newest version of its master. */
   public WTKeyedMap checkLatestRevisions(WTCollection iterateds, boolean lock) throws WTException {
      WTKeyedMap map = new WTKeyedHashMap();
      for (Iterator<?> i = iterateds.persistableIterator(); i.hasNext();) {
         Iterated it = (Iterated) i.next();
         List<Iterated> all = storedIterations(it.getMaster());
         map.put(it, Boolean.valueOf(!all.isEmpty() && PersistenceHelper.isEquivalent(all.get(0), it)));
      }
      return map;
   }

   /** Each iteration mapped to a QueryResult of itself and the iterations before it on its version. */
   public WTKeyedMap allIterationsFrom(WTCollection iterateds) throws WTException {
      WTKeyedMap map = new WTKeyedHashMap();
      for (Iterator<?> i = iterateds.persistableIterator(); i.hasNext();) {
         Iterated it = (Iterated) i.next();
         List<Iterated> from = new ArrayList<>();
         for (Iterated b : branch(it))
            if (!b.getIterationIdentifier().getSeries().greaterThan(it.getIterationIdentifier().getSeries()))
               from.add(b);
         map.put(it, result(from));
      }
      return map;
   }

   public Iterated predecessorOf(Iterated iterated) throws WTException {
      ObjectReference ref = VersionControlHelper.getDerivedFrom(iterated);
      return ref == null ? null : (Iterated) ref.getObject();
   }

   /** Each iteration that has one mapped to the iteration it was made from. */
   public WTValuedMap derivedFroms(WTCollection iterateds) throws WTException {
      return VersionControlHelper.getPredecessors(iterateds, true);
   }

   public boolean isFirstIteration(Iterated iterated) throws WTException {
      return VersionControlHelper.firstIterationId(iterated).equals(iterated.getIterationIdentifier());
   }

   /** Each iteration mapped to a new, unsaved iteration after it on the same version. */
   public WTValuedMap newIterations(WTCollection iterateds) throws WTException {
      WTValuedMap map = new WTValuedHashMap();
      for (Iterator<?> i = iterateds.persistableIterator(); i.hasNext();) {
         RevisionControlled it = (RevisionControlled) i.next();
         RevisionControlled next = it.newCopy();
         next.getIterationInfo().setIdentifier(it.getIterationIdentifier().next());
         next.getIterationInfo().setPredecessor(ObjectReference.newObjectReference(it));
         next.getIterationInfo().setLatest(true);
         map.put(it, next);
      }
      return map;
   }

   /**
    * Saves each new iteration as the latest of its version in place of the old one, which is no
    * longer latest; new iterations not saved before are then announced by NEW_ITERATION.
    */
   public WTValuedMap supersede(WTValuedMap oldToNew) throws WTException {
      VersionControlServiceEvent.dispatch("PRE_SUPERSEDE", oldToNew);
      WTValuedMap map = new WTValuedHashMap();
      WTValuedMap created = new WTValuedHashMap();
      for (Iterator<?> i = oldToNew.entrySet().iterator(); i.hasNext();) {
         WTValuedMap.WTValuedEntry e = (WTValuedMap.WTValuedEntry) i.next();
         Iterated old = (Iterated) e.getKeyAsPersistable();
         old.getIterationInfo().setLatest(false);
         if (PersistenceHelper.isPersistent(old))
            PersistenceHelper.manager.modify(old);
         Iterated next = (Iterated) e.getValueAsPersistable();
         next.getIterationInfo().setLatest(true);
         if (!PersistenceHelper.isPersistent(next))
            created.put(old, next);
         map.put(old, PersistenceHelper.manager.save(next));
      }
      if (!created.isEmpty())
         VersionControlServerHelper.newIterationsSaved(created);
      VersionControlServiceEvent.dispatch("POST_SUPERSEDE", map);
      return map;
   }

   /** For each object, the given number of version labels after the newest version of its master. */
   public WTKeyedMap getNextReviseLabels(WTCollection versioneds, int count) throws WTException {
      WTKeyedMap map = new WTKeyedHashMap();
      for (Iterator<?> i = versioneds.persistableIterator(); i.hasNext();) {
         Versioned v = (Versioned) i.next();
         List<Iterated> all = storedIterations(v.getMaster());
         wt.series.Series s = ((Versioned) (all.isEmpty() ? v : all.get(0))).getVersionIdentifier().getSeries();
         List<String> labels = new ArrayList<>();
         for (int n = 0; n < count; n++)
            labels.add((s = s.next()).getValue());
         map.put(v, labels);
      }
      return map;
   }

   /**
    * Each versioned object mapped to an unsaved new version of its master, labelled by the
    * {VersionIdentifier, IterationIdentifier} pair given for it, announced by NEW_VERSION once stored;
    * the flag is not used by this stand-in.
    */
   public WTValuedMap newVersions(Map<?, ?> labels, boolean copyAttributes) throws WTException {
      WTValuedMap map = new WTValuedHashMap();
      for (Iterator<?> i = labels.entrySet().iterator(); i.hasNext();) {
         WTKeyedMap.WTEntry e = (WTKeyedMap.WTEntry) i.next();
         RevisionControlled old = (RevisionControlled) e.getKeyAsPersistable();
         Object[] ids = (Object[]) e.getValue();
         RevisionControlled next = old.newCopy();
         next.getVersionInfo().setIdentifier((VersionIdentifier) ids[0]);
         next.getIterationInfo().setIdentifier((IterationIdentifier) ids[1]);
         next.getIterationInfo().setBranchId(RevisionControlled.newBranchId());
         next.getIterationInfo().setPredecessor(ObjectReference.newObjectReference(old));
         next.getIterationInfo().setLatest(true);
         map.put(old, next);
      }
      VersionControlServerHelper.unstoredVersions.addAll(map.wtValues().persistableCollection());
      return map;
   }
}
