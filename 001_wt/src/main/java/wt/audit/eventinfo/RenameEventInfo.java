package wt.audit.eventinfo;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.OracleTableSize;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.IOException;
import java.io.ObjectInput;

import wt.audit.AuditRecord;
import wt.fc.Item;
import wt.fc.ObjectReference;
import wt.util.WTException;

/**
 * Audit info for a rename: the name and number the object had before the change. Rows are indexed
 * on the event reference id.
 */
@GenAsPersistable(superClass = Item.class, interfaces = EventInfo.class, versions = {-3717640123846604764L,
        -3717640123846604764L}, properties = {@GeneratedProperty(name = "oldName", type = String.class, accessors = @PropertyAccessors(setExceptions = {}), constraints = @PropertyConstraints(upperLimit = 1200)),
        @GeneratedProperty(name = "oldNumber", type = String.class, accessors = @PropertyAccessors(setExceptions = {}))}, tableProperties = @TableProperties(compositeIndex1 = "eventReference.key.id", tableSpaceName = "WCAUDIT", oracleTableSize = OracleTableSize.HUGE))
public class RenameEventInfo extends _RenameEventInfo
{
    // EventInfo sets its event as an AuditRecord; this info's event is a ProjectAuditEvent.
    public void setEvent(wt.audit.AuditRecord event) throws wt.util.WTPropertyVetoException, WTException {
        setEvent((wt.audit.ProjectAuditEvent) event);
    }

    static final long serialVersionUID = 1L;

    /**
     * Dynamically constructed display string for the audit record
     *
     * @return dynamically translated display string
     * */
    public String getDisplay()
    {
        StringBuffer display = new StringBuffer();
        // Output looks like "(42) oldName, oldNumber". A null name or number is printed as the
        // text "null".
        display.append("(" + getIdString(getEventReference()) + ") ");
        display.append(getOldName() + ", ");
        display.append(getOldNumber());
        return display.toString();
    }

    /**
     * Null constructor creates and initializes an RenameEventInfo object.
     *
     * @return RenameEventInfo
     *
     * @throws wt.util.WTException
     **/
    public static RenameEventInfo newRenameEventInfo ()
            throws WTException
    {
        RenameEventInfo instance = new RenameEventInfo ();
        instance.initialize ();
        return instance;
    }


    // The fields must be read in the same order they were written: event reference, old name, old
    // number, record reference. Reordering any of these reads breaks the deserialization of stored
    // rows.
    boolean readVersion_3717640123846604764L( ObjectInput input, 
                                              long feature, 
                                              boolean skipSuper) throws IOException, ClassNotFoundException{
      // When skipSuper is true, the caller has already consumed the superclass state from the
      // stream.
      if(!skipSuper){
          super_readExternal_RenameEventInfo(input);
      }
      eventReference = (( ObjectReference) ( input.readObject()));
      oldName = ( ( String) ( input.readObject()));
      oldNumber = ( ( String) ( input.readObject()));
      recordReference = (( ObjectReference) ( input.readObject()));
      return true;
    }

    /**
     * Returns id part in composite object id in String format.
     *
     * @param      objectReference  The reference to the object.
     *
     * @return     String id excerpt.
     */
    public String getIdString( ObjectReference objectReference )
    {
        // A missing reference yields the text "null", not a null value, so callers can concatenate
        // the result directly.
        if (objectReference == null)
        {
            return "null";
        }

        String name = objectReference.toString();
        // Keeps only the text after the last ':', so "a:b:42" gives "42". If there is no ':',
        // lastIndexOf returns -1 and the whole string is returned.
        return name.substring(name.lastIndexOf(':')+1);
    }

    /**
     * Returns part of the object's string form after the last "."
     *
     * @param      obj  The object.
     *
     * @return     string excerpt.
     */
    public String getString(Object obj)
    {
        if (  obj != null )
        {
            String name = obj.toString();
            if ( name  != null ) {
                // Keeps only the text after the last '.', so "wt.part.WTPart" gives "WTPart". If
                // there is no '.', the whole string is returned.
                return name.substring(name.lastIndexOf('.')+1);
            }
        }
        // Null input, or an object whose toString returns null, gives the text "null".
        return "null";
    }

}
