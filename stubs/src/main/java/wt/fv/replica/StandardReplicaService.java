// Stand-in for the platform's replica service over the sites, replica folders and root mounts kept in the store.
package wt.fv.replica;

import java.util.Hashtable;

import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fv.FileFolder;
import wt.fv.FvHelper;
import wt.fv.StandardFvService;
import wt.fv.configurator.FolderDesc;
import wt.fv.configurator.RootFolderDesc;
import wt.fv.master.ReplicaFolder;
import wt.intersvrcom.Site;
import wt.query.QuerySpec;
import wt.util.WTException;

public class StandardReplicaService implements ReplicaService {

    /** The saved sites by name. */
    public static Hashtable getAllSiteDesc() throws WTException {
        Hashtable sites = new Hashtable();
        QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(Site.class));
        while (qr.hasMoreElements()) {
            Site site = (Site) qr.nextElement();
            sites.put(site.getName(), site);
        }
        return sites;
    }

    /** The replica folder of the site, with its mount type as root folder description. */
    public FolderDesc getFolderDescById(String siteName, long folderId) throws WTException {
        FileFolder folder = StandardFvService.getFileFolderFromCache(ObjectIdentifier.newObjectIdentifier(ReplicaFolder.class, folderId));
        if (folder == null || folder.getSite() == null || !siteName.equals(folder.getSite().getName())) {
            throw new WTException("No folder " + folderId + " at site " + siteName);
        }
        return new FolderDesc(folder.getName(), new RootFolderDesc(FvHelper.service.getMountType(folder)));
    }
}
