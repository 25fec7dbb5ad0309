// Stand-in for the platform's messages of the export and import client: import and delete statuses and how objects were found.
package wt.clients.ixb;

import java.util.ListResourceBundle;

public class ixbResource extends ListResourceBundle {

    protected Object[][] getContents() {
        return new Object[][] {
            { "324", "Created" },
            { "325", "Updated" },
            { "327", "Deleted" },
            { "328", "Found by identity" },
            { "329", "Found by local object identifier" },
            { "330", "Found by rule" },
            { "331", "Unable to delete" },
        };
    }
}
