// Stand-in for the platform's static access to the sharing service.
package wt.inf.sharing;

import wt.fc.Persistable;
import wt.inf.container.WTContained;

public class DataSharingHelper {

    public static final DataSharingService service = new DataSharingService();

    /** Persistent objects kept in a container can be shared into other containers. */
    public static boolean isShareable(Object object) {
        return object instanceof WTContained && object instanceof Persistable;
    }
}
