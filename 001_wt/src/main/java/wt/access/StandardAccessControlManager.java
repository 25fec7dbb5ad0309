/*
 * Answers access checks by recomputing a principal's permissions on every call, from all saved
 * AccessPolicyRule objects loaded afresh plus an object's ad hoc grant entries. It also maintains
 * those policy rules as AccessControlRule values mapped onto their WTAclEntry objects. Checks pass
 * from the public methods through objectsOf and the private hasAccess to permissionMask. That
 * method combines policyMasks over the domain's ancestors and the object's type names, then hands
 * the result to the additional evaluators that startup loads into a static list shared by every
 * instance. Rule editing goes through policyRuleFor, which finds or saves the policy rule for a
 * selector, and setEntry, which copies a saved entry back into a rule.
 */
package wt.access;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomainHelper;
import wt.admin.AdministrativeDomainServerHelper;
import wt.admin.DomainAdministered;
import wt.fc.Item;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.ObjectVector;
import wt.fc.ObjectVectorIfc;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.lifecycle.LifeCycleManaged;
import wt.lifecycle.State;
import wt.org.WTPrincipal;
import wt.query.QuerySpec;
import wt.services.StandardManager;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

/**
 * The access control service over the saved policy rules. The permissions of a principal on an
 * object are those its policy entries grant in the object's domain and the domain's ancestors,
 * for the object's class or any of its supertypes and for its state or all states, plus those of
 * the object's ad hoc entries, less those denied; absolute denials win over everything. The
 * administrator, and any caller while access is not enforced, has every permission. The
 * additional evaluators named in the property wt.access.additionalEvaluators (comma separated
 * class names) may then take permissions away.
 */
public class StandardAccessControlManager extends StandardManager implements AccessControlManager, AccessControlManagerSvr {
    private static final long serialVersionUID = 1L;

    private static final String RESOURCE = "wt.access.accessResource";

    /**
     * Filled by performStartupProcess and read by permissionMask; while it is empty the evaluator
     * filter step is skipped.
     */
    static final List<AdditionalEvaluator> ADDITIONAL_EVALUATORS = new ArrayList<AdditionalEvaluator>();

    @Override
    protected void performStartupProcess() throws wt.services.ManagerException {
        try {
            // Blank names from doubled or trailing commas are skipped, so "a.B, ,c.D" loads two
            // evaluators. Each class needs a public no-argument constructor and must implement
            // AdditionalEvaluator. Otherwise the failure is wrapped in a ManagerException and
            // startup fails.
            String names = WTProperties.getLocalProperties().getProperty("wt.access.additionalEvaluators");
            if (names != null) {
                for (String name : names.split(",")) {
                    if (name.trim().length() > 0) {
                        ADDITIONAL_EVALUATORS.add((AdditionalEvaluator) Class.forName(name.trim()).getDeclaredConstructor().newInstance());
                    }
                }
            }
        } catch (Exception e) {
            throw new wt.services.ManagerException(e);
        }
    }

    /**
     * Checks the objects in order and stops at the first refusal: it sends a NOT_AUTHORIZED event,
     * then throws, so later elements are never checked. An empty collection passes.
     */
    public boolean checkAccess(Object object, AccessPermission permission) throws WTException {
        WTPrincipal principal = SessionHelper.manager.getPrincipal();
        for (Object one : objectsOf(object)) {
            if (!hasAccess(principal, one, permission)) {
                logNotAuthorized(one, principal, permission);
                throw new NotAuthorizedException(null, RESOURCE, "0",
                        new Object[] { permission.getDisplay(), identityOf(one), principal.getName() });
            }
        }
        return true;
    }

    /**
     * Same per-object walk as checkAccess, but a refusal just returns false, with no event and no
     * exception.
     */
    public boolean hasAccess(Object object, AccessPermission permission) throws WTException {
        WTPrincipal principal = SessionHelper.manager.getPrincipal();
        for (Object one : objectsOf(object)) {
            if (!hasAccess(principal, one, permission)) {
                return false;
            }
        }
        return true;
    }

