// Stand-in for the platform's part build service helper.
package wt.part.build;

public class WTPartBuildHelper {
   public static final WTPartBuildHelper service = new WTPartBuildHelper();
}
