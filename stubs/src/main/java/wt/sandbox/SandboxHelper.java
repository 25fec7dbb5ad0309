// Stand-in for the platform's helper handing out the sandbox (project) service.
package wt.sandbox;

public class SandboxHelper {
   public static final SandboxService service = new SandboxService();

   // The stand-in platform has no projects sharing objects from PDM: no object is checked out to a
   // project, and none is abandoned, terminal or deprecated there.

   public static boolean isCheckedOutToSandbox(Object object) { return false; }

   public static boolean isObjectAbandoned(Object object) { return false; }

   public static boolean isObjectHidden(Object object) { return false; }

   public static boolean isObjectTerminal(Object object) { return false; }

   public static boolean isObjectDeprecated(Object object) { return false; }

   /** Whether projects do not apply to the object: without projects, to none. */
   public static boolean isObjectNotApplicable(Object object) { return true; }

   /** Whether the object is a project's working copy of a PDM object: none is. */
   public static boolean isSandboxWorkingCopyNoDBHack(Object object) { return false; }

   /** The objects of the set deprecated in a project: none. */
   public static wt.fc.collections.WTSet getDeprecatedObjects(wt.fc.collections.WTSet objects) { return new wt.fc.collections.WTHashSet(); }

   /** Narrows the query to objects not hidden in a project: no object is hidden, so it adds no condition. */
   public static void addHiddenObjectFilter(wt.query.QuerySpec querySpec, Class queryClass, int index, wt.query.LogicalOperator operator) { }

   /** The sandbox service: maps project copies to the PDM copies they were checked in as. */
   public static class SandboxService {
      /** The stored baseline of the sandbox container, or null. */
      public SandboxBaseline getSandboxBaseline(wt.inf.container.WTContainerRef container) throws wt.util.WTException {
         for (wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find(new wt.query.QuerySpec(SandboxBaseline.class)); qr.hasMoreElements();) {
            SandboxBaseline baseline = (SandboxBaseline) qr.nextElement();
            if (container != null && container.equals(baseline.getContainerReference())) return baseline;
         }
         return null;
      }

      /** Whether the version is a project's working copy: the stand-in has no project copies. */
      public boolean isWorkingCopy(wt.vc.Versioned version) { return false; }

      /** The PDM original of a project copy; a version that is no project copy is its own original. */
      public wt.vc.Versioned getOriginalCopyOf(wt.vc.Versioned version) { return version; }

      /** Project copy to checked-in copy for the objects that are project copies: none. */
      public wt.fc.collections.WTValuedMap getSandboxCopyToCheckedInCopyRefMap(wt.fc.collections.WTCollection objects) { return new wt.fc.collections.WTValuedHashMap(); }
   }
}
