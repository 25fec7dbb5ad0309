/*
 * Static helpers for EPM build rules, which are links whose role A is a CAD document (the build
 * source) and whose role B is a part (the build target), and for the build histories those rules
 * leave behind. validateEPMBuildRules queries stored rules that share a role with the input and
 * indexes them by role. It then runs checkExistingRule and the two update*Conflict checks, which
 * end in updateConflictingRules and isRoleBMatching. needsBuild, helped by checkImageOrECADDoc,
 * compares current sources with recorded histories and appends skipped objects and messages to
 * caller-owned collections. createReverseBuildHistory replaces histories between vetoable events.
 * Other helpers mark links as built, keep latest-series rules and find duplicate unique IDs.
 */
package wt.epm.build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.build.BuildDelegateFactory;
import wt.build.BuildHelper;
import wt.build.BuildHistoryDelegate;
import wt.build.BuildReference;
import wt.build.BuildRule;
import wt.build.BuildServiceEvent;
import wt.build.BuildServiceUtility;
import wt.build.BuildTarget;
import wt.enterprise.RevisionControlled;
import wt.epm.EPMAuthoringAppType;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.modelitems.ModelItem;
import wt.epm.modelitems.ModelItemContainedIn;
import wt.epm.modelitems.ModelItemLink;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMSrvStructureHelper;
import wt.epm.structure.NavigateCollectors;
import wt.epm.util.EPMContainerHelper;
import wt.epm.util.EPMQueryHelper;
import wt.epm.util.MapMap;
import wt.epm.util.log.EPMLogger;
import wt.fc.BinaryLink;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.folder.FolderHelper;
import wt.identity.IdentityFactory;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.introspection.LinkInfo;
import wt.part.PartUsesOccurrence;
import wt.part.Quantity;
import wt.part.QuantityUnit;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.pds.DatabaseInfoUtilities;
import wt.preference.PreferenceHelper;
import wt.query.ClassAttribute;
import wt.query.CompoundQuerySpec;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.SetOperator;
import wt.sandbox.SandboxHelper;
import wt.series.MultilevelSeries;
import wt.series.Series;
import wt.services.ManagerService;
import wt.services.ManagerServiceFactory;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.LocalizableMessageCollection;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionControlHelper;
import wt.vc.Versioned;
import wt.vc.config.ConfigSpec;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewManageable;
import wt.vc.views.ViewVariations;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.WorkInProgressState;

/**
 * Holds no instance members: every method is static and works only through its arguments, the
 * logger and the constant fields below, so no state is kept between calls.
 */
public class EPMBuildServiceUtility {

    public static final String RULES_SAVED_BY_IMPORT_EXPORT = "rules.saved.by.import.export";

    /**
     * Shared by all methods; trace and debug messages that concatenate collections are built only
     * after the matching level check, so large rule sets cost nothing when that level is off.
     */
    private static final EPMLogger logger = EPMLogger.getLogger(EPMBuildServiceUtility.class);
    private static final String EPMRESOURCE = "wt.epm.util.EPMResource";
    /**
     * Resource bundle that the skip messages in needsBuild, checkImageOrECADDoc and
     * getRulesForLatestPart take their localized text from, each by its own message key.
     */
    private static final String BUILDRESOURCE = "wt.build.buildResource";
    /**
     * Client name passed with every preference lookup in this class, together with the container
     * reference of the rule's build target.
     */
    private static final String PREFERENCE_CLIENT = "WINDCHILL";
    /**
     * Preference read per rule in checkImageOrECADDoc; when it resolves false for a target's
     * container, CAD representation rules on that target are removed from both build buckets and
     * reported as skipped.
     */
    private static final String BUILD_IMAGES = "build.images";
    /**
     * Preference read per rule in validateEPMBuildRules; a null value is treated as false, which
     * turns on the role A conflict checks for CAD representation and structure rules.
     */
    private static final String ALLOW_MULTIPLE_REP_ASSOCIATIONS = "allow.multiple.rep.associations";
    
    /**
     * Authoring application types resolved once from their string keys at class load; these
     * constants feed ecadAuthoringAppSet and are referenced nowhere else in this class.
     */
    private static final EPMAuthoringAppType APP_CADENCE_SCH = EPMAuthoringAppType.toEPMAuthoringAppType("CADENCE_SCH");
    private static final EPMAuthoringAppType APP_CADENCE = EPMAuthoringAppType.toEPMAuthoringAppType("CADENCE");
    private static final EPMAuthoringAppType APP_CADENCE_ADW_DM = EPMAuthoringAppType.toEPMAuthoringAppType("CADENCE_ADW_DM");
    private static final EPMAuthoringAppType APP_CADENCE_APD = EPMAuthoringAppType.toEPMAuthoringAppType("CADENCE_APD");
    private static final EPMAuthoringAppType APP_MENTORB_SCH = EPMAuthoringAppType.toEPMAuthoringAppType("MENTORB_SCH");
    private static final EPMAuthoringAppType APP_MENTORB = EPMAuthoringAppType.toEPMAuthoringAppType("MENTORB");
    private static final EPMAuthoringAppType APP_MENTORD = EPMAuthoringAppType.toEPMAuthoringAppType("MENTORD");
    private static final EPMAuthoringAppType APP_MENTORE_SCH = EPMAuthoringAppType.toEPMAuthoringAppType("MENTORE_SCH");
    private static final EPMAuthoringAppType APP_MENTORE = EPMAuthoringAppType.toEPMAuthoringAppType("MENTORE");
    private static final EPMAuthoringAppType APP_PADS_SCH = EPMAuthoringAppType.toEPMAuthoringAppType("PADS_SCH");
    private static final EPMAuthoringAppType APP_PADS = EPMAuthoringAppType.toEPMAuthoringAppType("PADS");
    private static final EPMAuthoringAppType APP_ORCAD_SCH = EPMAuthoringAppType.toEPMAuthoringAppType("ORCAD_SCH");
    private static final EPMAuthoringAppType APP_ORCAD = EPMAuthoringAppType.toEPMAuthoringAppType("ORCAD");
    private static final EPMAuthoringAppType APP_ZUKENCR5_SCH = EPMAuthoringAppType.toEPMAuthoringAppType("ZUKENCR5_SCH");
    private static final EPMAuthoringAppType APP_ZUKENCR5 = EPMAuthoringAppType.toEPMAuthoringAppType("ZUKENCR5");
    private static final EPMAuthoringAppType APP_PROTEL_SCH = EPMAuthoringAppType.toEPMAuthoringAppType("PROTEL_SCH");
    private static final EPMAuthoringAppType APP_PROTEL = EPMAuthoringAppType.toEPMAuthoringAppType("PROTEL");
    
    private static final EPMAuthoringAppType APP_RSD = EPMAuthoringAppType.toEPMAuthoringAppType("RSD");
    private static final EPMAuthoringAppType APP_CADSTAR_SCH = EPMAuthoringAppType.toEPMAuthoringAppType("CADSTAR_SCH");
    private static final EPMAuthoringAppType APP_CADSTAR = EPMAuthoringAppType.toEPMAuthoringAppType("CADSTAR");
    private static final EPMAuthoringAppType APP_VISULA_SCH = EPMAuthoringAppType.toEPMAuthoringAppType("VISULA_SCH");
    private static final EPMAuthoringAppType APP_VISULA = EPMAuthoringAppType.toEPMAuthoringAppType("VISULA");
    private static final EPMAuthoringAppType APP_PCAD_SCH = EPMAuthoringAppType.toEPMAuthoringAppType("PCAD_SCH");
    private static final EPMAuthoringAppType APP_PCAD = EPMAuthoringAppType.toEPMAuthoringAppType("PCAD");
    private static final EPMAuthoringAppType APP_ZUKENCR5GW_SCH = EPMAuthoringAppType.toEPMAuthoringAppType("ZUKENCR5GW_SCH");
    private static final EPMAuthoringAppType APP_BLUEPRINTPCB = EPMAuthoringAppType.toEPMAuthoringAppType("BLUEPRINTPCB");
    private static final EPMAuthoringAppType APP_CAM350 = EPMAuthoringAppType.toEPMAuthoringAppType("CAM350");
     private static final EPMAuthoringAppType APP_ECADNEUTRAL = EPMAuthoringAppType.toEPMAuthoringAppType("ECADNEUTRAL");
     
     private static final EPMAuthoringAppType APP_ZUKENCR8DF = EPMAuthoringAppType.toEPMAuthoringAppType("ZUKENCR8DF");
    private static final EPMAuthoringAppType APP_ZUKENCR8DGW_SCH = EPMAuthoringAppType.toEPMAuthoringAppType("ZUKENCR8DGW_SCH");

    /**
     * Raw HashSet that relies on the equals and hashCode of EPMAuthoringAppType;
     * isECADAuthoringApp tests membership, and checkImageOrECADDoc uses that test to skip
     * model-item rules whose source document comes from one of these applications. It is filled
     * once at class load, and no method here adds to it or removes from it.
     */
    private static final HashSet ecadAuthoringAppSet = 
        new HashSet(
            Arrays.asList(
                new EPMAuthoringAppType[] 
                                          {
                                          APP_CADENCE_SCH,
                                          APP_CADENCE,
                                          APP_CADENCE_ADW_DM,
                                          APP_CADENCE_APD,
                                          APP_MENTORB_SCH,
                                          APP_MENTORB,
                                          APP_MENTORD,
                                          APP_MENTORE_SCH,
                                          APP_MENTORE,
                                          APP_PADS_SCH,
                                          APP_PADS,
                                          APP_ORCAD_SCH,
                                          APP_ORCAD,
                                          APP_ZUKENCR5_SCH,
                                          APP_ZUKENCR5,
                                          APP_PROTEL_SCH,
                                          APP_PROTEL,
                                          APP_RSD,
                                          APP_CADSTAR_SCH,
                                          APP_CADSTAR,
                                          APP_VISULA_SCH,
                                          APP_VISULA,
                                          APP_PCAD_SCH,
                                          APP_PCAD,
                                          APP_ZUKENCR5GW_SCH,
                                          APP_BLUEPRINTPCB,
                                          APP_CAM350,
                                          APP_ECADNEUTRAL,
                                          APP_ZUKENCR8DF,
                                          APP_ZUKENCR8DGW_SCH
                                          }
                                )
        );
    
    /**
    * Marks the WTPartUsageLink as having been built with an EPMBuildRule
    * @param link traceability link to mark
    * @param rule rule for build
    * @param master master whose id is used as the build reference
    **/
    public static void markAsBuilt(WTPartUsageLink link, EPMBuildRule rule, EPMDocumentMaster master)
        throws WTException {
        // The reference string is the decimal id of the master's object identifier, so a master
        // with id 12345 gives "12345"; two usage links built from the same document master
        // therefore carry the same reference.
        String rep_oid = "" + PersistenceHelper.getObjectIdentifier(master).getId();
        // The rule's application tag is paired with the id, so references from different rule
        // applications stay distinct even when the id text matches.
        BuildReference ref = BuildReference.newBuildReference(rule.getApplicationTag(), rep_oid);
        BuildHelper.markAsBuilt(link, ref);
    }

