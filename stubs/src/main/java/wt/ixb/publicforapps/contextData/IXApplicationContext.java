// Stand-in for the platform's export/import application context (package, BAC, ...) with an optional sub-context.
package wt.ixb.publicforapps.contextData;

import java.io.Serializable;

public class IXApplicationContext implements Serializable {
   public static final IXApplicationContext PACKAGE = new IXApplicationContext("PACKAGE", null);
   public static final IXApplicationContext BAC = new IXApplicationContext("BAC", null);
   public static final IXApplicationContext SYNCHRONIZED = new IXApplicationContext("SYNCHRONIZED", null);
   public static final IXApplicationContext SELECTIVEMODE = new IXApplicationContext("SELECTIVEMODE", null);

   private final String name;
   private final IXApplicationContext subContext;

   public IXApplicationContext(String name, IXApplicationContext subContext) {
      this.name = name;
      this.subContext = subContext;
   }

   /** Reads "NAME" or "NAME/SUB" (as written by toString); null gives null. */
   public static IXApplicationContext toIXApplicationContext(String value) {
      if (value == null) return null;
      int slash = value.indexOf('/');
      return slash < 0 ? new IXApplicationContext(value, null)
            : new IXApplicationContext(value.substring(0, slash), toIXApplicationContext(value.substring(slash + 1)));
   }

   public IXApplicationContext getSubContext() { return subContext; }

   /** Contexts are equal by name; the sub-context does not count. */
   public boolean equals(Object o) { return o instanceof IXApplicationContext && name.equals(((IXApplicationContext) o).name); }

   public int hashCode() { return name.hashCode(); }

   public String toString() { return subContext == null ? name : name + "/" + subContext; }
}
