/*
 * Supplies the texts of upload conflicts that cannot be overridden, as a resource bundle whose
 * keys are conflict numbers written as strings, such as "31" or "32".
 */
package wt.epm.upload;

import java.util.ListResourceBundle;

/**
 * Messages of the conflicts an upload cannot override.
 */
public class EPMUploadConflictsRB extends ListResourceBundle {
    @Override
    protected Object[][] getContents() {
        return new Object[][] {
            { "19", "Objects in the database have the object ids of the uploaded documents but other CAD names." },
            { "31", "The document is built from another document but is not flagged as derived." },
            { "32", "The document is flagged as derived but is not built from any document." }
        };
    }
}
