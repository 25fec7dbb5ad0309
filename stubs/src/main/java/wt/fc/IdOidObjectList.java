// Stand-in for the platform's list of id and object identifier pairs passed to database procedures.
package wt.fc;

import java.util.ArrayList;

public class IdOidObjectList extends ArrayList<IdOidObject> {

    private static final long serialVersionUID = 1L;
}
