/*
 * Turns EPMBuildRule objects, each pairing a CAD document source with a WTPart target, into
 * part-side data: attribute values on part masters (buildTargetMaster), and on parts, usage links,
 * occurrences and option choice links (build). build first validates the rules. It then resolves
 * every CAD member link and model item link into a LinkInfo keyed by parent part and build
 * reference (getChildren). buildBuildableLinks then matches each LinkInfo to an existing usage
 * link, subsumes a candidate link or creates one, adds occurrences, copies find and line numbers,
 * publishes attributes, deletes unused links and finally syncs choices. Attribute copying for
 * every kind of target funnels through updateTargetContainer, and per-target work is grouped by
 * the delegate EPMBuildDelegateFactory returns so each delegate gets its rules in one bulk call.
 * The class is Externalizable but writes only a version number.
 */
package wt.epm.build;

import com.ptc.windchill.option.model.Choice;
import com.ptc.windchill.option.model.ChoiceMappableChoiceLink;
import com.ptc.windchill.option.service.OptionHelper;

import java.beans.PropertyDescriptor;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import wt.build.BuildDelegate;
import wt.build.BuildDelegateFactory;
import wt.build.BuildHelper;
import wt.build.BuildReference;
import wt.build.BuildResolverDelegate;
import wt.build.BuildRule;
import wt.build.BuildTarget;
import wt.build.BuildableOccurrence;
import wt.enterprise.RevisionControlled;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.attributes.EPMAttributeHelper;
import wt.epm.conflict.EPMErrorElement;
import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.epm.delegate.EPMOperationWrapper;
import wt.epm.modelitems.ModelItem;
import wt.epm.modelitems.ModelItemContainedIn;
import wt.epm.modelitems.ModelItemLink;
import wt.epm.modelitems.ModelItemMaster;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMSrvStructureHelper;
import wt.epm.structure.EPMStructureHelper;
import wt.epm.structure.NavigateCollectors;
import wt.epm.util.EPMException;
import wt.epm.util.EPMHelper;
import wt.epm.util.EPMQueryHelper;
import wt.epm.util.LinkUtilities;
import wt.epm.util.SetMap;
import wt.epm.util.log.EPMLogger;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryKey;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTValuedHashMap;
import wt.generic.GenericHelper;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.iba.value.DefaultAttributeContainer;
import wt.iba.value.IBAHolder;
import wt.iba.value.litevalue.AbstractContextualValueDefaultView;
import wt.iba.value.litevalue.AbstractValueView;
import wt.iba.value.litevalue.IntegerValueDefaultView;
import wt.iba.value.litevalue.ReferenceValueDefaultView;
import wt.iba.value.litevalue.StringValueDefaultView;
import wt.iba.value.service.IBAValueHelper;
import wt.identity.DisplayIdentity;
import wt.identity.IdentityFactory;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospector;
import wt.occurrence.UsesOccurrence;
import wt.occurrence.UsesOccurrenceUserIBAs;
import wt.option.ChoiceMappable;
import wt.part.BuildStatus;
import wt.part.LineNumber;
import wt.part.PartUsesOccurrence;
import wt.part.Quantity;
import wt.part.QuantityUnit;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.part.build.DeletedBuildReference;
import wt.part.build.WTPartBuildHelper;
import wt.pds.PDSObjectInput;
import wt.preference.PreferenceHelper;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionServerHelper;
import wt.util.LocalizableMessageCollection;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.vc.Mastered;
import wt.vc.config.ConfigSpec;
import wt.vc.config.LatestConfigSpec;

/**
 * Declares no instance fields: every build call keeps its state in local collections and in
 * LinkInfo objects it creates, and delegates are looked up afresh from EPMBuildDelegateFactory on
 * each call.
 */