    /**
    * Marks the WTPartUsageLink as having been built with an EPMBuildRule, referencing
    * the unique link id of the member link
    * @param link link to mark
    * @param rule rule for build
    * @param memberLink member link whose unique link id is used as the build reference
    **/
    public static void markAsBuilt(WTPartUsageLink link, EPMBuildRule rule, EPMMemberLink memberLink) throws WTException {
        // Here the reference is the member link's unique link id rather than a database id, so two
        // member links to the same child master yield different references, one per placement.
        String rep_oid = "" + memberLink.getUniqueLinkID();
        BuildReference ref = BuildReference.newBuildReference(rule.getApplicationTag(), rep_oid);
        BuildHelper.markAsBuilt(link, ref);
    }
    /**
    * Marks the PartUsesOccurrence as having been built with an EPMBuildRule, referencing
    * the unique link id of the member link
    * @param link occurrence to mark
    * @param rule rule for build
    * @param memberLink member link whose unique link id is used as the build reference
    **/
    public static void markAsBuilt(PartUsesOccurrence link, EPMBuildRule rule, EPMMemberLink memberLink) throws WTException {
        // Same reference scheme as the WTPartUsageLink overload, recorded on an occurrence instead
        // of on a usage link.
        String rep_oid = "" + memberLink.getUniqueLinkID();
        BuildReference ref = BuildReference.newBuildReference(rule.getApplicationTag(), rep_oid);
        BuildHelper.markAsBuilt(link, ref);
    }

    /**
     * Validates a collection of EPMBuildRules against the existing rules.  Conflicting rules are returned
     * mapped to the rule they conflict with.
     */
    public static WTKeyedHashMap validateEPMBuildRules(WTCollection rules) throws WTException {
        // Delegates with checkForUniqueID false, so existing rules are matched on either role
        // without the build-source join and without the checkout-based filtering of retrieved
        // rules.
        return validateEPMBuildRules(rules, false);
    	}

    /**
     * Validates a collection of EPMBuildRules against the existing rules.  Conflicting rules are returned
     * mapped to the rule they conflict with.
     */
    public static WTKeyedHashMap validateEPMBuildRules(WTCollection rules, boolean checkForUniqueID) throws WTException {
        // Result: each rejected incoming rule mapped to the stored rule, or earlier accepted
        // incoming rule, it clashes with; an empty map means every rule passed.
        WTKeyedHashMap rule_map = new WTKeyedHashMap();
        boolean pushAndEnable = true;
        try {
            // Access checks are switched off for the queries and role inflation below, and the
            // previous setting is restored in the finally block even when a query or a conflict
            // check throws.
            pushAndEnable = SessionServerHelper.manager.setAccessEnforced(false);

            /* 
               Make sure there isn't a pre-existing rule which conflicts with a rule in the rules collection.
               Look for rules in the database which have at least one matching role object.
            */
            WTHashSet role_a_set = new WTHashSet(10, 2);
            WTHashSet role_b_set = new WTHashSet(10, 2);
            // Only EPMBuildRule members of the input are read; their two role references are
            // collected so that stored rules sharing either end can be fetched in one query per
            // rule class.
            Iterator iterator = rules.persistableIterator(EPMBuildRule.class, true);
            while (iterator.hasNext()) {
                EPMBuildRule rule = (EPMBuildRule) iterator.next();
                role_a_set.add(rule.getRoleAObjectRef());
                role_b_set.add(rule.getRoleBObjectRef());
            }

            // With no EPMBuildRule in the input both sets are empty, no query runs and an empty
            // map is returned.
            if (role_a_set.size() > 0 || role_b_set.size() > 0) {
                // Stored rules are fetched one concrete EPMBuildRule subclass at a time, and the
                // role indexes are rebuilt for each, so every incoming rule is checked once per
                // subclass and a conflict found in any pass ends up in rule_map.
                Iterator type_iterator = DatabaseInfoUtilities.getValidSubClassInfos(EPMBuildRule.class).iterator();
                     while(type_iterator.hasNext()) {
                    // Fresh per subclass, so rules retrieved for one link class are never carried
                    // into the comparison for the next.
                    WTHashSet retrieved_rules = new WTHashSet();
                    LinkInfo link_info = (LinkInfo) type_iterator.next();
                    Class rule_class = link_info.getBusinessClass();
                    // The class of the link's buildSource role, used only when checkForUniqueID
                    // adds the join on the build source iteration below.
                    Class role_b_class = link_info.getRole("buildSource").getValidClass();
                    QuerySpec role_a_spec = null;
                    QuerySpec role_b_spec = null;
                    role_a_spec = new QuerySpec(rule_class);
                    // Rules are matched on the branchId of role A, so any iteration on the same
                    // branch counts, not only the exact iteration the incoming rule references;
                    // the int array binds the condition to class index 0, the rule class.
                    role_a_spec.appendWhere(EPMQueryHelper.buildExpression(rule_class, "roleAObjectRef.key.branchId", role_a_set.toArray(new long[role_a_set.size()])), new int[] {0});
                    role_b_spec = new QuerySpec(rule_class);
                    // Same branch matching on role B; the two specs are later combined with UNION,
                    // giving every stored rule that shares either end with some incoming rule.
                    role_b_spec.appendWhere(EPMQueryHelper.buildExpression(rule_class, "roleBObjectRef.key.branchId", role_b_set.toArray(new long[role_b_set.size()])), new int[] {0});

                    /*
                      When checking unique ids, only take rules by roleB whose build source is not
                      a private working copy.
                    */
                    if (checkForUniqueID) {
                           
                        // The build source class joins the FROM list without being selectable
                        // (false), so result rows still hold only rules and index 0 remains the
                        // rule class.
                        int buildSourceRuleIndex = role_b_spec.addClassList(role_b_class, false);
                        role_b_spec.appendAnd();
                        Class buildSourceClass = role_b_class;
                        // Ties each rule row to the build source iteration on its role A branch,
                        // so the work-in-progress condition that follows is applied to that source
                        // iteration.
                        SearchCondition search_condition = new SearchCondition(new ClassAttribute(buildSourceClass, "iterationInfo.branchId"), "=", new ClassAttribute(rule_class, "roleAObjectRef.key.branchId"));
                        role_b_spec.appendWhere(search_condition, new int[] {buildSourceRuleIndex, 0});
                        role_b_spec.appendAnd();
                        role_b_spec.appendWhere(WorkInProgressHelper.getSearchCondition(role_b_class, WorkInProgressState.PRIVATE_WORKING, false), new int[] {buildSourceRuleIndex});
                    }

                    try {
                        // Nested parentheses keep each component's where clause grouped, and UNION
                        // drops rows found by both the role A and the role B query.
                        CompoundQuerySpec compound_spec = new CompoundQuerySpec();
                        compound_spec.setIncludeNestedParantheses(true);
                        compound_spec.setSetOperator(SetOperator.UNION);
                        compound_spec.setAdvancedQueryEnabled(true);
                        compound_spec.addComponent(role_a_spec);
                        compound_spec.addComponent(role_b_spec);
                        QueryResult result = PersistenceServerHelper.manager.query(compound_spec);
                        // The query result's objects are added to a set, so a rule returned twice
                        // is kept once.
                        retrieved_rules.addAll(result.getObjectVectorIfc().getVector());
                    }
                    catch(WTPropertyVetoException pve) {
                        throw new WTException(pve.getLocalizedMessage());
                    }

                    /*
                       Determine if there is a conflict. There is a conflict if two rules point to
                       different roleBs with the same roleA.  There is also a conflict if a build
                       structure rule/action points to two parts with the same roleA/source.
                    */

                    /*
                        inflate retrieved rules and the passed in EPMBuildRules roles
                    */
                    WTHashSet combined_set = new WTHashSet();
                    // Stored and incoming rules are inflated together, so role objects are fetched
                    // in one bulk pass before the version, master and view comparisons below read
                    // them.
                    combined_set.addAll(retrieved_rules);
                    combined_set.addAll(rules);
                    inflateEndsOfLinks(combined_set);
                    // Only in unique-ID mode: a stored rule is dropped when its part is a
                    // non-working copy in a personal cabinet and its document is checked out or
                    // locked, or when the part is checked out by the current principal and neither
                    // end is a working copy.
                    if (checkForUniqueID) {
                           // Computed once for all retrieved rules, so the per-rule test below is
                           // a set lookup rather than a lock query per document.
                           WTHashSet checked_out_doc_set = getCheckedOutDocs(retrieved_rules);
                            
                            Iterator itor = retrieved_rules.persistableIterator();
                            while(itor.hasNext()) {
                                   EPMBuildRule rule = (EPMBuildRule)itor.next();
                                   WTPart part = (WTPart) rule.getBuildTarget();
                                   EPMDocument doc = (EPMDocument) rule.getBuildSource();
                                   // The rule ends are cast to WTPart and EPMDocument here, so
                                   // unique-ID mode requires every retrieved rule to link a
                                   // document to a part.
                                   if(!WorkInProgressHelper.isWorkingCopy(part) && FolderHelper.inPersonalCabinet(part)){
                                              if(checked_out_doc_set.contains(doc)){
                                                     itor.remove();
                                          }
                                   }
                                   else if(WorkInProgressHelper.isCheckedOut(part, SessionHelper.manager.getPrincipal()) && (!WorkInProgressHelper.isWorkingCopy(part)) && (!WorkInProgressHelper.isWorkingCopy(doc))) {
                                              itor.remove();
                                   }
                            }
                    } 
                    // Incoming rules that are already stored are removed here so they are not
                    // compared against themselves; they are checked and added to the indexes in
                    // the loop below instead.
                    retrieved_rules.removeAll(rules);
                    // Two indexes over the remaining stored rules: role A object to its rules, and
                    // role B object to its rules; the conflict checks look up a rule's neighbours
                    // through them.
                    WTKeyedHashMap keyed_by_role_a = new WTKeyedHashMap(10, 2);
                    WTKeyedHashMap keyed_by_role_b = new WTKeyedHashMap(10, 2);
                    iterator = retrieved_rules.persistableIterator();
                    while (iterator.hasNext()) {
                        EPMBuildRule rule = (EPMBuildRule) iterator.next();
                        WTHashSet roleA_rules = (WTHashSet) keyed_by_role_a.get(rule.getRoleAObject());
                        if (roleA_rules == null) {
                            roleA_rules = new WTHashSet();
                            keyed_by_role_a.put(rule.getRoleAObject(), roleA_rules);
                        }
                        roleA_rules.add(rule);
                        WTHashSet roleB_rules = (WTHashSet) keyed_by_role_b.get(rule.getRoleBObject());
                        if (roleB_rules == null) {
                            roleB_rules = new WTHashSet();
                            keyed_by_role_b.put(rule.getRoleBObject(), roleB_rules);
                        }
                        roleB_rules.add(rule);
                    }
                    /*
                        Iterate over the passed in rules checking for conflicts
                    */
                    iterator = rules.persistableIterator(EPMBuildRule.class, true);
                    // Each incoming rule is compared with stored rules and with incoming rules
                    // accepted earlier in this loop, because accepted rules join both indexes at
                    // its end; input order therefore decides which of two clashing incoming rules
                    // is reported.
                    boolean add_to_retreived_rules = true;
                    while (iterator.hasNext() == true) {
                        EPMBuildRule rule = (EPMBuildRule) iterator.next();
                        // An exact duplicate of an indexed rule (same role A, same role B, same
                        // model item master) is recorded and makes the following checks skip this
                        // rule.
                        add_to_retreived_rules = checkExistingRule(rule_map, rule, keyed_by_role_b);

                        //Determine whether or not this container can have multiple CAD doc - WTPart links.
                        WTContainerRef container_ref = ((WTContained)rule.getBuildTarget()).getContainerReference();
                        // Resolved per rule for the target's container, so targets in different
                        // containers can get different conflict rules within one call.
                        Boolean allow_multiple_rep_structure_links = (Boolean)PreferenceHelper.service.getValue(container_ref,
                                                     ALLOW_MULTIPLE_REP_ASSOCIATIONS, PREFERENCE_CLIENT, null);
                        if (allow_multiple_rep_structure_links == null) {
                            allow_multiple_rep_structure_links = new Boolean(false);
                        }
                        // Role A CAD representation conflicts are checked only when multiple
                        // associations are not allowed and the rule has not already been rejected.
                        if (allow_multiple_rep_structure_links.booleanValue() == false && add_to_retreived_rules == true) {
                            add_to_retreived_rules = updateCadRepLinkConflict(rule_map, rule, keyed_by_role_a);
                        }
                        if(add_to_retreived_rules == true) {
                            // Role B structure conflicts are checked regardless of the preference;
                            // the role A part of that check again depends on it, which is why the
                            // flag is passed along.
                            add_to_retreived_rules = updateStructureLinkConflict(rule_map, rule, keyed_by_role_a, keyed_by_role_b, allow_multiple_rep_structure_links);
                        }
                        WTHashSet rule_set = null;
                        // Only accepted rules join the indexes, so a rejected rule never causes
                        // further conflicts for later input rules.
                        if (add_to_retreived_rules == true) {
                            rule_set = (WTHashSet) keyed_by_role_a.get(rule.getRoleAObject());
                            if (rule_set == null) {
                                rule_set = new WTHashSet();
                                keyed_by_role_a.put(rule.getRoleAObject(), rule_set);
                            }
                            rule_set.add(rule);
                            rule_set = (WTHashSet) keyed_by_role_b.get(rule.getRoleBObject());
                            if (rule_set == null) {
                                rule_set = new WTHashSet();
                                keyed_by_role_b.put(rule.getRoleBObject(), rule_set);
                            }
                            rule_set.add(rule);
                        }
                    }                //  end while (iterator.hasNext() == true)
                }                //  end while (type_iterator.hasNext())
            }
        } finally {
            SessionServerHelper.manager.setAccessEnforced(pushAndEnable);
        }

        return rule_map;
    }

