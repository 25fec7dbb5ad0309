// Stand-in for the platform's occurrence service helper.
package wt.occurrence;

public class OccurrenceHelper {
   public static final OccurrenceHelper service = new OccurrenceHelper();
}
