// Kept in stubs, not 001_wt, with wt.admin.DomainAdministered (which stand-ins implement), whose types need it.
package wt.access;

import wt.admin.AdminDomainRef;
import wt.admin.DomainAdministered;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

/**
 * The access control list of one selector (domain, type, state): the policy rules of its
 * domain are the WTAclEntry objects that reference it.
 */
public class AccessPolicyRule extends WTObject implements DomainAdministered, PolicyAcl {
    static final long serialVersionUID = 1L;

    private AccessSelector selector;
    private AdminDomainRef domainRef;
    private boolean inheritedDomain;

    public static AccessPolicyRule newAccessPolicyRule(AccessSelector selector) throws WTException {
        AccessPolicyRule rule = new AccessPolicyRule();
        rule.initialize();
        rule.selector = selector;
        rule.domainRef = AdminDomainRef.newAdminDomainRef(selector.getOwnerRef().getObjectId());
        return rule;
    }

    public AccessSelector getSelector() {
        return selector;
    }

    public AdminDomainRef getDomainRef() {
        return domainRef;
    }

    public void setDomainRef(AdminDomainRef domainRef) {
        this.domainRef = domainRef;
    }

    public boolean isInheritedDomain() {
        return inheritedDomain;
    }

    public void setInheritedDomain(boolean inheritedDomain) {
        this.inheritedDomain = inheritedDomain;
    }

    /**
     * The saved entries of this list.
     */
    public AclEntrySet getEntrySet() throws WTException {
        AclEntrySet set = new AclEntrySet();
        if (PersistenceHelper.isPersistent(this)) {
            QuerySpec qs = new QuerySpec(WTAclEntry.class);
            qs.appendWhere(new SearchCondition(WTAclEntry.class, "aclReference.key.id", SearchCondition.EQUAL,
                    PersistenceHelper.getObjectIdentifier(this).getId()), new int[] { 0 });
            QueryResult qr = PersistenceHelper.manager.find(qs);
            while (qr.hasMoreElements()) {
                set.addEntry((WTAclEntry) qr.nextElement());
            }
        }
        return set;
    }
}