    /**
     * Returns targets the caller should leave out: those of build-structure or build-attributes
     * rules, and those that already carry a build history recorded from the same rule unique ID;
     * members that are not EPMBuildRule add nothing.
     */
    public static WTCollection getTargetsNeedingModification(BuildRule[] rules) throws WTException {
        WTHashSet targets_to_validate = new WTHashSet();
        WTHashSet targets_to_exclude = new WTHashSet();
        // Wrapped in a WTArrayList whose iterator supports remove, so structure and attribute
        // rules can be dropped while iterating, leaving only the other EPM rules for the history
        // check.
        WTArrayList rule_list = new WTArrayList(Arrays.asList(rules));
        Iterator iterator = rule_list.persistableIterator();
        while (iterator.hasNext() == true) {
            BuildRule rule = (BuildRule) iterator.next();
            if (rule instanceof EPMBuildRule) {
                EPMBuildRule epm_rule = (EPMBuildRule) rule;
                if (epm_rule.isBuildStructureRole() || epm_rule.isBuildAttributesRole()) {
                    targets_to_exclude.add(epm_rule.getBuildTarget());
                    iterator.remove();
                } else {
                    targets_to_validate.add(epm_rule.getBuildTarget());
                }
            }
        }
        // Build histories of the remaining targets are fetched in one navigation over the builtBy
        // role; the Links collector returns the history link objects themselves.
        WTHashSet built_history_set = (WTHashSet) EPMSrvStructureHelper.service.expand(targets_to_validate, EPMBuildHistory.class, "builtBy", null, new NavigateCollectors.Links(new WTHashSet()));
        // Maps each built target to the rule IDs that already produced a history for it, e.g. a
        // part with histories from rules 7 and 9 maps to {7, 9}.
        WTKeyedHashMap rule_id_map = new WTKeyedHashMap();
        iterator = built_history_set.persistableIterator();
        while (iterator.hasNext() == true) {
            EPMBuildHistory built_history = (EPMBuildHistory) iterator.next();
            HashSet rule_id_set = (HashSet) rule_id_map.get(built_history.getBuilt());
            if (rule_id_set == null) {
                rule_id_set = new HashSet();
                rule_id_map.put(built_history.getBuilt(), rule_id_set);
            }
            rule_id_set.add(built_history.getBuildRuleID());
        }

        iterator = rule_list.persistableIterator();
        while (iterator.hasNext() == true) {
            BuildRule rule = (BuildRule) iterator.next();
            if (rule instanceof EPMBuildRule) {
                EPMBuildRule epm_rule = (EPMBuildRule) rule;
                // A target with no history has no entry here, so its rule is not excluded by this
                // test.
                HashSet rule_id_set = (HashSet) rule_id_map.get(epm_rule.getBuildTarget());
                if (rule_id_set != null && rule_id_set.contains(epm_rule.getUniqueID())) {
                    // target already has a build history from this rule
                    targets_to_exclude.add(epm_rule.getBuildTarget());
                }
            }
        }
        return targets_to_exclude;
    }

