/*
 * The common type of audit event info objects. Each one exposes getDisplay, a text rendering of
 * its auditable fields. The annotation declares two required foreign keys to AuditRecord, named
 * record and event, with one info on this side of each, plus a composite index on
 * recordReference.key.id.
 */
package wt.audit.eventinfo;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.audit.AuditRecord;

/**
 * This is the interface implemented by all audit event info classes. All concrete implementations must implement the getDisplay method and return a String containing a display of the auditable fields.
 */
@GenAsPersistable(
  tableProperties=@TableProperties(compositeIndex1="recordReference.key.id"),
  foreignKeys = {@GeneratedForeignKey
                     (name="EventInfoRecordLink",
                     myRoleIsRoleA = false,
                     foreignKeyRole =
                           @ForeignKeyRole(name="record"
                           ,type=AuditRecord.class
                           ,constraints = @PropertyConstraints(required = true)
                           ,supportedAPI = SupportedAPI.PUBLIC

                           ),
                     myRole = @MyRole(name="info", cardinality=Cardinality.ONE)
                     ),
                  @GeneratedForeignKey
                     (name="EventInfoLink",
                     myRoleIsRoleA = false,
                     foreignKeyRole =
                           @ForeignKeyRole(name="event"
                           ,type=AuditRecord.class
                           ,constraints = @PropertyConstraints(required = true)
                           ),
                     myRole = @MyRole(name="info", cardinality=Cardinality.ONE)
                     )}
)
public interface EventInfo extends _EventInfo {

  // Among the implementations shown, the associate/disassociate and export infos return an empty
  // string when their fields are blank, while the CAD-name and location infos always return
  // labelled text.
  public String getDisplay();
  
}
