// Stand-in for the platform's file vault service over the folders and mounts kept in the store.
package wt.fv;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.objectstorage.ContentManagerFactory;
import wt.query.QuerySpec;
import wt.util.WTException;

public class StandardFvService implements FvService {

    /** The saved folder with the identifier. */
    public static FileFolder getFileFolderFromCache(ObjectIdentifier oid) throws WTException {
        return (FileFolder) ObjectReference.newObjectReference(oid).getObject();
    }

    public String getMountType(FileFolder folder) throws WTException {
        QueryResult mounts = PersistenceHelper.manager.find(new QuerySpec(RootMount.class));
        while (mounts.hasMoreElements()) {
            RootMount mount = (RootMount) mounts.nextElement();
            if (mount.getMountType() != null && PersistenceHelper.isEquivalent(mount.getFolder(), folder)) {
                return mount.getMountType();
            }
        }
        return ContentManagerFactory.getDefaultMountType();
    }
}
