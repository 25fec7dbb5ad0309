package wt.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.org.WTUser;
import wt.query.QuerySpec;
import wt.session.SessionHelper;

class AuditServiceTest {

    @Test
    void refusedAccessIsRecorded() throws Exception {
        AdministrativeDomain system = AdministrativeDomainHelper.manager.getDomain("/System");
        ObjectIdentifier systemId = PersistenceHelper.getObjectIdentifier(system);
        WTUser guest = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("guest"));
        SessionHelper.manager.setPrincipal(guest);
        AccessControlServerHelper.manager.logNotAuthorized(system, guest, AccessPermission.DELETE);

        List<AuditRecord> records = new ArrayList<>();
        for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(AuditRecord.class)); qr.hasMoreElements();) {
            AuditRecord record = (AuditRecord) qr.nextElement();
            if (systemId.equals(record.getTargetID())) {
                records.add(record);
            }
        }
        assertEquals(1, records.size());
        assertEquals("guest", records.get(0).getUserName());
        assertEquals("/", records.get(0).getDomainPath()); // the System domain is administered in the root domain
    }
}
