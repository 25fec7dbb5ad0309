// Stand-in for the platform's folder helper: paths and cabinets of foldered objects, read from their foldering info.
package wt.folder;

import wt.fc.Persistable;
import wt.util.WTException;

public class FolderHelper {

    public static final FolderService service = new FolderService();

    /** Whether the object is kept in a personal cabinet (a cabinet outside any container). */
    public static boolean inPersonalCabinet(Object object) throws WTException {
        CabinetReference cabinet = object instanceof CabinetBased ? getCabinetReference((CabinetBased) object) : null;
        return cabinet != null && cabinet.getObject() != null && ((Cabinet) cabinet.getObject()).getContainerReference() == null;
    }

    /** The objects of the collection kept in a personal cabinet. */
    public static wt.fc.collections.WTSet getObjsInPersonalCabinets(wt.fc.collections.WTCollection objects) throws WTException {
        wt.fc.collections.WTSet inPersonal = new wt.fc.collections.WTHashSet();
        for (java.util.Iterator it = objects.persistableIterator(); it.hasNext();) {
            Object o = it.next();
            if (inPersonalCabinet(o))
                inPersonal.add(o);
        }
        return inPersonal;
    }

    /** The folder's path; null for no folder. */
    public static String getFolderPath(Folder folder) throws WTException {
        return folder == null ? null : folder.getFolderPath();
    }

    /** The folder holding the entry (see FolderService.getFolder). */
    public static Folder getFolder(FolderEntry entry) throws WTException {
        return service.getFolder(entry);
    }

    /** Puts the entry in the folder: a cabinet, or a folder within a cabinet (kept as its parent folder). */
    public static FolderEntry assignLocation(FolderEntry entry, Folder folder) throws WTException {
        try {
            entry.setFolderingInfo(locationIn(folder));
        } catch (wt.util.WTPropertyVetoException e) {
            throw new WTException(e);
        }
        return entry;
    }

    /** Where an object put in the folder is kept: the cabinet itself, or the cabinet of a folder and the folder as parent. */
    static FolderingInfo locationIn(Folder folder) throws WTException {
        if (folder instanceof Cabinet) {
            CabinetReference cabinet = new CabinetReference();
            cabinet.setObject(folder);
            return new FolderingInfo(cabinet, null);
        }
        SubFolderReference parent = new SubFolderReference();
        parent.setObject(folder);
        return new FolderingInfo(folder instanceof CabinetBased ? getCabinetReference((CabinetBased) folder) : null, parent);
    }

    /** The cabinet of the object, or null when it is not kept in a cabinet. */
    public static CabinetReference getCabinetReference(CabinetBased object) throws WTException {
        FolderingInfo info = object.getFolderingInfo();
        return info == null ? null : info.getCabinet();
    }

    /** The path of the folder holding the object, e.g. "/Default/Changes"; null when not foldered. */
    public static String getLocation(CabinetBased object) throws WTException {
        FolderingInfo info = object.getFolderingInfo();
        if (info == null || info.getCabinet() == null) {
            return null;
        }
        String location = "/" + info.getCabinet().getName();
        Persistable parent = info.getParentFolder() == null ? null : info.getParentFolder().getObject();
        return parent == null ? location : ((Folder) parent).getFolderPath();
    }

    /** The folder holding each object (its cabinet at the top level); objects not foldered are left out. */
    public static wt.fc.collections.WTValuedMap getCabinetBasedToFolderMap(wt.fc.collections.WTCollection objects) throws WTException {
        wt.fc.collections.WTValuedMap folders = new wt.fc.collections.WTValuedHashMap();
        for (Object o : objects.persistableCollection()) {
            Folder folder = folderOf((CabinetBased) o);
            if (folder != null) {
                folders.put(o, folder);
            }
        }
        return folders;
    }

    /** The folder holding the object: its parent folder, else its cabinet; null when not foldered. */
    static Folder folderOf(CabinetBased object) {
        FolderingInfo info = object.getFolderingInfo();
        if (info == null) {
            return null;
        }
        if (info.getParentFolder() != null) {
            return (Folder) info.getParentFolder().getObject();
        }
        return info.getCabinet() == null ? null : (Folder) info.getCabinet().getObject();
    }

    /** The location (see getLocation) of each foldered object. */
    public static wt.fc.collections.WTKeyedMap getCabinetBasedToPathMap(wt.fc.collections.WTCollection objects) throws WTException {
        wt.fc.collections.WTKeyedMap paths = new wt.fc.collections.WTKeyedHashMap();
        for (Object o : objects.persistableCollection()) {
            String location = getLocation((CabinetBased) o);
            if (location != null) {
                paths.put(o, location);
            }
        }
        return paths;
    }

    /** The folder location followed by the object's name; null when not foldered. */
    public static String getFolderPath(CabinetBased object) throws WTException {
        String location = getLocation(object);
        return location == null ? null : location + "/" + object.getName();
    }
}
