// Stand-in for the platform's model item service helper.
package wt.epm.modelitems;

public class ModelItemHelper {
   public static final ModelItemHelper manager = new ModelItemHelper();
}
