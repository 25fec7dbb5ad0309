// Stand-in for the platform's server-side version control helper.
package wt.vc;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.vc.struct.IteratedUsageLink;

public class VersionControlServerHelper {
   /** The stored branch record of the iteration's version; one is saved when there is none yet. */
   public static ControlBranch getControlBranch(Iterated iterated) throws WTException {
      for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(ControlBranch.class)); qr.hasMoreElements();) {
         ControlBranch b = (ControlBranch) qr.nextElement();
         if (b.getBranchId() == iterated.getBranchIdentifier()) return b;
      }
      return (ControlBranch) PersistenceHelper.manager.save(ControlBranch.newControlBranch(iterated.getBranchIdentifier()));
   }

   /** The iterations grouped by master: each master mapped to a collection of its iterations. */
   public static WTKeyedMap mapByMaster(WTCollection iterateds) throws WTException {
      WTKeyedMap map = new WTKeyedHashMap();
      for (Iterator<?> i = iterateds.persistableIterator(); i.hasNext();) {
         Iterated it = (Iterated) i.next();
         WTCollection c = (WTCollection) map.get(it.getMaster());
         if (c == null) map.put(it.getMaster(), c = new WTArrayList());
         c.add(it);
      }
      return map;
   }

   /**
    * Once the new iterations are saved (each old iteration mapped to its new one): the usage links
    * of each old iteration are copied onto its new one, then NEW_ITERATION is sent for the new ones.
    */
   public static void newIterationsSaved(WTValuedMap oldToNew) throws WTException {
      WTValuedMap copies = new WTValuedHashMap();
      for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(IteratedUsageLink.class)); qr.hasMoreElements();) {
         IteratedUsageLink link = (IteratedUsageLink) qr.nextElement();
         Persistable next = oldToNew.getPersistable(link.getRoleAObject());
         if (next != null) {
            BinaryLink copy = (BinaryLink) ((WTObject) link).duplicate();
            copy.setRoleAObject(next);
            copies.put(link, copy);
         }
      }
      if (!copies.isEmpty())
         PersistenceServerHelper.manager.copyLink(copies);
      VersionControlServiceEvent.dispatch("NEW_ITERATION", oldToNew.wtValues());
   }

   /** New versions made by newVersions and not stored yet. */
   static final Set<Object> unstoredVersions = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

   /** Sends NEW_VERSION for the new versions among the objects just stored. */
   public static void versionsStored(Collection<?> stored) throws WTException {
      WTArrayList versions = new WTArrayList();
      for (Object o : stored)
         if (unstoredVersions.remove(o)) versions.add(o);
      if (!versions.isEmpty())
         VersionControlServiceEvent.dispatch("NEW_VERSION", versions);
   }
}
