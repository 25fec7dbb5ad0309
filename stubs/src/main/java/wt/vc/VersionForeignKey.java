// Stand-in for the platform's key of a version (branch): the iterated class and the branch id.
package wt.vc;

public class VersionForeignKey extends wt.fc.QueryKey {
   private final String classname;
   private final long branchId;

   private VersionForeignKey(String classname, long branchId) {
      this.classname = classname;
      this.branchId = branchId;
   }

   public static VersionForeignKey newVersionForeignKey(Class<?> iteratedClass, long branchId) {
      return new VersionForeignKey(iteratedClass.getName(), branchId);
   }

   public String getClassname() { return classname; }

   public long getBranchId() { return branchId; }

   /** A version is identified by its branch. */
   public long getId() { return branchId; }

   public boolean equals(Object o) {
      return o instanceof VersionForeignKey && ((VersionForeignKey) o).branchId == branchId && ((VersionForeignKey) o).classname.equals(classname);
   }

   public int hashCode() { return Long.hashCode(branchId); }

   public String toString() { return classname + ":branch " + branchId; }
}
