package wt.epm.structure;

import java.util.Map;

import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.MyRole;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * An object that carries ids in several ID spaces: one per CAD application that knows it, plus the
 * server's own. The ids outside the object's own fields are kept as EPMIDSpaceRecords of its
 * EPMIDGroup; EPMIDSpaceManager loads and stores them.
 */
@GenAsPersistable(foreignKeys = { @GeneratedForeignKey(
        foreignKeyRole = @ForeignKeyRole(name = "IDGroup", type = EPMIDGroup.class, cascade = false),
        myRole = @MyRole(name = "container")) })
public interface EPMIDSpaceContainer extends Persistable {

    ObjectReference getIDGroupReference();

    void setIDGroupReference(ObjectReference groupReference) throws WTPropertyVetoException;

    /** The id of this object in the server's own (local) ID space. */
    String getWindchillID() throws WTException;

    /** Records the id of this object in the named space. */
    void addID(String spaceName, Object id) throws WTException;

    /** The id of this object in the named space, or null. */
    Object getID(String spaceName) throws WTException;

    /** Every id of this object, by space name. */
    Map<String, Object> getIDSpaceInfo() throws WTException;

    /** True when ids were added that are not stored yet. */
    boolean isIdSpaceContainerDirty();

    /** True when the stored ids must be loaded before use. */
    boolean isRefreshRequired();
}
