// Stand-in for the platform's build reference: which rule (application tag) and which source item (unique id) built an object.
package wt.build;

import java.io.Serializable;
import java.util.Objects;

public class BuildReference implements Serializable {
   private static final long serialVersionUID = 1L;
   private String applicationTag;
   private String uniqueId;
   private boolean builtByApplication;

   public static BuildReference newBuildReference(String applicationTag, String uniqueId) {
      BuildReference ref = new BuildReference();
      ref.applicationTag = applicationTag;
      ref.uniqueId = uniqueId;
      return ref;
   }

   public String getApplicationTag() { return applicationTag; }

   public String getUniqueId() { return uniqueId; }

   public boolean isBuiltByApplication() { return builtByApplication; }

   public void setBuiltByApplication(boolean builtByApplication) { this.builtByApplication = builtByApplication; }

   /** Two references are the same when tag and id agree. */
   public boolean equals(Object o) {
      return o instanceof BuildReference && Objects.equals(applicationTag, ((BuildReference) o).applicationTag)
            && Objects.equals(uniqueId, ((BuildReference) o).uniqueId);
   }

   public int hashCode() { return Objects.hash(applicationTag, uniqueId); }

   public String toString() { return applicationTag + ":" + uniqueId; }
}
