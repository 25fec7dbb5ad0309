// Stand-in for the platform's base of navigation markers.
package wt.navigation;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractNavigationMarker {

    /** The tag handlers that tag what this marker marks. */
    protected List registeredTagHandlers = new ArrayList();
}