    public boolean hasAccess(WTPrincipal principal, String typeId, AdminDomainRef domainRef, State state,
            AccessPermission permission) throws WTException {
        // Administrator, or enforcement off: every permission is held, and no rule is read.
        if (isUnrestricted(principal)) {
            return true;
        }
        // The type id itself, plus every superclass and interface name when it names a loadable
        // class, so rules written for a supertype also apply.
        Set<String> types = new HashSet<String>();
        types.add(typeId);
        try {
            types.addAll(typeNames(Class.forName(typeId)));
        } catch (ClassNotFoundException e) {
            // a soft type: only rules of that type apply
        }
        // A null state gives a null state name, and policyMasks then matches only rules for all
        // states. Additional evaluators are not consulted on this path.
        long mask = policyMask(principal, domainRef, types, state == null ? null : state.toString());
        return new AccessPermissionSet(mask).includes(permission);
    }

    public QueryResult filterObjects(QueryResult objects, AccessPermission permission) throws WTException {
        ObjectVector kept = new ObjectVector();
        WTPrincipal principal = SessionHelper.manager.getPrincipal();
        // Consumes the given QueryResult; the kept objects come back in a new one.
        while (objects.hasMoreElements()) {
            Object one = objects.nextElement();
            if (hasAccess(principal, one, permission)) {
                kept.addElement(one);
            }
        }
        return new QueryResult(kept);
    }

    public ObjectVectorIfc filterObjects(ObjectVectorIfc objects, AccessPermission permission) throws WTException {
        ObjectVector kept = new ObjectVector();
        WTPrincipal principal = SessionHelper.manager.getPrincipal();
        for (java.util.Enumeration e = objects.elements(); e.hasMoreElements();) {
            Object one = e.nextElement();
            if (hasAccess(principal, one, permission)) {
                kept.addElement(one);
            }
        }
        return kept;
    }

    public WTSet filterObjects(WTPrincipal principal, WTCollection objects, AccessPermissionSet permissions)
            throws WTException {
        WTSet kept = new WTHashSet();
        for (Iterator i = objects.persistableIterator(); i.hasNext();) {
            Persistable one = (Persistable) i.next();
            // The principal is the one passed in, not the session's. Objects that are not access
            // controlled get ALL_MASK from permissionMask and are always kept.
            if (isUnrestricted(principal) || new AccessPermissionSet(permissionMask(principal, one)).includesAll(permissions)) {
                kept.add(one);
            }
        }
        return kept;
    }

    public WTKeyedMap getSecurityLabels(WTCollection objects) throws WTException {
        WTKeyedMap labels = new WTKeyedHashMap();
        for (Iterator i = objects.persistableIterator(); i.hasNext();) {
            Persistable one = (Persistable) i.next();
            if (one instanceof SecurityLabeled) {
                SecurityLabels values = ((SecurityLabeled) one).getSecurityLabels();
                // An object without labels maps to an empty map. Objects that are not
                // SecurityLabeled are left out of the result.
                labels.put(one, values == null ? new HashMap<String, String>() : values.getValues());
            }
        }
        return labels;
    }

    public Collection getAccessControlRules(AdminDomainRef domainRef) throws WTException {
        // Keeps rules in the order first met. Entries of one policy rule that share principal and
        // all-except flag merge into one rule, each kind filling its own permission set.
        Map<AccessControlRuleSelector, AccessControlRule> rules = new LinkedHashMap<AccessControlRuleSelector, AccessControlRule>();
        long domainId = domainRef.getObjectId().getId();
        for (AccessPolicyRule apr : allPolicyRules()) {
            AccessSelector sel = apr.getSelector();
            // Only policy rules owned by this exact domain are listed; ancestor domains are not
            // included.
            if (((ObjectIdentifier) sel.getOwnerRef().getKey()).getId() != domainId) {
                continue;
            }
            State state = AccessSelector.ALL_STATES.equals(sel.getStateName()) ? null : State.toState(sel.getStateName());
            for (WTAclEntry entry : entriesOf(apr)) {
                AccessControlRuleSelector key = new AccessControlRuleSelector(domainRef, sel.getTypeId(), state,
                        entry.getPrincipalReference(), entry.isAllExceptPrincipal());
                AccessControlRule rule = rules.get(key);
                if (rule == null) {
                    rule = new AccessControlRule();
                    rule.setAccessControlRuleSelector(key);
                    rules.put(key, rule);
                }
                setEntry(rule, entry);
            }
        }
        return new ArrayList<AccessControlRule>(rules.values());
    }

