// Stand-in for the platform's encoder of occurrence id sequences into path id strings.
package wt.epm.occurrence;

public class EPMPathToOccurrenceIdEncoder {

    /** The occurrence ids joined by "|", the form a path id string takes. */
    public static String toPathIDString(String[] occurrenceIds) {
        return String.join("|", occurrenceIds);
    }
}
