/*
 * Finds access-control entries and deleted-rule records that match a collection spec, using
 * persistence queries built step by step on one QuerySpec per call. collect joins WTAclEntry rows
 * to their AccessPolicyRule and narrows them by domains or else containers. It then narrows by
 * type, state, all-except-principal flag and principal ids, and streams only entry ids through the
 * inner WTAclEntryOidProcessor into a set of ObjectIdentifiers. collectDeleted queries
 * BACPACRDeleteRecord, AND-ing location, type, state and flag conditions, then hands the same
 * QuerySpec to generateSearchConditionForPrincipal, whose per-kind helpers each write one OR
 * branch inside a shared parenthesized group. Because the helpers append straight to the
 * QuerySpec, call order fixes the shape of the final where clause, and appendANDrequired decides
 * whether an AND must precede the next condition.
 */
package wt.access.bac;

import com.ptc.windchill.bac.BACCollectionSpec;
import com.ptc.windchill.bac.BACRawCollectionSpec;
import com.ptc.windchill.bac.delegates.BACCollectionDelegate;
import com.ptc.windchill.bac.search.SearchableByPrincipalPACR;
import com.ptc.windchill.bac.specfile.jaxb.InternalGroup;
import com.ptc.windchill.bac.specfile.jaxb.PseudoRole;
import com.ptc.windchill.bac.specfile.jaxb.WTGroup;
import com.ptc.windchill.bac.specfile.jaxb.WTOrganization;
import com.ptc.windchill.bac.specfile.jaxb.WTRolePrincipal;
import com.ptc.windchill.bac.specfile.jaxb.WTUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.access.AccessPolicyRule;
import wt.access.WTAclEntry;
import wt.admin.AdministrativeDomain;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.ResultProcessor;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.lifecycle.State;
import wt.log4j.LogR;
import wt.org.OrganizationServicesHelper;
import wt.org.WTPrincipalReference;
import wt.pds.StatementSpec;
import wt.project.Role;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.WhereExpression;
import wt.type.TypedUtility;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;

/**
 * A collection delegate for ACL and/or Global PACRs.
 *
 */
public class BACPACRCollectionDelegate implements BACCollectionDelegate {

    /**
     * Used as the logger name; the performance logger below takes the same name plus a
     * .performance suffix, so its timing output can be switched on by itself without enabling the
     * main debug log.
     */
    private static final String CLASSNAME = BACPACRCollectionDelegate.class.getName();
    private static final Logger log = LogR.getLogger(CLASSNAME);
    private static final org.apache.log4j.Logger PERFORMANCE_LOGGER = LogR.getLogger(CLASSNAME + ".performance");

    /**
     * Holds no instance state; every collect call builds its own QuerySpec and processor, so one
     * instance can serve repeated calls.
     */
    public BACPACRCollectionDelegate() {
        super();
    }