    public List<AccessControlRule> findAccessControlRules(List<AccessControlRule> rules) throws WTException,
            WTPropertyVetoException {
        return AccessControlServerHelper.findAccessControlRules(rules);
    }

    public void createAccessControlRules(List<AccessControlRule> rules) throws WTException, WTPropertyVetoException {
        for (AccessControlRule rule : rules) {
            // Finds the policy rule for the selector, or saves a new one.
            AccessPolicyRule apr = policyRuleFor(rule.getSelector(), true);
            // The loop takes the three kinds to be consecutive int values from GRANT to
            // ABSOLUTE_DENY. It saves one entry for each non-empty kind and writes the new id back
            // into the rule.
            for (int type = WTAclEntry.GRANT; type <= WTAclEntry.ABSOLUTE_DENY; type++) {
                AccessPermissionSet set = rule.getPermissions(type);
                if (set != null && !set.isEmpty()) {
                    WTAclEntry entry = WTAclEntry.newWTAclEntry(apr, rule.getPrincipalRef(), type, set,
                            rule.isAllExceptPrincipal());
                    entry = (WTAclEntry) PersistenceHelper.manager.save(entry);
                    rule.setEntryId(type, PersistenceHelper.getObjectIdentifier(entry));
                }
            }
        }
    }

    /**
     * A permission kind left empty in the given rule deletes the saved entry of that kind.
     */
    public void updateAccessControlRules(List<AccessControlRule> rules) throws WTException, WTPropertyVetoException {
        // The result lines up with rules by index, with null where nothing is saved, so the saved
        // rule at index i is the old state of rule i.
        List<AccessControlRule> saved = findAccessControlRules(rules);
        for (int i = 0; i < rules.size(); i++) {
            AccessControlRule rule = rules.get(i);
            AccessControlRule old = saved.get(i);
            AccessPolicyRule apr = policyRuleFor(rule.getSelector(), true);
            for (int type = WTAclEntry.GRANT; type <= WTAclEntry.ABSOLUTE_DENY; type++) {
                AccessPermissionSet set = rule.getPermissions(type);
                boolean wanted = set != null && !set.isEmpty();
                ObjectIdentifier oldId = old == null ? null : entryId(old, type);
                // Re-reads the saved entry by its id so the change applies to its current row.
                WTAclEntry entry = oldId == null ? null : (WTAclEntry) PersistenceHelper.manager.refresh(oldId);
                // Four cases per kind: saved but no longer wanted is deleted; saved and wanted
                // gets the new set; wanted but not saved is created; neither does nothing. For
                // example, old grant plus deny and new grant only leaves grant modified and deny
                // deleted, with its id set to null.
                if (entry != null && !wanted) {
                    PersistenceHelper.manager.delete(entry);
                    entry = null;
                } else if (entry != null) {
                    entry.setPermissionSet(set);
                    entry = (WTAclEntry) PersistenceHelper.manager.modify(entry);
                } else if (wanted) {
                    entry = (WTAclEntry) PersistenceHelper.manager.save(WTAclEntry.newWTAclEntry(apr,
                            rule.getPrincipalRef(), type, set, rule.isAllExceptPrincipal()));
                }
                // Every kind's id is rewritten, null where no entry remains, so the rule mirrors
                // what is now saved.
                rule.setEntryId(type, entry == null ? null : PersistenceHelper.getObjectIdentifier(entry));
            }
        }
    }

