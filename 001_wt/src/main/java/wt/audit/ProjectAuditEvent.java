package wt.audit;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;

/**
 * An audit record of a project event, to which rename and location change infos refer.
 */
@GenAsPersistable(superClass = AuditRecord.class)
public class ProjectAuditEvent extends _ProjectAuditEvent {
    static final long serialVersionUID = 1L;
}
