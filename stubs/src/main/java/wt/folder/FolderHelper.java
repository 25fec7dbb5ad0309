// Stand-in for the platform's folder helper: paths and cabinets of foldered objects, read from their foldering info.
package wt.folder;

import wt.fc.Persistable;
import wt.util.WTException;

public class FolderHelper {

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
        return parent == null ? location : location + "/" + parent.getIdentity();
    }

    /** The folder location followed by the object's name; null when not foldered. */
    public static String getFolderPath(CabinetBased object) throws WTException {
        String location = getLocation(object);
        return location == null ? null : location + "/" + object.getName();
    }
}
