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
            try {
                ((CabinetBased) e.getKeyAsPersistable()).setFolderingInfo(FolderHelper.locationIn((Folder) e.getValueAsPersistable()));
            } catch (wt.util.WTPropertyVetoException x) {
                throw new WTException(x);
            }
        }
    }

    /**
     * Moves each object (key) to its folder (value) in one transaction: PRE_CHANGE_FOLDER is dispatched, the objects are
     * placed and saved, then POST_CHANGE_FOLDER for each; returns the moved objects. A veto leaves them where they were.
     */
    public wt.fc.collections.WTCollection changeFolder(wt.fc.collections.WTValuedMap objectToFolder) throws WTException {
        wt.pom.Transaction trx = new wt.pom.Transaction();
        java.util.Map<CabinetBased, FolderingInfo> before = new java.util.HashMap<>();
        trx.start();
        try {
            wt.services.ManagerServiceFactory.getDefault().dispatchVetoableEvent(new FolderServiceEvent("PRE_CHANGE_FOLDER", objectToFolder, null),
                    FolderServiceEvent.generateEventKey("PRE_CHANGE_FOLDER"));
            for (Object o : objectToFolder.wtKeySet().persistableCollection())
                before.put((CabinetBased) o, ((CabinetBased) o).getFolderingInfo());
            assignLocations(objectToFolder);
            wt.fc.collections.WTCollection moved = wt.fc.PersistenceHelper.manager.modify(new wt.fc.collections.WTArrayList(objectToFolder.wtKeySet()));
            for (Object o : moved.persistableCollection())
                wt.services.ManagerServiceFactory.getDefault().dispatchVetoableEvent(
                        new FolderServiceEvent("POST_CHANGE_FOLDER", o, (Folder) objectToFolder.getPersistable(o)),
                        FolderServiceEvent.generateEventKey("POST_CHANGE_FOLDER"));
            trx.commit();
            trx = null;
            return moved;
        } finally {
            if (trx != null) {
                trx.rollback();
                for (java.util.Map.Entry<CabinetBased, FolderingInfo> e : before.entrySet())
                    try {
                        e.getKey().setFolderingInfo(e.getValue());
                    } catch (wt.util.WTPropertyVetoException x) {
                        throw new WTException(x);
                    }
            }
        }
    }

    /**
     * A part or document saved without a location goes to the "Default" cabinet of its container (of the exchange
     * container when it has none), which is made on first use.
     */
    public void assignDefaultLocation(wt.fc.Persistable object) throws WTException {
        if (!(object instanceof FolderEntry) || ((FolderEntry) object).getFolderingInfo() != null)
            return;
        wt.inf.container.WTContainerRef container = object instanceof wt.inf.container.WTContained
                ? ((wt.inf.container.WTContained) object).getContainerReference() : null;
        if (container == null)
            container = wt.inf.container.WTContainerHelper.getExchangeRef();
        Folder cabinet = null;
        for (wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find(new wt.query.QuerySpec(StandardCabinet.class)); qr.hasMoreElements();) {
            StandardCabinet c = (StandardCabinet) qr.nextElement();
            if (c.getName().equals("Default") && container.equals(c.getContainerReference()))
                cabinet = c;
        }
        if (cabinet == null)
            cabinet = (Folder) wt.fc.PersistenceHelper.manager.save(StandardCabinet.newStandardCabinet("Default", container));
        FolderHelper.assignLocation((FolderEntry) object, cabinet);
    }

    /** The folder holding the entry: its parent folder, else its cabinet; null when not foldered. */
    public Folder getFolder(FolderEntry entry) throws WTException {
        return FolderHelper.folderOf(entry);
    }
}
