/*
 * Has the same shape as EventInfoLink, but links an AuditRecord in the record role, which the
 * annotation marks as public API, to an EventInfo in the info role. Both link types name the
 * EventInfo table, so each link is kept as a foreign key on the info row. The factory builds and
 * initializes the link from a record and an info.
 */
package wt.audit.eventinfo;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.Externalizable;

import wt.audit.AuditRecord;
import wt.fc.ForeignKeyLink;
import wt.util.WTException;

@GenAsBinaryLink(tableProperties = @TableProperties(tableName="EventInfo"),
		 superClass = ForeignKeyLink.class,
		 roleA = @GeneratedRole(name="record",
		   type=AuditRecord.class,
		   supportedAPI = SupportedAPI.PUBLIC,
		   cardinality=Cardinality.ONE),
                   roleB = @GeneratedRole(name="info",
		   type=EventInfo.class,
		   cardinality=Cardinality.ONE),
		 myRoleIsRoleA = false)
public class EventInfoRecordLink extends _EventInfoRecordLink implements Externalizable {
    static final long serialVersionUID = 1;

    public static EventInfoRecordLink newEventInfoRecordLink(AuditRecord record, EventInfo info) throws WTException
    {
        EventInfoRecordLink instance = new EventInfoRecordLink();
        // Argument order follows the roles: record as role A, info as role B.
        instance.initialize(record, info);
        return instance;
    }
}
