// Stand-in for the platform's reason given with a filtered status (the filter that set it).
package wt.navigation;

import java.io.Serializable;

public class FilteredStatusDetails implements Serializable {
    private static final long serialVersionUID = 1L;
}