    /**
     * Listeners of DELETE_POLICY_RULE hear of the rules before their entries are deleted; the
     * event's target maps each rule to the entries deleted.
     */
    public void deleteAccessControlRules(WTKeyedMap entriesByPolicyRule, DeleteResolution resolution) throws WTException {
        // Keys are rules rebuilt from the policy rule and entry, equal by selector, so entries of
        // the same rule given separately land in one list.
        HashMap<AccessControlRule, ArrayList<WTAclEntry>> toDelete = new HashMap<AccessControlRule, ArrayList<WTAclEntry>>();
        for (Iterator i = entriesByPolicyRule.entrySet().iterator(); i.hasNext();) {
            Map.Entry pair = (Map.Entry) i.next();
            Object key = pair.getKey();
            // A key may be a reference or the policy rule itself. A reference that resolves to
            // null gives an empty saved list, so every entry under it counts as no longer saved.
            AccessPolicyRule apr = (AccessPolicyRule) (key instanceof ObjectReference ? ((ObjectReference) key).getObject() : key);
            List<WTAclEntry> savedEntries = apr == null ? new ArrayList<WTAclEntry>() : entriesOf(apr);
            // Under SKIP_DELETE a single given entry that is not saved skips that whole policy
            // rule. containsAll depends on WTAclEntry equality.
            if (resolution == DeleteResolution.SKIP_DELETE && !savedEntries.containsAll(((WTCollection) pair.getValue()).persistableCollection())) {
                continue;
            }
            for (Iterator e = ((WTCollection) pair.getValue()).persistableIterator(); e.hasNext();) {
                WTAclEntry entry = (WTAclEntry) e.next();
                // A missing entry throws under THROW_EXCEPTION before anything is deleted, because
                // deletion waits until after this loop. Under the other resolutions only that
                // entry is passed over.
                if (!savedEntries.contains(entry)) {
                    if (resolution == DeleteResolution.THROW_EXCEPTION) {
                        throw new MismatchedAccessControlRulesException("Access control entry " + entry + " is no longer saved");
                    }
                    continue;
                }
                AccessControlRule rule = ruleOf(apr, entry);
                for (WTAclEntry sibling : savedEntries) {
                    // Under OVERWRITE_RULE every saved entry with the same principal and flag is
                    // collected too. For example, giving only a rule's deny entry also deletes its
                    // grant and absolute deny entries.
                    if (sibling.equals(entry) || (resolution == DeleteResolution.OVERWRITE_RULE && ruleOf(apr, sibling).equals(rule))) {
                        ArrayList<WTAclEntry> list = toDelete.get(rule);
                        if (list == null) {
                            list = new ArrayList<WTAclEntry>();
                            toDelete.put(rule, list);
                        }
                        // Guards against adding an entry twice. setEntry fills the key rule with
                        // each entry's id and permissions so listeners see them; the key's hash
                        // rests only on its selector, so this does not disturb the map.
                        if (!list.contains(sibling)) {
                            list.add(sibling);
                            setEntry(rule, sibling);
                        }
                    }
                }
            }
        }
        // With nothing to delete, no event is sent.
        if (toDelete.isEmpty()) {
            return;
        }
        AccessControlEvent event = new AccessControlEvent(AccessControlEvent.DELETE_POLICY_RULE, toDelete);
        // Dispatched before the delete call, so listeners see the entries while they are still
        // saved.
        getManagerService().dispatchVetoableEvent(event, event.getEventKey());
        WTSet entries = new WTHashSet();
        for (ArrayList<WTAclEntry> list : toDelete.values()) {
            entries.addAll(list);
        }
        // All collected entries go in one delete call.
        PersistenceHelper.manager.delete(entries);
    }

    /**
     * The message reads "principal: permission identity", for example "alice: Read" followed by
     * the object's identifier.
     */
    public void logNotAuthorized(Object object, WTPrincipal principal, AccessPermission permission) throws WTException {
        AccessControlEvent event = new AccessControlEvent(AccessControlEvent.NOT_AUTHORIZED, object, permission,
                principal.getName() + ": " + permission.getDisplay() + " " + identityOf(object));
        getManagerService().dispatchEvent(event, event.getEventKey());
    }

