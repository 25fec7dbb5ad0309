/*
 * Stores one ID of an EPMIDGroup under a space name, and the table keeps the pair of group and
 * space name unique. newEPMIDSpaceRecord checks the group and calls initialize, which picks the
 * storage column from the ID's runtime type and records that type's name in dataType; getID
 * reverses the choice. Strings go to stringValue, while Long and Integer both go to longValue, so
 * only dataType tells those two apart when the value is read back.
 */
package wt.epm.structure;

import com.ptc.windchill.annotations.metadata.Changeable;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GetAccess;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.SetAccess;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.InvalidAttributeException;
import wt.fc.Persistable;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * A persistent record holding one ID value of an EPMIDGroup within a named
 * ID space. The ID is stored as a string or a long, with its original type
 * kept in dataType.
 */
@GenAsPersistable(interfaces = Persistable.class, serializable = Serialization.EXTERNALIZABLE_BASIC,
    properties = {
    @GeneratedProperty(name = "spaceName", type = String.class, constraints = @PropertyConstraints(changeable = Changeable.FROZEN, required = true), accessors = @PropertyAccessors(setAccess = SetAccess.PRIVATE)),
    @GeneratedProperty(name = "dataType", type = String.class, constraints = @PropertyConstraints(required = true), accessors = @PropertyAccessors(setAccess = SetAccess.PRIVATE, getAccess = GetAccess.PROTECTED)),
    @GeneratedProperty(name = "longValue", type = Long.class, accessors = @PropertyAccessors(setAccess = SetAccess.PRIVATE, getAccess = GetAccess.PROTECTED)),
    @GeneratedProperty(name = "stringValue", type = String.class, constraints = @PropertyConstraints(upperLimit = 2000), accessors = @PropertyAccessors(setAccess = SetAccess.PRIVATE, getAccess = GetAccess.PROTECTED))

    }, foreignKeys = {
    @GeneratedForeignKey(foreignKeyRole = @ForeignKeyRole(name = "group", type = EPMIDGroup.class, cascade = false), myRole = @MyRole(name = "idSpaceData"))
    }, tableProperties = @TableProperties(compositeUnique1 = "+groupReference.key.id+spaceName"))
public class EPMIDSpaceRecord extends _EPMIDSpaceRecord {
    static final long serialVersionUID = 1;

    // A null group fails with IllegalArgumentException before any record is built. A property veto
    // from initialize is wrapped in WTException, and a null or unsupported id surfaces as the
    // WTException thrown by initialize.
    public static EPMIDSpaceRecord newEPMIDSpaceRecord(EPMIDGroup group, String spaceName, Object id) throws WTException {
        try {
            if (group == null) {
                throw new IllegalArgumentException();
            }

            EPMIDSpaceRecord spaceRecord = new EPMIDSpaceRecord();
            spaceRecord.initialize(group, spaceName, id);

            return spaceRecord;
        } catch (WTPropertyVetoException wtpve) {
            throw new WTException(wtpve);
        }
    }

    // For example, an Integer id of 42 sets dataType to "java.lang.Integer" and longValue to 42L
    // and leaves stringValue untouched; getID later returns Integer 42. Any other type, such as
    // Short, or a null id, throws WTException with the class name or "NULL" in the message.
    protected void initialize(EPMIDGroup group, String spaceName, Object id) throws WTException, WTPropertyVetoException {
        // determine what kind of data we are getting
        setGroup(group);
        // spaceName is assigned to the field directly rather than through a setter.
        this.spaceName = spaceName;
        if (id instanceof String) { // -------------------- if it's a string
            this.dataType = String.class.getName();
            this.stringValue = (String) id;
        } else if (id instanceof Long) { // --------------------------- if it's a long
            this.dataType = Long.class.getName();
            this.longValue = (Long) id;
        } else if (id instanceof Integer) { // ------------------------- if it's an integer
            this.dataType = Integer.class.getName();
            this.longValue = Long.valueOf(((Integer) id).intValue());
        } else {
            throw new WTException("Cannot store ID of type - " + (id != null ? id.getClass().getName() : "NULL"));
        }
    }

    // Returns the value from the column that dataType selects, narrowing it back to int for
    // Integer ids. A null or unrecognized dataType yields null.
    public Object getID() {
        // analyze dataType to determine what is the value
        if (String.class.getName().equals(dataType)) {
            return stringValue;
        } else if (Long.class.getName().equals(dataType)) {
            return longValue;
        } else if (Integer.class.getName().equals(dataType)) {
            return longValue.intValue();
        } else
            return null;
    }

    public void checkAttributes() throws InvalidAttributeException {

    }

    @Override
    public String getIdentity() {
        return null;
    }

    // This is the column path of the group's key id, the same path used with spaceName in the
    // unique composite index.
    public static final String GROUPREFKEY = "groupReference.key.id";
}
