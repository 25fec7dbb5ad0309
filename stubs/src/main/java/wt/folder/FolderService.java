// Stand-in for the platform's folder service: the folder an object is kept in, read from its foldering info.
package wt.folder;

import wt.util.WTException;

public class FolderService {

    /** The folder holding each foldered object. */
    public wt.fc.collections.WTValuedMap getFolderedToFolderMap(wt.fc.collections.WTCollection objects) throws WTException {
        return FolderHelper.getCabinetBasedToFolderMap(objects);
    }

    /** The folder holding each foldered object (the flag asks for access control, which the stand-in does not apply). */
    public wt.fc.collections.WTValuedMap getCabinetBasedToFolderMap(wt.fc.collections.WTCollection objects, boolean accessControlled) throws WTException {
        return FolderHelper.getCabinetBasedToFolderMap(objects);
    }

    /** The location of each foldered object. */
    public wt.fc.collections.WTKeyedMap getCabinetBasedToPathMap(wt.fc.collections.WTCollection objects) throws WTException {
        return FolderHelper.getCabinetBasedToPathMap(objects);
    }

    /** Puts each object (key) in its folder (value): the cabinet itself, or a folder below a cabinet. */
    public void assignLocations(wt.fc.collections.WTValuedMap objectToFolder) throws WTException {
        for (Object o : objectToFolder.entrySet()) {
            wt.fc.collections.WTValuedMap.WTValuedEntry e = (wt.fc.collections.WTValuedMap.WTValuedEntry) o;
            wt.fc.Persistable folder = e.getValueAsPersistable();
            CabinetReference cabinet = new CabinetReference();
            SubFolderReference sub = null;
            if (folder instanceof Cabinet) {
                cabinet.setObject(folder);
            } else {
                sub = new SubFolderReference();
                sub.setObject(folder);
                cabinet = folder instanceof CabinetBased ? ((CabinetBased) folder).getCabinet() : null;
            }
            try {
                ((CabinetBased) e.getKeyAsPersistable()).setFolderingInfo(new FolderingInfo(cabinet, sub));
            } catch (wt.util.WTPropertyVetoException x) {
                throw new WTException(x);
            }
        }
    }

    /** Moves each object (key) to its folder (value) in one transaction: PRE_CHANGE_FOLDER is dispatched, the objects are placed and saved, then POST_CHANGE_FOLDER; returns the moved objects. */
    public wt.fc.collections.WTCollection changeFolder(wt.fc.collections.WTValuedMap objectToFolder) throws WTException {
        wt.pom.Transaction trx = new wt.pom.Transaction();
        trx.start();
        try {
            wt.services.ManagerServiceFactory.getDefault().dispatchVetoableEvent(new FolderServiceEvent("PRE_CHANGE_FOLDER", objectToFolder, null),
                    FolderServiceEvent.generateEventKey("PRE_CHANGE_FOLDER"));
            assignLocations(objectToFolder);
            wt.fc.collections.WTCollection moved = wt.fc.PersistenceHelper.manager.modify(new wt.fc.collections.WTArrayList(objectToFolder.wtKeySet()));
            wt.services.ManagerServiceFactory.getDefault().dispatchVetoableEvent(new FolderServiceEvent("POST_CHANGE_FOLDER", moved, null),
                    FolderServiceEvent.generateEventKey("POST_CHANGE_FOLDER"));
            trx.commit();
            trx = null;
            return moved;
        } finally {
            if (trx != null) {
                trx.rollback();
            }
        }
    }

    /** The folder holding the entry: its parent folder, else its cabinet; null when not foldered. */
    public Folder getFolder(FolderEntry entry) throws WTException {
        FolderingInfo info = entry.getFolderingInfo();
        if (info == null) {
            return null;
        }
        if (info.getParentFolder() != null) {
            return (Folder) info.getParentFolder().getObject();
        }
        return info.getCabinet() == null ? null : (Folder) info.getCabinet().getObject();
    }
}
