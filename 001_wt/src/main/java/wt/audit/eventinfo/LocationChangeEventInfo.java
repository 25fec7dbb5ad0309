/*
 * Records the source and destination container and folder of a location change and renders them as
 * one comma-separated line. Like the CAD-name info, setEvent narrows its parameter to a
 * ProjectAuditEvent. Reading from a stream restores the four location references together with the
 * event and record references.
 */
package wt.audit.eventinfo;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.OracleTableSize;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.IOException;
import java.io.ObjectInput;

import wt.fc.Item;
import wt.fc.ObjectReference;
import wt.folder.Folder;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;

/**
 *
 * LocationChangeEventInfo records the source and destination container and folder
 * of a location change.
 *
 */

@GenAsPersistable(superClass=Item.class,interfaces={EventInfo.class},
		 properties=
   { @GeneratedProperty(name="sourceContainerRef", type=WTContainerRef.class),
     @GeneratedProperty(name="sourceFolderRef", type=ObjectReference.class),
     @GeneratedProperty(name="destContainerRef", type=WTContainerRef.class),
     @GeneratedProperty(name="destFolderRef", type=ObjectReference.class) },
		 versions= {-2771715289183619058l, -2771715289183619058l},
		 tableProperties=@TableProperties(tableSpaceName = "WCAUDIT",
                                      oracleTableSize = OracleTableSize.HUGE, compositeIndex1 = "eventReference.key.id"))

public class LocationChangeEventInfo extends _LocationChangeEventInfo {
    // EventInfo sets its event as an AuditRecord; this info's event is a ProjectAuditEvent.
    public void setEvent(wt.audit.AuditRecord event) throws wt.util.WTPropertyVetoException, WTException {
        // A record that is not a ProjectAuditEvent raises ClassCastException before anything is
        // set.
        setEvent((wt.audit.ProjectAuditEvent) event);
    }

	static final long serialVersionUID = 1L;

  /**
   * Constructs a LocationChangeEventInfo object using the default constructor.
   **/
  public LocationChangeEventInfo() { }

/**
 * Gets a formatted string containing the object members
 **/
  public String getDisplay()
  {
    StringBuffer payload = new StringBuffer();
    String tmpStr = null;

    // getDisplay resolves each reference without null checks, so all four must be set and must
    // point to existing objects.
    tmpStr = getSourceContainerRef().getContainer().getName();
    payload.append("Source container:" + tmpStr);

    // The source folder reference must resolve to a Folder, or the cast throws ClassCastException.
    tmpStr = ((Folder)getSourceFolderRef().getObject()).getFolderPath();
    payload.append(", Source folder:" + tmpStr);

    tmpStr = getDestContainerRef().getContainer().getName();
    payload.append(", Dest. container:" + tmpStr);

    tmpStr = ((Folder)getDestFolderRef().getObject()).getFolderPath();
    payload.append(", Dest. folder:" + tmpStr);

    // The result reads "Source container:X, Source folder:P, Dest. container:Y, Dest. folder:Q",
    // with fixed English labels.
    return payload.toString();
  }

  /**
   * Creates a LocationChangeEventInfo object.
   * @return new LocationChangeEventInfo object initialized
   **/
  public static LocationChangeEventInfo newLocationChangeEventInfo() throws WTException
  {
    LocationChangeEventInfo instance = new LocationChangeEventInfo();
    // The factory runs initialize before returning the instance.
    instance.initialize();
    return instance;
  }

  boolean readVersion_2771715289183619058L(  ObjectInput in,   long serialVersionUID,   boolean superCallMade ) throws IOException, ClassNotFoundException{
	  // Superclass fields are read first when the caller has not read them.
	  if(!superCallMade)
		  super_readExternal_LocationChangeEventInfo( in);
	  // The fields are read in alphabetical order of field name, and the stream must hold them in
	  // that same order.
	  destContainerRef = (WTContainerRef) in.readObject();
	  destFolderRef = (ObjectReference) in.readObject();
	  eventReference = (ObjectReference) in.readObject();
	  recordReference = (ObjectReference) in.readObject();
	  sourceContainerRef = (WTContainerRef) in.readObject();
	  sourceFolderRef = (ObjectReference) in.readObject();
	  return true;
}
  
}