    /**
     * Rebuilds EPMBuildHistory for the targets of the given EPM rules: checks modify access on
     * both ends of every rule, fires PRE_REVERSE_BUILD, removes all existing histories of those
     * targets, creates new ones through the history delegates and fires POST_REVERSE_BUILD.
     * Members that are not EPMBuildRule are ignored.
     */
    public static WTCollection createReverseBuildHistory(WTCollection builtbyList) throws WTException {
        WTCollection epmRules = builtbyList.subCollection(EPMBuildRule.class, true);
        int ruleCount = epmRules.size();
        // Every document and part at either end of the rules is gathered so access can be checked
        // in one bulk call.
        WTHashSet allRoles = new WTHashSet(ruleCount, 2);
        Iterator itr = epmRules.persistableIterator();
        while (itr.hasNext()) {
            EPMBuildRule rule = (EPMBuildRule) itr.next();
            allRoles.add(rule.getRoleAObjectRef());
            allRoles.add(rule.getRoleBObjectRef());
        }
        // Deflating before inflating makes the access check below run against role objects fetched
        // again, not against whatever state the references already held.
        allRoles.deflate();
        allRoles.inflate();
        // Throws if the user lacks modify access on any role object, before any event is
        // dispatched or any history is removed.
        AccessControlHelper.manager.checkAccess(allRoles, AccessPermission.MODIFY);
        if (epmRules.size() > 0) {
            WTKeyedMap eventMap = new WTKeyedHashMap();
            // The event map is keyed by each rule's role B target with the set of its role A
            // sources; PRE_REVERSE_BUILD receives the target keys as its objects, so a veto stops
            // the rebuild before anything is removed.
            EPMBuildServiceUtility.cacheRolesFromBinaryLinks(epmRules, eventMap);
            EPMBuildServiceUtility.dispatchBuildServiceEvent("PRE_REVERSE_BUILD", eventMap.wtKeySet(), null, eventMap);
        }
        WTHashSet set = new WTHashSet();
        Iterator iterator = epmRules.persistableIterator();
        while (iterator.hasNext()) {
            EPMBuildRule rule = (EPMBuildRule) iterator.next();
            set.add(rule.getBuildTarget());
        }
        // LinksObjects collects the history link objects of all targets; their roles are cached in
        // roleMap before removal, so POST_REVERSE_BUILD also reports targets whose old histories
        // are deleted.
        WTHashSet builtbyHistoryObjects = (WTHashSet) EPMSrvStructureHelper.service.expand(set, EPMBuildHistory.class, "builtBy", null, new NavigateCollectors.LinksObjects(new WTHashSet()));
        WTKeyedMap roleMap = new WTKeyedHashMap();
        EPMBuildServiceUtility.cacheRolesFromBinaryLinks(builtbyHistoryObjects, roleMap);
        // Removes every history of these targets, not only the ones produced by the given rules,
        // through a direct server-side persistence call.
        PersistenceServerHelper.manager.remove(builtbyHistoryObjects);
        // Rules are grouped by the delegate responsible for them; each map value is an array of
        // that delegate's rules, turned into a set before the delegate is asked for histories.
        Map historyMap = new BuildDelegateFactory().getBuildHistoryDelegateMap((BuildRule[]) epmRules.toArray(new BuildRule[0]));
        WTHashSet insertList = new WTHashSet();
        Iterator entries = historyMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry thisEntry = (Map.Entry) entries.next();
            BuildHistoryDelegate delegate = (BuildHistoryDelegate) thisEntry.getKey();
            Object[] values = (Object[]) thisEntry.getValue();
            List valueList = Arrays.asList(values);
            WTHashSet valueSet = new WTHashSet(valueList);
            // A delegate may return null or an empty collection, in which case it contributes no
            // history.
            WTCollection historyList = delegate.getBuildHistory(valueSet);
            if (historyList != null && historyList.size() > 0) {
                Iterator historyIterator = historyList.persistableIterator();
                while (historyIterator.hasNext()) {
                    EPMBuildHistory buildItem = (EPMBuildHistory) historyIterator.next();
                    try {
                        // Each new history gets status 2 before insertion; needsBuild treats any
                        // history status other than 0 as a reason to rebuild the target.
                        buildItem.setStatus(2);
                    } catch (WTPropertyVetoException wtpve) {
                        throw new WTException(wtpve.getMessage());
                    }
                    insertList.add(buildItem);
                }
            }
        }
        if (insertList.size() > 0) {
            // Inserted in one bulk call; their roles are then merged into roleMap, so a target
            // present in both old and new histories keeps one key with the union of its sources.
            PersistenceServerHelper.manager.insert(insertList);
            EPMBuildServiceUtility.cacheRolesFromBinaryLinks(insertList, roleMap);
        }
        if (!roleMap.isEmpty()) {
            EPMBuildServiceUtility.dispatchBuildServiceEvent("POST_REVERSE_BUILD", roleMap.wtKeySet(), null, roleMap);
        }
        // Returns only the newly inserted histories; an empty input or delegates returning nothing
        // give an empty set and no POST event when there were no old histories.
        return insertList;
    }

    /**
     * @return name of member link or null if not set
     */
    public static String getReferenceDesignatorName(EPMMemberLink mlink) {
        if (logger.isTraceEnabled() == true) {
            logger.trace("Entering getReferenceDesignatorName with memberLink = " + mlink);
        }
        String name = null;
        // The link's name is turned into text with toString and returned without trimming; mlink
        // itself must not be null.
        Object value = mlink.getName();
        if (value != null) {
            name = value.toString();
        }
        if (logger.isTraceEnabled() == true) {
            logger.trace("Leaving getReferenceDesignatorName with refdes = " + name);
        }
        return name;
    }

    /**
     * Model item link variant: returns the reference designator text, or null when none is set.
     */
    public static String getReferenceDesignatorName(ModelItemLink mlink) {
        if (logger.isTraceEnabled() == true) {
            logger.trace("Entering getReferenceDesignatorName with modelItemLink = " + mlink);
        }
        String name = null;
        String refdes = mlink.getReferenceDesignator();
        if (refdes != null) {
            name = refdes.toString();
        }
        if (logger.isTraceEnabled() == true) {
            logger.trace("Leaving getReferenceDesignatorName with refdes = " + name);
        }
        return name;
    }

    /* 
        Returns false if a conflict was found.
    */
    private static boolean updateCadRepLinkConflict(WTKeyedHashMap rule_map, EPMBuildRule rule, WTKeyedHashMap roles_keyed_by_b) throws WTException {
        // Applies only to CAD representation rules. Callers pass the role A index, so the lookup
        // by getRoleAObject finds rules that share this rule's source document.
        boolean return_value = true;
        if (rule.isCadRepresentationRole()) {
            WTHashSet roleA_rules = (WTHashSet) roles_keyed_by_b.get(rule.getRoleAObject());
            if (roleA_rules != null) {
                Iterator iterator = roleA_rules.persistableIterator();
                while (iterator.hasNext()) {
                    EPMBuildRule roleA_rule = (EPMBuildRule) iterator.next();
                    if (roleA_rule.isCadRepresentationRole()) {
                        ObjectReference model_item_master_ref = rule.getModelItemMasterReference();
                        ObjectReference model_item_master_ref2 = roleA_rule.getModelItemMasterReference();

                        // Two rules count as describing the same model item when both lack a model
                        // item master (null reference or null key) or both reference the same
                        // master; a document-level rule and a rule for model item M therefore are
                        // not compared further.
                        boolean is_modelItemMasterRef_not_present =
                            model_item_master_ref == null || model_item_master_ref.getKey() == null;
                        boolean is_modelItemMasterRef2_not_present =
                            model_item_master_ref2 == null || model_item_master_ref2.getKey() == null;
                        boolean is_modelItemMasterRef_missing = is_modelItemMasterRef_not_present && (is_modelItemMasterRef2_not_present);
                        boolean is_modelItemMasterRef_same = model_item_master_ref != null && model_item_master_ref.equals(model_item_master_ref2);
                        if (is_modelItemMasterRef_missing || is_modelItemMasterRef_same) {
                            // updateConflictingRules records a clash in rule_map under this rule
                            // and returns false, which stops the caller from indexing the rule.
                            return_value = updateConflictingRules(rule_map, rule.getRoleAObjectRef(), rule, roleA_rule);
                        }
                    }
                }
            }
        }
        return return_value;
    }

    /* 
        Returns false if a conflict was found.
    */
    private static boolean updateStructureLinkConflict(WTKeyedHashMap rule_map, EPMBuildRule rule, WTKeyedHashMap roleA_map, WTKeyedHashMap roleB_map, Boolean allow_multiple_rep_structure_links)
    throws WTException {
        // Applies only to build-structure rules: first compares with structure rules on the same
        // role B, then, when the container forbids multiple associations and no clash was reported
        // yet, with structure rules on the same role A and the same model item master.
        boolean return_value = true;
        if (rule.isBuildStructureRole()) {
            WTHashSet roleB_rules = (WTHashSet) roleB_map.get(rule.getRoleBObject());

            if (roleB_rules != null) {
                Iterator iterator = roleB_rules.persistableIterator();
                while (iterator.hasNext()) {
                    EPMBuildRule roleB_rule = (EPMBuildRule) iterator.next();
                    if (roleB_rule.isBuildStructureRole()) {
                        // No model item master test here, so any two structure rules on the same
                        // role B are passed to updateConflictingRules.
                        return_value = updateConflictingRules(rule_map, rule.getRoleBObjectRef(), rule, roleB_rule);
                    }
                }
            }
            if (allow_multiple_rep_structure_links.booleanValue() == false) {
                //Only when this container can't have multiple CAD doc - WTPart links.
                if (return_value == true) {
                    WTHashSet roleA_rules = (WTHashSet) roleA_map.get(rule.getRoleAObject());
                    if (roleA_rules != null) {
                        Iterator iterator = roleA_rules.persistableIterator();
                        while (iterator.hasNext()) {
                            EPMBuildRule roleA_rule = (EPMBuildRule) iterator.next();
                            if (roleA_rule.isBuildStructureRole()) {
                                ObjectReference model_item_master_ref = rule.getModelItemMasterReference();
                                ObjectReference model_item_master_ref2 = roleA_rule.getModelItemMasterReference();

                                boolean is_modelItemMasterRef_not_present =
                                    model_item_master_ref == null || model_item_master_ref.getKey() == null;
                                boolean is_modelItemMasterRef2_not_present =
                                    model_item_master_ref2 == null || model_item_master_ref2.getKey() == null;
                                boolean is_modelItemMasterRef_missing =
                                    (is_modelItemMasterRef_not_present && is_modelItemMasterRef2_not_present);
                                // Same model item matching as in updateCadRepLinkConflict: both
                                // masters absent, or equal references.
                                boolean is_modelItemMasterRef_same = model_item_master_ref != null && model_item_master_ref.equals(model_item_master_ref2);
                                if (is_modelItemMasterRef_missing || is_modelItemMasterRef_same) {
                                    return_value = updateConflictingRules(rule_map, rule.getRoleAObjectRef(), rule, roleA_rule);
                                }
                            }
                        }
                    }
                }
            }
        }
        return return_value;
    }

    /* 
        Returns false if a conflict was found.
    */
    private static boolean checkExistingRule(WTKeyedHashMap rule_map, EPMBuildRule rule, WTKeyedHashMap roleB_map) throws WTException {
        boolean return_value = true;
        WTHashSet roleB_rules = (WTHashSet) roleB_map.get(rule.getRoleBObject());
        if (roleB_rules != null) {
            Iterator iterator = roleB_rules.persistableIterator();
            while (iterator.hasNext() == true) {
                EPMBuildRule roleB_rule = (EPMBuildRule) iterator.next();
                // References are compared rather than objects, so a rule pointing at another
                // iteration of the same document is not treated as a duplicate here.
                boolean is_roleA_same = rule.getRoleAObjectRef().equals(roleB_rule.getRoleAObjectRef());
                boolean is_roleB_same = rule.getRoleBObjectRef().equals(roleB_rule.getRoleBObjectRef());

                ObjectReference model_item_master_ref = rule.getModelItemMasterReference();
                ObjectReference model_item_master_ref2 = roleB_rule.getModelItemMasterReference();

                boolean is_modelItemMasterRef_not_present =
                    model_item_master_ref == null || model_item_master_ref.getKey() == null;
                boolean is_modelItemMasterRef2_not_present =
                    model_item_master_ref2 == null || model_item_master_ref2.getKey() == null;
                boolean is_modelItemMasterRef_missing = is_modelItemMasterRef_not_present && is_modelItemMasterRef2_not_present;
                boolean is_modelItemMasterRef_same = model_item_master_ref != null && model_item_master_ref.equals(model_item_master_ref2);
                if (is_roleA_same && is_roleB_same && (is_modelItemMasterRef_missing || is_modelItemMasterRef_same)) {
                    rule_map.put(rule, roleB_rule);
                    return_value = false;    // don't save rule
                    break;                   // only do for one rule
                }
            }
        }
        return return_value;
    }

    /*
        Returns false if a conflict is found
    */
    private static boolean updateConflictingRules(WTKeyedHashMap rule_map, WTReference reference, EPMBuildRule rule, EPMBuildRule roleB_rule)
    throws WTException {
        if (roleB_rule == null || rule == null) {
            return true;
        }
        // Same unique ID on a rule that is already persistent: the two are treated as the same
        // rule, so no conflict is recorded.
        if ((rule.getUniqueID() == roleB_rule.getUniqueID()) && PersistenceHelper.isPersistent(rule) == true) {
        } else if ((rule.getUniqueID() == roleB_rule.getUniqueID()) &&
                   (rule.getRoleAObjectRef().equals(roleB_rule.getRoleAObjectRef())) &&
                   (!rule.getRoleBObjectRef().equals(roleB_rule.getRoleBObjectRef())) &&
                   (PersistenceHelper.isEquivalent(((RevisionControlled) rule.getRoleBObject()).getMaster(), ((RevisionControlled) roleB_rule.getRoleBObject()).getMaster()))
                   ) {
        } else {
            boolean discrepancy = false;
            boolean are_roleA_masters_same =
                false;
            boolean are_roleB_related = true;
            // True when both role A versions have equal series, e.g. both at revision B; a false
            // value here leads to a recorded conflict.
            discrepancy = VersionControlHelper.getVersionIdentifier((Versioned) rule.getRoleAObject()).getSeries().equals(VersionControlHelper.getVersionIdentifier((Versioned) roleB_rule.getRoleAObject()).getSeries());

            // Role B ends count as related when their series match, or under the view rules in
            // isRoleBMatching.
            are_roleB_related = isRoleBMatching(rule, roleB_rule);
            // Role A must also be the same document master; equal series on two different
            // documents still conflict.
            are_roleA_masters_same = PersistenceHelper.isEquivalent(((RevisionControlled) rule.getRoleAObject()).getMaster(), ((RevisionControlled) roleB_rule.getRoleAObject()).getMaster());
            
            boolean are_roleB_masters_same =
                PersistenceHelper.isEquivalent(((RevisionControlled) rule.getRoleBObject())
                                               .getMaster(), ((RevisionControlled) roleB_rule.getRoleBObject())
                                               .getMaster());
            // Set true below only when the two rules describe the same model item, using the same
            // test as the other checks.
            boolean discrepancy_due_to_model_items = false;

            ObjectReference model_item_master_ref = rule.getModelItemMasterReference();
            ObjectReference model_item_master_ref2 = roleB_rule.getModelItemMasterReference();

            boolean is_modelItemMasterRef_not_present = model_item_master_ref == null || model_item_master_ref.getKey() == null;
            boolean is_modelItemMasterRef2_not_present = model_item_master_ref2 == null || model_item_master_ref2.getKey() == null;
            boolean is_modelItemMasterRef_missing = is_modelItemMasterRef_not_present && (is_modelItemMasterRef2_not_present);
            boolean is_modelItemMasterRef_same = model_item_master_ref != null && model_item_master_ref.equals(model_item_master_ref2);
            if (is_modelItemMasterRef_missing || is_modelItemMasterRef_same) {
                discrepancy_due_to_model_items = true;
            }
            // A single failed test rejects the rule: two rules on different revisions of one
            // document (series B and C) conflict even when their parts and model items match.
            if (discrepancy == false || are_roleA_masters_same == false || are_roleB_related == false || are_roleB_masters_same == false || discrepancy_due_to_model_items == false) {
                rule_map.put(rule, roleB_rule);
                return false;    //  don't save new rule
            }
        }
        return true;
    }

    /**
     * Role B ends match when their versions share a series. Otherwise, when both are
     * view-manageable, two null views give false and two non-null views give true only when the
     * views differ; in every other case the false from the series test stands. Example: revisions
     * A and B in different views match, in the same view they do not.
     */
    private static boolean isRoleBMatching(EPMBuildRule rule, EPMBuildRule roleB_rule)
    	throws WTException {
        boolean are_roleB_related = VersionControlHelper.getVersionIdentifier((Versioned) rule.getRoleBObject()).getSeries().equals(VersionControlHelper.getVersionIdentifier((Versioned) roleB_rule.getRoleBObject()).getSeries());
        
        boolean roleBRelated = are_roleB_related;
                        
        if (!are_roleB_related) {
            if ((rule.getRoleBObject() instanceof ViewManageable) && (roleB_rule.getRoleBObject() instanceof ViewManageable)) {
                if (((ViewManageable)rule.getRoleBObject()).getView() == null && ((ViewManageable)roleB_rule.getRoleBObject()).getView() == null) {
                    roleBRelated = false;
                }
                else if (((ViewManageable)rule.getRoleBObject()).getView() != null && ((ViewManageable)roleB_rule.getRoleBObject()).getView() != null) {
                    roleBRelated = !(((ViewManageable)rule.getRoleBObject()).getView().equals(((ViewManageable)roleB_rule.getRoleBObject()).getView()));
                }
            }
        }
        
        return roleBRelated;
        
    }

    /**
     *  Inflate roleA and roleB objects of collection of EPMBuildRules.
     */
    private static void inflateEndsOfLinks(WTHashSet combined_set) throws WTException {
        if (combined_set.size() > 0) {
            WTArrayList list = new WTArrayList(10, 2);
            Iterator iterator = combined_set.persistableIterator();
            while (iterator.hasNext() == true) {
                EPMBuildRule rule = (EPMBuildRule) iterator.next();
                list.add(rule.getRoleAObjectRef());
                list.add(rule.getRoleBObjectRef());
            }
            list.inflate();
        }
    }

    /**
     * Return all rules which need to be built and add objects which won't be rebuilt
     * to skippedObjects.
     *
     */
    public static WTCollection needsBuild(WTCollection alwaysBuild, WTCollection buildIfRequired, boolean useTargets, WTCollection skippedObjects, ArrayList buildMessages) throws WTException {
        if (logger.isTraceEnabled() == true) {
            logger.trace("Entering needsBuild with alwaysBuildRules = " + alwaysBuild + " buildIfRequiredRules = " + buildIfRequired);
        }

        WTHashSet returnValue = new WTHashSet();
        WTHashSet targetSet = new WTHashSet();
            // The early return applies only when both inputs are null; otherwise each input's
            // members are added into new sets, so the filters below change these sets, not the
            // caller's collections.
            if (alwaysBuild == null && buildIfRequired == null) {
                return returnValue;
            }
            WTHashSet alwaysBuildRules = new WTHashSet();
            alwaysBuildRules.addAll(alwaysBuild);
            WTHashSet buildIfRequiredRules = new WTHashSet();
            buildIfRequiredRules.addAll(buildIfRequired);
        if (logger.isDebugEnabled() == true) {
            logger.debug("alwaysBuild = " + alwaysBuildRules + " buildIfRequired = " + buildIfRequiredRules);
        }
        // Without targets, the if-required set is widened after the first filter: every EPM rule
        // building any of the same target parts, except those whose source is a private working
        // copy, is included, so each target is judged on its full set of sources.
        if (!useTargets) {
                // This first filter may remove rules from both local sets and record their sources
                // as skipped.
                checkImageOrECADDoc(alwaysBuildRules, buildIfRequiredRules, useTargets, skippedObjects, buildMessages);
                WTHashSet targetsToRulesMap = new WTHashSet();
                Iterator iterator = buildIfRequiredRules.persistableIterator();
                while (iterator.hasNext()) {
                    EPMBuildRule rule = (EPMBuildRule) iterator.next();
                    // This path requires every if-required target to be a WTPart, since the target
                    // is cast before navigation.
                    targetsToRulesMap.add((WTPart) rule.getBuildTarget());
                }                
                buildIfRequiredRules = new WTHashSet();
                // Navigates from the target parts to every BuildRule that builds them; only
                // EPMBuildRule members are read below.
                WTHashSet buildRulesSet = (WTHashSet)BuildServiceUtility.expand(targetsToRulesMap, BuildRule.class, "buildSource", null, true, true);
                iterator = buildRulesSet.persistableIterator(EPMBuildRule.class, true);
                EPMBuildRule tmp_rule;
                EPMDocument tmp_doc;
                while (iterator.hasNext()) {
                    tmp_rule = (EPMBuildRule) iterator.next();
                    tmp_doc = (EPMDocument) tmp_rule.getBuildSource();
                    if (!WorkInProgressHelper.isPrivateWorkingCopy(tmp_doc)) {
                        buildIfRequiredRules.add(tmp_rule);
                    }
                }
                if (!buildIfRequiredRules.isEmpty()) {
                    // The widened set can hold rules that did not pass the first filter, so it is
                    // filtered again; alwaysBuild is passed as an empty set so only the new
                    // if-required rules are affected.
                    checkImageOrECADDoc(CollectionsHelper.EMPTY_SET, buildIfRequiredRules, useTargets, skippedObjects, buildMessages);
                }
        } else {
                checkImageOrECADDoc(alwaysBuildRules, buildIfRequiredRules, useTargets, skippedObjects, buildMessages);
        }
        if (logger.isDebugEnabled() == true) {
            logger.debug("alwaysBuild = " + alwaysBuildRules + " buildIfRequired = " + buildIfRequiredRules);
        }


        WTHashSet skippedObjectSet = new WTHashSet();
        // Maps each target to the objects it would be built from now: source documents, or model
        // items for rules tied to a model item master.
        WTKeyedHashMap targetToBuiltRefs = new WTKeyedHashMap();
        WTKeyedHashMap ruleMap = new WTKeyedHashMap();
        WTHashSet buildTargetSet = new WTHashSet();
        // Targets of the remaining if-required rules, used to fetch their build histories in one
        // navigation.
        Iterator iterator = buildIfRequiredRules.persistableIterator();
        while(iterator.hasNext()) {
            EPMBuildRule rule = (EPMBuildRule) iterator.next();
            BuildTarget target = rule.getBuildTarget();
            buildTargetSet.add(target);
            if (logger.isDebugEnabled() == true) {
                logger.debug("rule = " + rule + " target = " + target + " [" + IdentityFactory.getDisplayIdentity(target) + " ]");
            }
        }
                
        // LinksObjects with a keyed map gives, per target, the collection of its EPMBuildHistory
        // links; targets without history have no key.
        WTKeyedMap buildHistoryMap = (WTKeyedMap)EPMSrvStructureHelper.service.expand(buildTargetSet, EPMBuildHistory.class, "builtBy", null, new NavigateCollectors.LinksObjects(new WTKeyedHashMap(), false));
        if (logger.isDebugEnabled() == true) {
            logger.debug("buildHistories = " + buildHistoryMap);
        }
        
        WTKeyedMap container2ModelItemMaster2ModelItems = new WTKeyedHashMap();
        // Only sources of rules tied to a model item master need their model items loaded; other
        // rules compare the document itself.
        WTHashSet buildSourceSet = new WTHashSet();
        iterator = buildIfRequiredRules.persistableIterator();
        for(;iterator.hasNext();) {
            EPMBuildRule rule = (EPMBuildRule) iterator.next();
            BuildTarget target = rule.getBuildTarget();
            ObjectReference model_item_master_ref = rule.getModelItemMasterReference();
            if(model_item_master_ref != null && model_item_master_ref.getKey() !=null){
                buildSourceSet.add(rule.getBuildSource());              
            }
        }
        if(buildSourceSet.size() > 0){
            // For each such document, the ModelItemContainedIn navigation yields its model items,
            // which are indexed by master so a rule's model item master can be resolved to the
            // item in that document iteration.
            WTKeyedMap mapVersionDoc = (WTKeyedMap)EPMSrvStructureHelper.service.expand(buildSourceSet, ModelItemContainedIn.class, "item", null, new NavigateCollectors.OtherSideObjects(new WTKeyedHashMap(),false));
            iterator = buildSourceSet.persistableIterator();
            while(iterator.hasNext()){
                EPMDocument doc = (EPMDocument) iterator.next();
                WTCollection citemSet = (WTCollection)mapVersionDoc.get(doc);
                if(citemSet != null){
                    WTValuedHashMap modelitemToItemMap = new WTValuedHashMap();
                    Iterator iter = citemSet.persistableIterator();
                    ModelItem citem = null;
                    while (iter.hasNext()) {
                        citem = (ModelItem) iter.next();
                        modelitemToItemMap.put(citem.getMaster(), citem);
                    }
                    container2ModelItemMaster2ModelItems.put(doc, modelitemToItemMap);
                }
            }
        }
        
	
        
        if (logger.isDebugEnabled() == true) {
            logger.debug(" container2ModelItemMaster2ModelItems = " + container2ModelItemMaster2ModelItems);
        }
        iterator = buildIfRequiredRules.persistableIterator();
        WTHashSet refSet;
        EPMBuildRule rule;
        while(iterator.hasNext()) {
            rule = (EPMBuildRule) iterator.next();
            BuildTarget buildTarget = rule.getBuildTarget();
            refSet = (WTHashSet)targetToBuiltRefs.get(buildTarget);
            if (refSet == null) {
                refSet = new WTHashSet();
                      targetToBuiltRefs.put(buildTarget, refSet);
            }
            ObjectReference model_item_master_ref = rule.getModelItemMasterReference();
            if(model_item_master_ref != null && model_item_master_ref.getKey() != null){
                // For a model-item rule the compared object is the model item found under the
                // rule's master in the source document; when the document has no model items,
                // nothing is added for this rule.
                WTValuedHashMap modItemMasterToModItem = (WTValuedHashMap)container2ModelItemMaster2ModelItems.get(rule.getBuildSource());
                if(modItemMasterToModItem != null){
                           ModelItem citem = (ModelItem) modItemMasterToModItem.getPersistable(model_item_master_ref);
                        refSet.add(citem);
                }
            }else {
                // Document-level rules compare the source document itself.
                refSet.add(rule.getBuildSource());
            }
        }
        
        if (logger.isDebugEnabled() == true) {
            logger.debug(" target2Sources = " + targetToBuiltRefs);
        }
                
        boolean skippedBuilt = false;
        iterator = targetToBuiltRefs.wtKeySet().persistableIterator();
        while (iterator.hasNext()) {
            BuildTarget nextKey = (BuildTarget) iterator.next();        
            if (logger.isDebugEnabled() == true) {
                logger.debug("Processing target = " + nextKey);
            }
            WTHashSet fromLinks = new WTHashSet();
            WTHashSet toLinks = new WTHashSet();
            // fromLinks holds what the target would be built from now, toLinks what its histories
            // say it was built by.
            if  (targetToBuiltRefs.containsKey(nextKey)) {
                fromLinks.connectAll((WTCollection) targetToBuiltRefs.get(nextKey));
            }
            // A history with a status other than 0 sets this false, which puts the target in the
            // rebuild set whatever its sources are.
            boolean sourcesChanged = true;
            if (buildHistoryMap.containsKey(nextKey)) {
                WTCollection bhColl = (WTCollection) buildHistoryMap.get(nextKey);
                Iterator bhItr = bhColl.persistableIterator(EPMBuildHistory.class, true);
                while (bhItr.hasNext()) {
                    EPMBuildHistory buildHistory = (EPMBuildHistory) bhItr.next();
                    toLinks.add(buildHistory.getBuiltBy());
                    if (buildHistory.getStatus() != 0) {
                        sourcesChanged = false;
                    }
                }
            }
            if (logger.isDebugEnabled() == true) {
                logger.debug(" sources = " + fromLinks + " buildFrom = " + toLinks);
            }
            // A target is rebuilt on any nonzero history status or when the two sets differ:
            // sources {D1, D2} against histories built by {D1} differ in size, while sources {D1}
            // with one history from D1 at status 0 are skipped. A target with sources but no
            // history is always rebuilt.
            if (sourcesChanged == false || fromLinks.size() != toLinks.size() || !fromLinks.containsAll(toLinks)) {
                targetSet.add(nextKey);
            } else {
                skippedBuilt = true;
                // The skipped objects are the target itself when targets were requested, otherwise
                // the sources compared for it.
                if (useTargets) {
                    skippedObjectSet.add(nextKey);
                } else {
                    skippedObjectSet.addAll(fromLinks);
                }
                if (logger.isDebugEnabled() == true) {
                    logger.debug("builtTargetsSkipped target = " + nextKey);
                }
            }
        }
        if (logger.isDebugEnabled() == true) {
            logger.debug("targetsToBeBuild = " + targetSet);
        }
        if (skippedBuilt) {
            // Message key 61 of the build resource is filled with the display identifiers of all
            // skipped objects; buildMessages and skippedObjects must be non-null whenever anything
            // is skipped.
            Object[] lArgs = new Object[] {new LocalizableMessageCollection(Arrays.asList(IdentityFactory.getDisplayIdentifiers(skippedObjectSet)))};
            WTMessage message = new WTMessage(BUILDRESOURCE, "61", lArgs);
            buildMessages.add(message);
            skippedObjects.addAll(skippedObjectSet);
            if (logger.isInfoEnabled()) {
                logger.info(message.toString());
            }
        }
        // Every if-required rule of a target chosen for rebuild is returned, including rules added
        // by the widening step.
        if (targetSet.size() > 0) {
            iterator = buildIfRequiredRules.persistableIterator();
            while(iterator.hasNext()){
                rule = (EPMBuildRule) iterator.next();
                if(targetSet.contains(rule.getBuildTarget())){
                    returnValue.add(rule);
                }
            }
        }
        // alwaysBuild rules are added unconditionally after the image and ECAD filter, with no
        // history comparison.
        returnValue.addAll(alwaysBuildRules);
        if (logger.isTraceEnabled() == true) {
            logger.trace("Leaving needsBuild with rulesToBeBuild = " + returnValue);
        }
        return returnValue;
    }

    /**
     * Removes, in place from both given collections, CAD representation rules that are not also
     * structure or attribute rules when the target container has image building off or when the
     * rule's model item master lies in a document from an application in ecadAuthoringAppSet.
     * Removed rules' targets or sources are reported with message key 60.
     */
    private static void checkImageOrECADDoc(WTCollection alwaysBuild, WTCollection buildIfReq, boolean useTargets, WTCollection skippedObjects, ArrayList buildMessages) throws WTException {

        // Iterating a joined set lets rules be removed from the two given collections inside the
        // loop without disturbing the iterator.
        WTCollection joinedRules = new WTHashSet();
        joinedRules.addAll(alwaysBuild);
        joinedRules.addAll(buildIfReq);
        WTHashSet objectSet = new WTHashSet();
        
        
            boolean imgGenerated = false;
            Iterator epmRules = joinedRules.persistableIterator();
            EPMBuildRule rule;
            while (epmRules.hasNext()) {
                rule = (EPMBuildRule) epmRules.next();
                if(rule.isCadRepresentationRole() && !rule.isBuildAttributesRole() && !rule.isBuildStructureRole()){
                    // Targets are cast to WTPart, so this filter assumes part targets for CAD
                    // representation rules.
                    WTContainerRef cntref = ((WTPart)rule.getBuildTarget()).getContainerReference();
                    Boolean buildImg = (Boolean)PreferenceHelper.service.getValue(cntref, BUILD_IMAGES, PREFERENCE_CLIENT, null);
                    boolean ruleForECADModelItem = false;

                    ObjectReference model_item_master_ref = rule.getModelItemMasterReference();
                    if(model_item_master_ref != null && model_item_master_ref.getKey() != null){
                        EPMDocument edoc = (EPMDocument) rule.getRoleAObject();
                        // Only rules bound to a model item master are tested for an ECAD source;
                        // document-level rules on ECAD documents are kept.
                        if(isECADAuthoringApp(edoc.getAuthoringApplication())){
                            ruleForECADModelItem = true;
                        }
                    }
                    
                    if (logger.isDebugEnabled() == true) {
                        logger.debug("rule = " + rule + " buildImages = " + buildImg + " ruleForECADModelItem = " + ruleForECADModelItem);
                    }
                    

                    // Remove from both buckets since these images will not be built
                    if(!buildImg || ruleForECADModelItem){
                       
                        // Removed from both buckets, since a rule may appear in either and neither
                        // should build it.
                        alwaysBuild.remove(rule);
                        buildIfReq.remove(rule);
                    
                        imgGenerated = true;
                        if(useTargets){
                            objectSet.add(rule.getBuildTarget());
                        }else{
                            objectSet.add(rule.getBuildSource());
                        }
                    }
                
                }
            } 

            // One message lists all removed rules' objects, and those objects are added to the
            // caller's skipped collection.
            if (imgGenerated) {
                Object[] lArgs = new Object[] {new LocalizableMessageCollection(Arrays.asList(IdentityFactory.getDisplayIdentifiers(objectSet)))};
                WTMessage message = new WTMessage(BUILDRESOURCE, "60", lArgs);
                buildMessages.add(message);
                skippedObjects.addAll(objectSet);
                if (logger.isInfoEnabled()) {
                    logger.info(message.toString());
                }
            }
    }

    /**
     * Builds the usage-link reference from the model item link: a quantity of exactly 1 each
     * yields the child master's database id, any other quantity the link's unique id. Quantity 1
     * EA on child master id 500 gives "500", while 2 EA gives the link's unique id; the tag comes
     * from oldRule.
     */
    public static BuildReference getUsageLinkBuildReference
    (EPMBuildRule oldRule, EPMBuildRule newRule, ModelItemLink mlink) throws WTException {
        String rep_oid = "";
        Quantity amount = mlink.getQuantity();
        if ((amount.getAmount() == 1.0) && (amount.getUnit().equals(QuantityUnit.EA))) {
            rep_oid = rep_oid + PersistenceHelper.getObjectIdentifier(mlink.getChildMaster()).getId();
        } else {
            rep_oid = rep_oid + mlink.getUniqueId();
        }
        BuildReference ref = BuildReference.newBuildReference(oldRule.getApplicationTag(), rep_oid);
        return ref;
    }
    /**
     * Membership test on the fixed set; null or any type outside the set gives false.
     */
    public static boolean isECADAuthoringApp(EPMAuthoringAppType appType){
        return ecadAuthoringAppSet.contains(appType);
     }
    /**
     * Tries three keys in priority order, each in its own full pass: reference designator, item
     * name, unique id. An occurrence's trimmed name must equal the key exactly, so a designator
     * match anywhere beats an item-name match earlier in the collection; only PartUsesOccurrence
     * members are considered.
     */
    protected static PartUsesOccurrence findMatchingOccurrence(ModelItemLink mlink, WTCollection occurrenceSet) throws WTException {
        if (logger.isTraceEnabled() == true) {
            logger.trace("Entering findMatchingOccurrence with modelItemLink = " + mlink + " occurrences = " + occurrenceSet);
        }
        PartUsesOccurrence occ = null;
        String name = null;
        Iterator itr = occurrenceSet.persistableIterator(PartUsesOccurrence.class, true);
        // Match refdes against name
        while (itr.hasNext()) {
            occ = (PartUsesOccurrence) itr.next();
            name = occ.getName();
            if (name != null && name.trim().equals(mlink.getReferenceDesignator())) {
                if (logger.isTraceEnabled() == true) {
                    logger.trace("Leaving findMatchingOccurrence(matching by name) with occurrence = " + occ);
                }
                return occ;
            }
        }
        // Match item name against name
        itr = occurrenceSet.persistableIterator(PartUsesOccurrence.class, true);
        while (itr.hasNext()) {
            occ = (PartUsesOccurrence) itr.next();
            name = occ.getName();
            // The item name is turned into text with "" +, so a null item name is compared as the
            // text "null".
            if (name != null && name.trim().equals("" + mlink.getItemName())) {
                if (logger.isTraceEnabled() == true) {
                    logger.trace("Leaving findMatchingOccurrence(matching by item name) with occurrence = " + occ);
                }
                return occ;
            }
        }
        // Match uniqueid against name
        itr = occurrenceSet.persistableIterator(PartUsesOccurrence.class, true);
        while (itr.hasNext()) {
            occ = (PartUsesOccurrence) itr.next();
            name = occ.getName();
            if (name != null && name.trim().equals("" + mlink.getUniqueId())) {
                if (logger.isTraceEnabled() == true) {
                    logger.trace("Leaving findMatchingOccurrence(matching by uniqueId) with occurrence = " + occ);
                }
                return occ;
            }
        }
        if (logger.isTraceEnabled() == true) {
            logger.trace("Leaving findMatchingOccurrence with null");
        }
        return null;
    }

    /**
     * Member link variant with four passes in priority order: link name, identifier, uniqueNDId,
     * unique link id; the first occurrence matching the earliest key wins, and null is returned
     * when none matches.
     */
    protected static PartUsesOccurrence findMatchingOccurrence(EPMMemberLink mlink, WTCollection occurrenceSet) throws WTException {
        if (logger.isTraceEnabled() == true) {
            logger.trace("Entering findMatchingOccurrence with memberLink = " + mlink + " occurrences = " + occurrenceSet);
        }
        PartUsesOccurrence occ = null;
        String name = null;
        Iterator itr = occurrenceSet.persistableIterator(PartUsesOccurrence.class, true);
        // Match link name against name
        while (itr.hasNext()) {
            occ = (PartUsesOccurrence) itr.next();
            name = occ.getName();
            if (name != null && name.trim().equals(mlink.getName())) {
                if (logger.isTraceEnabled() == true) {
                    logger.trace("Leaving findMatchingOccurrence(matching by name) with occurrence = " + occ);
                }
                return occ;
            }
        }
        // Match identifier against name
        itr = occurrenceSet.persistableIterator(PartUsesOccurrence.class, true);
        while (itr.hasNext()) {
            occ = (PartUsesOccurrence) itr.next();
            name = occ.getName();
            if (name != null && name.trim().equals("" + mlink.getIdentifier())) {
                if (logger.isTraceEnabled() == true) {
                    logger.trace("Leaving findMatchingOccurrence(matching by identifier) with occurrence = " + occ);
                }
                return occ;
            }
        }
        // Match uniqueNDId against name
        itr = occurrenceSet.persistableIterator(PartUsesOccurrence.class, true);
        while (itr.hasNext()) {
            occ = (PartUsesOccurrence) itr.next();
            name = occ.getName();
            if (name != null && name.trim().equals(mlink.getUniqueNDId())) {
                if (logger.isTraceEnabled() == true) {
                    logger.trace("Leaving findMatchingOccurrence(matching by uniqueND id) with occurrence = " + occ);
                }
                return occ;
            }
        }
        // Match uniquelinkid against name
        itr = occurrenceSet.persistableIterator(PartUsesOccurrence.class, true);
        while (itr.hasNext()) {
            occ = (PartUsesOccurrence) itr.next();
            name = occ.getName();
            // The numeric unique link id is compared as its decimal text, e.g. an occurrence named
            // " 42 " matches link id 42 after trimming.
            if (name != null && name.trim().equals("" + mlink.getUniqueLinkID())) {
                if (logger.isTraceEnabled() == true) {
                    logger.trace("Leaving findMatchingOccurrence(matching by uniqueLink id) with occurrence = " + occ);
                }
                return occ;
            }
        }
        if (logger.isTraceEnabled() == true) {
            logger.trace("Leaving findMatchingOccurrence with null");
        }
        return null;
    }
    /**
     * Accumulates into eventMap, keyed by each link's role B, the set of its role A objects;
     * existing entries are extended, so repeated calls with one map merge their results. Links
     * D1→P and D2→P give P → {D1, D2}; every member must be a BinaryLink.
     */
    public static void cacheRolesFromBinaryLinks(WTCollection linksColl, WTKeyedMap eventMap) throws WTException {
        Iterator iterator = linksColl.persistableIterator();
        while (iterator.hasNext()) {
            BinaryLink link = (BinaryLink) iterator.next();
            Persistable roleA = link.getRoleAObject();
            Persistable roleB = link.getRoleBObject();
            WTCollection role1Roles = (WTCollection) eventMap.get(roleB);
            if (role1Roles == null) {
                role1Roles = new WTHashSet();
            }
            role1Roles.add(roleA);
            if (!eventMap.containsKey(roleB)) {
                eventMap.put(roleB, role1Roles);
            }
        }
    }
    /**
     * Dispatches a vetoable BuildServiceEvent under the key derived from eventName; a listener can
     * veto by throwing, and that exception propagates out through the calling operation.
     */
    public static void dispatchBuildServiceEvent(String eventName, WTCollection objs, ConfigSpec configSpec, WTKeyedMap map) throws WTException {
        ManagerService manager = ManagerServiceFactory.getDefault();
        BuildServiceEvent event = new BuildServiceEvent(eventName, objs, configSpec, map);
        manager.dispatchVetoableEvent(event, BuildServiceEvent.generateEventKey(eventName));
    }
    
    /**
     * Bulk checks the specified objects of EPMBuildRule to see which of their associated EPMDocument objects have been
     * checked out.
     * 
     * @param objects a <code>Collection</code> of <code>EPMBuildRule</code>s to check for checked out build sources
     * @return a <code>Collection</code> of <code>EPMDocument</code>s of the build source of the specified
     *         <code>objects</code> which are checked out (and not working copies) or locked.
     * @throws WTException If an exception occurs in a lower subsystem
     */
    public static WTHashSet getCheckedOutDocs(WTCollection objects) throws WTException {
        WTHashSet checkedOut = new WTHashSet();
        
        if (!objects.isEmpty()) {
            WTCollection needsQuery = new WTHashSet();
            Iterator allSources = objects.persistableIterator();
            while (allSources.hasNext()) {
                EPMDocument nextSource = (EPMDocument) ((EPMBuildRule)allSources.next()).getBuildSource();
                // A document checked out normally counts unless it is the working copy itself; one
                // checked out to a sandbox is neither counted nor queried; all others are queried
                // for locks in bulk.
                if (WorkInProgressHelper.isCheckedOut(nextSource)) {
                    if (!WorkInProgressHelper.isWorkingCopy(nextSource)) {
                        checkedOut.add(nextSource);
                    }
                } else if (!SandboxHelper.isCheckedOutToSandbox(nextSource)) {
                    needsQuery.add(nextSource);
                }
            }
            
            if (!needsQuery.isEmpty()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Checking " + needsQuery.size() + " objects for locked status: " + needsQuery);
                }
                // One lock query for all remaining documents; every locked document is added to
                // the result.
                WTCollection locked = WorkInProgressHelper.service.getLocked(needsQuery);
                if (logger.isDebugEnabled()) {
                    logger.debug(locked.size() + " objects are locked: " + locked);
                }
                
                checkedOut.addAll(locked);
            }
        }
        
        return checkedOut;
    }
    
    /**
     * Keeps, per source document and part master, only rules whose target lies in the greatest
     * version series, computed separately for view-less targets and for each set of view
     * variations. Rules crossing solutions are dropped and their sources reported. One-off targets
     * are kept only when their series equals the maximum chosen for the same master and view
     * grouping.
     */
    public static WTCollection getRulesForLatestPart(WTCollection rules, WTCollection skippedSources, ArrayList buildMsgs) throws WTException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering  getRulesForLatestPart with rules " + rules);
        }
        WTHashSet validRules = new WTHashSet();
        WTHashSet oneOffRules = new WTHashSet();
        WTKeyedHashMap map = new WTKeyedHashMap();
        WTHashSet outOfSolutionSources = new WTHashSet();
        WTHashSet MembersOfSolution = new WTHashSet();
        Iterator objs = rules.persistableIterator();
        while (objs.hasNext()) {
            EPMBuildRule rule = (EPMBuildRule) objs.next();
            EPMDocument roleA = (EPMDocument) rule.getBuildSource();
            WTPart roleB = (WTPart) rule.getBuildTarget();
            // Source and target in different solutions: the rule is dropped, and its source goes
            // to skippedSources and to the message with key 58.
            if (!EPMContainerHelper.isSameSolution(roleA.getContainerReference(), roleB.getContainerReference())) {
                outOfSolutionSources.add(roleA);
                skippedSources.add(roleA);
                continue;
            } else{
                MembersOfSolution.add(roleA);
            }
            // One-off target iterations in containers for which isPDMLinkContainer is true are set
            // aside and judged after the maximum series per master is known.
            if (EPMContainerHelper.isPDMLinkContainer(roleB.getContainerReference()) && VersionControlHelper.isAOneOff(roleB)) {
                oneOffRules.add(rule);
            } else {
                // Nested index: source document, then part master, then rules, so a target is only
                // compared with other versions of the same part built from the same source.
                WTKeyedHashMap sourceList = (WTKeyedHashMap) map.get(roleA);
                if (sourceList == null) {
                    sourceList = new WTKeyedHashMap();
                    map.put(roleA, sourceList);
                }
                WTHashSet partList = (WTHashSet) sourceList.get(roleB.getMaster());
                if (partList == null) {
                    partList = new WTHashSet();
                    sourceList.put(roleB.getMaster(), partList);
                }
                partList.add(rule);
            }
        }
        if (!outOfSolutionSources.isEmpty()) {
            Object[] lArgs = new Object[] {new LocalizableMessageCollection(Arrays.asList(IdentityFactory.getDisplayIdentifiers(outOfSolutionSources)))};
            buildMsgs.add(new WTMessage(BUILDRESOURCE, "58", lArgs));
        }
        // A source skipped for one rule but kept for another is taken back out of skippedSources,
        // so only sources with no rule in the same solution stay skipped.
        skippedSources.removeAll(MembersOfSolution);
        // series2rules_map maps each part master to the greatest series chosen for its view-less
        // targets; series2rules_map_Views maps master to view variations to greatest series; both
        // are read only by the one-off pass.
        WTKeyedHashMap series2rules_map = new WTKeyedHashMap();
        WTKeyedHashMap series2rules_map_Views = new WTKeyedHashMap();
        Iterator sources = map.wtKeySet().persistableIterator();
        while (sources.hasNext()) {
            EPMDocument nextSource = (EPMDocument) sources.next();
            WTKeyedHashMap targets = (WTKeyedHashMap) map.get(nextSource);
            Iterator tgt = targets.wtKeySet().persistableIterator();
            while (tgt.hasNext()) {
                WTPartMaster master = (WTPartMaster) tgt.next();
                WTHashSet targetRuleList = (WTHashSet) targets.get(master);
                HashMap targetSeries2rules_map = new HashMap();
                HashMap targetSeries2rules_map_Views = new HashMap();
                Iterator targetRuleItr = targetRuleList.persistableIterator();
                while (targetRuleItr.hasNext()) {
                    EPMBuildRule rule = (EPMBuildRule) targetRuleItr.next();
                    WTPart nextTarget = (WTPart) rule.getBuildTarget();
                    // The target iteration's version series, compared with greaterThan below to
                    // find the latest revision.
                    MultilevelSeries series = nextTarget.getVersionIdentifier().getSeries();
                    if (nextTarget.getView() == null) {

                        WTHashSet rule_list = (WTHashSet) targetSeries2rules_map.get(series);
                        if (rule_list == null) {
                            rule_list = new WTHashSet();
                            targetSeries2rules_map.put(series, rule_list);
                        }
                        rule_list.add(rule);
                    } else {

                        // get view variations of nextTarget
                        ViewVariations varActual = ViewHelper.getViewVariations(nextTarget);
                        // see if we have an entry in targetSeries2rules_map_Views for these view variations

                        HashMap seriesRulesMap = (HashMap) targetSeries2rules_map_Views.get(varActual);
                                      
                        if (seriesRulesMap == null) {
                            //The map is empty, no variations for this nextTarget yet, create one
                            seriesRulesMap = new HashMap();
                            // add the new view variations specific series map to the views map
                            targetSeries2rules_map_Views.put(varActual, seriesRulesMap);
                        }
                        // now we have the series map for the exact view variations of this nextTarget
                        // we can now find out the existing rules list for this nextTarget series
                        WTHashSet rule_list = (WTHashSet) (seriesRulesMap.get(series));
                                    
                        if (rule_list == null) {
                            rule_list = new WTHashSet();
                            // add the new series-rules association to the series map
                            seriesRulesMap.put(series, rule_list);
                        }
                        // now the new rule can be added to the list in the map
                        rule_list.add(rule);
                    }
                } // end of iterating through all targetrules for a given source and a given target part
                // Picks the greatest series by greaterThan; targets at revisions A, C and B keep
                // only the rules of C, and equal series share one map key.
                Iterator series = targetSeries2rules_map.keySet().iterator();
                Series maxSeries = null;
                while (series.hasNext()) {
                    Series nextSeries = (Series) series.next();
                    if (maxSeries == null) {
                        maxSeries = nextSeries;
                    } else if (nextSeries.greaterThan(maxSeries)) {
                        maxSeries = nextSeries;
                    }
                }
                if (maxSeries != null) {
                    // All rules of the maximal series are kept, so rules to several iterations of
                    // that revision all remain.
                    validRules.addAll((WTHashSet) targetSeries2rules_map.get(maxSeries));
                    series2rules_map.put(master, maxSeries);
                  
                }
                
                Iterator viewIterator = targetSeries2rules_map_Views.entrySet().iterator();
                while(viewIterator.hasNext()){
                    Map.Entry viewEntry = (Map.Entry)viewIterator.next();
               
                    ViewVariations varActual = (ViewVariations)viewEntry.getKey();
                    HashMap seriesRulesMap = (HashMap) viewEntry.getValue();

                    Series maxSeries_one_view = null;
                    // now go through all the series of this view variation
                    Iterator seriesIter = seriesRulesMap.keySet().iterator();
                      
                    while (seriesIter.hasNext()) {
                        Series nextSeries = (Series) seriesIter.next();                     
                        if (maxSeries_one_view == null) {
                            maxSeries_one_view = nextSeries;
                        } else if (nextSeries.greaterThan(maxSeries_one_view)) {
                            maxSeries_one_view = nextSeries;
                        }
                    }
                    if(maxSeries_one_view != null){
                        validRules.addAll((WTHashSet) seriesRulesMap.get(maxSeries_one_view));
                        // Per master, each view variation set records its own maximum for the
                        // one-off check.
                        HashMap map_one_view = (HashMap) series2rules_map_Views.get(master);
                                     
                        if(map_one_view == null){
                            map_one_view = new HashMap();
                            series2rules_map_Views.put(master, map_one_view);
                        }
                        map_one_view.put(varActual, maxSeries_one_view);
                    }          
                }// iterate through views              
            }// end target
        } // end source
        if (logger.isDebugEnabled()) {
            logger.debug("result = " + validRules);
            logger.debug("oneOffs = " + oneOffRules);
        }
        if (!oneOffRules.isEmpty()) {
            Iterator oneOff_itr = oneOffRules.persistableIterator();
            while (oneOff_itr.hasNext()) {
                EPMBuildRule rule = (EPMBuildRule) oneOff_itr.next();
                WTPart target = (WTPart) rule.getBuildTarget();
                WTPartMaster master = target.getMaster();
                Series targetSeries = target.getVersionIdentifier().getSeries();
                if(target.getView() == null){
                    Series foundInOtherRepresentation = (Series) series2rules_map.get(master);
                    // A one-off target is kept only if its series equals the maximum chosen for
                    // its master from the non-one-off targets; when no such target exists for the
                    // master it is dropped.
                    if ((foundInOtherRepresentation != null) && targetSeries.equals(foundInOtherRepresentation)) {
                        validRules.add(rule);
                    }
                }else{             
                    
                    ViewVariations varActual = ViewHelper.getViewVariations(target);
                    HashMap map_one_view = (HashMap) series2rules_map_Views.get(master);
                   
                    if(map_one_view != null){
                        Series maxSeries_one_view = (Series) map_one_view.get(varActual);
                        // Views are matched on the exact view variations of the one-off target, so
                        // a one-off in a variation set with no other target is dropped.
                        if ((maxSeries_one_view != null) && targetSeries.equals(maxSeries_one_view)) {
                            validRules.add(rule);
                        }
                    }
                 }  
            }
        }
        // Debug only: the difference between input and result lists the rules this method
        // discards.
        if (logger.isDebugEnabled()) {
            WTHashSet ignoredRules = new WTHashSet();
            ignoredRules.addAll(rules);
            ignoredRules.removeAll(validRules);
            logger.debug("ignoredRules = " + ignoredRules);
        }
        if (logger.isTraceEnabled()) {
            logger.trace("Leaving  getRulesForLatestPart with result " + validRules);
        }
        return validRules;
    }
    
    
    /**
     * Returns member links unfit for building: those with unique link id 0, and every link sharing
     * a nonzero unique link id with another link under the same parent (role A). A parent with
     * links of ids 5, 5 and 7 yields both links with id 5.
     */
    public static Set<EPMMemberLink> getImproperMemberLinksForBuild(WTSet linksColl) throws WTException {

        Set improperMemberLinks = new HashSet();
        MapMap<ObjectReference, Long, Set<EPMMemberLink>> contextToLinks =
            new MapMap<ObjectReference, Long, Set<EPMMemberLink>>();
        EPMMemberLink link;
        for(Iterator linksItx = linksColl.persistableIterator();linksItx.hasNext();){
            link = (EPMMemberLink) linksItx.next();
            ObjectReference context = (ObjectReference) link.getRoleAObjectRef();
            // Zero ids are reported directly and never grouped, so each zero-id link is reported
            // once without comparison.
            if (link.getUniqueLinkID() == 0L) {                
                improperMemberLinks.add(link);
                if(logger.isDebugEnabled())
                    logger.debug("link :: "+link+" is found to have uniquelinkid set to 0 .. adding it in improperMemberLink");
                continue;
            }
            // MapMap keys first by parent reference, then by unique link id.
            Set<EPMMemberLink> links = contextToLinks.get((ObjectReference) link.getRoleAObjectRef(), link.getUniqueLinkID());
            if (links == null) {
                links = new HashSet<EPMMemberLink>();
                contextToLinks.put(context, link.getUniqueLinkID(), links);
            }
            links.add(link);

            }
        Set<ObjectReference> contexts = contextToLinks.keySet();
        for (ObjectReference nextContext : contexts) { 
         Iterator<Map.Entry<Long, Set<EPMMemberLink>>> entries = contextToLinks.get(nextContext).entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<Long, Set<EPMMemberLink>> entry = entries.next();
                // Every link of a duplicated id is reported, including the first one seen.
                if (entry.getValue().size() > 1) {
                    improperMemberLinks.addAll(entry.getValue());
                    if(logger.isDebugEnabled())
                    logger.debug("Total"+entry.getValue().size()+"memberlinks are found to have same uniquelinkid in the context of its parent"+nextContext+"adding it in improperMemberLink");
                }
            }
        }
        if(logger.isDebugEnabled())
            logger.debug("returning improperMemberLink :: "+improperMemberLinks);
        return improperMemberLinks;
    }
    
    /**
     * Rules whose unique ID is 0 are rejected up front, mapped to themselves, and removed from the
     * caller's collection through its iterator; the rest go through validateEPMBuildRules in
     * unique-ID mode and its conflicts are merged in.
     */
    public static WTKeyedHashMap validateEPMBuildRulesWithUniqueId(WTCollection rules) throws WTException {
        WTKeyedHashMap rule_map = new WTKeyedHashMap();

        Iterator iterator = rules.persistableIterator();
        while (iterator.hasNext() == true) {
            EPMBuildRule epmBuildRule = (EPMBuildRule) iterator.next();

            if(epmBuildRule.getUniqueID()==0){
                rule_map.put(epmBuildRule, epmBuildRule);
                // remove it from the iterator as it should not be validated.
                iterator.remove();
            }
        }
        // Runs on the caller's collection after the zero-ID removals, so only rules with a unique
        // ID are validated.
        WTKeyedHashMap rulemap = validateEPMBuildRules(rules,true);
        rule_map.putAll(rulemap);
        return rule_map;

    }
    
    /**
     * Within each parent (role A), the first link with a given unique id is accepted and every
     * later one is reported; unlike the member link check, the first is not returned. Three links
     * with id "X" under one parent yield the second and third.
     */
    public static HashSet<ModelItemLink> getImproperModelItemLink(WTCollection linksColl) throws WTException {
        Map<ObjectReference, HashSet<String>> contextToModelItemLink = new HashMap<ObjectReference, HashSet<String>>();

        HashSet<ModelItemLink> improperLinks = new HashSet<ModelItemLink>();
            for (Iterator itr = linksColl.persistableIterator(); itr.hasNext();) {
                ModelItemLink link = (ModelItemLink) itr.next();
                HashSet<String> ids = contextToModelItemLink.get(link.getRoleAObjectRef());
                if (ids == null) {
                    ids = new HashSet<String>();
                    contextToModelItemLink.put((ObjectReference) link.getRoleAObjectRef(), ids);

                }
                // HashSet.add returns false for an id already seen under this parent, which marks
                // the link as a duplicate.
                if (!ids.add(link.getUniqueId())) {
                    improperLinks.add(link);
                }
            }

        return improperLinks;
    }

}
