// Stand-in for the platform's replica site service.
package wt.fv.replica;

import wt.fv.configurator.FolderDesc;
import wt.util.WTException;

public interface ReplicaService {

    FolderDesc getFolderDescById(String siteName, long folderId) throws WTException;
}