    public void setSecurityLabels(WTKeyedMap labelsByObject, boolean checkAccess) throws WTException,
            WTPropertyVetoException {
        WTPrincipal principal = SessionHelper.manager.getPrincipal();
        // Unrestricted callers skip this pre-check. Otherwise any FALSE in an object's map from
        // the evaluator refuses the whole call before any label changes.
        if (checkAccess && !isUnrestricted(principal)) {
            // the registered evaluator decides which label values the principal may set
            UnrestrictedPrincipalEvaluator evaluator = (UnrestrictedPrincipalEvaluator) DefaultServiceProvider.getService(
                    UnrestrictedPrincipalEvaluator.class, null);
            for (Object e : evaluator.isAllowedToModifySecurityLabelValues(principal, labelsByObject).entrySet()) {
                WTKeyedMap.WTEntry allowed = (WTKeyedMap.WTEntry) e;
                if (((Map) allowed.getValue()).containsValue(Boolean.FALSE)) {
                    throw new NotAuthorizedException(null, RESOURCE, "0", new Object[] { AccessPermission.MODIFY_SECURITY_LABELS.getDisplay(),
                            identityOf(allowed.getKeyAsPersistable()), principal.getName() });
                }
            }
        }
        for (Iterator i = labelsByObject.entrySet().iterator(); i.hasNext();) {
            WTKeyedMap.WTEntry pair = (WTKeyedMap.WTEntry) i.next();
            Persistable object = pair.getKeyAsPersistable();
            // Keys that are not SecurityLabeled are ignored without error.
            if (!(object instanceof SecurityLabeled)) {
                continue;
            }
            if (checkAccess) {
                // Also needs MODIFY_SECURITY_LABELS on each object, checked through the session
                // principal.
                checkAccess(object, AccessPermission.MODIFY_SECURITY_LABELS);
            }
            // The new labels replace the old ones outright. A null or empty value is dropped by
            // setValue, so that label ends up cleared.
            SecurityLabels labels = new SecurityLabels();
            for (Object e : ((Map) pair.getValue()).entrySet()) {
                Map.Entry label = (Map.Entry) e;
                labels.setValue((String) label.getKey(), (String) label.getValue());
            }
            ((SecurityLabeled) object).setSecurityLabels(labels);
            // An object that is not yet saved is changed only in memory.
            if (PersistenceHelper.isPersistent(object)) {
                PersistenceHelper.manager.modify(object);
            }
        }
    }

    /**
     * The object, or the elements of a collection, references resolved.
     */
    private static List<Object> objectsOf(Object object) throws WTException {
        List<Object> list = new ArrayList<Object>();
        // WTCollection is tested before Collection. Plain collections have their references
        // resolved, and any other value is checked as it is.
        if (object instanceof WTCollection) {
            for (Iterator i = ((WTCollection) object).persistableIterator(); i.hasNext();) {
                list.add(i.next());
            }
        } else if (object instanceof Collection) {
            for (Object one : (Collection) object) {
                list.add(one instanceof ObjectReference ? ((ObjectReference) one).getObject() : one);
            }
        } else if (object instanceof ObjectReference) {
            list.add(((ObjectReference) object).getObject());
        } else {
            list.add(object);
        }
        return list;
    }

    private static String identityOf(Object object) {
        // Gives the persistent identifier when there is one, else the object's string form; used
        // only in messages.
        return object instanceof Persistable ? String.valueOf(PersistenceHelper.getObjectIdentifier((Persistable) object)) : String.valueOf(object);
    }

    private boolean hasAccess(WTPrincipal principal, Object object, AccessPermission permission) throws WTException {
        // Objects that are not AccessControlled always pass.
        if (!(object instanceof AccessControlled) || isUnrestricted(principal)) {
            return true;
        }
        long mask = permissionMask(principal, object);
        // Both the mask and the additional evaluation helper's answer must be true.
        return new AccessPermissionSet(mask).includes(permission)
                && AdditionalEvaluationHelper.isRestrictedByAdditionalEvaluators(principal, object, permission);
    }

