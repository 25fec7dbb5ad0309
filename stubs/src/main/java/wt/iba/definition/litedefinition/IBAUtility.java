// Stand-in for the platform's attribute definition utilities.
package wt.iba.definition.litedefinition;

public class IBAUtility {
    /** The hierarchy id of a definition path ("/"-separated organizers, name last): the stand-in keeps hierarchy ids as the "|"-separated path. */
    public static String numericID(String path) {
        return path.replace('/', '|');
    }
}
