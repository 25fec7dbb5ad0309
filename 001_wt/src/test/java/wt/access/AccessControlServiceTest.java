/*
 * Checks three access-control paths. A rule granting READ on domains in /Default lets its user
 * read a new child domain but neither delete nor modify it. A security-label value with restricted
 * principals is refused while another value is accepted. The verifier registered for domains
 * accepts /System. The first two checks run inside a MethodContext unregistered in finally, and
 * each switches the session principal only after its setup saves are done.
 */
package wt.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTKeyedHashMap;
import wt.inf.container.WTContainerHelper;
import wt.method.MethodContext;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.session.SessionHelper;
import wt.util.WTProperties;
import wt.verification.Verifier;

class AccessControlServiceTest {

    @Test
    void policyRuleOfParentDomainGrantsItsPermissionsOnly() throws Exception {
        MethodContext context = new MethodContext((String) null, null);
        try {
            // The assertions sit in check so the context is unregistered in finally even when one
            // of them fails.
            check();
        } finally {
            context.unregister();
        }
    }

    private static void check() throws Exception {
        // The rule is made on /Default while the checked domain is Design, created below it, so
        // the grant must reach Design through its parent.
        AdminDomainRef defaultDomain = AdministrativeDomainHelper.getAdminDomainRef("/Default");
        WTUser reader = userGranted("reader", AdministrativeDomain.class, AccessPermission.READ);
        AdministrativeDomain design = (AdministrativeDomain) PersistenceHelper.manager.save(
                AdministrativeDomain.newAdministrativeDomain("Design", defaultDomain, WTContainerHelper.getExchangeRef()));

        SessionHelper.manager.setPrincipal(reader);
        // hasAccess answers with a boolean; the MODIFY case goes through checkAccess, which throws
        // instead.
        assertTrue(AccessControlHelper.manager.hasAccess(design, AccessPermission.READ));
        assertFalse(AccessControlHelper.manager.hasAccess(design, AccessPermission.DELETE));
        NotAuthorizedException denied = assertThrows(NotAuthorizedException.class, () -> AccessControlHelper.manager.checkAccess(design, AccessPermission.MODIFY));
        // Only the end of the localized message is checked, and the full message becomes the
        // failure text.
        assertTrue(denied.getLocalizedMessage().endsWith(" is denied to reader."), denied.getLocalizedMessage());
    }

    /** A new user granted the permission on the type in the Default domain. */
    private static WTUser userGranted(String name, Class<?> type, AccessPermission permission) throws Exception {
        WTUser user = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser(name));
        // The null sits where the delete-processor test passes the INWORK state, so this rule has
        // no state.
        AccessControlRule rule = new AccessControlRule(AdministrativeDomainHelper.getAdminDomainRef("/Default"), type.getName(), null,
                WTPrincipalReference.newWTPrincipalReference(user));
        rule.setGrantPermissions(new AccessPermissionSet(permission));
        AccessControlServerHelper.manager.createAccessControlRules(List.of(rule));
        return user;
    }

    @Test
    void labelValuesRestrictedByTheRegisteredEvaluatorAreRefused() throws Exception {
        MethodContext context = new MethodContext((String) null, null);
        try {
            WTUser clerk = userGranted("clerk", AccessControlSurrogate.class, AccessPermission.ALL);
            AccessControlSurrogate surrogate = AccessControlSurrogate.newAccessControlSurrogate();
            surrogate.setDomainRef(AdministrativeDomainHelper.getAdminDomainRef("/Default"));
            // Only the principal "boss" is unrestricted for EXPORT=SECRET, so the clerk may set
            // PUBLIC but not SECRET.
            WTProperties.getLocalProperties().setProperty("wt.access.securityLabel.EXPORT.SECRET.unrestrictedPrincipals", "boss");

            SessionHelper.manager.setPrincipal(clerk);
            WTKeyedHashMap labels = new WTKeyedHashMap();
            // The same map is reused below; putting the surrogate again replaces its requested
            // labels.
            labels.put(surrogate, Map.of("EXPORT", "PUBLIC"));
            AccessControlServerHelper.manager.setSecurityLabels(labels, true);
            assertEquals("PUBLIC", surrogate.getSecurityLabels().getValue("EXPORT"));
            labels.put(surrogate, Map.of("EXPORT", "SECRET"));
            assertThrows(NotAuthorizedException.class, () -> AccessControlServerHelper.manager.setSecurityLabels(labels, true));
            // The refused update leaves the earlier PUBLIC value on the surrogate.
            assertEquals("PUBLIC", surrogate.getSecurityLabels().getValue("EXPORT"));
        } finally {
            context.unregister();
        }
    }

    @Test
    void accessControlledObjectsAreVerifiedByTheirRegisteredVerifier() throws Exception {
        AdministrativeDomain system = AdministrativeDomainHelper.manager.getDomain("/System");
        Verifier verifier = (Verifier) DefaultServiceProvider.getService(Verifier.class, null, system);
        // The service found for the domain must be the access-controlled delegate, and it must
        // accept /System.
        assertTrue(verifier instanceof AccessControlledVerifierDelegate);
        assertTrue(verifier.verify(system));
    }
}
