package wt.access;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import wt.fc.PersistenceHelper;
import wt.inf.container.WTContainerHelper;
import wt.method.MethodContext;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.session.SessionHelper;

class AccessControlServiceTest {

    @Test
    void policyRuleOfParentDomainGrantsItsPermissionsOnly() throws Exception {
        MethodContext context = new MethodContext((String) null, null);
        try {
            check();
        } finally {
            context.unregister();
        }
    }

    private static void check() throws Exception {
        AdminDomainRef defaultDomain = AdministrativeDomainHelper.getAdminDomainRef("/Default");
        WTUser reader = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("reader"));
        AccessControlRule rule = new AccessControlRule(defaultDomain, AdministrativeDomain.class.getName(), null,
                WTPrincipalReference.newWTPrincipalReference(reader));
        rule.setGrantPermissions(new AccessPermissionSet(AccessPermission.READ));
        AccessControlServerHelper.manager.createAccessControlRules(List.of(rule));
        AdministrativeDomain design = (AdministrativeDomain) PersistenceHelper.manager.save(
                AdministrativeDomain.newAdministrativeDomain("Design", defaultDomain, WTContainerHelper.getExchangeRef()));

        SessionHelper.manager.setPrincipal(reader);
        assertTrue(AccessControlHelper.manager.hasAccess(design, AccessPermission.READ));
        assertFalse(AccessControlHelper.manager.hasAccess(design, AccessPermission.DELETE));
        NotAuthorizedException denied = assertThrows(NotAuthorizedException.class, () -> AccessControlHelper.manager.checkAccess(design, AccessPermission.MODIFY));
        assertTrue(denied.getLocalizedMessage().endsWith(" is denied to reader."), denied.getLocalizedMessage());
    }
}
