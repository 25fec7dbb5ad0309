package wt.audit.configaudit;

import java.io.IOException;

import wt.util.WTProperties;

/**
 * Properties of the audit log.
 */
public class AuditLogProperties {
    /**
     * The audit configuration resource, from the property wt.audit.configFile.
     */
    public static final String AUDIT_CONFIG_FILE;

    static {
        try {
            AUDIT_CONFIG_FILE = WTProperties.getLocalProperties().getProperty("wt.audit.configFile",
                    "wt/audit/configaudit/auditConfig.xml");
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
