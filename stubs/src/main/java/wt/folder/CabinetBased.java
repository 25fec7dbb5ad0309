// Stand-in for the platform's interface of objects kept in a cabinet's folder tree.
package wt.folder;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

import wt.fc.Persistable;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;

/** A generated class that lists a foldered interface gets the folderingInfo property. */
@GenAsUnPersistable(properties = { @GeneratedProperty(name = "folderingInfo", type = FolderingInfo.class) })
public interface CabinetBased extends Persistable {

    /** Where the object is kept; null when it has not been put anywhere. */
    FolderingInfo getFolderingInfo();

    void setFolderingInfo(FolderingInfo folderingInfo) throws WTPropertyVetoException;

    default CabinetReference getCabinet() {
        return getFolderingInfo() == null ? null : getFolderingInfo().getCabinet();
    }

    default String getCabinetName() {
        return getCabinet() == null ? null : getCabinet().getName();
    }

    /** The folder below the cabinet that holds the object, or null. */
    default SubFolderReference getParentFolder() {
        return getFolderingInfo() == null ? null : getFolderingInfo().getParentFolder();
    }

    /** The name shown as the last segment of the object's folder path. */
    default String getName() {
        return getIdentity();
    }

    default String getFolderPath() {
        try {
            return FolderHelper.getFolderPath(this);
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
    }

    default String getLocation() {
        try {
            return FolderHelper.getLocation(this);
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
    }

    default CabinetReference getCabinetReference() {
        try {
            return FolderHelper.getCabinetReference(this);
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
    }
}
