/*
 * Looks up access-control data in the persistence layer and builds the queries for it.
 * findAccessControlRules takes rules by selector through two passes: getAccessPolicyRules groups
 * the rules by AccessSelector and queries the matching AccessPolicyRule ids into a caller-supplied
 * map, then lookupAclEntriesByApr uses that map to fetch ACL entries per rule selector.
 * populateRuleWithEntries copies the entries into new rule objects. The
 * createGetAclEntriesQuerySpec overloads build one query for the ACL entries of a set of objects,
 * optionally narrowed to an owner key and to live principals. The helper externalizes only a
 * version number, and reading checks it against the current and one older format.
 */
package wt.access;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.fc.EvolvableHelper;
import wt.fc.Persistable;
import wt.fc.PersistenceServerHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.org.WTPrincipal;
import wt.pds.PDSObjectInput;
import wt.query.ClassAttribute;
import wt.query.OrderBy;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.SubSelectExpression;
import wt.services.ManagerServiceFactory;
import wt.util.EnumeratorVector;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTPropertyVetoException;

public class AccessControlServerHelper implements Externalizable {
    private static final String CLASSNAME = AccessControlServerHelper.class
            .getName();

    /**
     * Plain Object used only as an identity marker, so any comparison against it must be by
     * reference.
     */
    protected static final Object DISABLE_NOT_AUTHORIZED_AUDIT = new Object();

    protected static final String COLUMN_SEP = "|";

    /**
     * Resolved once when the class loads, from the default ManagerServiceFactory; every caller
     * shares this one instance.
     */
    public static final AccessControlManagerSvr manager = (AccessControlManagerSvr) ManagerServiceFactory
            .getDefault().getManager(AccessControlManagerSvr.class);

    static final long serialVersionUID = 1L;

    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

    protected static final long OLD_FORMAT_VERSION_UID = 1488025546074941428L;

    /**
     * Another identity-only marker object, distinct from the audit marker above.
     */
    public static final Object ACCESS_CONTROL_ALREADY_SET = new Object();

    private static final Logger logger = LogR.getLogger(CLASSNAME);

