package wt.audit;

import wt.method.RemoteInterface;

/**
 * The audit service: it records the events named in the audit configuration, as AuditRecords
 * written by the configured recorders.
 */
@RemoteInterface
public interface AuditService {
}
