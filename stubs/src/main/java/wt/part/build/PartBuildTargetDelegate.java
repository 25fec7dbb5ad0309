// Stand-in for the platform's build target delegate of parts: finds the build rules (links of the project's wt.build.BuildRule) that build a part.
package wt.part.build;

import java.util.Iterator;
import java.util.List;

import wt.build.BuildTargetDelegate;
import wt.fc.BinaryLink;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.services.applicationcontext.implementation.ServiceProperties;
import wt.util.WTException;
import wt.vc.Iterated;

public class PartBuildTargetDelegate implements BuildTargetDelegate {

   /** Parts that are not the latest iteration of their branch are not built. */
   public WTCollection filterBuildTargets(WTCollection buildTargets) throws WTException {
      WTHashSet dropped = new WTHashSet();
      for (Iterator it = buildTargets.persistableIterator(); it.hasNext();) {
         Iterated part = (Iterated) it.next();
         if (!part.isLatestIteration()) {
            dropped.add(part);
         }
      }
      return dropped;
   }

   /** The rules whose source is being built. */
   public WTCollection filterBuildRules(WTCollection buildRules, WTCollection sources) throws WTException {
      WTHashSet kept = new WTHashSet();
      for (Iterator it = buildRules.persistableIterator(); it.hasNext();) {
         BinaryLink rule = (BinaryLink) it.next();
         if (sources.contains(rule.getRoleAObject())) {
            kept.add(rule);
         }
      }
      return kept;
   }

   /** Every rule of the always-built parts; of the others, the rules from a source no build history of the part records. */
   public WTCollection getRulesToBeBuildForTargets(WTCollection alwaysBuild, WTCollection buildIfRequired, boolean ignoreNotRequiredToBeBuilt,
         WTCollection extraTargets, List messages) throws WTException {
      WTHashSet rules = new WTHashSet();
      rules.addAll(links(alwaysBuild, "wt.build.BuildRule", "buildSource"));
      for (Iterator it = links(buildIfRequired, "wt.build.BuildRule", "buildSource").iterator(); it.hasNext();) {
         BinaryLink rule = (BinaryLink) it.next();
         boolean built = false;
         for (Iterator h = links(new WTHashSet(java.util.Collections.singleton(rule.getRoleBObject())), "wt.build.BuildHistory", "builtBy").iterator(); h.hasNext();) {
            built |= PersistenceHelper.isEquivalent(((BinaryLink) h.next()).getRoleBObject(), rule.getRoleAObject());
         }
         if (!built || !ignoreNotRequiredToBeBuilt) {
            rules.add(rule);
         }
      }
      return rules;
   }

   /** The saved links of the named link class that hold one of the parts, reached toward the given role. */
   private static List links(WTCollection parts, String linkClass, String role) throws WTException {
      List found = new java.util.ArrayList();
      Class c;
      try {
         c = ServiceProperties.loadClass(linkClass);
      } catch (ClassNotFoundException e) {
         throw new WTException(e);
      }
      for (Iterator it = parts.persistableIterator(); it.hasNext();) {
         QueryResult qr = PersistenceHelper.manager.navigate((wt.fc.Persistable) it.next(), role, c, false);
         while (qr.hasMoreElements()) {
            found.add(qr.nextElement());
         }
      }
      return found;
   }
}
