/*
 * Checks two domain-manager features. setAdministratorRule on a domain gives members of the
 * administrators group full rights on objects in that domain, here the child domain Parts, but not
 * on the domain object itself, which lives in its parent. getClassHierarchy, keyed by the site's
 * object ID string, maps class names to lists of subclass names leading down to types that have
 * rules.
 */
package wt.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

import wt.access.AccessControlHelper;
import wt.access.AccessControlRule;
import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.access.AccessPermissionSet;
import wt.fc.Item;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.method.MethodContext;
import wt.org.WTGroup;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.session.SessionHelper;

class StandardAdministrativeDomainManagerTest {

    @Test
    void administratorRuleGrantsTheAdministratorsAllOnTheDomainsObjects() throws Exception {
        MethodContext context = new MethodContext((String) null, null);
        try {
            WTContainerRef site = WTContainerHelper.getExchangeRef();
            WTUser ann = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("ann"));
            // ann joins the group named ADMIN_GROUP_NAME before the group is saved.
            WTGroup administrators = WTGroup.newWTGroup(AdministrativeDomainHelper.ADMIN_GROUP_NAME);
            administrators.addMember(ann);
            PersistenceHelper.manager.save(administrators);
            AdministrativeDomain design = (AdministrativeDomain) PersistenceHelper.manager.save(AdministrativeDomain.newAdministrativeDomain(
                    "Design", AdministrativeDomainHelper.getAdminDomainRef("/Default"), site));
            AdministrativeDomain parts = (AdministrativeDomain) PersistenceHelper.manager.save(AdministrativeDomain.newAdministrativeDomain(
                    "Parts", AdminDomainRef.newAdminDomainRef(design), site));

            AdministrativeDomainHelper.manager.setAdministratorRule(AdminDomainRef.newAdminDomainRef(design));
            SessionHelper.manager.setPrincipal(ann);
            // Parts is created with Design as its parent domain, so it falls under Design's
            // administrator rule; Design itself, created under /Default, does not.
            assertTrue(AccessControlHelper.manager.hasAccess(parts, AccessPermission.DELETE));
            assertFalse(AccessControlHelper.manager.hasAccess(design, AccessPermission.READ));

            // A READ rule for AdministrativeDomain objects in Parts gives getClassHierarchy a rule
            // type to report.
            AccessControlRule rule = new AccessControlRule(AdminDomainRef.newAdminDomainRef(parts), AdministrativeDomain.class.getName(), null,
                    WTPrincipalReference.newWTPrincipalReference(ann));
            rule.setGrantPermissions(new AccessPermissionSet(AccessPermission.READ));
            AccessControlServerHelper.manager.createAccessControlRules(List.of(rule));
            Hashtable hierarchy = AdministrativeDomainHelper.manager.getClassHierarchy(site.getObjectId().toString());
            // The expected path is WTObject to [Item] and Item to [AdministrativeDomain], each a
            // one-element list of class names.
            assertEquals(List.of(AdministrativeDomain.class.getName()), hierarchy.get(Item.class.getName()));
            assertEquals(List.of(Item.class.getName()), hierarchy.get(WTObject.class.getName()));
        } finally {
            context.unregister();
        }
    }
}
