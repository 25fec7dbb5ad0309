/*
 * Holds the English texts of conflicts that cannot be overridden, as a table from string keys to
 * patterns whose {0} and {1} placeholders are filled from the message arguments.
 */
package wt.epm.util;

import java.util.ListResourceBundle;

/**
 * Messages of the conflicts of CAD workspace operations, keyed as EPMNonoverridableConflicts and
 * EPMOverridableActions use them.
 */
public class EPMNonoverridableConflictsRB extends ListResourceBundle {
    /**
     * ListResourceBundle builds its lookup table from this array, so a key repeated here would
     * leave only one of its texts.
     */
    @Override
    protected Object[][] getContents() {
        // Keys belong to each bundle separately. "212" here is a checkout conflict, while
        // EPMResource uses "212" for a drawing checked in without its model. Patterns 211 and 1050
        // take their two arguments in index order.
        return new Object[][] {
            { "64", "You are not authorized to check in to the folder \"{0}\"." },
            { "211", "The object is already checked out by {0} to the workspace {1}." },
            { "212", "The object is already checked out to the workspace {0}." },
            { "320", "You are not authorized to check in this object." },
            { "400", "The object was modified in the workspace." },
            { "1010", "More than one compatible family table was found." },
            { "1020", "A different iteration of the object is already in the workspace." },
            { "1030", "The family table in the workspace is not compatible." },
            { "1040", "The drawing is checked in without its model." },
            { "1050", "Undoing the check out of {0} leaves the family table {1} incompatible." },
            { "1060", "Restoring the frame discards the changes of its parts." }
        };
    }
}