    private static boolean isUnrestricted(WTPrincipal principal) {
        // A null principal is never unrestricted unless enforcement is off.
        return !SessionServerHelper.manager.isAccessEnforced()
                || (principal != null && AdministrativeDomainHelper.ADMINISTRATOR_NAME.equals(principal.getName()));
    }

    /**
     * The net permissions of the principal on an access controlled object.
     */
    private long permissionMask(WTPrincipal principal, Object object) throws WTException {
        if (!(object instanceof AccessControlled)) {
            // An object that is not access controlled is given every permission.
            return AccessPermission.ALL_MASK;
        }
        long grant = 0;
        long deny = 0;
        long absoluteDeny = 0;
        // The domain comes from DomainAdministered, else from Item. With neither, policy rules add
        // nothing and only ad hoc grants count.
        AdminDomainRef domainRef = object instanceof DomainAdministered ? ((DomainAdministered) object).getDomainRef()
                : object instanceof Item ? (AdminDomainRef) ((Item) object).getDomainRef() : null;
        if (domainRef != null) {
            // Only life cycle managed objects have a state; a null state matches only rules for
            // all states.
            String state = object instanceof LifeCycleManaged ? stateOf(object) : null;
            long[] masks = policyMasks(principal, domainRef, typeNames(object.getClass()), state);
            grant = masks[WTAclEntry.GRANT];
            deny = masks[WTAclEntry.DENY];
            absoluteDeny = masks[WTAclEntry.ABSOLUTE_DENY];
        }
        // Only ad hoc GRANT entries that apply to the principal count; other ad hoc kinds are
        // ignored here.
        if (object instanceof AdHocControlled && ((AdHocControlled) object).getEntrySet() != null) {
            for (Object e : ((AdHocControlled) object).getEntrySet().getEntries()) {
                WTAclEntry entry = (WTAclEntry) e;
                if (entry.appliesTo(principal) && entry.getPermissionType() == WTAclEntry.GRANT) {
                    grant |= entry.getPermissionMask();
                }
            }
        }
        // Example: grant 0b0111, deny 0b0010 and absolute deny 0b0100 give 0b0001.
        long mask = grant & ~deny & ~absoluteDeny;
        if (!ADDITIONAL_EVALUATORS.isEmpty()) {
            // The evaluators get the computed mask, and the mask they return is the one used.
            mask = AdditionalEvaluationHelper.filterPermissions(principal, (AccessControlled) object, mask);
        }
        return mask;
    }