    /**
     * The stream holds nothing but the current version number; the helper has no instance state to
     * write.
     */
    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
    }

    /**
     * The version number must be read first because it decides how the rest of the stream is read.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException,
            ClassNotFoundException {
        long versionUid = input.readLong();
        readVersion(this, input, versionUid, false, false);
    }

    /**
     * The current version reads nothing more and returns at once. The old version is accepted too,
     * and when the input is a PDSObjectInput it also asks for the stored blob to be rewritten. Any
     * other number ends in InvalidClassException from readOldVersion.
     */
    protected boolean readVersion(AccessControlServerHelper helper,
            ObjectInput in, long aversionuid, boolean firstFlag, boolean secondFlag)
            throws IOException, ClassNotFoundException {
        int i = 1;
        if (aversionuid == EXTERNALIZATION_VERSION_UID) {
            boolean currentResult = readVersion957977401221134810L(in, aversionuid,
                    secondFlag);
            i = 0;
            return currentResult;
        }
        boolean oldResult = readOldVersion(in, aversionuid, firstFlag, secondFlag);
        // an old blob format was read, so ask for it to be rewritten
        if (i != 0 && (in instanceof PDSObjectInput))
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        return oldResult;
    }

    /**
     * Only OLD_FORMAT_VERSION_UID is accepted here, and it carries no data to read. The exception
     * message reports both the stream's number and the local current number.
     */
    private boolean readOldVersion(ObjectInput in, long aversionuid,
            boolean firstFlag, boolean secondFlag) throws IOException,
            ClassNotFoundException {
        boolean result = true;
        if (aversionuid == OLD_FORMAT_VERSION_UID) {
            return result;
        } else {
            throw new InvalidClassException(CLASSNAME,
                    (new StringBuilder())
                            .append("Local class not compatible: stream classdesc externalizationVersionUID=")
                            .append(aversionuid)
                            .append(" local class externalizationVersionUID=")
                            .append(EXTERNALIZATION_VERSION_UID).toString());
        }
    }

    /**
     * Works on the current MethodContext, so it affects only the method call in progress; pair it
     * with reenableNotAuthorizedAudit.
     */
    public static void disableNotAuthorizedAudit() {
        MethodContext.getContext().disableNotAuthorizedAudit();
    }

    /**
     * Reports the audit flag of the current MethodContext, as set by the disable and reenable
     * calls.
     */
    public static boolean isNotAuthorizedAuditEnabled() {
        return MethodContext.getContext().isNotAuthorizedAuditEnabled();
    }

    /**
     * Undoes disableNotAuthorizedAudit for the current MethodContext.
     */
    public static void reenableNotAuthorizedAudit() {
        MethodContext.getContext().reenableNotAuthorizedAudit();
    }

    /**
     * Handles the current format, which writeExternal leaves with no fields after the version, so
     * nothing is read.
     */
    private boolean readVersion957977401221134810L(ObjectInput input,
            long aversionuid, boolean unusedFlag) throws IOException,
            ClassNotFoundException {
        return true;
    }

    /**
     * A policy without an entry set gets an empty EnumeratorVector instead of null, so callers can
     * always iterate the result.
     */
    public static EnumeratorVector getAclEntries(PolicyAcl policy)
            throws WTException {
        AclEntrySet aclentryset = policy.getEntrySet();
        if (aclentryset == null) {
            return new EnumeratorVector();
        } else {
            return aclentryset.getEntries();
        }
    }

    /**
     * Returns a list the same size and order as the input. Position i holds a new rule built from
     * the ACL entries found for rule i's selector, or null when none were found. If no
     * AccessPolicyRule matches at all, the list is returned with only nulls and the entry query is
     * skipped.
     */
    protected static List<AccessControlRule> findAccessControlRules(
            List<AccessControlRule> rules) throws WTException, QueryException,
            WTPropertyVetoException {
        // Prefill with nulls so results.set(i, ...) further down can write by position without
        // going out of range.
        List<AccessControlRule> results = new ArrayList<AccessControlRule>();
        for (int i = 0; i < rules.size(); i++) {
            results.add(null);
        }
        // Duplicates in the input collapse here, so each distinct rule is grouped and queried only
        // once. The per-position list selectorList still keeps every input slot.
        HashSet<AccessControlRule> ruleSet = new HashSet<AccessControlRule>(
                rules);

        List<AccessControlRuleSelector> selectorList = new ArrayList<AccessControlRuleSelector>();
        for (AccessControlRule r : rules) {
            selectorList.add(r.getAccessControlRuleSelector());
        }

        // Output parameter filled by getAccessPolicyRules, mapping each found AccessPolicyRule id
        // to its selector. The entry lookup below needs it.
        HashMap<Long, AccessSelector> aprIdToAPRSForThisList = new HashMap<Long, AccessSelector>();
        HashMap<AccessSelector, Set<AccessControlRule>> aprToAccessControlRules = getAccessPolicyRules(
                ruleSet, aprIdToAPRSForThisList);

        // An empty id map means the first query found nothing, so there are no ACL entries to look
        // up either.
        if (aprIdToAPRSForThisList.isEmpty()) {
            // then there are no matches for any of the AccessControlRules
            if (logger.isDebugEnabled())
                logger.debug("Found no matching AccessPolicyRules for any of the rules.");
            return results;
        }
        // Distinct rule selectors handed to the entry lookup; two input rules with equal selectors
        // share one result entry.
        Set<AccessControlRuleSelector> rulesSelectorKeys = new HashSet<AccessControlRuleSelector>();
        rulesSelectorKeys.addAll(selectorList);

        Map<AccessControlRuleSelector, Map<Integer, WTAclEntry>> rulesForAclEntry = lookupAclEntriesByApr(
                aprToAccessControlRules, rulesSelectorKeys,
                aprIdToAPRSForThisList);

        // Walk by index so each result lands at the same position as its input rule. Equal
        // selectors at different positions each get their own new rule built from the same
        // entries.
        for (int i = 0; i < selectorList.size(); i++) {
            AccessControlRuleSelector ruleSelector = selectorList.get(i);
            if (rulesForAclEntry.get(ruleSelector) != null) {
                Map<Integer, WTAclEntry> fetchedAclEntries = rulesForAclEntry
                        .get(ruleSelector);
                AccessControlRule foundRule = new AccessControlRule();
                foundRule.setAccessControlRuleSelector(ruleSelector);
                // Each map key is a permission type (0, 1 or 2), so the new rule gets at most one
                // grant, one deny and one absolute-deny entry.
                populateRuleWithEntries(foundRule, fetchedAclEntries);
                results.set(i, foundRule);

            } // else leave it blank
        }
        if (logger.isDebugEnabled()) {
            logger.debug(results.size() + " rules queried for. "
                    + rulesForAclEntry.size() + " matching rules found. "
                    + (results.size() - rulesForAclEntry.size())
                    + " rules had no match");
        }
        return results;
    }

    /**
     * Copies each entry's object identifier and permission set into the slot matching its type
     * key.
     */
    private static void populateRuleWithEntries(AccessControlRule r,
            Map<Integer, WTAclEntry> fetchedAclEntries) {
        for (Map.Entry<Integer, WTAclEntry> typeEntry : fetchedAclEntries
                .entrySet()) {
            Integer permissionType = typeEntry.getKey();
            // 0 = grant, 1 = deny, 2 = absolute deny
            switch (permissionType) {
            case 0:
                r.setGrantEntryId(typeEntry.getValue().getPersistInfo()
                        .getObjectIdentifier());
                r.setGrantPermissions(typeEntry.getValue().getPermissionSet());
                break;
            case 1:
                r.setDenyEntryId(typeEntry.getValue().getPersistInfo()
                        .getObjectIdentifier());
                r.setDenyPermissions(typeEntry.getValue().getPermissionSet());
                break;
            case 2:
                r.setAbsoluteDenyEntryId(typeEntry.getValue().getPersistInfo()
                        .getObjectIdentifier());
                r.setAbsoluteDenyPermissions(typeEntry.getValue()
                        .getPermissionSet());
                break;
            // Only the three known type keys are accepted; any other key stops the build with
            // WTInvalidParameterException.
            default:
                throw new WTInvalidParameterException(
                        "invalid permission type indicator " + permissionType);

            }

        }
    }

    /**
     * Groups the rules by AccessSelector, so grouping depends on AccessSelector equality and
     * hashing. Then it runs one query for all distinct selectors and copies the found
     * id-to-selector pairs into aprIdToAPRSForThisList, which the caller must pass in. It returns
     * the grouping; for example, three rules with two distinct selectors give a two-entry map.
     */
    protected static HashMap<AccessSelector, Set<AccessControlRule>> getAccessPolicyRules(
            Set<AccessControlRule> rules,
            HashMap<Long, AccessSelector> aprIdToAPRSForThisList)
            throws QueryException, WTException, WTPropertyVetoException {

        HashMap<AccessSelector, Set<AccessControlRule>> accessPolicyRules = new HashMap<AccessSelector, Set<AccessControlRule>>();
        for (AccessControlRule r : rules) {
            AccessSelector selector = r.getSelector();
            Set<AccessControlRule> rule = accessPolicyRules.get(selector);
            // group the rules by their selector; rules sharing a selector
            // end up in the same set
            if (rule == null) {
                Set<AccessControlRule> ruleBase = new HashSet<AccessControlRule>();
                ruleBase.add(r);
                accessPolicyRules.put(selector, ruleBase);
            } else {
                rule.add(r);
            }

        }

        // The same key set feeds both the processor and the query spec, so the rows it receives
        // belong to the selectors it was built with.
        LookupAprIdsProcessor processor = new LookupAprIdsProcessor(
                accessPolicyRules.keySet());
        QuerySpec qs = createLookupAprIdsQuerySpec(accessPolicyRules.keySet());
        PersistenceServerHelper.manager.query(qs, processor);
        // putAll adds to the caller's map and does not replace it, so any entries already there
        // are kept.
        aprIdToAPRSForThisList.putAll(processor.getFoundAprsMap());

        if (logger.isDebugEnabled()) {
            logger.debug(accessPolicyRules.size() + " unique AccessSelectors");
            logger.debug(aprIdToAPRSForThisList.size()
                    + " matching AccessPolicyRules");
        }

        return accessPolicyRules;
    }

    /**
     * Builds the entry query from the selector grouping and runs it through a processor. The
     * processor was made with the APR id map and the selector keys, and it collects the result per
     * rule selector.
     */
    protected static Map<AccessControlRuleSelector, Map<Integer, WTAclEntry>> lookupAclEntriesByApr(
            Map<AccessSelector, Set<AccessControlRule>> aprToAccessControlRules,
            Set<AccessControlRuleSelector> rulesSelectorKeys,
            Map<Long, AccessSelector> aprIdToAPRSForThisList)
            throws WTException, QueryException, WTPropertyVetoException {

        LookupAclEntriesProcessor processor = new LookupAclEntriesProcessor(
                aprIdToAPRSForThisList, rulesSelectorKeys);
        // The query is built by the processor itself from the selector grouping, so the rows it
        // gets back line up with what it expects.
        QuerySpec qs = processor.createQuerySpec(aprToAccessControlRules);
        PersistenceServerHelper.manager.query(qs, processor);

        return processor.getWTAclEntriesForAccessRules();
    }


    /**
     * Builds a query for whole AccessPolicyRule objects. Owner ids, type ids and state names are
     * each matched against their own set on their own, so a row can pair one key's owner with
     * another key's type.
     */
    protected static QuerySpec createLookupAprsQuerySpec(Set<AccessSelector> keys)
            throws QueryException, WTPropertyVetoException {

        String ptc = "selector.typeId";
        String cS = "selector.stateName";

        QuerySpec query = new QuerySpec(AccessPolicyRule.class);

        WTSet owner_ids = new WTHashSet();
        Set<String> ctId = new HashSet<String>();
        Set<String> cStates = new HashSet<String>();

        // A null state name is stored as "ALL", so selectors without a state match rules stored
        // under "ALL".
        for (AccessSelector k : keys) {
            owner_ids.add(k.getOwnerRef());
            ctId.add(k.getTypeId());
            String st = k.getStateName();

            if (st == null) {
                st = "ALL";
            }
            cStates.add(st);

        }

        // Owner ids are compared by their numeric key id, gathered through WTSet.toIdArray.
        query.appendWhere(new SearchCondition(AccessPolicyRule.class, "selector.ownerRef.key.id", owner_ids.toIdArray()), null);
        query.appendAnd();
        query.appendWhere(new SearchCondition(AccessPolicyRule.class, ptc, ctId.toArray(new String[0]), true), null);
        query.appendAnd();

        query.appendWhere(new SearchCondition(AccessPolicyRule.class, cS, cStates.toArray(new String[0]), true), null);
        query.setQueryLimit(-1);

        if (logger.isDebugEnabled()) {
            logger.debug("createLookupAprsQuerySpec: query is " + query);
        }
        return query;

    }

    /**
     * Same filters as createLookupAprsQuerySpec, but the query returns only four columns per
     * matching rule instead of whole objects: object id, domain id, type id and state name, in
     * that order.
     */
    protected static QuerySpec createLookupAprIdsQuerySpec(Set<AccessSelector> keys)
            throws QueryException, WTPropertyVetoException {

        String ownerId = "domainRef.key.id";
        String ptc = "selector.typeId";
        String cS = "selector.stateName";

        QuerySpec query = new QuerySpec(AccessPolicyRule.class);
        int index = 0;

        // Turns off selecting the full object for class index 0, so only the attributes appended
        // below come back.
        query.setSelect(0, false);
        query.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", index, false);
        query.appendSelectAttribute(ownerId, index, false);
        query.appendSelectAttribute(ptc, index, false);
        query.appendSelectAttribute(cS, index, false);

        WTSet owner_ids = new WTHashSet();
        Set<String> ctId = new HashSet<String>();
        Set<String> cStates = new HashSet<String>();

        for (AccessSelector k : keys) {
            owner_ids.add(k.getOwnerRef());
            ctId.add(k.getTypeId());
            String st = k.getStateName();

            if (st == null) {
                st = "ALL";
            }
            cStates.add(st);

        }

        // The filter uses selector.ownerRef.key.id, while the selected owner column is
        // domainRef.key.id.
        query.appendWhere(new SearchCondition(AccessPolicyRule.class, "selector.ownerRef.key.id", owner_ids.toIdArray()), null);
        query.appendAnd();
        query.appendWhere(new SearchCondition(AccessPolicyRule.class, ptc, ctId.toArray(new String[0]), true), null);
        query.appendAnd();

        query.appendWhere(new SearchCondition(AccessPolicyRule.class, cS, cStates.toArray(new String[0]), true), null);

        query.setQueryLimit(-1);
        if (logger.isDebugEnabled()) {
            logger.debug("createLookupAprIdsQuerySpec: query is " + query);
        }

        return query;
    }

    /**
     * Rejects an empty collection before a query is built. owner_key may be null here, and then no
     * owner filter is added.
     */
    public static QuerySpec createGetAclEntriesQuerySpec(WTCollection objects,
            AdHocAccessKey owner_key, boolean includeDeletedPrincipals)
            throws WTException {
        if (logger.isTraceEnabled()) {
            logger.trace("enter createGetAclEntriesQuerySpec objects="
                    + objects + ", owner_key=" + owner_key
                    + ", includeDeletedPrincipals="
                    + includeDeletedPrincipals);
        }

        if (objects.isEmpty()) {
            throw new WTInvalidParameterException(
                    "Empty WTCollection is not allowed. ");
        }

        return _createGetAclEntriesQuerySpec(objects, owner_key, null,
                includeDeletedPrincipals);
    }

    /**
     * Rejects an empty collection and a null owner_key. The owner id is passed on as text and
     * becomes part of an instance-specific owner key.
     */
    public static QuerySpec createGetAclEntriesQuerySpec(WTCollection objects,
            AdHocAccessKey owner_key, long owner_id,
            boolean includeDeletedPrincipals) throws WTException {
        if (logger.isTraceEnabled()) {
            logger.trace("enter createGetAclEntriesQuerySpec objects="
                    + objects + ", owner_key=" + owner_key + ", owner_id="
                    + owner_id + ", includeDeletedPrincipals="
                    + includeDeletedPrincipals);
        }

        if (objects.isEmpty()) {
            throw new WTInvalidParameterException(
                    "Empty WTCollection is not allowed. ");
        }

        if (owner_key == null) {
            throw new WTInvalidParameterException(
                    "Null owner_key is not allowed. ");
        }

        return _createGetAclEntriesQuerySpec(objects, owner_key,
                Long.toString(owner_id), includeDeletedPrincipals);
    }

    /**
     * The query returns ACL entries whose ACL reference is one of the objects' ids and that are
     * not marked for delete. Optional filters narrow it to one owner key and to principals that
     * still exist, and rows are ordered by ACL reference id.
     */
    private static QuerySpec _createGetAclEntriesQuerySpec(
            WTCollection objects, AdHocAccessKey owner_key, String owner_id,
            boolean includeDeletedPrincipals) throws WTException {
        // get an array of ids for the objects.
        long aids[] = objects.toIdArray();
        // create query
        QuerySpec q = new QuerySpec();
        // Turned on before building, since this query uses a subselect and parenthesized OR
        // groups.
        q.setAdvancedQueryEnabled(true);
        int i0 = q.appendClassList(WTAclEntry.class, true); // include
                                                            // subclasses.
        // Find all entries for the object set.
        q.appendWhere(new SearchCondition(WTAclEntry.class,
                "aclReference.key.id", aids), new int[] { i0 });
        // exclude marked for delete entries.
        q.appendAnd();
        q.appendWhere(new SearchCondition(WTAclEntry.class,
                "thePersistInfo.markForDelete", "=", 0L), new int[] { i0 });
        // The owner column is matched exactly. With a key whose text is K and owner id 42 the
        // compared value is "K.42"; without an id it is just "K".
        if (owner_key != null) {
            // restrict to given key class
            String key = owner_key.toString();
            if (owner_id != null) {
                key += "." + owner_id; // instance-specific key
            }
            q.appendAnd();
            q.appendWhere(new SearchCondition(WTAclEntry.class,
                    "owner", "=", key), new int[] { i0 });
        }
        // Keeps an entry when its principal id is negative, or when that id belongs to a principal
        // that is neither disabled nor marked for delete.
        if (!includeDeletedPrincipals) {
            // Find all entries where the principal has not been deleted.
            q.appendAnd();
            // The parentheses keep the OR inside this group, so it cannot loosen the ACL-id and
            // mark-for-delete conditions joined by AND before it.
            q.appendOpenParen();
            q.appendWhere(new SearchCondition(WTAclEntry.class,
                    "principalReference.key.id", "<", 0L),
                    new int[] { i0 });
            q.appendOr();

            // The subquery selects only the ids of WTPrincipal rows, so the IN test compares ids
            // with ids.
            QuerySpec qa = new QuerySpec();
            int i01 = qa.appendClassList(WTPrincipal.class, false);
            qa.appendSelect(new ClassAttribute(Persistable.class,
                    "thePersistInfo.theObjectIdentifier.id"),
                    new int[] { i01 }, true);
            qa.appendWhere(new SearchCondition(WTPrincipal.class,
                    "disabled", "FALSE"), new int[] { i01 });
            qa.appendAnd();

            qa.appendWhere(new SearchCondition(WTPrincipal.class,
                    "thePersistInfo.markForDelete", "=", 0L), new int[] { i01 });

            ClassAttribute ca = new ClassAttribute(WTAclEntry.class,
                    "principalReference.key.id");
            q.appendWhere(new SearchCondition(ca, "IN", new SubSelectExpression(
                    qa)), new int[] { i0 });
            q.appendCloseParen();
        }
        ClassAttribute aclid = new ClassAttribute(WTAclEntry.class,
                "aclReference.key.id");
        // Ordering by ACL reference id keeps all entries of one object next to each other in the
        // result.
        q.appendOrderBy(new OrderBy(aclid, false), new int[] { i0 });
        q.setQueryLimit(-1);
        // WTPropertyVetoException is wrapped because this method declares only WTException.
        try {
            q.setObjectTableEnabled(false);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("query : " + q);
        }
        return q;
    }

}
