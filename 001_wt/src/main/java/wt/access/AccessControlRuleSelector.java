package wt.access;

import java.io.Serializable;

import wt.admin.AdminDomainRef;
import wt.lifecycle.State;
import wt.org.WTPrincipalReference;
import wt.type.TypedUtility;

/**
 * The key of an access control rule: domain, type, state (null for all states), principal and
 * whether the rule applies to everyone except that principal. Two selectors are equal when all
 * five are.
 */
public class AccessControlRuleSelector implements Serializable {
    static final long serialVersionUID = 1L;

    private final AdminDomainRef domainRef;
    private final String typeId;
    private final State state;
    private final WTPrincipalReference principalRef;
    private final boolean allExceptPrincipal;

    public AccessControlRuleSelector(AdminDomainRef domainRef, String typeId, State state,
            WTPrincipalReference principalRef, boolean allExceptPrincipal) {
        this.domainRef = domainRef;
        this.typeId = typeId;
        this.state = state;
        this.principalRef = principalRef;
        this.allExceptPrincipal = allExceptPrincipal;
    }

    public AdminDomainRef getDomainRef() {
        return domainRef;
    }

    public String getTypeId() {
        return typeId;
    }

    /**
     * The type as policy selectors name it: an external type identifier ("WCTYPE|...") or the
     * persisted type name give the same.
     */
    String getPersistedType() {
        return TypedUtility.getPersistedType(typeId);
    }

    public State getState() {
        return state;
    }

    /**
     * The state name of a policy selector: the state's name, or ALL when the rule covers every
     * state.
     */
    public String getStateName() {
        return state == null ? AccessSelector.ALL_STATES : state.toString();
    }

    public WTPrincipalReference getPrincipalRef() {
        return principalRef;
    }

    public boolean isAllExceptPrincipal() {
        return allExceptPrincipal;
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AccessControlRuleSelector)) {
            return false;
        }
        AccessControlRuleSelector o = (AccessControlRuleSelector) other;
        return same(domainRef, o.domainRef) && same(getPersistedType(), o.getPersistedType()) && same(getStateName(), o.getStateName())
                && same(principalRef, o.principalRef) && allExceptPrincipal == o.allExceptPrincipal;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(domainRef, getPersistedType(), getStateName(), principalRef, allExceptPrincipal);
    }

    @Override
    public String toString() {
        return "[" + domainRef + "," + typeId + "," + getStateName() + "," + principalRef
                + (allExceptPrincipal ? ",allExcept" : "") + "]";
    }
}
