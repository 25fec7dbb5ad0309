/*
 * Checks that the admin domain cache follows a domain saved after the cache has already answered a
 * child-domain query for its parent. The /System children are read once to fill the cache. A child
 * domain is then saved under /System. The cached children, the child's parent and the path lookup
 * must all include it. All calls run inside a method context that is unregistered in finally.
 */
package wt.admin.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.method.MethodContext;

class AdminDomainCacheTest {

    @Test
    void domainStoredAfterTheCacheIsFilledIsFollowed() throws Exception {
        MethodContext context = new MethodContext((String) null, null);
        try {
            WTContainerRef site = WTContainerHelper.getExchangeRef();
            AdministrativeDomain system = AdministrativeDomainHelper.manager.getDomain("/System");
            ObjectIdentifier systemId = PersistenceHelper.getObjectIdentifier(system);
            AdminDomainCache cache = AdminDomainCache.getAdminDomainCache();
            // This read comes before the save so the /System children are already cached; without
            // it, the assertions below could pass from a fresh load instead of testing that the
            // cache follows new domains.
            cache.getChildDomains(systemId);

            AdministrativeDomain audit = (AdministrativeDomain) PersistenceHelper.manager.save(
                    AdministrativeDomain.newAdministrativeDomain("Audit", AdminDomainRef.newAdminDomainRef(system), site));
            ObjectIdentifier auditId = PersistenceHelper.getObjectIdentifier(audit);
            assertTrue(cache.getChildDomains(systemId).contains(auditId));
            assertEquals(systemId, cache.getParentDomain(auditId));
            assertEquals(auditId, cache.getDomainOID("/System/Audit", site));
        } finally {
            // Unregistering in finally releases the context even when an assertion fails.
            context.unregister();
        }
    }
}
