// Stand-in for the platform's context data of an export or import: the application context it runs in.
package wt.ixb.publicforapps.contextData;

public class ContextData {
   private IXApplicationContext ixApplicationContext;

   public IXApplicationContext getIXApplicationContext() { return ixApplicationContext; }

   public void setIXApplicationContext(IXApplicationContext context) { this.ixApplicationContext = context; }
}
