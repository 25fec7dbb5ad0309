/*
 * A link type between an AuditRecord in the event role and an EventInfo in the info role, with
 * cardinality one on each side. It is mapped onto the EventInfo table as a ForeignKeyLink instead
 * of a table of its own. The factory creates and initializes a link for a given record and info.
 */
package wt.audit.eventinfo;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.Externalizable;

import wt.audit.AuditRecord;
import wt.fc.ForeignKeyLink;
import wt.util.WTException;

@GenAsBinaryLink(tableProperties = @TableProperties(tableName="EventInfo"),
		 superClass = ForeignKeyLink.class,
		 roleA = @GeneratedRole(name="event",
		   type=AuditRecord.class,
		   cardinality=Cardinality.ONE),
                   roleB = @GeneratedRole(name="info",
		   type=EventInfo.class,
		   cardinality=Cardinality.ONE),
		 myRoleIsRoleA = false)
public class EventInfoLink extends _EventInfoLink implements Externalizable {
	static final long serialVersionUID = 1L;

public static EventInfoLink newEventInfoLink(AuditRecord record, EventInfo info) throws WTException
  {
    EventInfoLink instance = new EventInfoLink();
    // The record is passed first and the info second, matching role A and role B in the
    // annotation.
    instance.initialize(record, info);
    return instance;
  }
}
