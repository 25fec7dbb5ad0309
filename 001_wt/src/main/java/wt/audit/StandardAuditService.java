package wt.audit;

import wt.audit.configaudit.AuditEventRecorderFactory;
import wt.services.ManagerService;
import wt.services.StandardManager;

/**
 * Starts auditing: each event key of the audit configuration gets a listener that hands the
 * event to its recorder.
 */
public class StandardAuditService extends StandardManager implements AuditService {
    private static final long serialVersionUID = 1L;

    @Override
    public void registerEvents(ManagerService managerService) {
        AuditEventRecorderFactory.instance.registerListeners(managerService);
    }
}
