// Stand-in for the platform's sharing service, answering from the SharedContainerMaps saved in the persistence store.
package wt.inf.sharing;

import java.util.Vector;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.WTContainerRef;
import wt.query.QuerySpec;
import wt.util.WTException;

public class DataSharingService {

    /** The saved maps sharing the object (into the target container when one is given); the stand-in keeps no share states, so state is not used. */
    public QueryResult getObjectMaps(Object object, WTContainerRef target, int state) throws WTException {
        Vector found = new Vector();
        QueryResult maps = PersistenceHelper.manager.find(new QuerySpec(SharedContainerMap.class));
        while (maps.hasMoreElements()) {
            SharedContainerMap map = (SharedContainerMap) maps.nextElement();
            if (object.equals(map.getShared()) && (target == null || target.equals(map.getTargetContainerRef()))) {
                found.add(map);
            }
        }
        return new QueryResult(found);
    }
}