    /**
     * Collect WTAclEntrys
     * @param bacCollectionSpec a BACCollectionSpec
     * @return WTCollection of WTAclEntrys
     * @throws WTException
     */
    @Override
    public WTCollection collect(BACCollectionSpec bacCollectionSpec) throws WTException {
        // The start time is read only by the performance log at the end of the method.
        long startTime = System.currentTimeMillis();

        // One query per call; every filter below is appended to this QuerySpec in turn, so an AND
        // must come before each condition after the first.
        QuerySpec qs = new QuerySpec();
        qs.setQueryLimit(-1);
        // The false flag keeps each class out of the select list, so rows carry only the id column
        // appended below rather than whole objects.
        int entryIndex = qs.addClassList(WTAclEntry.class, false);
        int aclRuleIndex = qs.addClassList(AccessPolicyRule.class, false);

        // Each result row is therefore an Object array whose first element is the entry id, which
        // is the layout WTAclEntryOidProcessor.addElement reads.
        qs.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", entryIndex, false);

        // Joins each entry to the rule its aclReference points at, so only entries owned by an
        // AccessPolicyRule are returned and the rule-level filters below also restrict the
        // entries.
        SearchCondition join = new SearchCondition(new ClassAttribute(WTAclEntry.class, "aclReference.key.id"), "=", new ClassAttribute(AccessPolicyRule.class, "thePersistInfo.theObjectIdentifier.id"));
        // Positions of the entry and rule classes in the class list; they agree with entryIndex
        // and aclRuleIndex because those were the first two classes added.
        int[] branchArray = {0, 1};
        qs.appendWhere(join, branchArray);

        // Logged before any filter is appended, so the debug output shows only the join.
        if (log.isDebugEnabled()) {
            log.debug("Query spec: " + qs.toString());
        }

        // Domains take precedence: when the spec has a non-empty domain set, its containers are
        // ignored. A null spec, or one with neither set, adds no location filter, so entries of
        // every rule are collected.
        if (bacCollectionSpec != null && bacCollectionSpec.getDomains() != null && !bacCollectionSpec.getDomains().isEmpty()) {
            qs.appendAnd();
            // The domain ids become an IN list on the rule's domainRef.
            long[] domains = bacCollectionSpec.getDomains().toIdArray();
            SearchCondition searchCondition = new SearchCondition(AccessPolicyRule.class, "domainRef.key.id", domains);
            qs.appendWhere(searchCondition, new int[]{aclRuleIndex});

        } else if (bacCollectionSpec != null && bacCollectionSpec.getContainers() != null && !bacCollectionSpec.getContainers().isEmpty()) {
            // Containers are reached through AdministrativeDomain, added as a third class, and a
            // rule is kept when its domain's containerReference is in the set. Example: containers
            // {A, B} select rules in any domain of A or B.
            int adminDomainIndex = qs.addClassList(AdministrativeDomain.class, false);
            qs.appendAnd();
            long[] containers = bacCollectionSpec.getContainers().toIdArray();
            SearchCondition searchConditionContainer = new SearchCondition(AdministrativeDomain.class, "containerReference.key.id", containers);
            SearchCondition searchConditionDomain = new SearchCondition(new ClassAttribute(AccessPolicyRule.class, "domainRef.key.id"),
                    "=",
                    new ClassAttribute(AdministrativeDomain.class, "thePersistInfo.theObjectIdentifier.id"));
            qs.appendWhere(searchConditionContainer, new int[]{adminDomainIndex});
            qs.appendAnd();
            qs.appendWhere(searchConditionDomain, new int[]{aclRuleIndex, adminDomainIndex});

        }

        //Various filters calculation starts here
        if (bacCollectionSpec != null) {
            // getAttributes() is read without a null check, so a non-null spec must supply a map.
            // A missing isAllExceptPrincipal key adds no condition, so entries of both kinds are
            // returned.
            Boolean isAllExceptPrincipal = (Boolean) bacCollectionSpec.getAttributes().get(
                    new StringBuilder().append("isAllExceptPrincipal").toString());
            if (isAllExceptPrincipal != null) {
                qs.appendAnd();
                // The Boolean is compared as the string TRUE or FALSE against the entry's
                // allExceptPrincipal column.
                String stringValue = "FALSE";
                if (isAllExceptPrincipal)
                    stringValue = "TRUE";
                SearchCondition scAllExceptPrincipal = new SearchCondition(WTAclEntry.class, "allExceptPrincipal", stringValue);
                qs.appendWhere(scAllExceptPrincipal, new int[]{entryIndex});
            }

            // Type ids are translated to persisted type names before being compared with the rule
            // selector.
            List<String> typeIds = (List<String>) bacCollectionSpec.getAttributes().get(new StringBuilder().append("typeId").toString());

            if (typeIds != null && !typeIds.isEmpty()) {
                String[] internalNames = getPersistedTypeIdArray(typeIds);

                // Null means no id could be translated. Then no type condition is added at all, so
                // a list holding only unknown ids leaves the query unfiltered by type.
                if (internalNames != null) {
                    qs.appendAnd();
                    SearchCondition scTypeId = new SearchCondition(AccessPolicyRule.class, "selector.typeId", internalNames, true);
                    qs.appendWhere(scTypeId, new int[]{aclRuleIndex});
                }
            }

            List<String> stateNames = (List<String>) bacCollectionSpec.getAttributes().get(
                    new StringBuilder().append("stateName").toString());
            if (stateNames != null && !stateNames.isEmpty()) {

                // Unknown names are only logged; the full list, including those names and ALL,
                // still goes into the state condition below.
                logErrorForMissingStates(stateNames);

                String[] stateNamesArray = stateNames.toArray(new String[stateNames.size()]);
                qs.appendAnd();
                SearchCondition scStateName = new SearchCondition(AccessPolicyRule.class, "selector.stateName", stateNamesArray, true);
                qs.appendWhere(scStateName, new int[]{aclRuleIndex});
            }

            // Principal filter values are stored under the class name of SearchableByPrincipalPACR
            // and must be WTPrincipalReference objects.
            List<WTPrincipalReference> principalReferances = (List<WTPrincipalReference>) bacCollectionSpec.getAttributes().get(new StringBuilder().append(SearchableByPrincipalPACR.class.getName()).toString());
            if (principalReferances != null && !principalReferances.isEmpty()) {
                long[] principalIds = new long[principalReferances.size()];
                int i = 0;

                // i advances in the loop header, so ids fill principalIds in list order. Each
                // reference's key is cast to ObjectIdentifier, so any other key type throws
                // ClassCastException.
                for (Iterator it = principalReferances.iterator(); it.hasNext(); i++) {
                    WTPrincipalReference principalReference = (WTPrincipalReference) it.next();
                    ObjectIdentifier ob = (ObjectIdentifier) principalReference.getKey();
                    principalIds[i] = ob.getId();

                }

                // The guard adds AND only when a condition already precedes this one.
                if (appendANDrequired(qs)) {
                    qs.appendAnd();
                }
                // Keeps entries whose principalReference id is in the list; for example ids [101,
                // 202] keep only entries granted to those two principals.
                SearchCondition principalRefScCond = new SearchCondition(WTAclEntry.class, "principalReference.key.id", principalIds);
                qs.appendWhere(principalRefScCond, new int[]{entryIndex});

                // Logged at info level on every call that filters by principal, unlike the
                // debug-guarded output elsewhere.
                log.info(new StringBuilder().append("Following principals are added to the collection query:").append(Arrays.toString(principalIds)).toString());
            }

        }

        // Rows go to the processor as they are read instead of being gathered into a QueryResult,
        // so no WTAclEntry object is built and the result holds ObjectIdentifiers.
        WTAclEntryOidProcessor processor = new WTAclEntryOidProcessor();
        PersistenceServerHelper.manager.query(qs, processor);
        // Reports the count of distinct ids, since the set keeps each id once.
        if (log.isInfoEnabled())
            log.info(new StringBuilder().append("Number of OIDs collected = ").append(processor.getAclEntrys().size()).toString());
        if (PERFORMANCE_LOGGER.isDebugEnabled()) {
            // The elapsed time covers building the query and reading every row.
            long timeTaken = System.currentTimeMillis() - startTime;
            StringBuilder buf = new StringBuilder();
            buf.append(new StringBuilder().append("collect: Time spent to collect ").append(processor.getAclEntrys().size()).append(" objects =").toString());
            buf.append(String.valueOf(timeTaken));
            buf.append(" ms");
            PERFORMANCE_LOGGER.debug(buf.toString());
        }
        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder().append("WtAclentries collected with the given spec are: ").append(processor.getAclEntrys()).toString());
        }
        // Returns the processor's own set, not a copy; the processor is dropped after this call.
        return processor.getAclEntrys();

    }

    /**
     * Checks each name with State.toState. A failure shows up as WTInvalidParameterException,
     * which is caught and logged so one bad name does not stop the check of the rest. ALL is
     * skipped unchecked. Elements must be non-null, since equals is called on each.
     */
    private void logErrorForMissingStates(List<String> stateNames) {

        for (String state : stateNames) {
            try {
                if (state.equals("ALL"))
                    continue;
                State.toState(state);

            } catch (WTInvalidParameterException e) {
                log.error(new StringBuilder().append("Invalid state : ").append(state).toString());
            }

        }

    }

    /**
     * Maps each type id through TypedUtility.getPersistedType, and ids that yield null are logged
     * and dropped. Returns null rather than an empty array when nothing resolves, which collect
     * uses to skip the type condition. Example: [a, b] with only a resolving gives a one-element
     * array holding a's persisted name.
     */
    private String[] getPersistedTypeIdArray(List<String> typeIds) {
        List<String> refactoredTypeIdList = new ArrayList<String>();
        for (String typeId : typeIds) {
            String internalName = TypedUtility.getPersistedType(typeId);

            if (internalName == null) {
                log.error(new StringBuilder().append("Invalid Type ID : ").append(typeId).toString());

            } else {
                refactoredTypeIdList.add(internalName);
            }
        }

        if (refactoredTypeIdList.isEmpty()) {
            return null;
        }
        return refactoredTypeIdList.toArray(new String[refactoredTypeIdList.size()]);
    }

    /**
     * Method is required by interface
     */
    @Override
    public WTCollection getDependents(WTCollection arg0) throws WTException {
        // nothing to do here;
        return new WTHashSet();
    }

    /**
     * Inner, non-static class so it can use the outer logger; one instance is made per collect
     * call, so its set is never shared between calls.
     */
    private class WTAclEntryOidProcessor implements ResultProcessor {

        /**
         * Holds ObjectIdentifiers of WTAclEntry; as a set, an id read twice is kept once.
         */
        private final WTHashSet aclEntrys = new WTHashSet();

        WTAclEntryOidProcessor() {
        }

        @Override
        public void addElement(Object result) throws WTException {
            // Element 0 is the only selected column, the entry id; parsing its string form accepts
            // whatever numeric type the driver returns.
            Object[] array = (Object[]) result;
            long aceOid = Long.parseLong(array[0].toString());
            // The identifier is typed as WTAclEntry so the collection refers to entries, not to
            // the joined rules.
            ObjectIdentifier objid = ObjectIdentifier.newObjectIdentifier(WTAclEntry.class, aceOid);
            aclEntrys.add(objid);

            // Debug output is thinned: sizes 1 to 9 are logged, then only every hundredth (100,
            // 200, ...), so large collections do not flood the log.
            if (log.isDebugEnabled() && ((aclEntrys.size() < 10) || (aclEntrys.size() % 100 == 0))) {
                log.debug(new StringBuilder().append(" Adding ObjectIdentifier: ").append(objid).append(", set size = ").append(aclEntrys.size()).toString());
            }
        }

        @Override
        public int size() {
            return 0;
        }

        /**
         * Returns the live set; collect hands it straight to its caller.
         */
        public WTHashSet getAclEntrys() {
            return aclEntrys;
        }

    }

    /**
     * 
     * @param bacCollectionSpec a BACRawCollectionSpec
     * @return WTCollection of BACPACRDeleteRecords
     * @throws WTException
     * 
     */

    public WTCollection collectDeleted(BACRawCollectionSpec bacCollectionSpec) throws WTException {

        // Holds whole BACPACRDeleteRecord objects, unlike collect, which returns only ids.
        WTHashSet deletedSet = new WTHashSet();

        // Simple conditions are gathered first and AND-ed later. Helpers may put null here, and
        // the append loop skips it.
        ArrayList<SearchCondition> whereDOcriteria = new ArrayList<SearchCondition>();
        // Single-class query, so every condition below targets class index 0.
        QuerySpec qs = new QuerySpec(BACPACRDeleteRecord.class);
        // bacCollectionSpec is dereferenced without a null check, so callers must pass a spec.
        WTHashSet containers = bacCollectionSpec.getContainers();

        HashSet domainPaths = bacCollectionSpec.getDomainPaths();

        log.info("Genereating query for BACPACRDeleteRecord collection.");
        // Domain paths take precedence: containers are used only when there are no paths. Example:
        // paths {/A} with containers {C} filter on domainPath IN (/A) alone.
        if (domainPaths != null && !domainPaths.isEmpty()) {

            // The raw path values are compared with the record's domainPath column through an IN
            // list.
            SearchCondition searchCond = new SearchCondition(new ClassAttribute(BACPACRDeleteRecord.class, "domainPath"),
                    "IN",
                    new ArrayExpression(domainPaths.toArray()));

            whereDOcriteria.add(searchCond);
            log.info(new StringBuilder().append("Domain paths appended to the query are:").append(domainPaths.toString()).toString());

        } else {
            // With neither paths nor containers, no location filter is added and records from
            // every location are collected.
            if (containers != null && containers.size() != 0) {
                long[] containerArray = containers.toIdArray();
                SearchCondition searchCond1 = new SearchCondition(BACPACRDeleteRecord.class, "bacDeleteInfo.containerRef.key.id", containerArray);
                whereDOcriteria.add(searchCond1);
                log.info(new StringBuilder().append("Containers appended to the query are:").append(containers.toString()).toString());
            }
        }
        // The attribute map must be non-null, since keySet is read from it without a check.
        HashMap criteria = bacCollectionSpec.getAttributes();

        Set keys = criteria.keySet();

        // The presence of a key decides the call. A key mapped to null or an empty list makes the
        // helper return null, which adds nothing.
        if (keys.contains("typeId")) {
            whereDOcriteria.add(getTypeQuery(criteria));
        }

        if (keys.contains("stateName")) {
            whereDOcriteria.add(getStateQuery(criteria));
        }

        if (keys.contains("isAllExceptPrincipal")) {
            whereDOcriteria.add(getIsAllExceptPricipalQuery(criteria));
        }

        // The list is never null, so only emptiness matters. Nulls are skipped, and the first
        // condition written gets no leading AND.
        if (whereDOcriteria != null && !whereDOcriteria.isEmpty()) {
            for (Object searchcriteria : whereDOcriteria) {
                if (searchcriteria != null) {
                    if (appendANDrequired(qs)) {
                        qs.appendAnd();
                    }
                    qs.appendWhere((SearchCondition) searchcriteria, new int[]{0});
                }
            }
        }

        // The principal group is appended last, so it is AND-ed with all the simple conditions
        // above.
        generateSearchConditionForPrincipal(criteria, qs);

        // A plain query is used here because whole records are needed.
        QueryResult qr = PersistenceServerHelper.manager.query((StatementSpec) qs);

        while (qr.hasMoreElements()) {
            BACPACRDeleteRecord rec = (BACPACRDeleteRecord) qr.nextElement();
            deletedSet.add(rec);

        }

        if (log.isDebugEnabled()) {

            log.debug(new StringBuilder().append("BACPACRDeleteRecords collected with the given spec are: ").append(deletedSet).toString());
        }

        return deletedSet;
    }

    /**
     * Reads one list per principal kind, keyed by the simple class name of the matching spec-file
     * type. With all six lists null or empty nothing is appended, so deleted records are not
     * restricted by principal.
     */
    private void generateSearchConditionForPrincipal(HashMap<String, Object> criteria, QuerySpec qs) throws WTException {

        List userInfoList = (List) criteria.get(WTUser.class.getSimpleName());
        List groupInfoList = (List) criteria.get(WTGroup.class.getSimpleName());
        List orgInfoList = (List) criteria.get(WTOrganization.class.getSimpleName());
        List roleInfoList = (List) criteria.get(WTRolePrincipal.class.getSimpleName());
        List pseudoRoleList = (List) criteria.get(PseudoRole.class.getSimpleName());
        List internalGroupInfoList = (List) criteria.get(InternalGroup.class.getSimpleName());

        if (((userInfoList == null || userInfoList.isEmpty())) && ((groupInfoList == null || groupInfoList.isEmpty())) && ((roleInfoList == null || roleInfoList.isEmpty()))
                && ((pseudoRoleList == null || pseudoRoleList.isEmpty())) && ((orgInfoList == null || orgInfoList.isEmpty())) && ((internalGroupInfoList == null || internalGroupInfoList.isEmpty()))) {
            return;

        } else {
            if (appendANDrequired(qs)) {
                qs.appendAnd();
            }

            // Seeds the group with the null-id test so every branch below can start with OR
            // unconditionally. Example: users and orgs given yields ( nullId OR (user conditions)
            // OR (org conditions) ).
            qs.appendOpenParen();
            qs.appendWhere(new SearchCondition(BACPACRDeleteRecord.class, "thePersistInfo.theObjectIdentifier.id", true), new int[]{0});

        }

        // Branches are added in a fixed order (users, groups, roles, orgs, pseudo roles, internal
        // groups), and each helper writes inside its own parentheses.
        try {
            if (userInfoList != null && !userInfoList.isEmpty()) {
                qs.appendOr();
                qs.appendOpenParen();
                generateQueryForWTUSer(userInfoList, qs);
                qs.appendCloseParen();
            }
            if (groupInfoList != null && !groupInfoList.isEmpty()) {
                qs.appendOr();
                qs.appendOpenParen();

                generateQueryForWTGroups(groupInfoList, qs);
                qs.appendCloseParen();

            }

            if (roleInfoList != null && !roleInfoList.isEmpty()) {
                qs.appendOr();
                qs.appendOpenParen();

                generateQueryForWTRoles(roleInfoList, qs);
                qs.appendCloseParen();

            }

            if (orgInfoList != null && !orgInfoList.isEmpty()) {
                qs.appendOr();
                qs.appendOpenParen();

                generateQueryForWTOrgs(orgInfoList, qs);
                qs.appendCloseParen();
            }
            if (pseudoRoleList != null && !pseudoRoleList.isEmpty()) {
                qs.appendOr();
                qs.appendOpenParen();

                generateQueryForPseudoRole(pseudoRoleList, qs);
                qs.appendCloseParen();
            }
            if (internalGroupInfoList != null && !internalGroupInfoList.isEmpty()) {
                qs.appendOr();
                qs.appendOpenParen();

                generateQueryForInternalGroups(internalGroupInfoList, qs);
                qs.appendCloseParen();
            }

            qs.appendCloseParen();

        } catch (QueryException query) {

            // QueryException from the helpers is wrapped in WTException. The role helper throws
            // WTException itself, which passes through unwrapped.
            log.error("Some exception occured while generating principal query.");
            throw new WTException(query);
        }
    }

    /**
     * Each map must give groupName, containerPath and groupType, and a map missing any of them is
     * skipped. Every complete map adds its three conditions in order, so the list size is always a
     * multiple of three.
     */
    private void generateQueryForInternalGroups(List<Map> infoMapList, QuerySpec qs) throws QueryException {
        List<WhereExpression> WTInternalGroupConditionList = new ArrayList();

        if (infoMapList != null) {

            for (Map infoElemnent : infoMapList) {

                String name = (String) infoElemnent.get("groupName");
                String principalContainerpath = (String) infoElemnent.get("containerPath");
                String groupType = (String) infoElemnent.get("groupType");

                if (name == null || principalContainerpath == null || groupType == null) {
                    continue;
                }

                SearchCondition nameCond = new SearchCondition(BACPACRDeleteRecord.class, "groupName", "=", name);
                WTInternalGroupConditionList.add(nameCond);
                SearchCondition containerPath = new SearchCondition(BACPACRDeleteRecord.class, "principalContainerpath", "=", principalContainerpath);
                WTInternalGroupConditionList.add(containerPath);
                SearchCondition groupTypeCond = new SearchCondition(BACPACRDeleteRecord.class, "groupType", "=", groupType);
                WTInternalGroupConditionList.add(groupTypeCond);
                log.info(new StringBuilder().append(" The following filters are added as ").append(" to the PACRDeleteRecord collection query InternalGroup: ").append("name:").append(name).append(" type: ").append(groupType).append(" container: ").append(principalContainerpath).toString());

            }
            if (((WTInternalGroupConditionList != null) && (!WTInternalGroupConditionList.isEmpty()))) {

                // conditions come in triples: name AND container path AND group type
                for (int i = 0; i < WTInternalGroupConditionList.size(); i++) {
                    if (i != 0) {
                        qs.appendOr();
                    }

                    // The header's i++ plus the two ++i calls step i by three per pass, reading
                    // one triple. SQL gives AND priority over OR, so two maps yield n1 AND p1 AND
                    // t1 OR n2 AND p2 AND t2, and each triple is matched as a unit.
                    qs.appendWhere((WhereExpression) WTInternalGroupConditionList.get(i), new int[]{0});
                    qs.appendAnd();
                    qs.appendWhere((WhereExpression) WTInternalGroupConditionList.get((++i)), new int[]{0});
                    qs.appendAnd();
                    qs.appendWhere((WhereExpression) WTInternalGroupConditionList.get((++i)), new int[]{0});

                }

            } else {
                // No entry added a condition; a null id test matches nothing and keeps the group valid.
                qs.appendWhere(new SearchCondition(BACPACRDeleteRecord.class, "thePersistInfo.theObjectIdentifier.id", true), new int[]{0});
            }

        }

    }

    /**
     * Only ALL and OWNER produce a condition; other names are ignored. The counter i counts
     * conditions added and decides whether an OR is needed before the next condition.
     */
    private void generateQueryForPseudoRole(List<Map> infoMapList, QuerySpec qs) throws QueryException {

        if (infoMapList != null) {
            int i = 0;
            for (Map infoElemnent : infoMapList) {

                // Entries lacking principalName are ignored. Example: names ALL, X, OWNER give
                // principalName = ALL OR principalName = OWNER, leaving i at 2.
                if (infoElemnent.get("principalName") != null) {
                    String principalName = (String) infoElemnent.get("principalName");

                    if ("ALL".equals(principalName)) {
                        if (i != 0) {
                            qs.appendOr();
                        }
                        SearchCondition allEntry = new SearchCondition(BACPACRDeleteRecord.class, "principalName", "=", "ALL");
                        qs.appendWhere(allEntry, new int[]{0});
                        log.info("Pseudo role ALL is added as filter to the PACRDeleteRecord collection query.");
                        i++;

                    } else if ("OWNER".equals(principalName)) {

                        if (i != 0) {
                            qs.appendOr();
                        }
                        SearchCondition ownerEntry = new SearchCondition(BACPACRDeleteRecord.class, "principalName", "=", "OWNER");
                        qs.appendWhere(ownerEntry, new int[]{0});
                        log.info("Pseudo role OWNER is added as filter to the PACRDeleteRecord collection query.");
                        i++;
                    }
                }

            }
            if (i == 0) {
                // No entry added a condition; a null id test matches nothing and keeps the group valid.
                qs.appendWhere(new SearchCondition(BACPACRDeleteRecord.class, "thePersistInfo.theObjectIdentifier.id", true), new int[]{0});
            }

        }

    }

    /**
     * Names and ufids from all maps are pooled into two lists, each turned into a single IN
     * condition, and the two are OR-ed. A map may supply either key or both. Example: maps {name
     * A} and {ufid U} give principalName IN (A) OR principalUfid IN (U).
     */
    private void generateQueryForWTOrgs(List<Map> infoMapList, QuerySpec qs) throws QueryException {

        List<WhereExpression> WTOrgConditionList = new ArrayList();

        if (infoMapList != null) {
            List<String> nameList = new ArrayList();
            List<String> ufidList = new ArrayList();

            for (Map infoElemnent : infoMapList) {
                if (infoElemnent.get("principalName") != null) {
                    nameList.add((String) infoElemnent.get("principalName"));
                }
                if (infoElemnent.get("principalUfid") != null) {
                    ufidList.add((String) infoElemnent.get("principalUfid"));
                }
            }
            // Adding conditions for this pass
            if (!nameList.isEmpty()) {
                SearchCondition names = new SearchCondition(BACPACRDeleteRecord.class, "principalName", nameList.toArray(new String[nameList.size()]), false, false);
                WTOrgConditionList.add(names);
                log.info(new StringBuilder().append(" The following filters are added as ").append(" to the PACRDeleteRecord collection query WTOrg: ").append("Names:").append(nameList.toString()).toString());
            }

            if (!ufidList.isEmpty()) {
                SearchCondition ufids = new SearchCondition(BACPACRDeleteRecord.class, "principalUfid", ufidList.toArray(new String[ufidList.size()]), false, false);
                WTOrgConditionList.add(ufids);
                log.info(new StringBuilder().append(" The following filters are added as ").append(" to the PACRDeleteRecord collection query WTOrg: ").append("Ufids:").append(ufidList.toString()).toString());

            }
            // An OR goes only between conditions, never before the first, since the caller already
            // placed one before the parentheses.
            for (int i = 0; i < WTOrgConditionList.size(); i++) {
                if (i != 0) {
                    qs.appendOr();
                }
                qs.appendWhere((WhereExpression) WTOrgConditionList.get(i), new int[]{0});

            }

        }

    }

    /**
     * Each map must carry groupName, containerPath and groupType to add a condition triple, laid
     * out and joined as in the internal-group helper. The name compared is the string form of the
     * Role that getRoleForName finds in the container at that path, or the given name when none is
     * found.
     */
    private void generateQueryForWTRoles(List<Map> infoMapList, QuerySpec qs) throws WTException {
        List<WhereExpression> WTRoleConditionList = new ArrayList();

        if (infoMapList != null) {

            for (Map infoElemnent : infoMapList) {
                WTContainerRef container;
                String name = (String) infoElemnent.get("groupName");
                String principalContainerpath = (String) infoElemnent.get("containerPath");
                String groupType = (String) infoElemnent.get("groupType");

                // The method declares WTException because these lookups can throw it. The caller's
                // catch handles only QueryException, so such failures propagate as they are.
                container = WTContainerHelper.service.getByPath(principalContainerpath);
                Role role = OrganizationServicesHelper.manager.getRoleForName(name, container);
                String roleName = name;

                if (role == null) {
                    roleName = name;
                } else {
                    roleName = role.toString();
                }

                if (name == null || principalContainerpath == null || groupType == null) {
                    continue;
                }

                SearchCondition nameCond = new SearchCondition(BACPACRDeleteRecord.class, "groupName", "=", roleName);
                WTRoleConditionList.add(nameCond);
                SearchCondition containerPath = new SearchCondition(BACPACRDeleteRecord.class, "principalContainerpath", "=", principalContainerpath);
                WTRoleConditionList.add(containerPath);
                SearchCondition groupTypeCond = new SearchCondition(BACPACRDeleteRecord.class, "groupType", "=", groupType);
                WTRoleConditionList.add(groupTypeCond);
                log.info(new StringBuilder().append(" The following filters are added as ").append(" to the PACRDeleteRecord collection query WTRolePrincipal: ").append("name:").append(name).append(" type: ").append(groupType).append(" container: ").append(principalContainerpath).toString());

            }
            if (((WTRoleConditionList != null) && (!WTRoleConditionList.isEmpty()))) {

                // conditions come in triples: name AND container path AND group type
                for (int i = 0; i < WTRoleConditionList.size(); i++) {
                    if (i != 0) {
                        qs.appendOr();
                    }

                    // Uses the same stride-of-three read as the internal-group helper: one triple
                    // per pass, joined by AND and OR-ed with the next.
                    qs.appendWhere((WhereExpression) WTRoleConditionList.get(i), new int[]{0});
                    qs.appendAnd();
                    qs.appendWhere((WhereExpression) WTRoleConditionList.get((++i)), new int[]{0});
                    qs.appendAnd();
                    qs.appendWhere((WhereExpression) WTRoleConditionList.get((++i)), new int[]{0});

                }

            }

        }

    }

    /**
     * Each map with both principalName and containerPath adds a name AND container-path pair. The
     * ufid is collected before that check, so a map with a ufid but no name or path still adds to
     * the ufid filter.
     */
    private void generateQueryForWTGroups(List<Map> infoMapList, QuerySpec qs) throws QueryException {

        List<WhereExpression> WTGroupConditionList = new ArrayList();

        if (infoMapList != null) {
            List<String> ufidList = new ArrayList();
            for (Map infoElemnent : infoMapList) {
                String name = (String) infoElemnent.get("principalName");
                String principalContainerpath = (String) infoElemnent.get("containerPath");
                String ufid = null;
                if (infoElemnent.get("principalUfid") != null) {
                    ufid = (String) infoElemnent.get("principalUfid");
                    ufidList.add(ufid);
                }

                if (name == null || principalContainerpath == null) {
                    continue;
                }

                SearchCondition nameCond = new SearchCondition(BACPACRDeleteRecord.class, "principalName", "=", name);
                WTGroupConditionList.add(nameCond);
                SearchCondition containerPath = new SearchCondition(BACPACRDeleteRecord.class, "principalContainerpath", "=", principalContainerpath);
                WTGroupConditionList.add(containerPath);
                log.info(new StringBuilder().append(" The following filters are added as ").append(" to the PACRDeleteRecord collection query WTGroup: ").append("name:").append(name).append(" container: ").append(principalContainerpath).toString());

            }
            if (((WTGroupConditionList != null) && (!WTGroupConditionList.isEmpty()))) {

                // conditions come in pairs: name AND container path
                for (int i = 0; i < WTGroupConditionList.size(); i++) {
                    if (i != 0) {
                        qs.appendOr();
                    }

                    // Two reads per pass (the header's i++ plus ++i) take one pair. Example: a map
                    // {G, /P, U} gives principalName = G AND principalContainerpath = /P OR
                    // principalUfid IN (U).
                    qs.appendWhere((WhereExpression) WTGroupConditionList.get(i), new int[]{0});
                    qs.appendAnd();
                    qs.appendWhere((WhereExpression) WTGroupConditionList.get((++i)), new int[]{0});

                }

            }
            if (!ufidList.isEmpty()) {
                // An OR is needed only when pairs were written before the ufid condition.
                if (!WTGroupConditionList.isEmpty()) {
                    qs.appendOr();
                }
                SearchCondition ufids = new SearchCondition(BACPACRDeleteRecord.class, "principalUfid", ufidList.toArray(new String[ufidList.size()]), false, false);
                qs.appendWhere(ufids, new int[]{0});
                log.info(new StringBuilder().append(" The following filters are added as ").append(" to the PACRDeleteRecord collection query WTGroup: ").append("ufids:").append(ufidList.toString()).toString());

            }

        }

    }

    /**
     * The lists are rebuilt for every map, so each map adds up to three one-value IN conditions
     * (name, email, ufid). All conditions from all maps are OR-ed, so a record matching any single
     * field is selected. Example: {principalName u1, userEmail e1} gives principalName IN (u1) OR
     * userEmail IN (e1).
     */
    private void generateQueryForWTUSer(List<Map> infoMapList, QuerySpec qs) throws QueryException {

        List<WhereExpression> WTUserConditionList = new ArrayList();

        if (infoMapList != null) {

            for (Map infoElemnent : infoMapList) {
                List<String> nameList = new ArrayList();
                List<String> ufidList = new ArrayList();
                List<String> emailList = new ArrayList();
                if (infoElemnent.get("principalName") != null) {
                    nameList.add((String) infoElemnent.get("principalName"));
                }
                if (infoElemnent.get("userEmail") != null) {
                    emailList.add((String) infoElemnent.get("userEmail"));
                }
                if (infoElemnent.get("principalUfid") != null) {
                    ufidList.add((String) infoElemnent.get("principalUfid"));
                }
                // Adding conditions for this pass
                if (!nameList.isEmpty()) {
                    SearchCondition names = new SearchCondition(BACPACRDeleteRecord.class, "principalName", nameList.toArray(new String[nameList.size()]), false, false);
                    WTUserConditionList.add(names);
                    log.info(new StringBuilder().append(" The following filters are added as ").append(" to the PACRDeleteRecord collection query WTUsers: ").append("names:").append(nameList.toString()).toString());

                }

                if (!emailList.isEmpty()) {
                    SearchCondition emails = new SearchCondition(BACPACRDeleteRecord.class, "userEmail", emailList.toArray(new String[emailList.size()]), false, false);
                    WTUserConditionList.add(emails);
                    log.info(new StringBuilder().append(" The following filters are added as ").append(" to the PACRDeleteRecord collection query WTUsers: ").append("emails:").append(emailList.toString()).toString());
                }

                if (!ufidList.isEmpty()) {
                    SearchCondition ufids = new SearchCondition(BACPACRDeleteRecord.class, "principalUfid", ufidList.toArray(new String[ufidList.size()]), false, false);
                    WTUserConditionList.add(ufids);
                    log.info(new StringBuilder().append(" The following filters are added as ").append(" to the PACRDeleteRecord collection query WTUsers: ").append("ufids:").append(ufidList.toString()).toString());
                }

            }
            for (int i = 0; i < WTUserConditionList.size(); i++) {
                if (i != 0) {
                    qs.appendOr();
                }
                qs.appendWhere((WhereExpression) WTUserConditionList.get(i), new int[]{0});

            }

        }

    }

    /**
     * Compares the typeId strings exactly as given, without the persisted-type translation that
     * collect applies. Returns null for a null or empty list so the caller adds nothing.
     */
    private static SearchCondition getTypeQuery(HashMap criteria) throws QueryException {

        List<String> typeIds = (List) criteria.get("typeId");
        if (typeIds != null && !typeIds.isEmpty()) {

            SearchCondition scConditions = new SearchCondition(BACPACRDeleteRecord.class, "typeId", typeIds.toArray(new String[typeIds.size()]), false, false);
            log.info(new StringBuilder().append("Type ids appended to the query are:").append(typeIds.toString()).toString());

            return scConditions;
        }
        return null;

    }

    /**
     * State names are used as given, with none of the checking that collect logs; a null or empty
     * list yields null.
     */
    private static SearchCondition getStateQuery(HashMap criteria) throws QueryException {

        List<String> stateNames = (List) criteria.get("stateName");
        if (stateNames != null && !stateNames.isEmpty()) {
            SearchCondition scConditions = new SearchCondition(BACPACRDeleteRecord.class, "stateName", stateNames.toArray(new String[stateNames.size()]), false, false);
            log.info(new StringBuilder().append("states appended to the query are:").append(stateNames.toString()).toString());

            return scConditions;
        }
        return null;

    }

    /**
     * Any non-null value is accepted and compared through toString, so Boolean true is compared as
     * the string true.
     */
    private static SearchCondition getIsAllExceptPricipalQuery(HashMap criteria) throws QueryException {

        Object isInternal = criteria.get("isAllExceptPrincipal");
        if (isInternal != null) {
            SearchCondition scConditions = new SearchCondition(BACPACRDeleteRecord.class, "isAllExceptPrincipal", "=", isInternal.toString());
            log.info(new StringBuilder().append("Query is appended with isInternal value as: ").append(isInternal).toString());

            return scConditions;
        }
        return null;

    }

    /**
     * True once the QuerySpec holds any where condition. Callers use it to put AND only between
     * conditions: the first condition written gets none, and every later one gets one.
     */
    private static boolean appendANDrequired(QuerySpec qs) {
        if (qs.getConditionCount() != 0) {
            return true;
        }
        return false;

    }

}
