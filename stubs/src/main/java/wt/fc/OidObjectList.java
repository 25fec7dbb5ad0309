// Stand-in for the platform's list of object identifiers passed to database procedures.
package wt.fc;

import java.util.ArrayList;

public class OidObjectList extends ArrayList<ObjectIdentifier> {

    private static final long serialVersionUID = 1L;
}