public class EPMBuildDelegate
        implements BuildDelegate, Externalizable {


    private static final String RESOURCE = "wt.build.buildResource";
    /**
     * Used as the class name in the InvalidClassException that readOldVersion throws for an
     * unknown stream version.
     */
    private static final String CLASSNAME = EPMBuildDelegate.class.getName();
    /**
     * Java serialization version of the class; the externalized content itself is versioned
     * separately by EXTERNALIZATION_VERSION_UID.
     */
    static final long serialVersionUID = 1L;

    /**
     * Written as the only content by writeExternal; readVersion treats a stream carrying this
     * value as current, so changing it sends every stream written before the change into
     * readOldVersion.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
    /**
     * The one earlier stream version still accepted; readOldVersion returns true for it and
     * readVersion then asks for a rewrite when the input is a PDSObjectInput.
     */
    protected static final long OLD_FORMAT_VERSION_UID = 2037252306750569798L;
    private static final String EPMRESOURCE = "wt.epm.util.EPMResource";

    /**
     * Holds the same "&&" separator that the code writes as a literal when it joins a master id
     * with a unit or a designator name in build reference keys, and inside getKey.
     */
    public static final String KEY_ID_SEPARATOR = "&&";
    /**
     * Preference name that populateFindNumberAndLineNumbersOnUsageLink reads, spelled there as the
     * same literal; its value names the attribute on CAD links whose value becomes the usage link
     * find number.
     */
    public static final String FIND_NUMBER_ATTR_PREF = "build.find.number.attribute";
    /**
     * Preference name for the attribute whose integer value becomes the usage link line number,
     * read the same way as the find number preference.
     */
    public static final String LINE_NUMBER_ATTR_PREF = "build.line.number.attribute";

    /**
     * Shared by all instances; every trace and debug message is wrapped in an isEnabled check, so
     * the string concatenation is skipped when the level is off.
     */
    private static final EPMLogger logger = EPMLogger.getLogger(EPMBuildDelegate.class);


    /**
     * Externalizable requires a public no-argument constructor, which deserialization calls before
     * readExternal.
     */
    public EPMBuildDelegate() {
    }


    /**
     * Writes only the version long, since the delegate carries no state; readExternal expects
     * exactly this one long.
     */
    public void writeExternal(ObjectOutput output)
            throws IOException {

        output.writeLong(EXTERNALIZATION_VERSION_UID);
    }


    public void readExternal(ObjectInput input)
            throws IOException, ClassNotFoundException {

        // Reads the version written by writeExternal and passes skip and rename as false; the
        // boolean that readVersion returns is discarded here.
        readVersion(this, input, input.readLong(), false, false);
    }


    /**
     * Dispatches on the stream version: the current value returns true at once, the single old
     * value returns true after possibly flagging a rewrite, and any other value makes
     * readOldVersion throw InvalidClassException, which propagates to the caller.
     */
    protected boolean readVersion(EPMBuildDelegate instance, ObjectInput input, long serialID, boolean skip, boolean rename)
            throws IOException, ClassNotFoundException {

        boolean stream_is_evolvable = false;
        int super_version = 1;

        if (EXTERNALIZATION_VERSION_UID == serialID) {
            return readVersion957977401221134810L(input, serialID, rename);
        }

        stream_is_evolvable = readOldVersion(input, serialID, skip, rename);

        // Only when reading from a PDSObjectInput is a rewrite of the evolved blobbed object
        // requested; streams of any other type just return.
        if (input instanceof PDSObjectInput) {
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }
        return stream_is_evolvable;
    }

    /**
     * Accepts only OLD_FORMAT_VERSION_UID, for which nothing further is read from the stream.
     */
    private boolean readOldVersion(ObjectInput input, long serialID, boolean skip, boolean rename)
            throws IOException, ClassNotFoundException {

        boolean stream_is_evolvable = true;
        if (OLD_FORMAT_VERSION_UID == serialID) {
            return stream_is_evolvable;
        }
        // For a stream version of 5 the message ends "externalizationVersionUID=5 local class
        // externalizationVersionUID=" followed by the current constant, so both sides of the
        // mismatch are visible.
        throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + serialID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }


    /**
     * Returns the distinct targets of the rules that have the build-structure role; the WTHashSet
     * drops a target shared by several rules. Each element is cast to EPMBuildRule, so the
     * collection may hold nothing else.
     */
    public WTCollection filterTargetToBuildStructure(WTCollection buildRules)
            throws WTException {

        if (logger.isTraceEnabled())
            logger.trace("Entering filterTargetToBuildStructure with buildRules = " + buildRules);
        WTHashSet buildTargets = new WTHashSet();
        for (Iterator itr = buildRules.persistableIterator(); itr.hasNext(); ) {
            EPMBuildRule rule = (EPMBuildRule) itr.next();

            if (rule.isBuildStructureRole())
                buildTargets.add(rule.getBuildTarget());
        }

        return buildTargets;
    }


    /**
     * The returned tag becomes the application part of every BuildReference made in this class, so
     * built links and occurrences are looked up per tag.
     */
    public String getApplicationTag(BuildRule buildRule) {

        return ((EPMBuildRule) buildRule).getApplicationTag();
    }


    /**
     * Publishes source attributes onto target part masters in two passes. First each
     * EPMBuildIBADelegate updates model attributes on masters for its rules. Then the attribute
     * values the delegates return are merged per target master and written through
     * updateTargetContainer. Every master touched in either pass is returned in the QueryResult;
     * this method makes no persistence call of its own.
     */
    public QueryResult buildTargetMaster(BuildRule buildRules[])
            throws WTException {

        if (logger.isTraceEnabled())
            logger.trace("Entering buildTargetMaster with buildRules = " + new WTHashSet(Arrays.asList(buildRules)));

        // Both source and target masters need loaded attribute containers before the delegates
        // read or write them, so they are gathered for one bulk refresh.
        WTArrayList objectsToRefresh = new WTArrayList();
        for (int i = 0; i < buildRules.length; i++) {
            BuildRule rule = buildRules[i];
            Mastered source = (Mastered) ((RevisionControlled) rule.getBuildSource()).getMaster();
            Mastered target = (Mastered) ((RevisionControlled) rule.getBuildTarget()).getMaster();
            objectsToRefresh.add(source);
            objectsToRefresh.add(target);
        }
        refreshAttributeContainer(objectsToRefresh);

        WTHashSet mastersToSave = new WTHashSet();
        // Groups rules by target part so each delegate gets all rules of the targets it serves in
        // one call.
        WTKeyedHashMap target2BuildRules = new WTKeyedHashMap();
        for (int i = 0; i < buildRules.length; i++) {
            EPMBuildRule rule = (EPMBuildRule) buildRules[i];
            WTPart target = (WTPart) rule.getBuildTarget();
            WTCollection rules = (WTCollection) target2BuildRules.get(target);
            if (rules == null) {
                rules = new WTHashSet();
                target2BuildRules.put(target, rules);
            }

            rules.add(rule);
        }

        EPMBuildDelegateFactory factory = new EPMBuildDelegateFactory();
        WTPart targetArray[] = (WTPart[]) target2BuildRules.wtKeySet().toArray(new WTPart[0]);
        // The factory maps each delegate to an array of the target parts it handles; the arrays
        // are mapped back to rules through target2BuildRules.
        Map delegate2TargetsMap = factory.getBuildIBADelegateMap(targetArray);

        for (Iterator itr = delegate2TargetsMap.entrySet().iterator(); itr.hasNext(); ) {
            Map.Entry entry = (Map.Entry) itr.next();
            EPMBuildIBADelegate bulkDelegate = (EPMBuildIBADelegate) entry.getKey();
            Object values[] = (Object[]) entry.getValue();
            WTHashSet rules = new WTHashSet();
            for (int i = 0; i < values.length; i++) {
                WTCollection rule = (WTCollection) target2BuildRules.get(values[i]);
                rules.addAll(rule);
            }

            // The masters the delegate returns join the result even if the second pass leaves them
            // alone.
            WTCollection currentMastersToSave = bulkDelegate.updateModelAttributesOnMaster(rules);
            mastersToSave.addAll(currentMastersToSave);
        }

        // Per target master an Object[3]: [0] QueryResult of values to publish, [1] HashSet of
        // published definition names, [2] HashSet of owned definition names; the same layout the
        // delegates return and updateTargetContainer takes apart.
        HashMap targetMaster2Values = new HashMap();
        HashMap delegate2RulesMap = new HashMap();
        // Second grouping, this time by target master, so rules for different iterations of one
        // part master reach the same delegate together.
        HashMap targetMaster2BuildRules = new HashMap();
        for (int i = 0; i < buildRules.length; i++) {
            BuildRule rule = buildRules[i];
            Mastered target = (Mastered) ((RevisionControlled) rule.getBuildTarget()).getMaster();
            ArrayList rules = (ArrayList) targetMaster2BuildRules.get(target);
            if (rules == null) {
                rules = new ArrayList();
                targetMaster2BuildRules.put(target, rules);
            }

            rules.add(rule);
        }

        for (Iterator itr = targetMaster2BuildRules.entrySet().iterator(); itr.hasNext(); ) {
            Map.Entry entry = (Map.Entry) itr.next();
            Mastered targetMaster = (Mastered) entry.getKey();
            ArrayList rules = (ArrayList) entry.getValue();
            // The delegate is chosen from the target master here, while the first pass chose it
            // from the target part, so the two passes may use different delegates.
            EPMBuildIBADelegate targetMasterDelegate = (new EPMBuildDelegateFactory()).getBuildIBADelegate((IBAHolder) targetMaster);
            WTHashSet bulkRules = (WTHashSet) delegate2RulesMap.get(targetMasterDelegate);
            if (bulkRules == null) {
                bulkRules = new WTHashSet();
                delegate2RulesMap.put(targetMasterDelegate, bulkRules);
            }

            for (int i = 0; i < rules.size(); i++)
                bulkRules.add((EPMBuildRule) rules.get(i));

        }

        // attribute names already taken per target master and source master
        WTKeyedHashMap conAttrEntityOfProcessedMS = new WTKeyedHashMap();
        for (Iterator itr = delegate2RulesMap.entrySet().iterator(); itr.hasNext(); ) {
            Map.Entry entry = (Map.Entry) itr.next();
            WTHashSet rules = (WTHashSet) entry.getValue();
            // Returns, for each rule reference, the Object[3] of values, published names and owned
            // names for that rule.
            WTKeyedMap currentDelegate2Targets = ((EPMBuildIBADelegate) entry.getKey()).getAttributesToPublishOnMaster(rules);
            for (Iterator iter = currentDelegate2Targets.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry mapEntry = (Map.Entry) iter.next();
                Object values[] = (Object[]) mapEntry.getValue();
                WTReference buildRuleRef = (WTReference) mapEntry.getKey();
                EPMBuildRule buildRule = (EPMBuildRule) buildRuleRef.getObject();
                WTPartMaster targetMaster = (WTPartMaster) ((WTPart) buildRule.getBuildTarget()).getMaster();
                EPMDocumentMaster source = (EPMDocumentMaster) ((EPMDocument) buildRule.getBuildSource()).getMaster();
                // Created on first sight of a target master; later rules for the same master add
                // to it, so one master collects values from all its sources.
                Object data[] = (Object[]) targetMaster2Values.get(targetMaster);
                if (data == null) {
                    data = new Object[3];
                    data[0] = new QueryResult();
                    data[1] = new HashSet();
                    data[2] = new HashSet();
                    targetMaster2Values.put(targetMaster, data);
                }
                WTKeyedHashMap con = (WTKeyedHashMap) conAttrEntityOfProcessedMS.get(targetMaster);
                if (con == null) {
                    con = new WTKeyedHashMap();
                    conAttrEntityOfProcessedMS.put(targetMaster, con);
                }
                HashSet keys = (HashSet) con.get(source);
                if (keys == null) {
                    keys = new HashSet();
                    con.put(source, keys);
                }
                QueryResult result = (QueryResult) data[0];
                QueryResult valuesToUpdate = (QueryResult) values[0];
                for (valuesToUpdate.reset(); valuesToUpdate.hasMoreElements(); ) {
                    AbstractValueView obj = (AbstractValueView) valuesToUpdate.nextElement();
                    AttributeDefDefaultView attDef = obj.getDefinition();
                    // Only the first value for an attribute name from a given source is kept for a
                    // target master, even a second value of a multi-valued attribute. Example:
                    // rules from one CAD document to iterations A.1 and A.2 of master A both
                    // return MATERIAL=Steel, and the second is skipped; a different source
                    // document may still add its own MATERIAL value.
                    if (!keys.contains(attDef.getName())) {
                        result.getObjectVectorIfc().addElement(obj);
                        keys.add(attDef.getName());
                    }
                }

                // The delegate's QueryResult was read to its end; resetting leaves it positioned
                // at the start for any later reader.
                valuesToUpdate.reset();
                ((HashSet) data[1]).addAll((HashSet) values[1]);
                ((HashSet) data[2]).addAll((HashSet) values[2]);
            }

        }

        // Writes the merged values into each master's attribute container; the master is added to
        // the result whether or not updateTargetContainer reports a change.
        for (Iterator itr = targetMaster2Values.entrySet().iterator(); itr.hasNext(); ) {
            Map.Entry entry = (Map.Entry) itr.next();
            IBAHolder targetMaster = (IBAHolder) entry.getKey();
            if (logger.isDebugEnabled())
                logger.debug("Updating targetMaster = " + targetMaster + " [" + IdentityFactory.getDisplayIdentity(targetMaster) + " ] ");
            Object data[] = (Object[]) entry.getValue();
            QueryResult valuesToPublish = (QueryResult) data[0];
            HashSet publishedDefs = (HashSet) data[1];
            HashSet ownedDefs = (HashSet) data[2];
            DefaultAttributeContainer targetContainer = (DefaultAttributeContainer) targetMaster.getAttributeContainer();
            updateTargetContainer(targetContainer, valuesToPublish, publishedDefs, ownedDefs);
            mastersToSave.add(targetMaster);
        }

        if (logger.isTraceEnabled())
            logger.trace("Leaving buildTargetMaster");
        // The QueryResult is filled through its backing vector, so its order follows the WTHashSet
        // iteration, not the input rule order.
        QueryResult result = new QueryResult();
        result.getObjectVectorIfc().getVector().addAll(mastersToSave);
        return result;
    }


    /**
     * Builds against the latest iterations by passing a LatestConfigSpec to the full overload.
     */
    public BuildTarget[] build(WTCollection buildRules, BuildResolverDelegate[] buildResolverDelegates)
            throws WTException {

        return build(buildRules, new LatestConfigSpec(), buildResolverDelegates);
    }


    /**
     * Runs the whole build for a collection of rules: it validates unique ids, resolves children,
     * builds usage links and occurrences, then publishes model attributes and part attributes.
     * Returns the distinct targets reported by the two attribute steps, or null for a null or
     * empty input. A rule conflict ends the call with EPMNonOverrideableConflictException.
     */
    public BuildTarget[] build(WTCollection buildRules, ConfigSpec configSpec, BuildResolverDelegate buildResolverDelegates[])
            throws WTException {

        if (logger.isTraceEnabled())
            logger.trace("Entering build with rule = " + buildRules + ", configSpec = " + configSpec);
        BuildTarget targets[] = null;
        // Null or empty input returns null, not an empty array, so callers must check for null.
        if (buildRules == null || buildRules.size() == 0) {
            targets = null;
        } else {
            WTHashSet buildTargets = new WTHashSet();
            // Only BuildRule instances are kept; everything below casts them to EPMBuildRule.
            WTCollection rules = buildRules.subCollection(BuildRule.class, true);
            // References of rules tied to a model item master are gathered and inflated together,
            // so later reads of those model item masters do not fetch one object each.
            WTArrayList linkRulesMasterRef = new WTArrayList();
            for (Iterator itr = rules.persistableIterator(); itr.hasNext(); ) {
                EPMBuildRule rule = (EPMBuildRule) itr.next();
                if (rule.getModelItemMasterReference() != null && rule.getModelItemMasterReference().getKey() != null)
                    linkRulesMasterRef.add(rule.getModelItemMasterReference());
            }

            linkRulesMasterRef.inflate();
            // A non-empty result names rules that fail the unique-id check; their targets are
            // reported in one error element, and the build stops before any link or attribute is
            // changed.
            WTKeyedHashMap residueBuildRules = EPMBuildServiceUtility.validateEPMBuildRulesWithUniqueId(rules);
            if (!residueBuildRules.isEmpty()) {
                WTArrayList buildTargetList = new WTArrayList();
                for (Iterator itr = residueBuildRules.entrySet().iterator(); itr.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) itr.next();
                    buildTargetList.add(((EPMBuildRule) entry.getValue()).getBuildTarget());
                }

                Collection nonOverridableExceptions = new ArrayList();
                WTMessage message = new WTMessage("wt.epm.util.EPMResource", "403", null);
                EPMErrorElement element = new EPMErrorElement(buildTargetList, message);
                nonOverridableExceptions.add(element);
                throw new EPMNonOverrideableConflictException(nonOverridableExceptions);
            }
            EPMBuildChildResolverDelegate childResolverDelegate = null;
            // Without given resolvers the factory picks them from the rules, and only the first
            // key met while iterating its map is used.
            if (buildResolverDelegates == null) {
                BuildDelegateFactory factory = new BuildDelegateFactory();
                for (Iterator itr = factory.getBuildResolverDelegateMap((BuildRule[]) rules.toArray(new BuildRule[0])).entrySet().iterator(); itr.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) itr.next();
                    childResolverDelegate = (EPMBuildChildResolverDelegate) entry.getKey();
                    break;
                }

            } else {
                // With resolvers given, only the first element is used, and it must be an
                // EPMBuildChildResolverDelegate.
                childResolverDelegate = (EPMBuildChildResolverDelegate) buildResolverDelegates[0];
            }
            // Structure is resolved and built before attributes; buildBuildableLinks also
            // publishes link and occurrence attributes, so those are written before the part
            // attributes below.
            Hashtable targetChildMap = getChildren(rules, configSpec, childResolverDelegate);
            buildBuildableLinks(rules, targetChildMap);
            // Groups rules by target part again, in the same shape as buildTargetMaster, to give
            // each IBA delegate its rules in bulk.
            WTKeyedHashMap target2BuildRules = new WTKeyedHashMap();
            for (Iterator itr = rules.persistableIterator(); itr.hasNext(); ) {
                EPMBuildRule rule = (EPMBuildRule) itr.next();
                WTPart target = (WTPart) rule.getBuildTarget();
                WTCollection rules1 = (WTCollection) target2BuildRules.get(target);
                if (rules1 == null) {
                    rules1 = new WTHashSet();
                    target2BuildRules.put(target, rules1);
                }

                rules1.add(rule);
            }

            EPMBuildDelegateFactory factory = new EPMBuildDelegateFactory();
            WTPart targetArray[] = (WTPart[]) target2BuildRules.wtKeySet().toArray(new WTPart[0]);
            Map delegate2TargetsMap = factory.getBuildIBADelegateMap(targetArray);

            for (Iterator itr = delegate2TargetsMap.entrySet().iterator(); itr.hasNext(); ) {
                Map.Entry entry = (Map.Entry) itr.next();
                EPMBuildIBADelegate bulkDelegate = (EPMBuildIBADelegate) entry.getKey();
                Object values[] = (Object[]) entry.getValue();
                WTHashSet rules1 = new WTHashSet();
                for (int i = 0; i < values.length; i++) {
                    WTCollection rule = (WTCollection) target2BuildRules.get(values[i]);
                    rules1.addAll(rule);
                }

                // The targets this delegate reports are added to the result set.
                WTCollection currentTargets = bulkDelegate.updateModelAttributes(rules1);
                buildTargets.addAll(currentTargets);
            }

            // This map is keyed by target part, and each value lists the rules with the
            // build-attributes role for that part, which is the shape buildAttributes expects.
            WTKeyedHashMap delegate2RulesMap = new WTKeyedHashMap();
            WTCollection sourceBuildRules = new WTArrayList();
            for (Iterator itr = rules.persistableIterator(); itr.hasNext(); ) {
                EPMBuildRule rule = (EPMBuildRule) itr.next();
                if (rule.isBuildAttributesRole()) {
                    sourceBuildRules.add((EPMDocument) rule.getBuildSource());
                    WTPart target = (WTPart) rule.getBuildTarget();
                    ArrayList rules1 = (ArrayList) delegate2RulesMap.get(target);
                    if (rules1 == null) {
                        rules1 = new ArrayList();
                        delegate2RulesMap.put(target, rules1);
                    }
                    rules1.add(rule);
                }
            }

            // The source documents of those rules get their attribute containers loaded before
            // buildAttributes reads them.
            refreshAttributeContainer(sourceBuildRules);
            // Adds every part that buildAttributes gave values to.
            WTCollection modifiedTargets = buildAttributes(delegate2RulesMap);
            buildTargets.addAll(modifiedTargets);
            // Converts the distinct set into the BuildTarget array returned to the caller.
            targets = (BuildTarget[]) buildTargets.toArray(new BuildTarget[buildTargets.size()]);
        }
        if (logger.isTraceEnabled())
            logger.trace("Leaving build");
        return targets;
    }


    /**
     * The current format carries nothing after the version number, so reading it only reports the
     * stream as evolvable.
     */
    private boolean readVersion957977401221134810L(ObjectInput input, long serialID, boolean rename)
            throws IOException, ClassNotFoundException {

        boolean stream_is_evolvable = true;
        return stream_is_evolvable;
    }


    /**
     * Resolves, for each structure rule, the child entries of its target part, and returns them in
     * a Hashtable from getKey strings to LinkInfo. CAD member links of documents and model item
     * links of the rules' model items are each mapped to a child part master through
     * cad-representation rules of the child. Links that map to the same parent, child and build
     * reference are merged into one LinkInfo with summed quantity. Conflicts are collected and
     * thrown as EPMNonOverrideableConflictException.
     */
    protected Hashtable getChildren(WTCollection rules, ConfigSpec configSpec, EPMBuildChildResolverDelegate resolver)
            throws WTException, EPMException {

        if (logger.isTraceEnabled())
            logger.trace("Entering getChildren with rule = " + rules + ", configSpec = " + configSpec);
        Hashtable tableChildren = new Hashtable();
        // Access enforcement is off for the whole call; the previous state is kept and put back in
        // finally, so an exception part way does not leave enforcement off.
        boolean currentAccessSupervision = SessionServerHelper.manager.setAccessEnforced(false);
        try {

            // Part master to the cad-representation rules that target it. Both the member link
            // pass and the model item pass fill it, and it is used to find an existing entry when
            // another source maps to the same part.
            WTKeyedHashMap target2BuildRules = new WTKeyedHashMap();
            HashMap rulesForDoc = new HashMap();
            WTHashSet docs = new WTHashSet();
            // Collects the documents of structure rules and groups those rules by document
            // reference; rules bound to a model item master are handled in the model item pass
            // instead.
            for (Iterator itr = rules.persistableIterator(); itr.hasNext(); ) {
                EPMBuildRule rule = (EPMBuildRule) itr.next();
                if (!rule.isBuildStructureRole())
                    continue;
                if (rule.getModelItemMasterReference() != null && rule.getModelItemMasterReference().getKey() != null)
                    continue;
                EPMDocument cadDoc = (EPMDocument) rule.getBuildSource();
                docs.add(cadDoc);
                ObjectReference cadDocRef = ObjectReference.newObjectReference(cadDoc);
                Vector rules1 = (Vector) rulesForDoc.get(cadDocRef);
                if (rules1 == null) {
                    rules1 = new Vector();
                    rulesForDoc.put(cadDocRef, rules1);
                }
                rules1.addElement(rule);
            }

            if (logger.isDebugEnabled()) {
                logger.debug("documents = " + docs);
                logger.debug("rulesForDoc = " + rulesForDoc);
            }
            // Only member links that are neither suppressed nor substitutes are navigated.
            QuerySpec querySpec = new QuerySpec(EPMMemberLink.class);
            querySpec.appendWhere(new SearchCondition(EPMMemberLink.class, "suppressed", "FALSE"), 0);
            querySpec.appendAnd();
            querySpec.appendWhere(new SearchCondition(EPMMemberLink.class, "substitute", "FALSE"), 0);
            // Each row of the result is a Persistable array holding the link and the child
            // resolved through configSpec; LINK and CHILD_DOC below are the indexes into that
            // array.
            QueryResult longLinks = EPMStructureHelper.service.navigateMasterToIteration(EPMHelper.toQueryResult(docs), EPMMemberLink.class, querySpec, false, configSpec);
            int LINK = 0;
            int CHILD_DOC = 1;
            QueryResult links = EPMQueryHelper.extractObjects(longLinks, LINK);
            if (logger.isDebugEnabled())
                logger.debug("allMemberLinks = " + new WTHashSet(links));
            WTHashSet inflatedLinks = new WTHashSet(links);
            // Sets the using documents on the links from the set already in hand, so getBOMItems
            // does not fetch them one by one.
            LinkUtilities.inflateRoleObjects(inflatedLinks, EPMMemberLink.class, "roleAObject", docs);
            EPMOperationWrapper wrapper = new EPMOperationWrapper();
            // Only the links that the wrapper reports as BOM items are kept as buildable.
            WTCollection buildableLinks = wrapper.getBOMItems(inflatedLinks);
            if (logger.isDebugEnabled())
                logger.debug("buildableMemberLinks = " + buildableLinks);
            EPMMemberLink link = null;
            // Removes rows through the iterator of the backing vector, so longLinks itself loses
            // the non-buildable rows and every later pass over it sees buildable links only.
            Iterator iterator = longLinks.getObjectVectorIfc().getVector().iterator();
            for (; iterator.hasNext(); ) {
                Persistable pbs[] = (Persistable[]) iterator.next();
                link = (EPMMemberLink) pbs[LINK];
                if (!buildableLinks.contains(link)) {
                    if (logger.isDebugEnabled())
                        logger.debug("ignoring link = " + link);
                    iterator.remove();
                }
            }

            // Checks the buildable links for unique-id problems; a WTHashSet is passed as it is,
            // and any other collection is copied into one.
            Collection uniqueIdBuildableLinks = EPMBuildServiceUtility.getImproperMemberLinksForBuild((WTHashSet) (buildableLinks instanceof WTHashSet ? (WTHashSet) buildableLinks : new WTHashSet(buildableLinks)));
            // Every offending assembly gets its own error element and a warning naming its links,
            // and the whole build then stops.
            if (uniqueIdBuildableLinks != null && !uniqueIdBuildableLinks.isEmpty()) {
                WTCollection docList = new WTHashSet();
                SetMap docLinkMap = new SetMap();
                for (Iterator itrForBobj = uniqueIdBuildableLinks.iterator(); itrForBobj.hasNext(); ) {
                    EPMMemberLink epmlink = (EPMMemberLink) itrForBobj.next();
                    docLinkMap.put(epmlink.getUsedBy(), epmlink);
                    docList.add(epmlink.getUsedBy());
                }

                Collection nonOverridableExceptions = new ArrayList(docList.size());
                for (Iterator itrForBobj = docList.persistableIterator(); itrForBobj.hasNext(); ) {
                    Persistable bobj1 = (Persistable) itrForBobj.next();
                    nonOverridableExceptions.add(new EPMErrorElement(bobj1, new WTMessage("wt.epm.util.EPMResource", "401", null)));
                    logger.warn("The CAD assembly " + IdentityFactory.getDisplayIdentifier(bobj1) + "has member links with same unique id" + docLinkMap.get(bobj1));
                }

                throw new EPMNonOverrideableConflictException(nonOverridableExceptions, new WTMessage("wt.epm.util.EPMResource", "401", null));
            }
            // This block runs only when buildable member links remain; the model item pass after
            // it runs either way.
            if (longLinks != null && longLinks.size() > 0) {
                HashMap masterID2RuleMap = new HashMap();
                QueryResult retQR = new QueryResult();
                WTHashSet childDocs = new WTHashSet();
                EPMMemberLink wtl2 = null;
                // This pass reads longLinks to its end, which is why each later pass resets it
                // first.
                for (; longLinks.hasMoreElements(); ) {
                    Persistable pbs[] = (Persistable[]) longLinks.nextElement();
                    wtl2 = (EPMMemberLink) pbs[LINK];
                    if (pbs[CHILD_DOC] instanceof EPMDocumentMaster)
                        childDocs.add(pbs[CHILD_DOC]);
                    // The child objects become the sources for looking up their own build rules.
                    retQR.getObjectVectorIfc().addElement(pbs[CHILD_DOC]);
                }

                if (retQR.size() > 0) {
                    if (logger.isDebugEnabled())
                        logger.debug("childDocs = " + retQR);
                    // Rules whose sources are the child documents; they tell which part each child
                    // document builds.
                    QueryResult cadLinkBuildRules = BuildHelper.service.getTargetsForSources(retQR, EPMBuildRule.class);
                    if (cadLinkBuildRules.getObjectVectorIfc().size() != 0) {
                        WTArrayList duplicateBuildRuleList = new WTArrayList();
                        for (Iterator itr4 = cadLinkBuildRules.getObjectVectorIfc().getVector().iterator(); itr4.hasNext(); duplicateBuildRuleList.add(itr4.next())) ;
                        // All rules of the child documents are checked for unique-id clashes
                        // before any of them is used; a clash stops the build with their targets
                        // listed.
                        WTKeyedHashMap uniqueIdMap = EPMBuildServiceUtility.validateEPMBuildRulesWithUniqueId(duplicateBuildRuleList);
                        if (!uniqueIdMap.isEmpty()) {
                            WTArrayList buildTargetList = new WTArrayList();
                            for (Iterator itr3 = uniqueIdMap.entrySet().iterator(); itr3.hasNext(); ) {
                                Map.Entry entry = (Map.Entry) itr3.next();
                                buildTargetList.add(((EPMBuildRule) entry.getValue()).getBuildTarget());
                            }

                            Collection nonOverridableExceptions = new ArrayList();
                            DisplayIdentity displayIds[] = IdentityFactory.getDisplayIdentities(buildTargetList);
                            WTMessage message = new WTMessage("wt.epm.util.EPMResource", "402", displayIds);
                            EPMErrorElement element = new EPMErrorElement(buildTargetList, message);
                            nonOverridableExceptions.add(element);
                            throw new EPMNonOverrideableConflictException(nonOverridableExceptions);
                        }
                    }
                    for (; cadLinkBuildRules.hasMoreElements(); ) {
                        EPMBuildRule cadLinkBuildRule = (EPMBuildRule) cadLinkBuildRules.nextElement();
                        // Only cad-representation rules of the whole document count here; rules
                        // bound to a model item master are left for the model item pass.
                        if (!cadLinkBuildRule.isCadRepresentationRole())
                            continue;
                        if (cadLinkBuildRule.getModelItemMasterReference() != null && cadLinkBuildRule.getModelItemMasterReference().getKey() != null)
                            continue;
                        // Keyed by the child document's master id, so every iteration of one CAD
                        // document master finds the same rules.
                        Long cadKey = getMasterID((EPMDocument) cadLinkBuildRule.getBuildSource());
                        WTHashSet rsv = (WTHashSet) masterID2RuleMap.get(cadKey);
                        if (rsv == null) {
                            rsv = new WTHashSet();
                            masterID2RuleMap.put(cadKey, rsv);
                        }
                        rsv.add(cadLinkBuildRule);
                        WTPart part = (WTPart) cadLinkBuildRule.getBuildTarget();
                        WTPartMaster partMaster = (WTPartMaster) part.getMaster();
                        // The same rule is also indexed by target part master, for the merge
                        // lookup further down.
                        WTHashSet rsv2 = (WTHashSet) target2BuildRules.get(partMaster);
                        if (rsv2 == null) {
                            rsv2 = new WTHashSet();
                            target2BuildRules.put(partMaster, rsv2);
                        }
                        rsv2.add(cadLinkBuildRule);
                    }
                }

                if (logger.isDebugEnabled())
                    logger.debug("buildRules = " + masterID2RuleMap);
                HashMap rdHash = new HashMap();
                WTHashSet links1 = new WTHashSet();
                longLinks.reset();
                for (; longLinks.hasMoreElements(); links1.add((EPMMemberLink) ((Persistable[]) longLinks.nextElement())[LINK]))
                    ;
                if (logger.isDebugEnabled())
                    logger.debug("links = " + links1);
                if (logger.isDebugEnabled())
                    logger.debug("rdHash = " + rdHash);
                ArrayList errors = new ArrayList();
                // Main pass: one iteration per buildable member link and, inside it, one per
                // structure rule of the link's parent document.
                for (longLinks.reset(); longLinks.hasMoreElements(); ) {
                    Persistable pbs[] = (Persistable[]) longLinks.nextElement();
                    EPMMemberLink link1 = (EPMMemberLink) pbs[LINK];
                    Long key = PersistenceHelper.getObjectIdentifier(link1).getId();
                    EPMDocument childDoc = (EPMDocument) pbs[CHILD_DOC];
                    // Master id of the child document: the key into masterID2RuleMap and the
                    // non-bulk part of the build reference.
                    Long childDocKey = getMasterID(childDoc);
                    // A link is a bulk item unless its quantity is exactly 1 EA; for example 2 EA,
                    // or 1 of any other unit, is bulk.
                    boolean isBulkItem = link1.getQuantity().getAmount() != 1.0D || !link1.getQuantity().getUnit().equals(QuantityUnit.EA);
                    ArrayList lst = (ArrayList) rdHash.get(key);
                    if (lst != null && lst.size() > 0)
                        isBulkItem = !link1.getQuantity().getUnit().equals(QuantityUnit.EA);
                    if (logger.isDebugEnabled()) {
                        StringBuffer buf = new StringBuffer();
                        buf.append("Processing link  = " + link1);
                        buf.append(" childDoc = " + childDoc);
                        buf.append(" [ " + IdentityFactory.getDisplayIdentity(childDoc) + " ] ");
                        buf.append(" childDocKey=" + childDocKey);
                        buf.append(" bulkItem=" + isBulkItem);
                        logger.debug(buf.toString());
                    }
                    // The link's using document is the parent, and rulesForDoc holds the structure
                    // rules built from it; each such rule produces its own child entry.
                    Vector vec = (Vector) rulesForDoc.get(link1.getRoleAObjectRef());
                    for (int i = 0; i < vec.size(); i++) {
                        EPMBuildRule rule = (EPMBuildRule) vec.elementAt(i);
                        EPMBuildRule cadLinkBuildRule = null;
                        WTPart parent = (WTPart) rule.getBuildTarget();
                        WTPartMaster child = null;
                        // With no cad-representation rule for the child document, child stays
                        // null; the entry is still recorded, but buildBuildableLinks makes no
                        // usage link for it.
                        WTCollection cadLinkRulesCollection = (WTCollection) masterID2RuleMap.get(childDocKey);
                        if (cadLinkRulesCollection != null) {
                            WTHashSet tmpSet = new WTHashSet();
                            for (Iterator itrWIf = cadLinkRulesCollection.persistableIterator(); itrWIf.hasNext(); ) {
                                EPMBuildRule itmRule = (EPMBuildRule) itrWIf.next();
                                WTPart whatIfPart = (WTPart) itmRule.getBuildTarget();
                                WTPartMaster whatIfPartMaster = (WTPartMaster) whatIfPart.getMaster();
                                tmpSet.add(whatIfPartMaster);
                            }

                            // If every rule targets iterations of one part master, that master is
                            // the child and the first rule met becomes the child's rule; no
                            // resolver is consulted.
                            if (tmpSet.size() == 1) {
                                for (Iterator itr = cadLinkRulesCollection.persistableIterator(); itr.hasNext(); ) {
                                    EPMBuildRule itmRule = (EPMBuildRule) itr.next();
                                    WTPart whatIfPart = (WTPart) itmRule.getBuildTarget();
                                    WTPartMaster whatIfPartMaster = (WTPartMaster) whatIfPart.getMaster();
                                    cadLinkBuildRule = itmRule;
                                    child = whatIfPartMaster;
                                    break;
                                }

                            } else {
                                // Several candidate part masters: collect the parent's existing
                                // usage links to any of them, built, candidate and non-buildable,
                                // as input for the resolver.
                                WTHashSet builtLinks = new WTHashSet();
                                WTHashSet candidateLinks = new WTHashSet();
                                WTHashSet nonBuiltLinks = new WTHashSet();
                                for (Iterator itr2 = tmpSet.persistableIterator(); itr2.hasNext(); ) {
                                    WTPartMaster partMaster = (WTPartMaster) itr2.next();
                                    builtLinks.addAll(BuildHelper.service.getBuiltLinks(parent, partMaster));
                                    candidateLinks.addAll(BuildHelper.service.getCandidateLinks(parent, partMaster));
                                    nonBuiltLinks.addAll(BuildHelper.service.getNonBuildableLinks(parent, partMaster));
                                }

                                WTPartUsageLink masterToIterLink = null;
                                // Looks for the usage link that already carries a built occurrence
                                // for this member link under some child rule's tag; that link is
                                // passed to the resolver separately and removed from the others.
                                for (Iterator itr2 = builtLinks.persistableIterator(); itr2.hasNext(); ) {
                                    WTPartUsageLink partUsageLink = (WTPartUsageLink) itr2.next();
                                    for (Iterator itr3 = cadLinkRulesCollection.persistableIterator(); itr3.hasNext(); ) {
                                        EPMBuildRule itmRule = (EPMBuildRule) itr3.next();
                                        String applicationTag = getApplicationTag(itmRule);
                                        BuildReference brmtol = BuildReference.newBuildReference(applicationTag, "" + link1.getUniqueLinkID());
                                        PartUsesOccurrence po = (PartUsesOccurrence) BuildHelper.service.getBuiltOccurrence(partUsageLink, brmtol);
                                        if (po != null) {
                                            masterToIterLink = partUsageLink;
                                            break;
                                        }
                                    }
                                }

                                if (masterToIterLink != null)
                                    builtLinks.remove(masterToIterLink);
                                WTHashSet nonBuiltItems = new WTHashSet();
                                nonBuiltItems.addAll(builtLinks);
                                nonBuiltItems.addAll(candidateLinks);
                                nonBuiltItems.addAll(nonBuiltLinks);
                                // The resolver picks the child part master; the matching rule is
                                // then the one whose target belongs to that master.
                                child = resolver.getChildPart(parent, (EPMDocument) rule.getBuildSource(), childDoc, cadLinkRulesCollection, link1, masterToIterLink, nonBuiltItems);
                                if (child != null) {
                                    for (Iterator itr4 = cadLinkRulesCollection.persistableIterator(); itr4.hasNext(); ) {
                                        EPMBuildRule itmRule = (EPMBuildRule) itr4.next();
                                        WTPart whatIfPart = (WTPart) itmRule.getBuildTarget();
                                        WTPartMaster whatIfPartMaster = (WTPartMaster) whatIfPart.getMaster();
                                        if (PersistenceHelper.isEquivalent(whatIfPartMaster, child)) {
                                            cadLinkBuildRule = itmRule;
                                            break;
                                        }
                                    }

                                } else {
                                    // An ambiguity the resolver could not settle is recorded with
                                    // the child document and all candidate targets, and the errors
                                    // are thrown together after the pass.
                                    WTHashSet targets = new WTHashSet();
                                    for (Iterator itr3 = cadLinkRulesCollection.persistableIterator(); itr3.hasNext(); ) {
                                        EPMBuildRule itmRule = (EPMBuildRule) itr3.next();
                                        targets.add(itmRule.getBuildTarget());
                                    }

                                    // Access enforcement is switched on only while the display
                                    // identities for the message are built, then set back in
                                    // finally.
                                    boolean isAccessEnforced = SessionServerHelper.manager.setAccessEnforced(true);
                                    try {
                                        Object msgParams[] = {((WTObject) childDoc).getDisplayIdentity(), new LocalizableMessageCollection(Arrays.asList(IdentityFactory.getDisplayIdentifiers(targets)))};
                                        WTHashSet combObj = new WTHashSet();
                                        combObj.add(childDoc);
                                        combObj.addAll(targets);
                                        errors.add(new EPMErrorElement(combObj, new WTMessage("wt.build.buildResource", "48", msgParams)));
                                    } finally {
                                        SessionServerHelper.manager.setAccessEnforced(isAccessEnforced);
                                    }
                                }
                            }
                        }
                        // Non-bulk children share one reference per child document master, while
                        // bulk ones get one per link. Example: two 1 EA links to document master
                        // 1234 both get "1234"; a 3 EA link with unique link id 77 gets "77".
                        String stgKey = null;
                        if (!isBulkItem)
                            stgKey = childDocKey.toString();
                        else
                            stgKey = "" + link1.getUniqueLinkID();
                        BuildReference buildRef = BuildReference.newBuildReference(getApplicationTag(rule), stgKey);
                        // For non-bulk links with a resolved child, the part master id is
                        // appended, e.g. "1234:5678", so the same document built into two
                        // different parts gives two entries.
                        String wstgKey = stgKey;
                        if (child != null && !isBulkItem)
                            wstgKey = wstgKey + ":" + PersistenceHelper.getObjectIdentifier(child).getId();
                        BuildReference buildRefWithMaster = BuildReference.newBuildReference(getApplicationTag(rule), wstgKey);
                        // Entry key built from the parent part identifier and the master-qualified
                        // reference; equal keys merge, so several 1 EA links to one document and
                        // part add up in one entry.
                        String linkKey = getKey(PersistenceHelper.getObjectIdentifier(rule.getBuildTarget()), buildRefWithMaster, isBulkItem);
                        LinkInfo linkInfo = (LinkInfo) tableChildren.get(linkKey);
                        // Fallback for non-bulk children: another CAD document that builds the
                        // same part may already own an entry under its own master id, and if so
                        // the link is merged into that entry, so one child part is used once even
                        // when reached from several documents.
                        if (linkInfo == null && !isBulkItem && child != null) {
                            WTHashSet rsv = (WTHashSet) target2BuildRules.get(child);
                            if (rsv != null) {
                                for (Iterator iter = rsv.persistableIterator(); iter.hasNext(); ) {
                                    EPMBuildRule itmRule = (EPMBuildRule) iter.next();
                                    EPMDocument itmDoc = (EPMDocument) itmRule.getBuildSource();
                                    // The child document itself was already tried through linkKey,
                                    // so it is skipped.
                                    if (PersistenceHelper.isEquivalent(itmDoc, childDoc))
                                        continue;
                                    Long tmpStk = getMasterID(itmDoc);
                                    String tmpKey = tmpStk + ":" + PersistenceHelper.getObjectIdentifier(child).getId();
                                    BuildReference br = BuildReference.newBuildReference(getApplicationTag(rule), tmpKey);
                                    String tmpLinkKey = getKey(PersistenceHelper.getObjectIdentifier(rule.getBuildTarget()), br, isBulkItem);
                                    linkInfo = (LinkInfo) tableChildren.get(tmpLinkKey);
                                    if (linkInfo != null)
                                        break;
                                }

                            }
                        }
                        // New entry: this link becomes the representative whose build reference
                        // the entry uses.
                        if (linkInfo == null) {
                            Quantity quantity = Quantity.newQuantity(link1.getQuantity().getAmount(), link1.getQuantity().getUnit());
                            linkInfo = new LinkInfo((EPMDocumentMaster) childDoc.getMaster(), quantity);
                            linkInfo.usesTargetMaster = child;
                            linkInfo.rulesForChild.put(link1, cadLinkBuildRule);
                            linkInfo.ruleForParent = rule;
                            linkInfo.memberLinks.add(link1);
                            linkInfo.bulkItem = isBulkItem;
                            linkInfo.buildReference = buildRef;
                            linkInfo.linkForBuildReference = link1;
                            tableChildren.put(linkKey, linkInfo);
                            if (logger.isDebugEnabled())
                                logger.debug("Created new entry into tableChildren info with key = " + linkKey + " and info  = " + linkInfo.getStringValue());
                        } else {
                            // Merge: quantities add, so 1 EA plus 1 EA gives 2 EA on the entry,
                            // and the link joins the entry's member links.
                            double nqty = linkInfo.quantity.getAmount() + link1.getQuantity().getAmount();
                            linkInfo.quantity.setAmount(nqty);
                            linkInfo.memberLinks.add(link1);
                            linkInfo.rulesForChild.put(link1, cadLinkBuildRule);
                            // Links with different references in one entry mark it flexible, and
                            // buildBuildableLinks then sorts its links before using them.
                            if (!linkInfo.buildReference.equals(buildRef))
                                linkInfo.flexibleComponent = true;
                            // The representative moves to whichever link sorts first by reference
                            // designator and then identifier, so the entry's build reference ends
                            // at the smallest link whatever order the links arrive in.
                            if (compare(linkInfo.linkForBuildReference, link1) > 0) {
                                linkInfo.buildReference = buildRef;
                                linkInfo.linkForBuildReference = link1;
                                linkInfo.master = childDoc.getMaster();
                            }
                            if (logger.isDebugEnabled())
                                logger.debug("Updating entry into tableChildren info with key = " + linkKey + " and info  = " + linkInfo.getStringValue());
                        }
                    }

                }

                // Member link conflicts are thrown only after every link is processed, so one
                // exception lists all of them.
                if (!errors.isEmpty())
                    throw new EPMNonOverrideableConflictException(errors, new WTMessage("wt.build.buildResource", "50", null));
            }
            // Model item pass: rules with the build-structure role are mapped to the model item
            // links under their bound model item or under their document's root item.
            WTKeyedHashMap rule2ModelItemLinks = getModelItemsLinks(rules);
            if (logger.isDebugEnabled())
                logger.debug("rule2ModelItemLinks = " + rule2ModelItemLinks);
            WTHashSet links2 = new WTHashSet();
            for (Iterator itr = rule2ModelItemLinks.values().iterator(); itr.hasNext(); links2.addAll((Collection) itr.next())) ;
            if (logger.isDebugEnabled())
                logger.debug("bomItems = " + links2);
            EPMOperationWrapper wrapper1 = new EPMOperationWrapper();
            // Model item links are filtered to BOM items the same way member links were.
            WTCollection buildableItems = wrapper1.getBOMItems(links2);
            if (logger.isDebugEnabled())
                logger.debug("buildableItems = " + buildableItems);
            WTCollection combinedModelItemLinks = new WTHashSet();
            for (Iterator itr = rule2ModelItemLinks.values().iterator(); itr.hasNext(); ) {
                WTCollection modelItemLinks = (WTCollection) itr.next();
                for (Iterator iter = modelItemLinks.persistableIterator(); iter.hasNext(); ) {
                    ModelItemLink modelItemLink = (ModelItemLink) iter.next();
                    if (!buildableItems.contains(modelItemLink)) {
                        if (logger.isDebugEnabled())
                            logger.debug("ignoring  modelItemLink = " + modelItemLink);
                        // Removing through this iterator shrinks the collection stored in
                        // rule2ModelItemLinks, so the loop further down sees only the filtered
                        // sets.
                        iter.remove();
                    }
                }
                combinedModelItemLinks.addAll(modelItemLinks);

            }

            // Unique-id problems among the remaining links stop the build, with the using items as
            // the error objects.
            HashSet modelItemLinkuniqueIdBuildableLinks = EPMBuildServiceUtility.getImproperModelItemLink(combinedModelItemLinks);
            if (!modelItemLinkuniqueIdBuildableLinks.isEmpty()) {
                WTHashSet roleAObjectList = new WTHashSet();
                for (Iterator itrForBobj = modelItemLinkuniqueIdBuildableLinks.iterator(); itrForBobj.hasNext(); ) {
                    ModelItemLink milink = (ModelItemLink) itrForBobj.next();
                    roleAObjectList.add(milink.getRoleAObject());
                }

                List nonOverridableExceptions = new ArrayList();
                nonOverridableExceptions.add(new EPMErrorElement(roleAObjectList, new WTMessage("wt.epm.util.EPMResource", "401", null)));
                throw new EPMNonOverrideableConflictException(nonOverridableExceptions);
            }
            // Document to its cad-representation rules that are bound to a model item master.
            WTKeyedHashMap docToRules = new WTKeyedHashMap(10, 2);
            WTHashSet contexts = new WTHashSet();
            for (Iterator itr = rule2ModelItemLinks.wtKeySet().persistableIterator(); itr.hasNext(); contexts.add((EPMDocument) ((EPMBuildRule) itr.next()).getBuildSource())) ;
            if (contexts.size() > 0) {
                WTArrayList modelItemBuildRuleRef = new WTArrayList();
                QueryResult sources = EPMHelper.toQueryResult(contexts);
                QueryResult rules2 = BuildHelper.service.getTargetsForSources(sources, EPMBuildRule.class);
                for (; rules2.hasMoreElements(); ) {
                    EPMBuildRule rule = (EPMBuildRule) rules2.nextElement();
                    if (!rule.isCadRepresentationRole())
                        continue;
                    // Only model-item-bound rules are used here; whole-document rules were handled
                    // with the member links.
                    if (rule.getModelItemMasterReference() != null && rule.getModelItemMasterReference().getKey() != null) {
                        modelItemBuildRuleRef.add(rule.getModelItemMasterReference());
                        EPMDocument cadDoc = (EPMDocument) rule.getBuildSource();
                        WTHashSet rsv = (WTHashSet) docToRules.get(cadDoc);
                        if (rsv == null) {
                            rsv = new WTHashSet();
                            docToRules.put(cadDoc, rsv);
                        }
                        rsv.add(rule);
                        WTPart part = (WTPart) rule.getBuildTarget();
                        WTPartMaster partMaster = (WTPartMaster) part.getMaster();
                        WTHashSet rsv2 = (WTHashSet) target2BuildRules.get(partMaster);
                        if (rsv2 == null) {
                            rsv2 = new WTHashSet();
                            target2BuildRules.put(partMaster, rsv2);
                        }
                        rsv2.add(rule);
                    }
                }

                if (!docToRules.isEmpty()) {
                    WTHashSet allCollection = new WTHashSet();
                    for (Iterator itr3 = docToRules.values().iterator(); itr3.hasNext(); allCollection.addAll((WTCollection) itr3.next())) ;
                    if (!allCollection.isEmpty()) {
                        // The same unique-id check as for member link rules, over all rules found
                        // here.
                        WTKeyedHashMap uniqueIdMap = EPMBuildServiceUtility.validateEPMBuildRulesWithUniqueId(allCollection);
                        if (!uniqueIdMap.isEmpty()) {
                            WTArrayList buildTargetList = new WTArrayList();
                            for (Iterator itr3 = uniqueIdMap.entrySet().iterator(); itr3.hasNext(); ) {
                                Map.Entry entry = (Map.Entry) itr3.next();
                                buildTargetList.add(((EPMBuildRule) entry.getValue()).getBuildTarget());
                            }

                            Collection nonOverridableExceptions = new ArrayList();
                            DisplayIdentity displayIds[] = IdentityFactory.getDisplayIdentities(buildTargetList);
                            WTMessage message = new WTMessage("wt.epm.util.EPMResource", "402", displayIds);
                            EPMErrorElement element = new EPMErrorElement(buildTargetList, message);
                            nonOverridableExceptions.add(element);
                            throw new EPMNonOverrideableConflictException(nonOverridableExceptions);
                        }
                    }
                }
                // Inflates the model item master references in bulk before the loop below compares
                // them.
                if (!modelItemBuildRuleRef.isEmpty())
                    modelItemBuildRuleRef.inflate();
            }
            if (logger.isDebugEnabled())
                logger.debug("buildRulesForModelItems = " + docToRules);
            ArrayList exceptions = new ArrayList();
            // For each rule and each of its buildable model item links, find the child part master
            // and record or merge an entry, as was done for member links.
            for (Iterator itr = rule2ModelItemLinks.wtKeySet().persistableIterator(); itr.hasNext(); ) {
                EPMBuildRule rule = (EPMBuildRule) itr.next();
                WTPart parent = (WTPart) rule.getBuildTarget();
                EPMDocument itemContext = (EPMDocument) rule.getBuildSource();
                if (logger.isDebugEnabled())
                    logger.debug(" Processing rule = " + rule + " context = " + itemContext + " [ " + IdentityFactory.getDisplayIdentity(itemContext) + " ]");
                for (Iterator itr2 = ((WTCollection) rule2ModelItemLinks.get(rule)).persistableIterator(); itr2.hasNext(); ) {
                    ModelItemLink itemLink = (ModelItemLink) itr2.next();
                    ModelItemMaster child = itemLink.getChildMaster();
                    EPMBuildRule itemRules = null;
                    if (logger.isDebugEnabled())
                        logger.debug(" Processing modelItemLink = " + itemLink + " child = " + child + " [ " + IdentityFactory.getDisplayIdentity(child) + " ]");
                    WTPartMaster usesTargetMaster = null;
                    WTHashSet buildRuleForModelItems = new WTHashSet();
                    // Rules of the same context document whose model item master is this link's
                    // child item decide the child part.
                    WTCollection cadLinkRulesCollection = (WTCollection) docToRules.get(itemContext);
                    if (cadLinkRulesCollection != null) {
                        WTHashSet rulesForContext = (WTHashSet) cadLinkRulesCollection;
                        Iterator iter = rulesForContext.persistableIterator();
                        for (; iter.hasNext(); ) {
                            EPMBuildRule rule2 = (EPMBuildRule) iter.next();
                            if (rule2.getModelItemMasterReference().equals(itemLink.getRoleBObjectRef()))
                                buildRuleForModelItems.add(rule2);
                        }

                    }
                    WTHashSet tmpSet = new WTHashSet();
                    for (Iterator itrWIf = buildRuleForModelItems.persistableIterator(); itrWIf.hasNext(); ) {
                        EPMBuildRule itmRule = (EPMBuildRule) itrWIf.next();
                        WTPart whatIfPart = (WTPart) itmRule.getBuildTarget();
                        WTPartMaster whatIfPartMaster = (WTPartMaster) whatIfPart.getMaster();
                        tmpSet.add(whatIfPartMaster);
                    }

                    // With no such rule, both usesTargetMaster and itemRules stay null; the entry
                    // is still recorded but gets no usage link.
                    if (!buildRuleForModelItems.isEmpty())
                        if (tmpSet.size() == 1) {
                            for (Iterator ruleItr = buildRuleForModelItems.persistableIterator(); ruleItr.hasNext(); ) {
                                EPMBuildRule itmRule = (EPMBuildRule) ruleItr.next();
                                WTPart whatIfPart = (WTPart) itmRule.getBuildTarget();
                                WTPartMaster whatIfPartMaster = (WTPartMaster) whatIfPart.getMaster();
                                itemRules = itmRule;
                                usesTargetMaster = whatIfPartMaster;
                                break;
                            }

                        } else {
                            // Several candidate part masters: the same resolver path as for member
                            // links, with the item link's unique id in place of the member link's.
                            WTHashSet builtLinks = new WTHashSet();
                            WTHashSet candidateLinks = new WTHashSet();
                            WTHashSet nonBuiltLinks = new WTHashSet();
                            for (Iterator masterItr = tmpSet.persistableIterator(); masterItr.hasNext(); ) {
                                WTPartMaster partMaster = (WTPartMaster) masterItr.next();
                                builtLinks.addAll(BuildHelper.service.getBuiltLinks(parent, partMaster));
                                candidateLinks.addAll(BuildHelper.service.getCandidateLinks(parent, partMaster));
                                nonBuiltLinks.addAll(BuildHelper.service.getNonBuildableLinks(parent, partMaster));
                            }

                            WTPartUsageLink masterToIterLink = null;
                            for (Iterator linkItr = builtLinks.persistableIterator(); linkItr.hasNext(); ) {
                                WTPartUsageLink partUsageLink = (WTPartUsageLink) linkItr.next();
                                for (Iterator itr3 = buildRuleForModelItems.persistableIterator(); itr3.hasNext(); ) {
                                    EPMBuildRule itmRule = (EPMBuildRule) itr3.next();
                                    String applicationTag = getApplicationTag(itmRule);
                                    BuildReference brmtol = BuildReference.newBuildReference(applicationTag, "" + itemLink.getUniqueId());
                                    PartUsesOccurrence po = (PartUsesOccurrence) BuildHelper.service.getBuiltOccurrence(partUsageLink, brmtol);
                                    if (po != null) {
                                        masterToIterLink = partUsageLink;
                                        break;
                                    }
                                }
                            }

                            if (masterToIterLink != null)
                                builtLinks.remove(masterToIterLink);
                            WTHashSet nonBuiltLinksHashSet = new WTHashSet();
                            nonBuiltLinksHashSet.addAll(builtLinks);
                            nonBuiltLinksHashSet.addAll(candidateLinks);
                            nonBuiltLinksHashSet.addAll(nonBuiltLinks);
                            usesTargetMaster = resolver.getChildPart(parent, (EPMDocument) rule.getBuildSource(), itemLink.getChildMaster(), buildRuleForModelItems, itemLink, masterToIterLink, nonBuiltLinksHashSet);
                            if (usesTargetMaster != null) {
                                for (Iterator itr4 = buildRuleForModelItems.persistableIterator(); itr4.hasNext(); ) {
                                    EPMBuildRule itmRule = (EPMBuildRule) itr4.next();
                                    WTPart whatIfPart = (WTPart) itmRule.getBuildTarget();
                                    WTPartMaster whatIfPartMaster = (WTPartMaster) whatIfPart.getMaster();
                                    if (PersistenceHelper.isEquivalent(whatIfPartMaster, usesTargetMaster)) {
                                        itemRules = itmRule;
                                        break;
                                    }
                                }

                            } else {
                                WTHashSet targets = new WTHashSet();
                                for (Iterator itr3 = buildRuleForModelItems.persistableIterator(); itr3.hasNext(); ) {
                                    EPMBuildRule itmRule = (EPMBuildRule) itr3.next();
                                    targets.add(itmRule.getBuildTarget());
                                }

                                boolean isAccessEnforced = SessionServerHelper.manager.setAccessEnforced(true);
                                try {
                                    Object params[] = {itemContext.getDisplayIdentity(), itemLink.getChildMaster().getDisplayIdentity(), new LocalizableMessageCollection(Arrays.asList(IdentityFactory.getDisplayIdentifiers(targets)))};
                                    WTHashSet combObj = new WTHashSet();
                                    combObj.add(itemContext);
                                    combObj.add(itemLink.getChildMaster());
                                    combObj.addAll(targets);
                                    exceptions.add(new EPMErrorElement(combObj, new WTMessage("wt.build.buildResource", "49", params)));
                                } finally {
                                    SessionServerHelper.manager.setAccessEnforced(isAccessEnforced);
                                }
                            }
                        }
                    // The same bulk rule as for member links: anything but exactly 1 EA is bulk.
                    boolean isBulkItem = itemLink.getQuantity().getAmount() != 1.0D || !itemLink.getQuantity().getUnit().equals(QuantityUnit.EA);
                    String stgKey = null;
                    // Non-bulk references use the child model item master id, and bulk ones use
                    // the item link's unique id.
                    if (!isBulkItem)
                        stgKey = "" + PersistenceHelper.getObjectIdentifier(child).getId();
                    else
                        stgKey = "" + itemLink.getUniqueId();
                    if (logger.isDebugEnabled())
                        logger.debug("bulkItem = " + isBulkItem + " brKey = " + stgKey);
                    BuildReference br = BuildReference.newBuildReference(getApplicationTag(rule), stgKey);
                    String wstgKey = stgKey;
                    if (usesTargetMaster != null && !isBulkItem)
                        wstgKey = wstgKey + ":" + PersistenceHelper.getObjectIdentifier(usesTargetMaster).getId();
                    BuildReference buildRefWithMaster = BuildReference.newBuildReference(getApplicationTag(rule), wstgKey);
                    String linkKey = getKey(PersistenceHelper.getObjectIdentifier(rule.getBuildTarget()), buildRefWithMaster, isBulkItem);
                    LinkInfo itemInfo = (LinkInfo) tableChildren.get(linkKey);
                    // Fallback for non-bulk items: first an entry of another model item of the
                    // same context document that maps to the same part, then an entry of a
                    // whole-document rule of another document that maps to that part; the first
                    // hit is merged into.
                    if (itemInfo == null && !isBulkItem && usesTargetMaster != null) {
                        WTHashSet rsv = (WTHashSet) target2BuildRules.get(usesTargetMaster);
                        if (rsv != null) {
                            for (Iterator rsvItr = rsv.persistableIterator(); rsvItr.hasNext(); ) {
                                EPMBuildRule itmRule = (EPMBuildRule) rsvItr.next();
                                // This first loop only considers model-item-bound rules.
                                if (itmRule.getModelItemMasterReference() == null || itmRule.getModelItemMasterReference().getKey() == null)
                                    continue;
                                if (!PersistenceHelper.isEquivalent(child, itmRule.getModelItemMaster()) && PersistenceHelper.isEquivalent((EPMDocument) itmRule.getBuildSource(), itemContext)) {
                                    String tmpKey = PersistenceHelper.getObjectIdentifier(itmRule.getModelItemMaster()).getId() + ":" + PersistenceHelper.getObjectIdentifier(usesTargetMaster).getId();
                                    BuildReference buildRefWithModelRef = BuildReference.newBuildReference(getApplicationTag(rule), tmpKey);
                                    itemInfo = (LinkInfo) tableChildren.get(getKey(PersistenceHelper.getObjectIdentifier(rule.getBuildTarget()), buildRefWithModelRef, isBulkItem));
                                    if (itemInfo != null)
                                        break;
                                }
                            }

                            // Second loop: only whole-document rules, whose entries were keyed by
                            // document master id plus part master id.
                            if (itemInfo == null)
                                for (Iterator iter = rsv.persistableIterator(); iter.hasNext(); ) {
                                    EPMBuildRule iprule = (EPMBuildRule) iter.next();
                                    if (iprule.getModelItemMasterReference() != null && iprule.getModelItemMasterReference().getKey() != null)
                                        continue;
                                    EPMDocument epmDoc = (EPMDocument) iprule.getBuildSource();
                                    if (!PersistenceHelper.isEquivalent(itemContext, epmDoc)) {
                                        String strKey = getMasterID(epmDoc) + ":" + PersistenceHelper.getObjectIdentifier(usesTargetMaster).getId();
                                        BuildReference buildRefWithMaster1 = BuildReference.newBuildReference(getApplicationTag(rule), strKey);
                                        itemInfo = (LinkInfo) tableChildren.get(getKey(PersistenceHelper.getObjectIdentifier(rule.getBuildTarget()), buildRefWithMaster1, isBulkItem));
                                        if (itemInfo != null)
                                            break;
                                    }
                                }

                        }
                    }
                    // New entry from a model item link: miLinkForBuildReference holds its
                    // representative, and linkForBuildReference stays null.
                    if (itemInfo == null) {
                        Quantity quantity = Quantity.newQuantity(itemLink.getQuantity().getAmount(), itemLink.getQuantity().getUnit());
                        itemInfo = new LinkInfo(child, quantity);
                        itemInfo.usesTargetMaster = usesTargetMaster;
                        itemInfo.rulesForChild.put(itemLink, itemRules);
                        itemInfo.ruleForParent = rule;
                        itemInfo.modelItemLinks.add(itemLink);
                        itemInfo.bulkItem = isBulkItem;
                        itemInfo.buildReference = br;
                        itemInfo.miLinkForBuildReference = itemLink;
                        tableChildren.put(linkKey, itemInfo);
                        if (logger.isDebugEnabled())
                            logger.debug("Created new entry into tableChildren info with key = " + linkKey + " and info  = " + itemInfo.getStringValue());
                    } else {
                        // Quantities add as in the member link pass.
                        double nqty = itemInfo.quantity.getAmount() + itemLink.getQuantity().getAmount();
                        itemInfo.quantity.setAmount(nqty);
                        itemInfo.modelItemLinks.add(itemLink);
                        itemInfo.rulesForChild.put(itemLink, itemRules);
                        if (!itemInfo.buildReference.equals(br))
                            itemInfo.flexibleComponent = true;
                        // The representative is replaced only in entries without a member link
                        // representative, so an entry first made from a member link keeps that
                        // link's reference.
                        if (itemInfo.linkForBuildReference == null && compare(itemInfo.miLinkForBuildReference, itemLink) > 0) {
                            itemInfo.buildReference = br;
                            itemInfo.miLinkForBuildReference = itemLink;
                            itemInfo.master = child;
                        }
                        if (logger.isDebugEnabled())
                            logger.debug("Updating entry into tableChildren info with key = " + linkKey + " and info  = " + itemInfo.getStringValue());
                    }
                }

            }

            // Model item conflicts are thrown after all rules are processed.
            if (!exceptions.isEmpty())
                throw new EPMNonOverrideableConflictException(exceptions, new WTMessage("wt.build.buildResource", "50", null));
        } finally {
            // Restores the enforcement state saved at entry, on both normal and exceptional exit.
            SessionServerHelper.manager.setAccessEnforced(currentAccessSupervision);
        }
        if (logger.isTraceEnabled())
            logger.trace("Leaving getChildren");
        return tableChildren;
    }

    /**
     * Returns a new list of the entries in a fixed order: by parent sort key, then child sort key,
     * then non-bulk before bulk, and for two bulk entries by link sort key. Two non-bulk entries
     * with equal parent and child keys compare equal. The input collection is not reordered.
     */
    private ArrayList<LinkInfo> sort(Collection childInfos)
            throws WTException {

        ArrayList linkList = new ArrayList();
        linkList.addAll(childInfos);
        Collections.sort(linkList, new Comparator() {

            public int compare(Object arg0, Object arg1) {

                if (arg0 instanceof LinkInfo && arg1 instanceof LinkInfo) {
                    try {
                        int result = ((LinkInfo) arg0).getParentSortKey().compareTo(((LinkInfo) arg1).getParentSortKey());
                        if (result != 0)
                            return result;
                        result = ((LinkInfo) arg0).getChildSortKey().compareTo(((LinkInfo) arg1).getChildSortKey());
                        if (result != 0)
                            return result;
                        // Non-bulk counts 0 and bulk counts 1. Example: arg0 non-bulk and arg1
                        // bulk gives 0 - 1 = -1, so the non-bulk entry comes first.
                        result = ((LinkInfo) arg0).bulkItem ? 1 : 0;
                        result = result - (((LinkInfo) arg1).bulkItem ? 1 : 0);
                        // A zero difference with arg0 non-bulk means both are non-bulk, and they
                        // are left equal.
                        if (result != 0 || !((LinkInfo) arg0).bulkItem)
                            return result;
                        return ((LinkInfo) arg0).getLinkSortKey().compareTo(((LinkInfo) arg1).getLinkSortKey());
                    } catch (WTException e) {
                        // A failing key lookup makes the pair compare as greater instead of
                        // stopping the sort.
                        return 1;
                    }
                }

                // Non-LinkInfo elements compare equal; only LinkInfo values are passed in.
                return 0;
            }

        });
        return linkList;
    }


    /**
     * Turns each LinkInfo into a usage link from the parent part to its child part master, reusing
     * an existing link whenever one can be matched. It then adds occurrences, additional links,
     * attributes, find and line numbers, deletes links no longer used and syncs choices.
     * tableChildren is the map getChildren returned for the same rules.
     */
    protected void buildBuildableLinks(WTCollection buildRules, Hashtable tableChildren)
            throws WTException, EPMException {

        if (logger.isTraceEnabled())
            logger.trace("Entering buildBuildableLinks with rule = " + buildRules + ", tableChildren = " + tableChildren);
        // Links to be stored in the single storeLinks call at the end.
        WTHashSet linksToSave = new WTHashSet();
        // Usage link to the member and model item links that feed it; read by attribute
        // publishing, by find and line numbering and by choice sync.
        WTKeyedHashMap link2MemberLink = new WTKeyedHashMap();
        // Links for which updateBuiltLink returned false. They are kept out of linksToSave in the
        // main loop, taken out of this set whenever a later step changes them, and added to
        // linksToSave after numbering.
        WTHashSet alreadyUpdatedLinks = new WTHashSet();
        // IBA delegate to the parent rules of the processed entries, used for bulk attribute
        // publishing.
        HashMap delegate2Rules = new HashMap();
        // Entries are processed in the order sort gives rather than in Hashtable iteration order.
        ArrayList sortedLinks = sort(tableChildren.values());
        for (Iterator itr = sortedLinks.iterator(); itr.hasNext(); ) {
            LinkInfo info = (LinkInfo) itr.next();
            // Flexible entries hold links with different build references; sorting them puts the
            // link with the first reference designator or identifier first.
            if (info.flexibleComponent) {
                if (info.memberLinks.size() > 1)
                    sortLinks(info.memberLinks);
                if (info.modelItemLinks.size() > 1)
                    sortLinks(info.modelItemLinks);
            }
        }

        // Main loop: one usage link is found or made per entry that has a resolved child part
        // master.
        for (Iterator itr = sortedLinks.iterator(); itr.hasNext(); ) {
            LinkInfo info = (LinkInfo) itr.next();
            if (logger.isDebugEnabled())
                logger.debug("Processing info = " + info.getStringValue());
            BuildReference buildRef = info.getBuildReference();
            BuildRule buildRuleForParent = info.ruleForParent;
            WTPart part = (WTPart) buildRuleForParent.getBuildTarget();
            boolean bulkItem = info.bulkItem;
            // Entries with no resolved child part master produce no link.
            if (info.usesTargetMaster != null) {
                WTPartMaster partMaster = info.usesTargetMaster;
                WTHashSet partLinksForPartMaster = new WTHashSet();
                // Existing built links from this part to the child master, minus those
                // BuildHelper.isBuiltByApplication reports true for; the matching steps below
                // choose among these.
                partLinksForPartMaster.addAll(BuildHelper.service.getBuiltLinks(part, partMaster));
                for (Iterator iter = partLinksForPartMaster.persistableIterator(); iter.hasNext(); ) {
                    WTPartUsageLink partUL = (WTPartUsageLink) iter.next();
                    if (BuildHelper.isBuiltByApplication(partUL))
                        iter.remove();
                }

                // The steps below run in order until one finds a link: occurrence build reference
                // of a member link, the same for model item links, occurrence source id of a
                // member link, a single link with a master-and-unit occurrence, occurrence source
                // id of a model item link, a single link for model item entries, a deleted build
                // reference of the part, and finally a lookup by reference on the part.
                WTPartUsageLink masterToIterLink = null;
                ArrayList memberLinkList = info.memberLinks;
                if (!memberLinkList.isEmpty()) {
                    for (Iterator itr2 = memberLinkList.iterator(); itr2.hasNext(); ) {
                        EPMMemberLink memberLink = (EPMMemberLink) itr2.next();
                        String applicationTag = info.getChildApplicationTag(memberLink);
                        BuildReference brmtol = BuildReference.newBuildReference(applicationTag, "" + memberLink.getUniqueLinkID());
                        for (Iterator iter = partLinksForPartMaster.persistableIterator(); iter.hasNext(); ) {
                            WTPartUsageLink partUsageLink = (WTPartUsageLink) iter.next();
                            PartUsesOccurrence po = (PartUsesOccurrence) BuildHelper.service.getBuiltOccurrence(partUsageLink, brmtol);
                            // A bulk entry whose unit differs from the link's unit does not match
                            // here, so a unit change does not reuse the old link through this
                            // step.
                            if (po != null && (!info.bulkItem || info.quantity.getUnit() == partUsageLink.getQuantity().getUnit())) {
                                masterToIterLink = partUsageLink;
                                break;
                            }
                            if (logger.isDebugEnabled() && po != null && info.bulkItem && info.quantity.getUnit() != partUsageLink.getQuantity().getUnit())
                                logger.debug("Do not subsume the link as there is a change in unit for the bulk item");
                        }

                        if (masterToIterLink != null)
                            break;
                    }

                }
                ArrayList modelItemLinkList = info.modelItemLinks;
                // Model item links are tried only if no member link matched.
                if (masterToIterLink == null && !modelItemLinkList.isEmpty()) {
                    for (Iterator itr2 = modelItemLinkList.iterator(); itr2.hasNext(); ) {
                        ModelItemLink modelLink = (ModelItemLink) itr2.next();
                        String applicationTag = info.getChildApplicationTag(modelLink);
                        BuildReference brmtol = BuildReference.newBuildReference(applicationTag, "" + modelLink.getUniqueId());
                        for (Iterator iter = partLinksForPartMaster.persistableIterator(); iter.hasNext(); ) {
                            WTPartUsageLink partUsageLink = (WTPartUsageLink) iter.next();
                            PartUsesOccurrence po = (PartUsesOccurrence) BuildHelper.service.getBuiltOccurrence(partUsageLink, brmtol);
                            if (po != null) {
                                masterToIterLink = partUsageLink;
                                break;
                            }
                        }

                        if (masterToIterLink != null)
                            break;
                    }

                }
                if (logger.isDebugEnabled() && masterToIterLink != null)
                    logger.debug("link matched by matching build reference on occurrence on usage link");
                // Fallback: compares the source unique id stored on each built occurrence with the
                // member link's unique link id as a string, skipping links whose unit differs for
                // a bulk entry.
                if (masterToIterLink == null) {
                    if (!memberLinkList.isEmpty()) {
                        for (Iterator itr2 = memberLinkList.iterator(); itr2.hasNext() && masterToIterLink == null; ) {
                            EPMMemberLink memberLink = (EPMMemberLink) itr2.next();
                            for (Iterator iter = partLinksForPartMaster.persistableIterator(); iter.hasNext(); ) {
                                WTPartUsageLink partUsageLink = (WTPartUsageLink) iter.next();
                                if (partUsageLink != null && info.bulkItem && info.quantity.getUnit() != partUsageLink.getQuantity().getUnit()) {
                                    if (logger.isDebugEnabled())
                                        logger.debug("Do not subsume the link as there is a change in unit for the bulk item");
                                    continue;
                                }
                                for (Iterator occItr = BuildHelper.service.getBuiltOccurrences(partUsageLink).persistableIterator(); occItr.hasNext(); ) {
                                    PartUsesOccurrence occurrence = (PartUsesOccurrence) occItr.next();
                                    if (occurrence != null && occurrence.getSourceIdentification().getUniqueId().equals(Long.valueOf(memberLink.getUniqueLinkID()).toString())) {
                                        masterToIterLink = partUsageLink;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (logger.isDebugEnabled() && masterToIterLink != null)
                        logger.debug("link matched by matching unique source id on occurrence on usage link");
                }
                // With exactly one remaining built link, it is reused if it carries a built
                // occurrence whose reference is the master id, "&&" and the unit, e.g. "1234&&"
                // followed by the unit.
                if (masterToIterLink == null && !memberLinkList.isEmpty() && partLinksForPartMaster.size() == 1) {
                    WTPartUsageLink singleLink = (WTPartUsageLink) partLinksForPartMaster.persistableIterator().next();
                    String stgKey = "" + PersistenceHelper.getObjectIdentifier(info.master).getId() + "&&" + info.quantity.getUnit();
                    BuildReference br = BuildReference.newBuildReference(buildRef.getApplicationTag(), stgKey);
                    if (BuildHelper.service.getBuiltOccurrence(singleLink, br) != null)
                        masterToIterLink = singleLink;
                    else
                        logger.debug("There is a single usage link but it is X12 built");
                }
                if (masterToIterLink == null && !modelItemLinkList.isEmpty()) {
                    for (Iterator itr2 = modelItemLinkList.iterator(); itr2.hasNext(); ) {
                        ModelItemLink modelLink = (ModelItemLink) itr2.next();
                        String applicationTag = info.getChildApplicationTag(modelLink);
                        BuildReference brmtol = BuildReference.newBuildReference(applicationTag, "" + modelLink.getUniqueId());
                        for (Iterator iter = partLinksForPartMaster.persistableIterator(); iter.hasNext(); ) {
                            WTPartUsageLink partUsageLink = (WTPartUsageLink) iter.next();
                            PartUsesOccurrence po = (PartUsesOccurrence) BuildHelper.service.getBuiltOccurrence(partUsageLink, brmtol);
                            // Here the occurrence must match both by reference and by its stored
                            // source unique id.
                            if (po != null && po.getSourceIdentification().getUniqueId().equals(Long.valueOf(modelLink.getUniqueId()).toString())) {
                                masterToIterLink = partUsageLink;
                                break;
                            }
                        }

                        if (masterToIterLink != null)
                            break;
                    }

                    if (logger.isDebugEnabled() && masterToIterLink != null)
                        logger.debug("model item link matched by matching unique source id on occurrence on usage link");
                }
                // For model item entries, a single remaining built link is reused without further
                // checks.
                if (masterToIterLink == null && !modelItemLinkList.isEmpty() && partLinksForPartMaster.size() == 1) {
                    masterToIterLink = (WTPartUsageLink) partLinksForPartMaster.persistableIterator().next();
                    logger.debug("There is a single usage link. Reusing it");
                }
                // Fallback on deleted build references of the parent part: if a deleted reference
                // for this child master equals the reference of one of the entry's member or model
                // item links, one of the remaining built links is taken.
                if (masterToIterLink == null) {
                    WTHashSet pMaster = new WTHashSet();
                    pMaster.add(part);
                    // Deleted build references are fetched for the part and read back from the map
                    // under the same part.
                    WTCollection deletedReferences = (WTCollection) WTPartBuildHelper.service.getDeletedBuildReferences2(pMaster).get(part);
                    if (deletedReferences != null)
                        for (Iterator iter = partLinksForPartMaster.persistableIterator(); iter.hasNext(); ) {
                            WTPartUsageLink link = (WTPartUsageLink) iter.next();
                            for (Iterator iter2 = deletedReferences.persistableIterator(DeletedBuildReference.class, true); iter2.hasNext(); ) {
                                DeletedBuildReference dbr = (DeletedBuildReference) iter2.next();
                                if (!PersistenceHelper.isEquivalent(partMaster, dbr.getChildPartMaster()))
                                    continue;
                                BuildReference bt = dbr.getSourceIdentification();
                                for (Iterator itr2 = memberLinkList.iterator(); itr2.hasNext(); ) {
                                    EPMMemberLink lnk = (EPMMemberLink) itr2.next();
                                    String applicationTag = info.getChildApplicationTag(lnk);
                                    BuildReference tmpBT = BuildReference.newBuildReference(applicationTag, "" + lnk.getUniqueLinkID());
                                    if (tmpBT.equals(bt)) {
                                        masterToIterLink = link;
                                        break;
                                    }
                                }

                                if (masterToIterLink == null && !modelItemLinkList.isEmpty()) {
                                    for (Iterator itr2 = modelItemLinkList.iterator(); itr2.hasNext(); ) {
                                        ModelItemLink milnk = (ModelItemLink) itr2.next();
                                        String applicationTag = info.getChildApplicationTag(milnk);
                                        BuildReference tmpBT = BuildReference.newBuildReference(applicationTag, "" + milnk.getUniqueId());
                                        if (tmpBT.equals(bt)) {
                                            masterToIterLink = link;
                                            break;
                                        }
                                    }

                                }
                            }

                        }

                    if (logger.isDebugEnabled() && masterToIterLink != null)
                        logger.debug("link matched by matching build reference on DBR");
                }
                // The last fallback applies only to entries whose child is a CAD document master:
                // it looks the link up on the part by a reference made from the master id, with
                // "&&" and the unit appended for non-EA quantities.
                boolean x12BuiltLink = false;
                if (masterToIterLink == null) {
                    if (info.master instanceof EPMDocumentMaster) {
                        if (!info.quantity.getUnit().equals(QuantityUnit.EA)) {
                            String stgKey = "" + PersistenceHelper.getObjectIdentifier(info.master).getId() + "&&" + info.quantity.getUnit();
                            BuildReference br = BuildReference.newBuildReference(buildRef.getApplicationTag(), stgKey);
                            masterToIterLink = (WTPartUsageLink) BuildHelper.service.getBuiltLink(part, br);
                            // A link that isBuiltByApplication reports true for is not taken.
                            if (masterToIterLink != null && BuildHelper.isBuiltByApplication(masterToIterLink))
                                masterToIterLink = null;
                            if (logger.isDebugEnabled() && masterToIterLink != null)
                                logger.debug("link matched by a link built for bulk item in X-12");
                        } else {
                            String stgKey = "" + PersistenceHelper.getObjectIdentifier(info.master).getId();
                            BuildReference br = BuildReference.newBuildReference(buildRef.getApplicationTag(), stgKey);
                            masterToIterLink = (WTPartUsageLink) BuildHelper.service.getBuiltLink(part, br);
                            if (masterToIterLink != null && BuildHelper.isBuiltByApplication(masterToIterLink))
                                masterToIterLink = null;
                            if (logger.isDebugEnabled() && masterToIterLink != null)
                                logger.debug("link matched by a link built in X-12. (for qty 1 EA or 2 EA)");
                        }
                        // A link found by reference is rejected when it already has built
                        // occurrences.
                        if (masterToIterLink != null) {
                            WTCollection ouslinks = BuildHelper.service.getBuiltOccurrences(masterToIterLink);
                            if (!ouslinks.isEmpty()) {
                                masterToIterLink = null;
                                if (logger.isDebugEnabled())
                                    logger.debug("link ignored because it has occurrence with build reference.");
                            }
                        } else {
                            // When nothing was found by reference, a single remaining built link
                            // is reused unless a bulk entry changed its unit.
                            if (partLinksForPartMaster.size() == 1) {
                                if (info.bulkItem && info.quantity.getUnit() != ((WTPartUsageLink) partLinksForPartMaster.persistableIterator().next()).getQuantity().getUnit()) {
                                    if (logger.isDebugEnabled() && info.bulkItem)
                                        logger.debug("Do not subsume the link as there is a change in unit for the bulk item");
                                } else {
                                    masterToIterLink = (WTPartUsageLink) partLinksForPartMaster.persistableIterator().next();
                                }
                            }
                            if (logger.isDebugEnabled() && masterToIterLink != null)
                                logger.debug("Single built link found. Using the same usage link");
                        }
                    }
                    // Any link that reaches this point marks the entry as matched through this
                    // last fallback, which makes its quantity count as fully built below.
                    if (masterToIterLink != null)
                        x12BuiltLink = true;
                    if (logger.isDebugEnabled() && masterToIterLink != null)
                        logger.debug("link matched by matching build reference for X12 created data");
                }
                // Link and quantity changes go through the links delegate chosen for the parent
                // part.
                EPMBuildLinksDelegate linksDelegate = (new EPMBuildDelegateFactory()).getBuildLinksDelegate(part);
                if (logger.isDebugEnabled())
                    logger.debug("Processing link = " + masterToIterLink);
                // True when the link's whole quantity is covered by built and to-be-built
                // occurrences; the value is passed to updateQuantity.
                boolean allBuiltQuantity = false;
                if (masterToIterLink != null) {
                    // Example: a 3 EA link with 2 built and 1 to-be-built occurrence sums to 3,
                    // equal to its quantity, so allBuiltQuantity becomes true; the same counts on
                    // a 4 EA link leave it false.
                    double oldBuiltOccurrences = BuildHelper.service.getBuiltQuantity(masterToIterLink);
                    double oldToBeBuiltOccurrences = BuildHelper.service.getToBeBuiltQuantity(masterToIterLink);
                    double oldBuildableQuantity = oldBuiltOccurrences + oldToBeBuiltOccurrences;
                    if (logger.isDebugEnabled())
                        logger.debug("oldBuiltOccurrences = " + oldBuiltOccurrences + " oldToBeBuiltOccurrences = " + oldToBeBuiltOccurrences + " oldBuildableQuantity = " + oldBuildableQuantity);
                    Quantity oldBuildableQuant = Quantity.newQuantity(oldBuildableQuantity, masterToIterLink.getQuantity().getUnit());
                    Quantity newQuantity = masterToIterLink.getQuantity();
                    if (oldBuildableQuant.equals(newQuantity))
                        allBuiltQuantity = true;
                    if (logger.isDebugEnabled())
                        logger.debug("allBuiltQuantity = " + allBuiltQuantity);
                    // Links matched by the last fallback count as fully built regardless of the
                    // occurrence sums.
                    if (x12BuiltLink) {
                        allBuiltQuantity = true;
                        if (logger.isDebugEnabled())
                            logger.debug("markign allBuiltQuantity to true as this is x12 buolt link ");
                    }
                    // The child master is passed and the quantity argument is null; a false result
                    // puts the link into alreadyUpdatedLinks.
                    boolean updated = linksDelegate.updateBuiltLink(masterToIterLink, partMaster, null);
                    if (!updated) {
                        if (logger.isDebugEnabled())
                            logger.debug("updated link  = " + masterToIterLink);
                        alreadyUpdatedLinks.add(masterToIterLink);
                    }
                    BuildReference newBuiltReference = buildRef;
                    BuildReference oldReference = masterToIterLink.getSourceIdentification();
                    // A changed reference, for instance after the entry's representative moved, is
                    // written to the link; the link is marked needed and leaves
                    // alreadyUpdatedLinks, so it is saved in the main loop.
                    if (!newBuiltReference.equals(oldReference)) {
                        if (logger.isDebugEnabled())
                            logger.debug("build reference updated on link  = " + masterToIterLink);
                        BuildHelper.service.updateBuiltReference(masterToIterLink, newBuiltReference);
                        BuildHelper.markAsNeeded(masterToIterLink, true);
                        alreadyUpdatedLinks.remove(masterToIterLink);
                    }
                } else {
                    // No existing built link: subsume a candidate or non-buildable link if the
                    // delegate accepts one, else create a new link.
                    QueryResult candidateLinks = BuildHelper.service.getCandidateLinks(part, partMaster);
                    QueryResult nonBuiltLinks = BuildHelper.service.getNonBuildableLinks(part, partMaster);
                    if (logger.isDebugEnabled())
                        logger.debug("candidateLinks = " + new WTHashSet(candidateLinks) + " nonBuiltLinks = " + new WTHashSet(nonBuiltLinks));
                    // With no candidates at all, a new link is created with the entry's reference
                    // and quantity and counts as fully built.
                    if (candidateLinks.size() <= 0 && nonBuiltLinks.size() <= 0) {
                        if (logger.isDebugEnabled())
                            logger.debug("Creating new Link between targetParent = " + part + " usesTargetMaster = " + partMaster);
                        masterToIterLink = linksDelegate.createNewLink(part, partMaster, buildRef, info.quantity, bulkItem);
                        allBuiltQuantity = true;
                    } else {
                        if (logger.isDebugEnabled())
                            logger.debug("subsuming a link");
                        // Subsumption is tried first with the member links, then with the model
                        // item links.
                        masterToIterLink = linksDelegate.subsumeNonBuiltLink(candidateLinks, nonBuiltLinks, buildRef, info.quantity, false, new WTHashSet(info.memberLinks), bulkItem);
                        if (masterToIterLink == null && !info.modelItemLinks.isEmpty()) {
                            WTHashSet set1 = new WTHashSet();
                            set1.addAll(info.modelItemLinks);
                            masterToIterLink = linksDelegate.subsumeNonBuiltLink(candidateLinks, nonBuiltLinks, buildRef, info.quantity, false, set1, bulkItem);
                        }
                        // For a subsumed link, only to-be-built occurrences count toward
                        // allBuiltQuantity.
                        if (masterToIterLink != null) {
                            double oldToBeBuiltOccurrences = BuildHelper.service.getToBeBuiltQuantity(masterToIterLink);
                            double oldBuildableQuantity = oldToBeBuiltOccurrences;
                            if (logger.isDebugEnabled())
                                logger.debug("oldToBeBuiltOccurrences = " + oldToBeBuiltOccurrences + " oldBuildableQuantity = " + oldBuildableQuantity);
                            Quantity oldBuildableQuant = Quantity.newQuantity(oldBuildableQuantity, masterToIterLink.getQuantity().getUnit());
                            Quantity newQuantity = masterToIterLink.getQuantity();
                            if (oldBuildableQuant.equals(newQuantity))
                                allBuiltQuantity = true;
                            if (logger.isDebugEnabled())
                                logger.debug("allBuiltQuantity = " + allBuiltQuantity);
                        } else {
                            if (logger.isDebugEnabled())
                                logger.debug("Creating new Link between targetParent = " + part + " usesTargetMaster = " + partMaster);
                            masterToIterLink = linksDelegate.createNewLink(part, partMaster, buildRef, info.quantity, bulkItem);
                            allBuiltQuantity = true;
                        }
                    }
                }
                // Recorded so that publishAttributesOnOccurrence can find this entry's link.
                info.builtUsageLink = masterToIterLink;
                // Reuses, creates or subsumes one occurrence per member and model item link and
                // records them in link2UsageOcc.
                createOccurrencesForBuiltLink(masterToIterLink, info);
                if (logger.isDebugEnabled()) {
                    logger.debug("built occurrence count = " + BuildHelper.service.getBuiltOccurrenceCount(masterToIterLink));
                    logger.debug("non built occurrence count = " + BuildHelper.service.getNonBuiltOccurrenceCount(masterToIterLink));
                }
                // A link left with no built or non-built occurrences is marked not needed in the
                // else branch instead of being saved.
                if (BuildHelper.service.getBuiltOccurrenceCount(masterToIterLink) + BuildHelper.service.getNonBuiltOccurrenceCount(masterToIterLink) > 0L) {
                    // When the delegate changes the quantity, every built, candidate and
                    // non-buildable occurrence is set to point to this link object again.
                    boolean updateQty = linksDelegate.updateQuantity(masterToIterLink, allBuiltQuantity);
                    if (updateQty) {
                        if (logger.isDebugEnabled())
                            logger.debug("Updating quantity on link = " + masterToIterLink + " allBuiltQuantity = " + allBuiltQuantity);
                        alreadyUpdatedLinks.remove(masterToIterLink);
                        WTHashSet allOccurrences = new WTHashSet();
                        allOccurrences.addAll(BuildHelper.service.getBuiltOccurrences(masterToIterLink));
                        allOccurrences.addAll(BuildHelper.service.getCandidateOccurrences(masterToIterLink).getObjectVectorIfc().getVector());
                        allOccurrences.addAll(BuildHelper.service.getNonBuildableOccurrences(masterToIterLink));
                        UsesOccurrence eachPo = null;
                        Iterator poIter;
                        for (poIter = allOccurrences.persistableIterator(); poIter.hasNext(); ) {
                            eachPo = (UsesOccurrence) poIter.next();
                            try {
                                eachPo.setLink(masterToIterLink);
                            } catch (WTPropertyVetoException e) {
                                throw new WTException(e.getMessage());
                            }
                        }

                    }
                    // Links in alreadyUpdatedLinks are left out here; they join linksToSave later
                    // with the rest of that set.
                    if (!alreadyUpdatedLinks.contains(masterToIterLink))
                        linksToSave.add(masterToIterLink);
                    // The member links replace any set already stored for this usage link; model
                    // item links are then added to the stored set.
                    if (info.memberLinks.size() > 0) {
                        WTHashSet links = new WTHashSet();
                        links.addAll(info.memberLinks);
                        link2MemberLink.put(masterToIterLink, links);
                    }
                    if (info.modelItemLinks.size() > 0) {
                        WTHashSet links = (WTHashSet) link2MemberLink.get(masterToIterLink);
                        if (links == null) {
                            links = new WTHashSet();
                            link2MemberLink.put(masterToIterLink, links);
                        }
                        links.addAll(info.modelItemLinks);
                    }
                } else {
                    if (logger.isDebugEnabled())
                        logger.debug("link not required = " + masterToIterLink);
                    BuildHelper.markAsNeeded(masterToIterLink, false);
                }
                // The parent rule is grouped by the IBA delegate of the parent part for the
                // attribute steps below.
                EPMBuildDelegateFactory factory = new EPMBuildDelegateFactory();
                EPMBuildIBADelegate IBADelegate = factory.getBuildIBADelegate(part);
                WTHashSet rules = (WTHashSet) delegate2Rules.get(IBADelegate);
                if (rules == null) {
                    rules = new WTHashSet();
                    delegate2Rules.put(IBADelegate, rules);
                }
                rules.add(buildRuleForParent);
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("linksToSave = " + linksToSave);
            logger.debug("updatedLinks = " + alreadyUpdatedLinks);
        }
        // Additional links from source-specific delegates are created or updated and added to the
        // save set.
        WTCollection linksSet = createAdditionalLinks(buildRules);
        linksToSave.addAll(linksSet);
        // Attribute containers of all usage links are loaded before attributes are published on
        // them.
        refreshAttributeContainer(link2MemberLink.wtKeySet());
        if (logger.isDebugEnabled()) {
            StringBuffer buf = new StringBuffer();
            buf.append(" updatedLinks = " + alreadyUpdatedLinks);
            buf.append(" linksToSave = " + linksToSave);
            buf.append(" usageLink2MemberLink = " + link2MemberLink);
            logger.debug(buf.toString());
        }
        if (logger.isDebugEnabled())
            logger.debug("Publishing attributes on link");
        for (Iterator itr = delegate2Rules.entrySet().iterator(); itr.hasNext(); ) {
            Map.Entry entry = (Map.Entry) itr.next();
            EPMBuildIBADelegate delegate = (EPMBuildIBADelegate) entry.getKey();
            WTHashSet rules = (WTHashSet) entry.getValue();
            // The delegate returns, per usage link, the Object[3] of values, published names and
            // owned names.
            WTKeyedMap delegate2LinkInfos = delegate.getAttributesToPublishOnLink(rules, link2MemberLink);
            if (!delegate2LinkInfos.isEmpty())
                for (Iterator iter = delegate2LinkInfos.wtKeySet().persistableIterator(); iter.hasNext(); ) {
                    WTPartUsageLink ul = (WTPartUsageLink) iter.next();
                    if (logger.isDebugEnabled())
                        logger.debug(" Process ul = " + ul);
                    Object setValues[] = (Object[]) delegate2LinkInfos.get(ul);
                    QueryResult valuesToPublish = (QueryResult) setValues[0];
                    HashSet publishedDefs = (HashSet) setValues[1];
                    HashSet ownedDefs = (HashSet) setValues[2];
                    DefaultAttributeContainer targetContainer = (DefaultAttributeContainer) ul.getAttributeContainer();
                    // A changed link is saved and leaves alreadyUpdatedLinks.
                    boolean modified = updateTargetContainer(targetContainer, valuesToPublish, publishedDefs, ownedDefs);
                    if (modified) {
                        if (logger.isDebugEnabled())
                            logger.debug("link modified");
                        linksToSave.add(ul);
                        alreadyUpdatedLinks.remove(ul);
                    }
                }

        }

        // Records line numbers before populateFindNumberAndLineNumbersOnUsageLink runs, so
        // renumbered links can be detected afterwards.
        WTKeyedHashMap link2LineNumber = new WTKeyedHashMap();
        for (Iterator iter = link2MemberLink.wtKeySet().persistableIterator(); iter.hasNext(); ) {
            WTPartUsageLink link = (WTPartUsageLink) iter.next();
            if (link.getLineNumber() != null)
                link2LineNumber.put(link, Long.valueOf(link.getLineNumber().getValue()));
        }

        if (logger.isDebugEnabled())
            logger.debug(" link2LineNumber = " + link2LineNumber);
        ArrayList improperExceptions = new ArrayList();
        // Find and line number problems are collected in improperExceptions and stop the build
        // together.
        WTCollection modifiedUsageLinks = populateFindNumberAndLineNumbersOnUsageLink(link2MemberLink, improperExceptions);
        if (!improperExceptions.isEmpty()) {
            throw new EPMNonOverrideableConflictException(improperExceptions, new WTMessage("wt.epm.util.EPMResource", "389", null));
        } else {
            WTKeyedHashMap reNumberedLinks = new WTKeyedHashMap();
            for (Iterator itr2 = modifiedUsageLinks.persistableIterator(); itr2.hasNext(); ) {
                WTPartUsageLink wtpul = (WTPartUsageLink) itr2.next();
                alreadyUpdatedLinks.remove(wtpul);
                // A link whose line number changed from one value to another is set aside for the
                // two-step store; links that had no number before, or only got a new find number,
                // are saved normally.
                if (link2LineNumber.get(wtpul) != null && wtpul.getLineNumber() != null) {
                    if (wtpul.getLineNumber().getValue() != ((Long) link2LineNumber.get(wtpul)).longValue()) {
                        reNumberedLinks.put(wtpul, Long.valueOf(wtpul.getLineNumber().getValue()));
                        continue;
                    }
                }
                linksToSave.add(wtpul);
            }

            if (!reNumberedLinks.isEmpty()) {
                if (logger.isDebugEnabled())
                    logger.debug("reNumberedLinks = " + reNumberedLinks);
                // Every renumbered link is first stored with no line number, then given its new
                // number and added to the save set. Example: two links holding 10 and 20 that swap
                // numbers are never in a store call with both at the same number.
                for (Iterator itr2 = reNumberedLinks.wtKeySet().persistableIterator(); itr2.hasNext(); ) {
                    WTPartUsageLink wtpul = (WTPartUsageLink) itr2.next();
                    try {
                        wtpul.setLineNumber(null);
                    } catch (WTPropertyVetoException e) {
                        throw new WTException(e);
                    }
                }

                BuildHelper.service.storeBuildableLinks(reNumberedLinks.wtKeySet());
                for (Iterator itr2 = reNumberedLinks.wtKeySet().persistableIterator(); itr2.hasNext(); ) {
                    WTPartUsageLink wtpul = (WTPartUsageLink) itr2.next();
                    try {
                        wtpul.setLineNumber(LineNumber.newLineNumber((Long) reNumberedLinks.get(wtpul)));
                    } catch (WTPropertyVetoException e) {
                        throw new WTException(e);
                    }
                    linksToSave.add(wtpul);
                }

            }
            if (logger.isDebugEnabled()) {
                logger.debug("updatedLinks = " + alreadyUpdatedLinks);
                logger.debug("linksToSave = " + linksToSave);
            }
            // Links that updateBuiltLink left unchanged are saved too, once the steps that could
            // still change them are done.
            linksToSave.addAll(alreadyUpdatedLinks);
            // Occurrence attributes are published for the entries whose built link is in the save
            // set.
            publishAttributesOnOccurrence(linksToSave, tableChildren, delegate2Rules);
            WTHashSet linksToKeep = new WTHashSet();
            WTHashSet linksToDelete = new WTHashSet();
            // Usage links the build service reports unused are deleted when they have no non-built
            // occurrences and their built plus to-be-built quantity equals the link quantity;
            // otherwise they are kept. Their built occurrences are marked not needed either way.
            WTCollection unusedLinks = BuildHelper.service.getUnusedBuildableLinks();
            for (Iterator itr2 = unusedLinks.persistableIterator(WTPartUsageLink.class, true); itr2.hasNext(); ) {
                WTPartUsageLink link = (WTPartUsageLink) itr2.next();
                // Example: a 2 EA unused link with 2 built, 0 to-be-built and no non-built
                // occurrences is deleted; with 1 built it is kept.
                if (BuildHelper.service.getNonBuiltOccurrenceCount(link) == 0L && BuildHelper.service.getBuiltQuantity(link) + BuildHelper.service.getToBeBuiltQuantity(link) == link.getQuantity().getAmount())
                    linksToDelete.add(link);
                else
                    linksToKeep.add(link);
                WTCollection builtOccurrences = BuildHelper.service.getBuiltOccurrences(link);
                for (Iterator itr3 = builtOccurrences.persistableIterator(); itr3.hasNext(); ) {
                    BuildableOccurrence o = (BuildableOccurrence) itr3.next();
                    BuildHelper.markAsNeeded(o, false);
                }

            }

            if (linksToDelete.size() > 0) {
                if (logger.isDebugEnabled())
                    logger.debug("linksToDelete = " + linksToDelete);
                BuildHelper.service.deleteLinks(linksToDelete);
            }
            // Stores the links to save together with the unused links that are kept.
            BuildHelper.service.storeLinks(linksToSave, linksToKeep);
            // Choices are synced last, after the usage links are stored.
            updateChoices(buildRules, link2MemberLink);
            if (logger.isTraceEnabled())
                logger.trace(" Leaving buildBuildableLinks");
            return;
        }
    }

    /**
     * Returns the id of the document's master, read from its master reference key; member link
     * rows and rule maps use it to group all iterations of one master.
     */
    protected long getMasterID(EPMDocument epmdoc) {

        ObjectIdentifier oid = (ObjectIdentifier) epmdoc.getMasterReference().getKey();
        return oid.getId();
    }

    /**
     * One child entry of a parent part in getChildren: the merged member or model item links that
     * map to one usage link, with their quantity, rules and build reference. buildBuildableLinks
     * reads it to find or make the usage link and records that link and its occurrences back into
     * it.
     */
    class LinkInfo {


        /**
         * Tag of the child rule recorded for this member link; occurrences of the link are looked
         * up under it.
         */
        public String getChildApplicationTag(EPMMemberLink epmmemberlink)
                throws WTException {

            return EPMBuildDelegate.this.getApplicationTag((EPMBuildRule) rulesForChild.getPersistable(epmmemberlink));
        }

        public String getChildApplicationTag(ModelItemLink milink)
                throws WTException {

            return EPMBuildDelegate.this.getApplicationTag((EPMBuildRule) rulesForChild.getPersistable(milink));
        }

        public BuildReference getBuildReference()
                throws WTException {

            return buildReference;
        }

        /**
         * Child master whose reference the entry carries: a CAD document master or a model item
         * master; it changes when a merged link becomes the representative.
         */
        public Persistable master = null;
        /**
         * Summed quantity of all merged links; the unit stays that of the first link.
         */
        public Quantity quantity = null;
        /**
         * Part master the child builds into; null means no usage link is made for the entry.
         */
        public WTPartMaster usesTargetMaster = null;
        /**
         * Member or model item link to the child build rule chosen for it; the value can be null
         * when no rule was found.
         */
        public WTValuedHashMap rulesForChild = new WTValuedHashMap();
        /**
         * Structure rule whose target part is the parent of the usage link.
         */
        public EPMBuildRule ruleForParent = null;
        public ArrayList memberLinks = new ArrayList();
        public ArrayList modelItemLinks = new ArrayList();
        /**
         * Link reference to the set of occurrences created or reused for that link.
         */
        public WTKeyedHashMap link2UsageOcc = new WTKeyedHashMap();
        /**
         * getChildren sets this for every entry it creates, so the initial true is replaced before
         * any use.
         */
        public boolean bulkItem = true;
        /**
         * Reference written on the built usage link, taken from the representative link.
         */
        public BuildReference buildReference;
        public EPMMemberLink linkForBuildReference;
        public ModelItemLink miLinkForBuildReference;
        /**
         * Usage link chosen or created for the entry in buildBuildableLinks.
         */
        public WTPartUsageLink builtUsageLink;


        /**
         * Debug text of every field; it reads buildReference, which getChildren sets for every
         * entry it creates.
         */
        public String getStringValue() {

            StringBuffer buf = new StringBuffer();
            buf.append(" master = " + this.master);
            buf.append(" quantity.getAmount() = " + quantity.getAmount());
            buf.append(" quantity.getUnit() = " + quantity.getUnit());
            buf.append(" usesTargetMaster = " + this.usesTargetMaster);
            buf.append(" rulesForChild = " + this.rulesForChild);
            buf.append(" ruleForParent =  " + this.ruleForParent);
            buf.append(" memberLinks =" + this.memberLinks);
            buf.append(" modelItemLinks = " + this.modelItemLinks);
            buf.append(" link2UsageOcc = " + this.link2UsageOcc);
            buf.append(" bulkItem = " + bulkItem);
            buf.append(" buildReference = " + buildReference.getApplicationTag() + " " + buildReference.getUniqueId());
            buf.append(" builtUsageLink = " + builtUsageLink);
            return buf.toString();
        }

        /**
         * CAD name of the parent rule's source document, with the model item's unique id appended
         * for model-item-bound rules; computed once and cached.
         */
        public String getParentSortKey() {

            if (parentSortKey == null) {
                parentSortKey = ((EPMDocument) ruleForParent.getBuildSource()).getCADName();
                if (ruleForParent.getModelItemMasterReference() != null && ruleForParent.getModelItemMasterReference().getKey() != null)
                    parentSortKey = parentSortKey + ruleForParent.getModelItemMaster().getUniqueId();
            }
            return parentSortKey;
        }

        /**
         * CAD name of the first member link's child, else unique id of the first model item link's
         * child, else empty; cached from the first call, so a later reordering of the links does
         * not change it.
         */
        public String getChildSortKey()
                throws WTException {

            if (childSortKey == null) {
                childSortKey = "";
                if (memberLinks.size() > 0)
                    childSortKey = ((EPMDocumentMaster) ((EPMMemberLink) memberLinks.iterator().next()).getUses()).getCADName();
                else if (modelItemLinks.size() > 0)
                    childSortKey = ((ModelItemLink) modelItemLinks.iterator().next()).getChildMaster().getUniqueId();
            }
            return childSortKey;
        }

        /**
         * Name of the first member or model item link, chosen by the rules of the overloads below
         * and cached like the other keys.
         */
        public String getLinkSortKey()
                throws WTException {

            if (linkSortKey == null) {
                linkSortKey = "";
                if (memberLinks.size() > 0)
                    linkSortKey = getLinkSortKey((EPMMemberLink) memberLinks.iterator().next());
                else if (modelItemLinks.size() > 0)
                    linkSortKey = getLinkSortKey((ModelItemLink) modelItemLinks.iterator().next());
            }
            return linkSortKey;
        }

        /**
         * Falls back from the link name to its identifier, then its unique ND id and then its
         * unique link id, so every link yields some text.
         */
        private String getLinkSortKey(EPMMemberLink memberLink) {

            String refDesc = "";
            String linkName = "";
            if (memberLink.getName() != null)
                linkName = "" + memberLink.getName();
            else if (memberLink.getIdentifier() != null)
                linkName = "" + memberLink.getIdentifier();
            else if (memberLink.getUniqueNDId() != null)
                linkName = "" + memberLink.getUniqueNDId();
            else
                linkName = "" + memberLink.getUniqueLinkID();
            return linkName;
        }

        /**
         * Falls back from reference designator to item name and then to unique id.
         */
        private String getLinkSortKey(ModelItemLink modelItemLink) {

            String refDesc = "";
            String linkName = "";
            if (modelItemLink.getReferenceDesignator() != null)
                linkName = "" + modelItemLink.getReferenceDesignator();
            else if (modelItemLink.getItemName() != null)
                linkName = "" + modelItemLink.getItemName();
            else
                linkName = "" + modelItemLink.getUniqueId();
            return linkName;
        }

        private String parentSortKey;
        private String childSortKey;
        private String linkSortKey;
        /**
         * Set in getChildren when links with different build references merge, after which
         * buildBuildableLinks sorts the entry's links.
         */
        private boolean flexibleComponent;

        public LinkInfo(Persistable child, Quantity qty) {

            parentSortKey = null;
            childSortKey = null;
            linkSortKey = null;
            flexibleComponent = false;
            master = child;
            quantity = qty;
        }


        /**
         * Creates the occurrence set for the link even when the occurrence is null, so a set
         * exists for every processed link.
         */
        public void updateLink2UsageOcc(ObjectReference link, PartUsesOccurrence usesOccurrence) {

            WTHashSet occurrences = (WTHashSet) link2UsageOcc.get(link);
            if (occurrences == null) {
                occurrences = new WTHashSet();
                link2UsageOcc.put(link, occurrences);
            }
            if (usesOccurrence != null)
                occurrences.add(usesOccurrence);
        }
    }


    /**
     * Publishes source attributes onto target parts. Rules keyed by target part are regrouped by
     * IBA delegate, each delegate returns values per rule, and the values are merged per part and
     * written by updateTargetContainer. Returns every part that received data, whether or not its
     * container changed.
     */
    protected WTCollection buildAttributes(WTKeyedHashMap buildRules)
            throws WTException {

        if (logger.isTraceEnabled())
            logger.trace("Entering buildAttributes with rulesToBuildAttributes = " + buildRules);
        WTKeyedHashMap target2ValuesMap = new WTKeyedHashMap();
        HashMap delegate2RulesMap = new HashMap();
        // Keys of a WTKeyedHashMap entry set are references, so the part is read through the
        // reference.
        for (Iterator itr = buildRules.entrySet().iterator(); itr.hasNext(); ) {
            Map.Entry entry = (Map.Entry) itr.next();
            WTPart target = (WTPart) ((WTReference) entry.getKey()).getObject();
            ArrayList rules = (ArrayList) entry.getValue();
            EPMBuildIBADelegate targetDelegate = (new EPMBuildDelegateFactory()).getBuildIBADelegate(target);
            WTHashSet bulkRules = (WTHashSet) delegate2RulesMap.get(targetDelegate);
            if (bulkRules == null) {
                bulkRules = new WTHashSet();
                delegate2RulesMap.put(targetDelegate, bulkRules);
            }
            for (int i = 0; i < rules.size(); i++)
                bulkRules.add((EPMBuildRule) rules.get(i));

        }

        for (Iterator itr = delegate2RulesMap.entrySet().iterator(); itr.hasNext(); ) {
            Map.Entry entry = (Map.Entry) itr.next();
            EPMBuildIBADelegate delegate = (EPMBuildIBADelegate) entry.getKey();
            WTHashSet rules = (WTHashSet) entry.getValue();
            WTKeyedMap currentTarget2ValuesMap = delegate.getAttributesToPublishOnTarget(rules);
            for (Iterator iter = currentTarget2ValuesMap.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry mapEntry = (Map.Entry) iter.next();
                Object values[] = (Object[]) mapEntry.getValue();
                WTReference buildRuleRef = (WTReference) mapEntry.getKey();
                EPMBuildRule buildRule = (EPMBuildRule) buildRuleRef.getObject();
                WTPart target = (WTPart) buildRule.getBuildTarget();
                // Per part an Object[4]: values, source list, published names and owned names;
                // unlike buildTargetMaster, values are appended without dropping repeated
                // attribute names.
                Object data[] = (Object[]) target2ValuesMap.get(target);
                if (data == null) {
                    data = new Object[4];
                    data[0] = new QueryResult();
                    data[1] = new ArrayList();
                    data[2] = new HashSet();
                    data[3] = new HashSet();
                    target2ValuesMap.put(target, data);
                }
                QueryResult result = (QueryResult) data[0];
                QueryResult valuesToPublish = (QueryResult) values[0];
                // Empty value results are skipped, while the other three slots are filled
                // regardless.
                if (valuesToPublish.size() > 0)
                    result.getObjectVectorIfc().append(valuesToPublish.getObjectVectorIfc());
                ((ArrayList) data[1]).add(buildRule.getBuildSource());
                ((HashSet) data[2]).addAll((HashSet) values[1]);
                ((HashSet) data[3]).addAll((HashSet) values[2]);
            }

        }

        for (Iterator itr = target2ValuesMap.wtKeySet().persistableIterator(); itr.hasNext(); ) {
            WTPart target = (WTPart) itr.next();
            if (logger.isDebugEnabled())
                logger.debug("Processing part = " + target + " [ " + IdentityFactory.getDisplayIdentity(target));
            Object data[] = (Object[]) target2ValuesMap.get(target);
            QueryResult valuesToPublish = (QueryResult) data[0];
            DefaultAttributeContainer targetContainer = (DefaultAttributeContainer) target.getAttributeContainer();
            updateTargetContainer(targetContainer, valuesToPublish, (HashSet) data[2], (HashSet) data[3]);
        }

        if (logger.isTraceEnabled())
            logger.trace("Leaving buildAttributes with " + target2ValuesMap.keySet());
        // The returned key set holds every part that received data.
        return target2ValuesMap.wtKeySet();
    }


    /**
     * Updates the container so that, for each published definition, it holds the published values,
     * while values of other definitions are kept. Existing and new values are matched by localized
     * display string; unmatched existing ones are deleted and unmatched new ones are added as
     * fresh clones. Returns true if anything was deleted or added.
     */
    protected boolean updateTargetContainer(DefaultAttributeContainer targetContainer, QueryResult valuesToPublish, HashSet publishedDefs, HashSet ownedDefs)
            throws WTException {

        if (logger.isTraceEnabled())
            logger.trace("Entering updateTargetContainer with targetContainer = " + targetContainer + ", valuesToPublish = " + valuesToPublish + ", publishedDefinitions = " + publishedDefs + ", ownedDefinitions = " + ownedDefs);
        boolean modified = false;
        // Values to publish, grouped by the object id of their definition; identity2Def keeps the
        // definition for each id.
        HashMap targetValues = new HashMap();
        HashMap identity2Def = new HashMap();
        for (valuesToPublish.reset(); valuesToPublish.hasMoreElements(); ) {
            AbstractValueView valueToPublish = (AbstractValueView) valuesToPublish.nextElement();
            AttributeDefDefaultView def = valueToPublish.getDefinition();
            if (logger.isDebugEnabled())
                logger.debug("Value to be published. definition = " + def.getName() + " value = " + valueToPublish.getLocalizedDisplayString());
            Long key = def.getObjectID().getId();
            identity2Def.put(key, def);
            ArrayList values = (ArrayList) targetValues.get(key);
            if (values == null) {
                values = new ArrayList();
                targetValues.put(key, values);
            }
            values.add(valueToPublish);
        }

        Vector referenceValuesToDelete = new Vector();
        AbstractValueView existingValues[] = targetContainer.getAttributeValues();
        for (int i = 0; i < existingValues.length; i++) {
            AttributeDefDefaultView def = existingValues[i].getDefinition();
            Long key = def.getObjectID().getId();
            String attributeDefDispStr = def.getName();
            // An existing value is removed when its definition name is both owned and published
            // but no value with that definition is being published now.
            if (ownedDefs.contains(attributeDefDispStr) && publishedDefs.contains(attributeDefDispStr) && targetValues.get(key) == null) {
                if (logger.isDebugEnabled())
                    logger.debug("Deleting attribute owned by source and to be published on target but value not defined on source. Attribute value = " + existingValues[i].getLocalizedDisplayString());
                // Contextual values are deleted at once and their reference value is queued; a
                // plain reference value is only queued, because other values may still point at
                // it.
                if (existingValues[i] instanceof AbstractContextualValueDefaultView) {
                    AbstractContextualValueDefaultView v = (AbstractContextualValueDefaultView) existingValues[i];
                    if (v.getReferenceValueDefaultView() != null)
                        referenceValuesToDelete.addElement(v.getReferenceValueDefaultView());
                    targetContainer.deleteAttributeValue(v);
                    modified = true;
                    continue;
                }
                if (existingValues[i] instanceof ReferenceValueDefaultView)
                    referenceValuesToDelete.addElement(existingValues[i]);
                else {
                    targetContainer.deleteAttributeValue(existingValues[i]);
                    modified = true;
                }
            }
        }

        // For each published definition, every existing value is matched against the remaining
        // published values, and a match consumes one published value, so repeated values match one
        // to one. Example: existing A and B with published A and C keeps A, deletes B and leaves C
        // to be added.
        for (Iterator itr2 = targetValues.entrySet().iterator(); itr2.hasNext(); ) {
            Map.Entry entry = (Map.Entry) itr2.next();
            AttributeDefDefaultView def = (AttributeDefDefaultView) identity2Def.get((Long) entry.getKey());
            ArrayList values = (ArrayList) entry.getValue();
            existingValues = targetContainer.getAttributeValues(def);
            for (int i = 0; i < existingValues.length; i++) {
                boolean foundEquals = false;
                int count = 0;
                while (count < values.size()) {
                    AbstractValueView val = (AbstractValueView) values.get(count);
                    if (!val.getLocalizedDisplayString().equals(existingValues[i].getLocalizedDisplayString())) {
                        count++;
                        continue;
                    }

                    if (logger.isDebugEnabled())
                        logger.debug("Attribute with value = " + val.getLocalizedDisplayString() + " will be retained on the target");

                    foundEquals = true;
                    values.remove(count);
                    break;
                }

                if (!foundEquals) {
                    if (logger.isDebugEnabled())
                        logger.debug("Deleting attribute with value = " + existingValues[i].getLocalizedDisplayString() + " from the target");
                    if (existingValues[i] instanceof AbstractContextualValueDefaultView) {
                        AbstractContextualValueDefaultView v = (AbstractContextualValueDefaultView) existingValues[i];
                        if (v.getReferenceValueDefaultView() != null)
                            referenceValuesToDelete.addElement(v.getReferenceValueDefaultView());
                        targetContainer.deleteAttributeValue(v);
                        modified = true;
                        continue;
                    }
                    if (existingValues[i] instanceof ReferenceValueDefaultView)
                        referenceValuesToDelete.addElement(existingValues[i]);
                    else {
                        targetContainer.deleteAttributeValue(existingValues[i]);
                        modified = true;
                    }
                }
            }

        }

        // Queued reference values are deleted only if no contextual value left in the container
        // still points at them.
        AbstractValueView allAttributesForContainer[] = targetContainer.getAttributeValues();
        for (Enumeration e = referenceValuesToDelete.elements(); e.hasMoreElements(); ) {
            ReferenceValueDefaultView refval = (ReferenceValueDefaultView) e.nextElement();
            boolean deleteRefval = true;
            for (int i = 0; i < allAttributesForContainer.length; i++)
                if (allAttributesForContainer[i] instanceof AbstractContextualValueDefaultView) {
                    AbstractContextualValueDefaultView val = (AbstractContextualValueDefaultView) allAttributesForContainer[i];
                    if (val.getReferenceValueDefaultView() != null && refval.isPersistedObjectEqual(val.getReferenceValueDefaultView())) {
                        deleteRefval = false;
                        break;
                    }
                }

            if (deleteRefval) {
                if (logger.isDebugEnabled())
                    logger.debug("Deleting referenced attribute with value = " + refval.getLocalizedDisplayString() + " that is no longer referenced by other attribute values.");
                targetContainer.deleteAttributeValue(refval);
                modified = true;
            }
        }

        try {
            // Reference values are added in a first pass and all other values in a second.
            for (Iterator itr2 = targetValues.entrySet().iterator(); itr2.hasNext(); ) {
                Map.Entry entry = (Map.Entry) itr2.next();
                ArrayList list = (ArrayList) entry.getValue();
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        AbstractValueView val = (AbstractValueView) ((AbstractValueView) list.get(i)).clone();
                        if (!(val instanceof ReferenceValueDefaultView))
                            continue;
                        if (logger.isDebugEnabled())
                            logger.debug("Adding referenced attribute with value = " + val.getLocalizedDisplayString());
                        // Each clone gets a new object identifier and state 3, so the container
                        // receives a new value rather than the source's own object.
                        val.setObjectID(ObjectIdentifier.newObjectIdentifier());
                        val.setState(3);
                        targetContainer.addAttributeValue(val);
                        modified = true;
                    }

                }
            }

            for (Iterator itr3 = targetValues.entrySet().iterator(); itr3.hasNext(); ) {
                Map.Entry entry = (Map.Entry) itr3.next();
                ArrayList list = (ArrayList) entry.getValue();
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        AbstractValueView val = (AbstractValueView) ((AbstractValueView) list.get(i)).clone();
                        if (val instanceof ReferenceValueDefaultView)
                            continue;
                        if (logger.isDebugEnabled())
                            logger.debug("Adding attribute with value = " + val.getLocalizedDisplayString());
                        val.setObjectID(ObjectIdentifier.newObjectIdentifier());
                        val.setState(3);
                        targetContainer.addAttributeValue(val);
                        modified = true;
                    }

                }
            }

        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        if (logger.isDebugEnabled())
            logger.debug("targetContainer = " + targetContainer);
        if (logger.isTraceEnabled())
            logger.trace("Leaving updateTargetContainer with targetModified = " + modified);
        return modified;
    }


    /**
     * Matches each member and model item link of the entry to an occurrence on the built link. An
     * occurrence built for the link's reference is updated; a link finding no candidate or
     * non-buildable occurrences gets a new one; the rest are handed to the delegate in one subsume
     * call. Each result is recorded in the entry's link2UsageOcc.
     */
    protected void createOccurrencesForBuiltLink(WTPartUsageLink link, LinkInfo linkInfo)
            throws WTException {

        if (logger.isTraceEnabled())
            logger.trace("Entering createOccurrencesForBuiltLink with link = " + link + " linkInfo = " + linkInfo);
        // Every built occurrence is first marked not needed; the steps below then update the ones
        // still matched by a link.
        WTCollection builtOccurrences = BuildHelper.service.getBuiltOccurrences(link);
        for (Iterator itr2 = builtOccurrences.persistableIterator(); itr2.hasNext(); ) {
            BuildableOccurrence po = (BuildableOccurrence) itr2.next();
            BuildHelper.markAsNeeded(po, false);
        }

        if (logger.isDebugEnabled())
            logger.debug("builtOccurrences = " + builtOccurrences);
        // Delegate chosen from the parent part.
        EPMBuildLinksDelegate linksDelegate = (new EPMBuildDelegateFactory()).getBuildLinksDelegate((WTPart) linkInfo.ruleForParent.getBuildTarget());
        WTHashSet residueMemberLinks = new WTHashSet();
        for (Iterator itr2 = linkInfo.memberLinks.iterator(); itr2.hasNext(); ) {
            EPMMemberLink memberLink = (EPMMemberLink) itr2.next();
            String applicationTag = linkInfo.getChildApplicationTag(memberLink);
            BuildReference brmtol = BuildReference.newBuildReference(applicationTag, "" + memberLink.getUniqueLinkID());
            if (logger.isDebugEnabled())
                logger.debug(" memberLink = " + memberLink + " id = " + memberLink.getUniqueLinkID() + " buildRef = " + brmtol);
            // The reference is the child rule's tag plus the link's unique link id, e.g. the tag
            // with "77" for link id 77.
            PartUsesOccurrence po = (PartUsesOccurrence) BuildHelper.service.getBuiltOccurrence(link, brmtol);
            if (po != null) {
                po = linksDelegate.updateBuiltOccurrence(po, memberLink);
                if (logger.isDebugEnabled())
                    logger.debug(" updated occurrence po = " + po);
                linkInfo.updateLink2UsageOcc(ObjectReference.newObjectReference(memberLink), po);
                continue;
            }
            // Candidate and non-buildable occurrences are counted together by appending the
            // non-buildable ones to the candidate result's vector.
            QueryResult partUsesOccurrences = BuildHelper.service.getCandidateOccurrences(link);
            WTCollection nonBuildablePartUsesOccurrences = BuildHelper.service.getNonBuildableOccurrences(link);
            Iterator itr3 = nonBuildablePartUsesOccurrences.persistableIterator();
            for (; itr3.hasNext(); partUsesOccurrences.getObjectVectorIfc().getVector().add(itr3.next())) ;
            if (logger.isDebugEnabled())
                logger.debug("partUsesOccurrences = " + new WTHashSet(partUsesOccurrences) + " nonBuildablePartUsesOccurrences = " + nonBuildablePartUsesOccurrences);
            // A new occurrence is created only when no such occurrence exists; otherwise the link
            // waits for bulk subsumption below.
            if (partUsesOccurrences.size() <= 0) {
                po = linksDelegate.createNewOccurrence(link, memberLink, linkInfo.getChildApplicationTag(memberLink));
                if (logger.isDebugEnabled())
                    logger.debug("created new occurrence po = " + po);
                linkInfo.updateLink2UsageOcc(ObjectReference.newObjectReference(memberLink), po);
            } else {
                residueMemberLinks.add(memberLink);
            }
        }

        // Remaining member links are matched against candidate and non-buildable occurrences in
        // one delegate call, which returns a map from link to occurrence.
        if (residueMemberLinks.size() > 0) {
            WTKeyedMap occToMemberLinkMap = linksDelegate.subsumeNonBuiltOccurrencesForMemberLinks(new WTHashSet(BuildHelper.service.getCandidateOccurrences(link)), BuildHelper.service.getNonBuildableOccurrences(link), residueMemberLinks, linkInfo.rulesForChild, link);
            for (Iterator itr2 = occToMemberLinkMap.wtKeySet().persistableIterator(EPMMemberLink.class, true); itr2.hasNext(); ) {
                EPMMemberLink epmml = (EPMMemberLink) itr2.next();
                PartUsesOccurrence po = (PartUsesOccurrence) occToMemberLinkMap.get(epmml);
                if (logger.isDebugEnabled())
                    logger.debug(" mLink = " + epmml + " po = " + po);
                linkInfo.updateLink2UsageOcc(ObjectReference.newObjectReference(epmml), po);
            }

        }
        // Model item links get the same three-way handling, using the item link's unique id in the
        // reference.
        if (!linkInfo.modelItemLinks.isEmpty()) {
            WTHashSet residueModelItemLinks = new WTHashSet();
            for (Iterator itr2 = linkInfo.modelItemLinks.iterator(); itr2.hasNext(); ) {
                ModelItemLink modelItemLink = (ModelItemLink) itr2.next();
                String applicationTag = linkInfo.getChildApplicationTag(modelItemLink);
                BuildReference brmtol = BuildReference.newBuildReference(applicationTag, "" + modelItemLink.getUniqueId());
                PartUsesOccurrence po = (PartUsesOccurrence) BuildHelper.service.getBuiltOccurrence(link, brmtol);
                if (po != null) {
                    po = linksDelegate.updateBuiltOccurrence(po, modelItemLink);
                    if (logger.isDebugEnabled())
                        logger.debug("updated po = " + po);
                    linkInfo.updateLink2UsageOcc(ObjectReference.newObjectReference(modelItemLink), po);
                    continue;
                }
                QueryResult partUsesOccurrences = BuildHelper.service.getCandidateOccurrences(link);
                WTCollection nonBuildablePartUsesOccurrences = BuildHelper.service.getNonBuildableOccurrences(link);
                Iterator itr3 = nonBuildablePartUsesOccurrences.persistableIterator();
                for (; itr3.hasNext(); partUsesOccurrences.getObjectVectorIfc().getVector().add(itr3.next())) ;
                if (logger.isDebugEnabled())
                    logger.debug("partUsesOccurrences = " + new WTHashSet(partUsesOccurrences) + " nonBuildablePartUsesOccurrences = " + nonBuildablePartUsesOccurrences);
                if (partUsesOccurrences.size() <= 0) {
                    po = linksDelegate.createNewOccurrence(link, modelItemLink, linkInfo.getChildApplicationTag(modelItemLink));
                    if (logger.isDebugEnabled())
                        logger.debug("new occurrence po = " + po);
                    linkInfo.updateLink2UsageOcc(ObjectReference.newObjectReference(modelItemLink), po);
                } else {
                    residueModelItemLinks.add(modelItemLink);
                }
            }

            if (residueModelItemLinks.size() > 0) {
                WTKeyedMap occToMemberLinkMap = linksDelegate.subsumeNonBuiltOccurrencesForModelItemLinks(new WTHashSet(BuildHelper.service.getCandidateOccurrences(link)), BuildHelper.service.getNonBuildableOccurrences(link), residueModelItemLinks, linkInfo.rulesForChild, link);
                for (Iterator itr2 = occToMemberLinkMap.wtKeySet().persistableIterator(ModelItemLink.class, true); itr2.hasNext(); ) {
                    ModelItemLink epmml = (ModelItemLink) itr2.next();
                    PartUsesOccurrence po = (PartUsesOccurrence) occToMemberLinkMap.get(epmml);
                    if (logger.isDebugEnabled())
                        logger.debug("subsumed occurence po = " + po);
                    linkInfo.updateLink2UsageOcc(ObjectReference.newObjectReference(epmml), po);
                }

            }
        }
    }

    /**
     * Gives the additional link one built occurrence per reference designator name. Each reference
     * is the rule's tag with "childId&&name", e.g. "42&&R1" for role-B id 42 and name R1. An
     * existing occurrence with that reference is reused; otherwise one is created with the name.
     * Each is marked built and needed and saved with its data.
     */
    protected void createOccurrencesForUpdatedAdditionalLinks(WTPartUsageLink link, EPMBuildRule rule, ArrayList refDes)
            throws WTException {

        if (logger.isTraceEnabled())
            logger.trace("Entering createOccurrencesForUpdatedAdditionalLinks with link = " + link + " rule = " + rule + " referenceDesignators = " + refDes);
        // All built occurrences are first marked not needed, so within this method the ones whose
        // designator is gone stay not needed.
        WTCollection builtOccurrences = BuildHelper.service.getBuiltOccurrences(link);
        for (Iterator itr2 = builtOccurrences.persistableIterator(); itr2.hasNext(); ) {
            BuildableOccurrence po = (BuildableOccurrence) itr2.next();
            BuildHelper.markAsNeeded(po, false);
        }

        if (logger.isDebugEnabled())
            logger.debug("builtOccurrences = " + builtOccurrences);
        PartUsesOccurrence po = null;
        // A null list creates nothing and leaves all built occurrences not needed.
        if (refDes != null) {
            int i = 0;
            do {
                if (i >= refDes.size())
                    break;
                String name = (String) refDes.get(i);
                String childKey = "" + link.getRoleBObjectId();
                BuildReference brmtol = BuildReference.newBuildReference(getApplicationTag(rule), childKey + "&&" + name);
                po = (PartUsesOccurrence) BuildHelper.service.getBuiltOccurrence(link, brmtol);
                if (logger.isDebugEnabled())
                    logger.debug("name = " + name + " childId = " + childKey + "po = " + po);
                try {
                    // An occurrence is created only when none exists with this reference; a reused
                    // one keeps its name.
                    if (po == null) {
                        po = PartUsesOccurrence.newPartUsesOccurrence(link);
                        po.setContextReference((ObjectReference) link.getRoleAObjectRef());
                        BuildHelper.markAsBuilt(po, brmtol);
                        po.setName(name);
                    }
                    // Built status and the needed mark are set on reused and new occurrences
                    // alike, and each is saved with its data right away rather than in a later
                    // bulk store.
                    po.setBuildStatus(BuildStatus.BUILT);
                    BuildHelper.service.markAsNeeded(po);
                    WTCollection data = BuildHelper.service.getUsesOccurrenceData(po);
                    BuildHelper.service.saveUsesOccurrenceAndData(po, data);
                } catch (WTPropertyVetoException e) {
                    throw new WTException(e);
                }
                i++;
            } while (true);
        }
        if (logger.isTraceEnabled())
            logger.trace("Leaving createOccurrencesForUpdatedAdditionalLinks ");
    }

    // Key of the tableChildren entry: "/ML/" for bulk items, "/CM/" otherwise
    private String getKey(QueryKey key, BuildReference br, boolean isBulkItem) {

        // Example: an identifier hash of 12 and a build reference hash of 345 for a non-bulk entry
        // give "/CM/12&&345"; entries merge only when both hashes and the bulk flag agree.
        long keyLong = key.hashCode();
        long brLong = br.hashCode();
        String retString = "" + keyLong + "&&" + brLong;
        if (isBulkItem)
            retString = "/ML/" + retString;
        else
            retString = "/CM/" + retString;
        return retString;
    }


    /**
     * Publishes attributes onto occurrences of saved links. It first maps each member and model
     * item link of such entries to its occurrences, then each IBA delegate returns values per
     * occurrence, and each occurrence's user attribute object is updated and saved with its data
     * when it changed.
     */
    private void publishAttributesOnOccurrence(WTCollection linksToSave, Hashtable tableChildren, HashMap delegate2Rules)
            throws WTException {

        if (logger.isTraceEnabled())
            logger.trace("Entering publishAttributesOnOccurrence with linksToSave = " + linksToSave + " tableChildren = " + tableChildren + " delegate2Rules = " + delegate2Rules);
        // Link to all occurrences recorded for it, across every entry whose built link is saved.
        WTKeyedHashMap link2OccurrenceMap = new WTKeyedHashMap();
        for (Iterator itr = tableChildren.entrySet().iterator(); itr.hasNext(); ) {
            Map.Entry entry = (Map.Entry) itr.next();
            Object key = entry.getKey();
            LinkInfo linkInfo = (LinkInfo) entry.getValue();
            WTPartUsageLink link = null;
            link = linkInfo.builtUsageLink;
            if (logger.isDebugEnabled()) {
                StringBuffer buf = new StringBuffer();
                buf.append("Processing link = " + link + " key = " + key + " info = " + linkInfo.getStringValue());
                logger.debug(buf.toString());
            }
            // Entries whose link is not in the save set contribute nothing.
            if (link != null && linksToSave.contains(link)) {
                BuildReference br = link.getSourceIdentification();
                boolean bulkItem = linkInfo.bulkItem;
                if (logger.isDebugEnabled()) {
                    StringBuffer buf = new StringBuffer();
                    buf.append(" bulkItem = " + bulkItem + " br = " + br);
                    buf.append(" info = " + linkInfo.getStringValue());
                    logger.debug(buf.toString());
                }
                WTKeyedHashMap link2UsageOcc = linkInfo.link2UsageOcc;
                for (Iterator itr2 = linkInfo.memberLinks.iterator(); itr2.hasNext(); ) {
                    EPMMemberLink memberLink = (EPMMemberLink) itr2.next();
                    WTHashSet memberLinkOccs = (WTHashSet) link2UsageOcc.get(memberLink);
                    WTHashSet linkOccNew = (WTHashSet) link2OccurrenceMap.get(memberLink);
                    if (linkOccNew == null) {
                        linkOccNew = new WTHashSet();
                        link2OccurrenceMap.put(memberLink, linkOccNew);
                    }
                    linkOccNew.addAll(memberLinkOccs);
                }

                for (Iterator itr2 = linkInfo.modelItemLinks.iterator(); itr2.hasNext(); ) {
                    ModelItemLink modelItemLink = (ModelItemLink) itr2.next();
                    WTHashSet modelItemLinkOccs = (WTHashSet) link2UsageOcc.get(modelItemLink);
                    WTHashSet linkOccNew = (WTHashSet) link2OccurrenceMap.get(modelItemLink);
                    if (linkOccNew == null) {
                        linkOccNew = new WTHashSet();
                        link2OccurrenceMap.put(modelItemLink, linkOccNew);
                    }
                    linkOccNew.addAll(modelItemLinkOccs);
                }

            } else if (logger.isDebugEnabled())
                logger.debug("Link is not saved");
        }

        if (logger.isDebugEnabled())
            logger.debug("link2Occurrence = " + link2OccurrenceMap);
        // Nothing is asked of the delegates when no occurrence was collected.
        if (link2OccurrenceMap.size() > 0) {
            for (Iterator itr = delegate2Rules.entrySet().iterator(); itr.hasNext(); ) {
                Map.Entry entry = (Map.Entry) itr.next();
                EPMBuildIBADelegate delegate = (EPMBuildIBADelegate) entry.getKey();
                WTHashSet rules = (WTHashSet) entry.getValue();
                WTKeyedMap occIban2ValuesMap = delegate.getAttributesToPublishOnOccurrence(rules, link2OccurrenceMap);
                if (occIban2ValuesMap.isEmpty())
                    continue;
                // Occurrence to its existing user attribute object, gathered so all their
                // containers are refreshed in one call.
                WTValuedHashMap targetMasterDataMap = new WTValuedHashMap();
                for (Iterator iter = occIban2ValuesMap.wtKeySet().persistableIterator(); iter.hasNext(); ) {
                    PartUsesOccurrence po = (PartUsesOccurrence) iter.next();
                    UsesOccurrenceUserIBAs attrs = null;
                    WTCollection data = BuildHelper.service.getUsesOccurrenceData(po);
                    if (data != null) {
                        for (Iterator itrOfData = data.persistableIterator(); itrOfData.hasNext(); ) {
                            Object dat = itrOfData.next();
                            if (dat instanceof UsesOccurrenceUserIBAs) {
                                attrs = (UsesOccurrenceUserIBAs) dat;
                                data.remove(attrs);
                                break;
                            }
                        }

                    }
                    if (attrs != null)
                        targetMasterDataMap.put(po, attrs);
                }

                WTCollection valuesCollection = targetMasterDataMap.wtValues();
                refreshAttributeContainer(valuesCollection);
                for (Iterator iter2 = occIban2ValuesMap.wtKeySet().persistableIterator(); iter2.hasNext(); ) {
                    PartUsesOccurrence po = (PartUsesOccurrence) iter2.next();
                    if (logger.isDebugEnabled())
                        logger.debug("processing occurrence po = " + po);
                    Object setValues[] = (Object[]) occIban2ValuesMap.get(po);
                    QueryResult valuesToPublish = (QueryResult) setValues[0];
                    HashSet publishedDefs = (HashSet) setValues[1];
                    HashSet ownedDefs = (HashSet) setValues[2];
                    WTCollection data = null;
                    UsesOccurrenceUserIBAs attrs = null;
                    // The occurrence data is read again; with no data a new set is used, and a new
                    // attribute object with an empty container is made.
                    data = BuildHelper.service.getUsesOccurrenceData(po);
                    if (data == null)
                        data = new WTHashSet();
                    else
                        attrs = (UsesOccurrenceUserIBAs) targetMasterDataMap.getPersistable(po);
                    if (attrs == null) {
                        attrs = UsesOccurrenceUserIBAs.newUsesOccurrenceUserIBAs(po);
                        attrs.setAttributeContainer(new DefaultAttributeContainer());
                    }
                    if (logger.isDebugEnabled())
                        logger.debug("data = " + attrs);
                    DefaultAttributeContainer targetContainer = (DefaultAttributeContainer) attrs.getAttributeContainer();
                    // Only a changed container leads to saving the occurrence with its data.
                    boolean modified = updateTargetContainer(targetContainer, valuesToPublish, publishedDefs, ownedDefs);
                    if (modified) {
                        if (logger.isDebugEnabled())
                            logger.debug("updating data ..");
                        data.add(attrs);
                        BuildHelper.service.saveUsesOccurrenceAndData(po, data);
                    }
                }

            }

        }
        if (logger.isTraceEnabled())
            logger.trace("Leaving publishAttributesOnOccurrence ");
    }

    /**
     * Creates or updates the extra usage links that additional-links delegates report for
     * structure rules, merging entries for the same child number and unit first. Returns the links
     * that were created or changed.
     */
    private WTCollection createAdditionalLinks(WTCollection buildRules)
            throws WTException {

        if (logger.isTraceEnabled())
            logger.trace("Entering createAdditionalLinks with rules = " + buildRules);
        WTHashSet linksToSave = new WTHashSet();
        // Delegates are chosen from the source document and given their rules in one call.
        HashMap delegate2Rules = new HashMap();
        for (Iterator itr = buildRules.persistableIterator(); itr.hasNext(); ) {
            EPMBuildRule rule = (EPMBuildRule) itr.next();
            if (!rule.isBuildStructureRole())
                continue;
            EPMDocument epmDocument = (EPMDocument) rule.getBuildSource();
            EPMAdditionalLinksDelegate additionalLinksDelegate = (new EPMBuildDelegateFactory()).getAdditionalLinksDelegate(epmDocument);
            WTHashSet rules = (WTHashSet) delegate2Rules.get(additionalLinksDelegate);
            if (rules == null) {
                rules = new WTHashSet();
                delegate2Rules.put(additionalLinksDelegate, rules);
            }
            rules.add(rule);
        }

        for (Iterator itr = delegate2Rules.entrySet().iterator(); itr.hasNext(); ) {
            Map.Entry entry = (Map.Entry) itr.next();
            EPMAdditionalLinksDelegate epmadl = (EPMAdditionalLinksDelegate) entry.getKey();
            WTHashSet rules = (WTHashSet) entry.getValue();
            WTKeyedMap rule2Links = epmadl.getAdditionalLinks(rules);
            for (Iterator iter = rule2Links.wtKeySet().persistableIterator(); iter.hasNext(); ) {
                EPMBuildRule rule = (EPMBuildRule) iter.next();
                ArrayList links = (ArrayList) rule2Links.get(rule);
                if (logger.isDebugEnabled())
                    logger.debug("rule = " + rule + " linkDetails = " + links);
                // Entries are merged by child master number followed by unit: quantities add and
                // designator lists are joined. Example: two EA entries for one number, 1 with [R1]
                // and 1 with [R2], become one entry of 2 with [R1, R2].
                HashMap linksMap = new HashMap();
                for (int i = 0; i < links.size(); i++) {
                    AdditionalLinkInfo info = (AdditionalLinkInfo) links.get(i);
                    String master = info.getChildMaster().getNumber();
                    String unit = info.getQuantity().getUnit().toString();
                    AdditionalLinkInfo tempinfo = (AdditionalLinkInfo) linksMap.get(master + unit);
                    if (tempinfo == null)
                        linksMap.put(master + unit, info);
                    else {
                        tempinfo.getQuantity().setAmount(tempinfo.getQuantity().getAmount() + info.getQuantity().getAmount());
                        ArrayList refd = tempinfo.getReferenceDesignator();
                        refd.addAll(info.getReferenceDesignator());
                        try {
                            tempinfo.setReferenceDesignator(refd);
                        } catch (WTPropertyVetoException e) {
                            throw new WTException(e);
                        }
                    }
                }

                if (logger.isDebugEnabled())
                    logger.debug("linksMap = " + linksMap);
                for (Iterator itr3 = linksMap.values().iterator(); itr3.hasNext(); ) {
                    AdditionalLinkInfo info = (AdditionalLinkInfo) itr3.next();
                    WTPart part = (WTPart) rule.getBuildTarget();
                    WTPartMaster partMaster = (WTPartMaster) part.getMaster();
                    WTPartMaster childMaster = info.getChildMaster();
                    // The additional link's reference is the child master id, "&&" and the unit,
                    // so a later build finds the link this one made.
                    String childKey = "" + PersistenceHelper.getObjectIdentifier(childMaster).getId() + "&&" + info.getQuantity().getUnit();
                    BuildReference br = BuildReference.newBuildReference(rule.getApplicationTag(), childKey);
                    WTPartUsageLink link = (WTPartUsageLink) BuildHelper.service.getBuiltLink(part, br);
                    EPMBuildLinksDelegate linksDelegate = (new EPMBuildDelegateFactory()).getBuildLinksDelegate(part);
                    if (logger.isDebugEnabled())
                        logger.debug("link = " + link);
                    // An existing link is updated with the merged quantity and saved only when the
                    // delegate reports a change; a missing link is created and always saved.
                    if (link != null) {
                        boolean updated = linksDelegate.updateBuiltLink(link, childMaster, info.getQuantity());
                        if (updated) {
                            if (logger.isDebugEnabled())
                                logger.debug("updated link = " + link);
                            linksToSave.add(link);
                        }
                    } else {
                        link = linksDelegate.createNewLink(part, childMaster, br, info.getQuantity());
                        if (logger.isDebugEnabled())
                            logger.debug("new link = " + link);
                        linksToSave.add(link);
                    }
                    // Occurrences are synced whether the link was found or created.
                    createOccurrencesForUpdatedAdditionalLinks(link, rule, info.getReferenceDesignator());
                }

            }

        }

        if (logger.isTraceEnabled())
            logger.trace("Leaving createAdditionalLinks with linksToSave = " + linksToSave);
        return linksToSave;
    }

    /**
     * Loads attribute containers only for IBA holders that lack one: unsaved holders get a new
     * empty container, while saved ones are refreshed in one service call and connected back into
     * the collection.
     */
    private void refreshAttributeContainer(WTCollection ibaHolders)
            throws WTException {

        // An empty input does nothing.
        if (ibaHolders.size() != 0)
            try {
                WTCollection refreshedHolders = ibaHolders.subCollection(IBAHolder.class);
                WTCollection collection = new WTHashSet();
                for (Iterator itr = refreshedHolders.persistableIterator(); itr.hasNext(); ) {
                    IBAHolder holder = (IBAHolder) itr.next();
                    if (holder.getAttributeContainer() == null)
                        if (!PersistenceHelper.isPersistent(holder))
                            holder.setAttributeContainer(new DefaultAttributeContainer());
                        else
                            collection.add((Persistable) holder);
                }

                if (collection.size() > 0) {
                    IBAValueHelper.service.refreshAttributeContainer(collection);
                    refreshedHolders.connectAll(collection, false);
                }
            } catch (RemoteException e) {
                throw new WTException(e);
            }
    }

    /**
     * Maps each structure rule to the model item links below its model item: the rule's own model
     * item when it is bound to one, else the root item of its source document. Rules without such
     * an item, or whose item has no links, get no entry.
     */
    private WTKeyedHashMap getModelItemsLinks(WTCollection buildRules)
            throws WTException {

        if (logger.isTraceEnabled())
            logger.trace("Entering getModelItemsLinks with rules = " + buildRules);
        WTKeyedHashMap rule2ModelLinks = new WTKeyedHashMap();
        WTHashSet contexts = new WTHashSet();
        for (Iterator itr = buildRules.persistableIterator(); itr.hasNext(); ) {
            EPMBuildRule rule = (EPMBuildRule) itr.next();
            if (rule.isBuildStructureRole())
                contexts.add((EPMDocument) rule.getBuildSource());
        }

        if (contexts.size() > 0) {
            // Document to its contained model items, expanded in one call for all source
            // documents.
            WTKeyedMap doc2ModelItems = (WTKeyedMap) EPMSrvStructureHelper.service.expand(contexts, ModelItemContainedIn.class, "item", null, new NavigateCollectors.OtherSideObjects(new WTKeyedHashMap(), false));
            WTValuedHashMap rule2Item = new WTValuedHashMap();
            for (Iterator itr = buildRules.persistableIterator(); itr.hasNext(); ) {
                EPMBuildRule rule = (EPMBuildRule) itr.next();
                if (rule.isBuildStructureRole())
                    if (rule.getModelItemMasterReference() != null && rule.getModelItemMasterReference().getKey() != null) {
                        WTCollection items = (WTCollection) doc2ModelItems.get((EPMDocument) rule.getBuildSource());
                        if (items != null) {
                            for (Iterator iter = items.persistableIterator(); iter.hasNext(); ) {
                                ModelItem item = (ModelItem) iter.next();
                                if (rule.getModelItemMasterReference().equals(item.getMasterReference()))
                                    rule2Item.put(rule, item);
                            }

                        }
                    } else {
                        // For a whole-document rule, the document's root item reference is used
                        // when present.
                        ObjectReference modelItemRef = ((EPMDocument) rule.getBuildSource()).getRootItemReference();
                        if (modelItemRef != null && modelItemRef.getKey() != null)
                            rule2Item.put(rule, modelItemRef);
                    }
            }

            if (rule2Item.size() > 0) {
                WTCollection modelItemRefs = rule2Item.wtValues();
                // Expands all chosen items to their model item links in one call; the result is
                // keyed by item reference, which is why the lookup below uses getReference.
                WTKeyedHashMap itemLink2Item = (WTKeyedHashMap) EPMSrvStructureHelper.service.expand(modelItemRefs, ModelItemLink.class, "childMaster", null, new NavigateCollectors.LinksObjects(new WTKeyedHashMap(), false));
                WTArrayList links = new WTArrayList();
                for (Iterator itr = rule2Item.wtKeySet().persistableIterator(); itr.hasNext(); ) {
                    EPMBuildRule rule = (EPMBuildRule) itr.next();
                    WTCollection roleAObjects = (WTCollection) itemLink2Item.get(rule2Item.getReference(rule));
                    if (roleAObjects != null) {
                        rule2ModelLinks.put(rule, roleAObjects);
                        links.addAll(roleAObjects);
                    }
                }

                // Sets the using model items on the links from the references already held, for
                // later reads of role A.
                LinkUtilities.inflateRoleObjects(links, ModelItemLink.class, "roleAObject", modelItemRefs);
            }
        }
        if (logger.isTraceEnabled())
            logger.trace("Leaving getModelItemsLinks with rule2ModelItemLinks = " + rule2ModelLinks);
        return rule2ModelLinks;
    }

    /**
     * Copies the choice links of currentSource onto currentTarget by choice: missing ones are
     * created, differing ones modified, and target choices the source lacks are queued for
     * deletion. Nothing is persisted here; the results go into the three output sets.
     */
    private void updateChoices(ChoiceMappable currentSource, ChoiceMappable currentTarget, WTKeyedHashMap link2Links, WTHashSet linksToCreate,
                               WTHashSet linksToModify, WTHashSet linksToDelete, WTValuedHashMap choiceMappableChoiceLinks)
            throws WTException {

        WTValuedHashMap sourceChoiceLinks = new WTValuedHashMap();
        if (link2Links.containsKey(currentSource)) {
            for (Iterator itr = ((WTCollection) link2Links.get(currentSource)).persistableIterator(); itr.hasNext(); ) {
                ChoiceMappableChoiceLink link = (ChoiceMappableChoiceLink) itr.next();
                Choice choice = (Choice) choiceMappableChoiceLinks.getPersistable(link);
                sourceChoiceLinks.put(choice, link);
            }

        }
        WTValuedHashMap targetChoiceLinks = new WTValuedHashMap();
        if (link2Links.containsKey(currentTarget)) {
            for (Iterator itr = ((WTCollection) link2Links.get(currentTarget)).persistableIterator(); itr.hasNext(); ) {
                ChoiceMappableChoiceLink link = (ChoiceMappableChoiceLink) itr.next();
                Choice choice = (Choice) choiceMappableChoiceLinks.getPersistable(link);
                targetChoiceLinks.put(choice, link);
            }

        }
        for (Iterator itr = sourceChoiceLinks.wtKeySet().persistableIterator(); itr.hasNext(); ) {
            Choice choice = (Choice) itr.next();
            ChoiceMappableChoiceLink sourceChoiceLink = (ChoiceMappableChoiceLink) sourceChoiceLinks.getPersistable(choice);
            try {
                // A new target link copies the exclude flag and instance value of the source link.
                if (!targetChoiceLinks.containsKey(choice)) {
                    ChoiceMappableChoiceLink newLink = ChoiceMappableChoiceLink.newChoiceMappableChoiceLink(currentTarget, choice);
                    newLink.setExclude(sourceChoiceLink.isExclude());
                    newLink.setInstanceValue(sourceChoiceLink.getInstanceValue());
                    linksToCreate.add(newLink);
                    continue;
                }
                ChoiceMappableChoiceLink targetChoiceLink = (ChoiceMappableChoiceLink) targetChoiceLinks.getPersistable(choice);
                // Modified when the exclude flags differ or the instance values differ, with two
                // nulls counted as equal and null against a value as different. Example: source
                // null and target "x" is modified; both null is not.
                boolean modified = sourceChoiceLink.isExclude() != targetChoiceLink.isExclude() || !((sourceChoiceLink.getInstanceValue() == null || sourceChoiceLink.getInstanceValue().equals(targetChoiceLink.getInstanceValue())) && (targetChoiceLink.getInstanceValue() == null || targetChoiceLink.getInstanceValue().equals(sourceChoiceLink.getInstanceValue())));
                if (modified) {
                    targetChoiceLink.setExclude(sourceChoiceLink.isExclude());
                    targetChoiceLink.setInstanceValue(sourceChoiceLink.getInstanceValue());
                    linksToModify.add(targetChoiceLink);
                }
                // Matched choices are removed, so whatever remains in targetChoiceLinks has no
                // source counterpart.
                targetChoiceLinks.remove(choice);
            } catch (WTPropertyVetoException e) {
                throw new WTException(e);
            }
        }

        // Leftover target choice links are queued for deletion, so the target ends with exactly
        // the source's choices.
        if (!targetChoiceLinks.isEmpty())
            linksToDelete.addAll(targetChoiceLinks.wtValues());
    }

    /**
     * Syncs option choices from CAD documents to parts and from member links to usage links, for
     * configurable pairs only. A usage link is synced only when all its member links carry the
     * same choices; otherwise the method fails listing their child masters before it saves
     * anything. Access enforcement is off for the call and restored in finally.
     */
    private void updateChoices(WTCollection buildRules, WTKeyedHashMap link2MemberLinks)
            throws WTException {

        boolean accessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
        try {
            // Collects every document, part, usage link and feeding link whose choice links must
            // be read, for one bulk expansion.
            WTHashSet allChoiceMappables = new WTHashSet();
            for (Iterator itr = buildRules.persistableIterator(); itr.hasNext(); ) {
                EPMBuildRule rule = (EPMBuildRule) itr.next();
                if (rule.isBuildStructureRole())
                    if (rule.getModelItemMasterReference() == null || rule.getModelItemMasterReference().getKey() == null) {
                        EPMDocumentMaster docMaster = (EPMDocumentMaster) ((EPMDocument) rule.getBuildSource()).getMaster();
                        WTPartMaster partMaster = (WTPartMaster) ((WTPart) rule.getBuildTarget()).getMaster();
                        // Both masters must be configurable for a pair to be synced.
                        if (GenericHelper.isConfigurable(docMaster) && GenericHelper.isConfigurable(partMaster)) {
                            allChoiceMappables.add(rule.getBuildSource());
                            allChoiceMappables.add(rule.getBuildTarget());
                        }
                    }
            }

            for (Iterator itr = link2MemberLinks.wtKeySet().persistableIterator(); itr.hasNext(); ) {
                WTPartUsageLink link = (WTPartUsageLink) itr.next();
                WTPart usedBy = link.getUsedBy();
                EPMDocument epmDoc = null;
                WTCollection memberLinks = (WTCollection) link2MemberLinks.get(link);
                // The first member link's document is taken as the source document of the usage
                // link; model item links are filtered out.
                for (Iterator iter = memberLinks.persistableIterator(EPMMemberLink.class, true); iter.hasNext(); ) {
                    EPMMemberLink memberLink = (EPMMemberLink) iter.next();
                    epmDoc = memberLink.getUsedBy();
                    break;
                }

                if (epmDoc != null) {
                    EPMDocumentMaster docMaster = (EPMDocumentMaster) epmDoc.getMaster();
                    WTPartMaster partMaster = (WTPartMaster) usedBy.getMaster();
                    if (GenericHelper.isConfigurable(docMaster) && GenericHelper.isConfigurable(partMaster)) {
                        allChoiceMappables.add(link);
                        allChoiceMappables.addAll(memberLinks);
                    }
                }
            }

            // Choice mappable to its choice links.
            WTKeyedHashMap link2ItsChoiceLinks = (WTKeyedHashMap) EPMSrvStructureHelper.service.expand(allChoiceMappables, ChoiceMappableChoiceLink.class, "roleBObject", null, new NavigateCollectors.LinksObjects(new WTKeyedHashMap(), false));
            WTValuedHashMap choiceMappableChoiceLinks = new WTValuedHashMap();
            WTCollection allChoiceMappableChoiceLinks = new WTHashSet();
            for (Iterator iter = link2ItsChoiceLinks.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iter.next();
                allChoiceMappableChoiceLinks.addAll((WTCollection) entry.getValue());
            }

            // Rows of [choice, choice link], stored as link to choice for the lookups in the
            // per-pair sync.
            QueryResult collectoptionsResult = OptionHelper.service.getChoicesForChoiceMappableChoiceLinkCollectionQR(allChoiceMappableChoiceLinks, true, null);
            if (collectoptionsResult != null)
                while (collectoptionsResult.hasMoreElements()) {
                    Object o[] = (Object[]) collectoptionsResult.nextElement();
                    Choice choice = (Choice) o[0];
                    ChoiceMappableChoiceLink choicemappablelink = (ChoiceMappableChoiceLink) o[1];
                    choiceMappableChoiceLinks.put(choicemappablelink, choice);
                }
            WTHashSet choiceMappableChoiceLinksToSave = new WTHashSet();
            WTHashSet choiceMappableChoiceLinksToModify = new WTHashSet();
            WTHashSet choiceMappableChoiceLinksToDelete = new WTHashSet();
            for (Iterator itr = buildRules.persistableIterator(); itr.hasNext(); ) {
                EPMBuildRule rule = (EPMBuildRule) itr.next();
                if (rule.isBuildStructureRole())
                    if (rule.getModelItemMasterReference() == null || rule.getModelItemMasterReference().getKey() == null) {
                        EPMDocument epmDoc = (EPMDocument) rule.getBuildSource();
                        WTPart part = (WTPart) rule.getBuildTarget();
                        EPMDocumentMaster docMaster = (EPMDocumentMaster) epmDoc.getMaster();
                        WTPartMaster partMaster = (WTPartMaster) part.getMaster();
                        if (GenericHelper.isConfigurable(docMaster) && GenericHelper.isConfigurable(partMaster))
                            updateChoices(epmDoc, part, link2ItsChoiceLinks, choiceMappableChoiceLinksToSave, choiceMappableChoiceLinksToModify, choiceMappableChoiceLinksToDelete, choiceMappableChoiceLinks);
                    }
            }

            WTHashSet losovers = new WTHashSet();
            for (Iterator itr = link2MemberLinks.wtKeySet().persistableIterator(); itr.hasNext(); ) {
                WTPartUsageLink link = (WTPartUsageLink) itr.next();
                WTPart usedBy = link.getUsedBy();
                EPMDocument epmDoc = null;
                WTCollection memberLinks = (WTCollection) link2MemberLinks.get(link);
                for (Iterator iter = memberLinks.persistableIterator(EPMMemberLink.class, true); iter.hasNext(); ) {
                    EPMMemberLink memberLink = (EPMMemberLink) iter.next();
                    epmDoc = memberLink.getUsedBy();
                    break;
                }

                if (epmDoc != null) {
                    EPMDocumentMaster docMaster = (EPMDocumentMaster) epmDoc.getMaster();
                    WTPartMaster partMaster = (WTPartMaster) usedBy.getMaster();
                    if (GenericHelper.isConfigurable(docMaster) && GenericHelper.isConfigurable(partMaster)) {
                        // The first member link's choices become the reference set, and each other
                        // member link must have the same set, compared by size and containment;
                        // the first that differs is recorded and ends the check for this usage
                        // link.
                        boolean allLinksHaveSameChoices = true;
                        WTHashSet options = null;
                        for (Iterator iter = memberLinks.persistableIterator(EPMMemberLink.class, true); iter.hasNext(); ) {
                            EPMMemberLink link2 = (EPMMemberLink) iter.next();
                            if (options == null) {
                                options = new WTHashSet();
                                if (link2ItsChoiceLinks.containsKey(link2)) {
                                    for (Iterator iter2 = ((WTCollection) link2ItsChoiceLinks.get(link2)).persistableIterator(ChoiceMappableChoiceLink.class, true); iter2.hasNext(); ) {
                                        ChoiceMappableChoiceLink cmcl = (ChoiceMappableChoiceLink) iter2.next();
                                        Choice choice = (Choice) choiceMappableChoiceLinks.getPersistable(cmcl);
                                        options.add(choice);
                                    }

                                }
                                continue;
                            }
                            WTHashSet tempOptions = new WTHashSet();
                            if (link2ItsChoiceLinks.containsKey(link2)) {
                                for (Iterator iter2 = ((WTCollection) link2ItsChoiceLinks.get(link2)).persistableIterator(ChoiceMappableChoiceLink.class, true); iter2.hasNext(); ) {
                                    ChoiceMappableChoiceLink cmcl = (ChoiceMappableChoiceLink) iter2.next();
                                    Choice choice = (Choice) choiceMappableChoiceLinks.getPersistable(cmcl);
                                    tempOptions.add(choice);
                                }

                            }
                            if (options.size() != tempOptions.size() || !options.containsAll(tempOptions)) {
                                allLinksHaveSameChoices = false;
                                losovers.add(link2);
                                break;
                            }
                        }

                        // With equal sets, the first member link is used as the source for the
                        // usage link.
                        if (allLinksHaveSameChoices) {
                            for (Iterator iter = memberLinks.persistableIterator(EPMMemberLink.class, true); iter.hasNext(); ) {
                                EPMMemberLink memberLink = (EPMMemberLink) iter.next();
                                updateChoices(memberLink, link, link2ItsChoiceLinks, choiceMappableChoiceLinksToSave, choiceMappableChoiceLinksToModify, choiceMappableChoiceLinksToDelete, choiceMappableChoiceLinks);
                                break;
                            }

                        }
                    }
                }
            }

            // Conflicting member links are reported by their child document masters, and no choice
            // link is saved.
            if (!losovers.isEmpty()) {
                WTHashSet docMasters = new WTHashSet();
                for (Iterator iter = losovers.persistableIterator(EPMMemberLink.class, true); iter.hasNext(); ) {
                    EPMMemberLink memberLink = (EPMMemberLink) iter.next();
                    docMasters.add(memberLink.getUses());
                }

                Object params[] = {new LocalizableMessageCollection(Arrays.asList(IdentityFactory.getDisplayIdentifiers(docMasters)))};
                throw new WTException("wt.build.buildResource", "51", params);
            }
            // Creates, modifies and deletes run as three bulk calls, each only when its set is
            // non-empty.
            if (!choiceMappableChoiceLinksToSave.isEmpty())
                PersistenceHelper.manager.save(choiceMappableChoiceLinksToSave);
            if (!choiceMappableChoiceLinksToModify.isEmpty())
                PersistenceHelper.manager.modify(choiceMappableChoiceLinksToModify);
            if (!choiceMappableChoiceLinksToDelete.isEmpty())
                PersistenceHelper.manager.delete(choiceMappableChoiceLinksToDelete);
        } finally {
            SessionServerHelper.manager.setAccessEnforced(accessEnforced);
        }
    }

    /**
     * Copies find and line numbers from the member and model item links feeding each usage link.
     * The attribute names come from two preferences; each link's value is read, and one distinct
     * value is written when its type is allowed. Wrong types and differing values add error
     * elements to improperExceptions instead of throwing. Returns the usage links that were
     * changed.
     */
    private WTCollection populateFindNumberAndLineNumbersOnUsageLink(WTKeyedHashMap link2MemberLinks, ArrayList improperExceptions)
            throws WTException {

        WTHashSet modifiedUsageLinks = new WTHashSet();
        String findNumberIBAName = (String) PreferenceHelper.service.getValue("build.find.number.attribute", "WINDCHILL");
        String lineNumberIBAName = (String) PreferenceHelper.service.getValue("build.line.number.attribute", "WINDCHILL");
        if (logger.isDebugEnabled()) {
            logger.debug("findNumberIBAName = " + findNumberIBAName);
            logger.debug("lineNumberIBAName = " + lineNumberIBAName);
        }
        // With neither preference set, nothing is read.
        if ((findNumberIBAName == null || findNumberIBAName.isEmpty()) && (lineNumberIBAName == null || lineNumberIBAName.isEmpty()))
            return modifiedUsageLinks;
        ClassInfo classInfo = WTIntrospector.getClassInfo(WTPartUsageLink.class);
        PropertyDescriptor findNumberDescriptor = classInfo.getPropertyDescriptor("findNumber");
        PropertyDescriptor lineNumberDescriptor = classInfo.getPropertyDescriptor("lineNumber");
        for (Iterator uLinks = link2MemberLinks.wtKeySet().persistableIterator(); uLinks.hasNext(); ) {
            WTPartUsageLink uLink = (WTPartUsageLink) uLinks.next();
            WTHashSet relatedLinks = (WTHashSet) link2MemberLinks.get(uLink);
            if (logger.isDebugEnabled())
                logger.debug(" processing usagelink for setting find number / line number " + uLink);
            WTHashSet findNumberWtHashSet = new WTHashSet();
            HashSet findNumbersHashSet = new HashSet();
            WTHashSet lineNumberWtHashSet = new WTHashSet();
            HashSet lineNumbersHashSet = new HashSet();
            AbstractValueView findNumberValue = null;
            AbstractValueView lineNumberValue = null;
            // For each feeding link both values are read; links that carry one are kept for error
            // messages, and values are compared by display string.
            for (Iterator iter = relatedLinks.persistableIterator(); iter.hasNext(); ) {
                Object link = iter.next();
                AbstractValueView values[] = fetchAttributeValueFromLink(link, findNumberIBAName, lineNumberIBAName);
                AbstractValueView findNumberTemp = values[0];
                AbstractValueView lineNumberTemp = values[1];
                if (findNumberTemp != null) {
                    findNumberWtHashSet.add(link);
                    findNumberValue = findNumberTemp;
                    findNumbersHashSet.add(findNumberTemp.getLocalizedDisplayString());
                }
                if (lineNumberTemp != null) {
                    lineNumberWtHashSet.add(link);
                    lineNumberValue = lineNumberTemp;
                    lineNumbersHashSet.add(lineNumberTemp.getLocalizedDisplayString());
                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug("findNumbers = " + findNumbersHashSet);
                logger.debug("lineNumbers = " + lineNumbersHashSet);
            }
            // No value changes nothing; one distinct value is written if its type fits; more than
            // one adds an error naming the child masters of the links carrying a value.
            if (findNumbersHashSet.size() == 0) {
                if (findNumberIBAName != null && !findNumberIBAName.isEmpty() && logger.isDebugEnabled())
                    logger.debug("Find Number values not found on links");
            } else if (findNumbersHashSet.size() == 1) {
                // A find number may come from a string or an integer attribute, an integer 5 being
                // written as "5"; it is set only when it differs from the link's current find
                // number.
                if (findNumberValue instanceof StringValueDefaultView || findNumberValue instanceof IntegerValueDefaultView) {
                    String findNumberTemp = null;
                    if (findNumberValue instanceof StringValueDefaultView)
                        findNumberTemp = ((StringValueDefaultView) findNumberValue).getValue();
                    else if (findNumberValue instanceof IntegerValueDefaultView)
                        findNumberTemp = String.valueOf(((IntegerValueDefaultView) findNumberValue).getValue());
                    if (findNumberTemp != null && !findNumberTemp.equals(uLink.getFindNumber()))
                        try {
                            uLink.setFindNumber(findNumberTemp);
                            modifiedUsageLinks.add(uLink);
                        } catch (WTPropertyVetoException e) {
                            throw new WTException(e);
                        }
                } else {
                    // Any other type is reported with the attribute name, its type display and the
                    // find number property's display name.
                    Object params[] = {findNumberIBAName, EPMAttributeHelper.getDefDataType(findNumberValue.getClass().getName()).getDisplay(), findNumberDescriptor.getDisplayName()};
                    improperExceptions.add(new EPMErrorElement(relatedLinks, new WTMessage("wt.epm.util.EPMResource", "390", params)));
                }
            } else if (findNumbersHashSet.size() > 1) {
                WTHashSet childMasters = collectChildObjects(findNumberWtHashSet);
                Object params[] = {new LocalizableMessageCollection(Arrays.asList(IdentityFactory.getDisplayIdentifiers(childMasters))), findNumberDescriptor.getDisplayName()};
                improperExceptions.add(new EPMErrorElement(relatedLinks, new WTMessage("wt.epm.util.EPMResource", "387", params)));
            }
            if (lineNumbersHashSet.size() == 0) {
                if (lineNumberIBAName != null && !lineNumberIBAName.isEmpty() && logger.isDebugEnabled())
                    logger.debug("Line Number Values not found on Links");
                continue;
            }
            if (lineNumbersHashSet.size() == 1) {
                // Line numbers accept only integer attributes and are set when the link has none
                // or a different one.
                if (lineNumberValue instanceof IntegerValueDefaultView) {
                    long lineNumTemp = ((IntegerValueDefaultView) lineNumberValue).getValue();
                    if (uLink.getLineNumber() == null || lineNumTemp != uLink.getLineNumber().getValue())
                        try {
                            uLink.setLineNumber(LineNumber.newLineNumber(lineNumTemp));
                            modifiedUsageLinks.add(uLink);
                        } catch (WTPropertyVetoException e) {
                            throw new WTException(e);
                        }
                } else {
                    Object params[] = {lineNumberIBAName, EPMAttributeHelper.getDefDataType(lineNumberValue.getClass().getName()).getDisplay(), lineNumberDescriptor.getDisplayName()};
                    improperExceptions.add(new EPMErrorElement(relatedLinks, new WTMessage("wt.epm.util.EPMResource", "391", params)));
                }
            } else if (lineNumbersHashSet.size() > 1) {
                WTHashSet childMasters = collectChildObjects(lineNumberWtHashSet);
                Object params[] = {new LocalizableMessageCollection(Arrays.asList(IdentityFactory.getDisplayIdentifiers(childMasters))), lineNumberDescriptor.getDisplayName()};
                improperExceptions.add(new EPMErrorElement(relatedLinks, new WTMessage("wt.epm.util.EPMResource", "388", params)));
            }
        }

        return modifiedUsageLinks;
    }

    /**
     * Returns [find number value, line number value] from a member or model item link's container,
     * matched by definition name; a null name never matches, and any other kind of object yields
     * two nulls.
     */
    private AbstractValueView[] fetchAttributeValueFromLink(Object linkObject, String findNumberIBA, String lineNumberIBA)
            throws WTException {

        AbstractValueView returnValue[] = new AbstractValueView[2];
        returnValue[0] = null;
        returnValue[1] = null;
        AbstractValueView values[] = null;
        if (linkObject instanceof EPMMemberLink) {
            EPMMemberLink link = (EPMMemberLink) linkObject;
            DefaultAttributeContainer attrContainer = (DefaultAttributeContainer) link.getAttributeContainer();
            values = attrContainer.getAttributeValues();
        } else if (linkObject instanceof ModelItemLink) {
            ModelItemLink milink = (ModelItemLink) linkObject;
            DefaultAttributeContainer attrContainer = (DefaultAttributeContainer) milink.getAttributeContainer();
            values = attrContainer.getAttributeValues();
        }
        if (values != null) {
            for (int i = 0; i <= values.length - 1; i++) {
                AbstractValueView val = values[i];
                String attributeName = val.getDefinition().getName();
                if (attributeName.equals(findNumberIBA))
                    returnValue[0] = val;
                if (attributeName.equals(lineNumberIBA))
                    returnValue[1] = val;
                // Stops once both are found; until then a later value with the same name replaces
                // an earlier one.
                if (returnValue[0] != null && returnValue[1] != null)
                    break;
            }

        }
        return returnValue;
    }

    /**
     * Child document masters of member links and child model item masters of model item links;
     * other objects are ignored.
     */
    private WTHashSet collectChildObjects(WTHashSet inputHashSet)
            throws WTException {

        WTHashSet returnChildObjects = new WTHashSet();
        for (Iterator itr = inputHashSet.persistableIterator(); itr.hasNext(); ) {
            Object obj = itr.next();
            if (obj instanceof EPMMemberLink) {
                EPMMemberLink link = (EPMMemberLink) obj;
                returnChildObjects.add(link.getUses());
            } else if (obj instanceof ModelItemLink) {
                ModelItemLink milink = (ModelItemLink) obj;
                returnChildObjects.add(milink.getChildMaster());
            }
        }

        return returnChildObjects;
    }

    /**
     * Orders member links by reference designator name, then identifier, with links that have a
     * value before those without. Example: "R1" < "R10" < "R2" as strings, and identifiers 3 and 7
     * give -4.
     */
    private int compare(EPMMemberLink link1, EPMMemberLink link2) {

        String refDes1 = EPMBuildServiceUtility.getReferenceDesignatorName(link1);
        String refDes2 = EPMBuildServiceUtility.getReferenceDesignatorName(link2);
        if (refDes1 != null && refDes2 != null)
            return refDes1.compareTo(refDes2);
        if (refDes1 != null && refDes2 == null)
            return -1;
        if (refDes1 == null && refDes2 != null)
            return 1;
        if (refDes1 == null && refDes2 == null) {
            Integer id1 = link1.getIdentifier();
            Integer id2 = link2.getIdentifier();
            if (id1 != null && id2 != null)
                return id1.intValue() - id2.intValue();
            if (id1 != null && id2 == null)
                return -1;
            if (id1 == null && id2 != null)
                return 1;
        }
        return 0;
    }

    /**
     * Orders model item links by reference designator name, then item number, then unique id, with
     * present values before absent ones at each level.
     */
    private int compare(ModelItemLink link1, ModelItemLink link2) {

        String refDes1 = EPMBuildServiceUtility.getReferenceDesignatorName(link1);
        String refDes2 = EPMBuildServiceUtility.getReferenceDesignatorName(link2);
        if (refDes1 != null && refDes2 != null)
            return refDes1.compareTo(refDes2);
        if (refDes1 != null && refDes2 == null)
            return -1;
        if (refDes1 == null && refDes2 != null)
            return 1;
        if (refDes1 == null && refDes2 == null) {
            Integer id1 = link1.getItemNumber();
            Integer id2 = link2.getItemNumber();
            if (id1 != null && id2 != null && !id1.equals(id2))
                return id1.intValue() - id2.intValue();
            if (id1 != null && id2 == null)
                return -1;
            if (id1 == null && id2 != null)
                return 1;
            // Reached when the item numbers are both null or equal; the unique id then decides.
            if ((id1 == null && id2 == null) || (id1 != null && id1.equals(id2))) {
                String uid1 = link1.getUniqueId();
                String uid2 = link2.getUniqueId();
                if (uid1 != null && uid2 != null)
                    return uid1.compareTo(uid2);
                if (uid1 != null && uid2 == null)
                    return -1;
                if (uid1 == null && uid2 != null)
                    return 1;
            }
        }
        return 0;
    }

    /**
     * Sorts member links or model item links in place with the two compare methods; a pair of
     * different types compares equal.
     */
    private void sortLinks(ArrayList links)
            throws WTException {

        if (links.size() > 1)
            Collections.sort(links, new Comparator() {

                public int compare(Object arg0, Object arg1) {

                    if (arg0 instanceof EPMMemberLink && arg1 instanceof EPMMemberLink)
                        return EPMBuildDelegate.this.compare((EPMMemberLink) arg0, (EPMMemberLink) arg1);
                    if (arg0 instanceof ModelItemLink && arg1 instanceof ModelItemLink)
                        return EPMBuildDelegate.this.compare((ModelItemLink) arg0, (ModelItemLink) arg1);
                    else
                        return 0;
                }

            });
    }

}