    /**
     * The name of the life cycle state of the object, read through its getLifeCycleState().
     */
    private static String stateOf(Object object) {
        try {
            // Read by reflection. A missing method or a failing call gives a null state, so only
            // rules for all states match.
            Object state = object.getClass().getMethod("getLifeCycleState").invoke(object);
            return state == null ? null : state.toString();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private long policyMask(WTPrincipal principal, AdminDomainRef domainRef, Set<String> types, String state) throws WTException {
        long[] masks = policyMasks(principal, domainRef, types, state);
        return masks[WTAclEntry.GRANT] & ~masks[WTAclEntry.DENY] & ~masks[WTAclEntry.ABSOLUTE_DENY];
    }

    /**
     * Grant, deny and absolute deny masks of the principal from the policy rules of the domain
     * and its ancestors that select one of the types and the state (or all states).
     */
    private long[] policyMasks(WTPrincipal principal, AdminDomainRef domainRef, Set<String> types, String state)
            throws WTException {
        Set<Long> domains = new HashSet<Long>();
        // Covers the domain and its ancestors; the set removes repeated ids.
        for (long id : AdministrativeDomainServerHelper.manager.getAncestorDomainIds(domainRef)) {
            domains.add(id);
        }
        domains.add(domainRef.getObjectId().getId());
        // Indexed by permission type, so the three kinds must be 0 to 2.
        long[] masks = new long[3];
        for (AccessPolicyRule apr : allPolicyRules()) {
            AccessSelector sel = apr.getSelector();
            // A rule counts when its owner domain is in the set, its type id is one of the type
            // names, and its state is ALL_STATES or equals the given one. Masks from all matching
            // rules are OR'ed, so READ granted in a parent and MODIFY in a child give both.
            if (domains.contains(((ObjectIdentifier) sel.getOwnerRef().getKey()).getId()) && types.contains(sel.getTypeId())
                    && (AccessSelector.ALL_STATES.equals(sel.getStateName()) || sel.getStateName().equals(state))) {
                for (WTAclEntry entry : entriesOf(apr)) {
                    if (entry.appliesTo(principal)) {
                        masks[entry.getPermissionType()] |= entry.getPermissionMask();
                    }
                }
            }
        }
        return masks;
    }

    /**
     * The class names of the class, its superclasses and interfaces.
     */
    private static Set<String> typeNames(Class c) {
        // Recursing into each interface reaches superinterfaces too; the set removes names reached
        // more than once.
        Set<String> names = new HashSet<String>();
        for (; c != null; c = c.getSuperclass()) {
            names.add(c.getName());
            for (Class i : c.getInterfaces()) {
                names.addAll(typeNames(i));
            }
        }
        return names;
    }

    private static List<AccessPolicyRule> allPolicyRules() throws WTException {
        List<AccessPolicyRule> rules = new ArrayList<AccessPolicyRule>();
        // Every call queries every saved policy rule; nothing is cached between calls.
        QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(AccessPolicyRule.class));
        while (qr.hasMoreElements()) {
            rules.add((AccessPolicyRule) qr.nextElement());
        }
        return rules;
    }

    private static List<WTAclEntry> entriesOf(AccessPolicyRule apr) throws WTException {
        List<WTAclEntry> entries = new ArrayList<WTAclEntry>();
        for (Object e : apr.getEntrySet().getEntries()) {
            entries.add((WTAclEntry) e);
        }
        return entries;
    }

    /**
     * Linear search by selector equality. When nothing matches and create is true, a new empty
     * policy rule is saved and returned; otherwise null.
     */
    private static AccessPolicyRule policyRuleFor(AccessSelector selector, boolean create) throws WTException {
        for (AccessPolicyRule apr : allPolicyRules()) {
            if (apr.getSelector().equals(selector)) {
                return apr;
            }
        }
        return create ? (AccessPolicyRule) PersistenceHelper.manager.save(AccessPolicyRule.newAccessPolicyRule(selector)) : null;
    }

    private static AccessControlRule ruleOf(AccessPolicyRule apr, WTAclEntry entry) throws WTException {
        AccessSelector sel = apr.getSelector();
        // Rebuilds the rule key the same way getAccessControlRules does, mapping ALL_STATES to a
        // null state.
        State state = AccessSelector.ALL_STATES.equals(sel.getStateName()) ? null : State.toState(sel.getStateName());
        AccessControlRule rule = new AccessControlRule();
        rule.setAccessControlRuleSelector(new AccessControlRuleSelector(apr.getDomainRef(), sel.getTypeId(), state,
                entry.getPrincipalReference(), entry.isAllExceptPrincipal()));
        return rule;
    }

    /**
     * Copies the entry's id and permission set into the slot for its kind, with absolute deny as
     * the fallback slot.
     */
    private static void setEntry(AccessControlRule rule, WTAclEntry entry) {
        int type = entry.getPermissionType();
        rule.setEntryId(type, PersistenceHelper.getObjectIdentifier(entry));
        if (type == WTAclEntry.GRANT) {
            rule.setGrantPermissions(entry.getPermissionSet());
        } else if (type == WTAclEntry.DENY) {
            rule.setDenyPermissions(entry.getPermissionSet());
        } else {
            rule.setAbsoluteDenyPermissions(entry.getPermissionSet());
        }
    }

    /**
     * Reads the id of one permission kind, with the same fallback as
     * AccessControlRule.getPermissions.
     */
    private static ObjectIdentifier entryId(AccessControlRule rule, int type) {
        return type == WTAclEntry.GRANT ? rule.getGrantEntryId()
                : type == WTAclEntry.DENY ? rule.getDenyEntryId() : rule.getAbsoluteDenyEntryId();
    }
}
