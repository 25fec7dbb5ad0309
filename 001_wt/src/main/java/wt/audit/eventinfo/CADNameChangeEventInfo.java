/*
 * An audit info row holding the old and new CAD names for a file change event, rendered as one
 * line of text. It is tied to its event through an event reference and a record reference, and
 * both are restored with the names when the object is read from a stream. The setEvent override
 * narrows the interface's AuditRecord parameter to a ProjectAuditEvent by casting.
 */
package wt.audit.eventinfo;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.OracleTableSize;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.IOException;
import java.io.ObjectInput;

import wt.fc.Item;
import wt.fc.ObjectReference;
import wt.util.WTException;

/**
 *
 * This class stores old and new CADName associated with file change events.<br/>
 * <p>
 * Objects are created with the factory method and filled through the public "set" methods.
 * </p>
 */
@GenAsPersistable(superClass = Item.class, interfaces = { EventInfo.class }, versions = { -2896117393310043742L, -2896117393310043742L }, properties = {
		@GeneratedProperty(name = "oldCADName", type = String.class, accessors = @PropertyAccessors(setExceptions = { })),
		@GeneratedProperty(name = "newCADName", type = String.class, accessors = @PropertyAccessors(setExceptions = { })) }, tableProperties = @TableProperties(compositeIndex1 = "eventReference.key.id", tableSpaceName = "WCAUDIT", oracleTableSize = OracleTableSize.HUGE))
public class CADNameChangeEventInfo extends _CADNameChangeEventInfo
{
    // EventInfo sets its event as an AuditRecord; this info's event is a ProjectAuditEvent.
    public void setEvent(wt.audit.AuditRecord event) throws wt.util.WTPropertyVetoException, WTException {
        // A record that is not a ProjectAuditEvent raises ClassCastException before anything is
        // set.
        setEvent((wt.audit.ProjectAuditEvent) event);
    }


  static final long serialVersionUID = 1L;

  public CADNameChangeEventInfo()
  {
  }

  public String getDisplay()
  {
    StringBuffer payload = new StringBuffer();
    // The labels are fixed English text, not localized, and a null name appears as "null" through
    // string concatenation.
    payload.append("Old CADName: " + getOldCADName());
    payload.append(", New CADName: " + getNewCADName());
    return payload.toString();
  }

  public static CADNameChangeEventInfo newCADNameChangeEventInfo() throws WTException
  {
    CADNameChangeEventInfo instance = new CADNameChangeEventInfo();
    // The factory runs initialize before returning the instance.
    instance.initialize();
    return instance;
  }

  boolean readVersion_2896117393310043742L(  ObjectInput in,   long serialVersionUID,   boolean superCallMade ) throws IOException, ClassNotFoundException
  {
    // Superclass fields come first when the caller has not read them.
    if (!superCallMade)
    {
      super_readExternal_CADNameChangeEventInfo( in);
    }
    // The stream must hold the fields in exactly this order: event reference, new name, old name,
    // record reference.
    eventReference = (ObjectReference) in.readObject();
    newCADName = (String) in.readObject();
    oldCADName = (String) in.readObject();
    recordReference = (ObjectReference) in.readObject();
    return true;
  }

}
