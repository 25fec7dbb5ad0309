package wt.build;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import wt.enterprise.Master;
import wt.enterprise.RevisionControlled;
import wt.epm.util.EPMHelper;
import wt.epm.util.log.EPMLogger;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectVector;
import wt.fc.ObjectVectorIfc;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.iba.value.IBAHolder;
import wt.introspection.ClassInfo;
import wt.method.MethodContext;
import wt.occurrence.UsesOccurrence;
import wt.pds.DatabaseInfoUtilities;
import wt.pom.Transaction;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionControlHelper;
import wt.vc.Versioned;

/**
 * Build service whose bookkeeping lives in tables held in the current MethodContext under the
 * "StandardBuildService.*" keys. The methods here read and update those tables but never create
 * them, so each table must already be in the context; a missing one ends in a
 * NullPointerException.
 */
public class StandardBuildService extends StandardManager implements BuildService, Serializable {
    private static final EPMLogger logger = EPMLogger.getLogger(StandardBuildService.class);

    //=========================================================================
    // Build Implementation
    //=========================================================================

    /**
     * Builds all target masters whose targets are one or more of the specified
     * targets.
     *
     * @param targets the build targets whose masters are to be built
     *
     * @return the newly built target masters
     */
    private WTCollection buildTargetMasters( WTCollection targets ) throws WTException {
        if(logger.isTraceEnabled()) {
            logger.trace("Entering buildTargetMasters with targets = " + targets);
        }

        if(targets == null) {
            Object[] args = { "targets" };
            throw new WTException("wt.build.buildResource", "0", args);
        }

        QueryResult allBuildRules = new QueryResult();
        BuildDelegateFactory buildDelegateFactory = new BuildDelegateFactory();

        // Get all build rules for all buildable sources
        Iterator ruleClassInfos = DatabaseInfoUtilities.getValidSubClassInfos(BuildRule.class).iterator();
        // Rules are queried once per concrete BuildRule subclass and appended into one result, so
        // the loop below sees every rule type.
        while ( ruleClassInfos.hasNext() ){
            ClassInfo ci = (ClassInfo)ruleClassInfos.next();
            Class ruleClass = ci.getBusinessClass();
            QueryResult rules = EPMHelper.toQueryResult(BuildServiceUtility.expand(targets,ruleClass,
                                                             "buildSource", null,true,true));
            allBuildRules.getObjectVectorIfc().append(rules.getObjectVectorIfc());
        }
        if(logger.isDebugEnabled()) {
            logger.debug("allBuildRules = " + new WTHashSet(allBuildRules));
        }

        // The result of the actual build; to be returned by this method
        WTCollection result = new WTHashSet();

        // Collect all build rules for all buildable sources that do reference
        // buildable target objects referenced by the given target collection
        if(allBuildRules.size() > 0) {
            // Get a collection of all target masters referenced by the given set
            // of targets
            WTHashSet buildTargetMasters = new WTHashSet();
            Iterator it = targets.persistableIterator(BuildTarget.class,true);
            while(it.hasNext()) {
                BuildTarget target = (BuildTarget) it.next();
                // Only targets that are RevisionControlled and whose master is a BuildTargetMaster
                // qualify. The set holds the targets themselves, not their masters, so the
                // contains check below compares a rule's target with these targets.
                if((target instanceof RevisionControlled) && 
                    (((RevisionControlled)target).getMaster() instanceof BuildTargetMaster)) {
                    buildTargetMasters.add(target);
                }
            }

            WTArrayList targetMastersRefs = new WTArrayList();
            HashMap buildDelegate2BuildRules = new HashMap();
            while(allBuildRules.hasMoreElements()) {
                BuildRule rule = (BuildRule) allBuildRules.nextElement();

                // loop over all buildable references and select those whose
                // build target is a build target master
                if(!buildTargetMasters.contains(rule.getBuildTarget())) {
                    continue;
                }

                targetMastersRefs.add(((RevisionControlled)rule.getBuildTarget()).getMasterReference());

                BuildDelegate buildDelegate =
                    buildDelegateFactory.getBuildDelegate(rule);

                // Rules are grouped by delegate so each delegate receives all its rules in one
                // buildTargetMaster call. The grouping depends on the equals and hashCode of the
                // delegates the factory returns.
                Vector rules = (Vector) buildDelegate2BuildRules.get(buildDelegate);
                if (rules == null) {
                    rules = new Vector();
                    buildDelegate2BuildRules.put(buildDelegate, rules);
                }
                rules.addElement(rule);
            }

            targetMastersRefs.deflate();

            // trxObn is cleared right after commit, so the finally block rolls back only when
            // something before the commit threw.
            Transaction trxObn = null;
            try{
                // Build the target masters in a transaction
                trxObn = new Transaction();
                trxObn.start();

                // Collect the master references of the given targets
                WTArrayList sourceMastersRefs = new WTArrayList();
                Iterator iteration = targets.persistableIterator();
                while ( iteration.hasNext() ){
                    // Every target must be RevisionControlled; any other type throws
                    // ClassCastException inside the transaction, which is then rolled back.
                    RevisionControlled targetMaster = (RevisionControlled)iteration.next();
                    sourceMastersRefs.add(targetMaster.getMasterReference());
                }
                sourceMastersRefs.deflate();

                // Let each build delegate build the target masters for its
                // build rules.
                Iterator sourceDelegateIter = buildDelegate2BuildRules.entrySet().
	                            iterator();
	            while (sourceDelegateIter.hasNext()) {
	                Map.Entry entry = (Map.Entry)sourceDelegateIter.next();
	                BuildDelegate sourceDelegate =
	                    (BuildDelegate)entry.getKey();

	                Vector v = (Vector) entry.getValue();
	                BuildRule[] sourceMasters =
	                    (BuildRule[]) v.toArray(new BuildRule[0]);
	                // Delegate results are merged into a hash set, so a master returned by two
	                // delegates is modified only once.
	                result.
	                    addAll( sourceDelegate.buildTargetMaster(
	                                               sourceMasters ).
	                                         getObjectVectorIfc().getVector() );
            	}

	            result.connectAll(sourceMastersRefs, false);
            	try {
    	            // The marker is present only for the duration of the modify and is removed in
    	            // finally, so it never stays in the method context after this call.
    	            MethodContext.getContext().put("BuildableObjectKey", "BuildableObjectKey");
	                PersistenceHelper.manager.modify( result );
    	        } finally {
    	        	MethodContext.getContext().remove("BuildableObjectKey");
    	        }
        	    trxObn.commit();
	            trxObn = null;
            } finally {
                if (trxObn != null) {
                    trxObn.rollback();
                }
            }
        }

        if(logger.isTraceEnabled()) {
            logger.trace("leaving buildTargetMasters with result = " + result);
        }
        // Empty when no build rule was found; in that case no transaction is started.
        return result;
    }

    //=========================================================================
    // Build Method Implementation
    //=========================================================================

    @Override
    public QueryResult buildTargetMasterForSourceMaster(BuildSourceMaster[] sourceMasters) throws WTException {

        if(logger.isTraceEnabled()) {
            logger.trace("Entering buildTargetMasterForSourceMaster with sourceMasters = " + Arrays.toString(sourceMasters));
        }

        if(sourceMasters == null) {
            Object[] args = { "sourceMasters" };
            throw new WTException("wt.build.buildResource", "0", args);
        }

        // Perform some checks on the source masters.
        for (int i = 0; i < sourceMasters.length; i++) {
            // A null element fails the Master check and is reported with message "29". The Master
            // check runs before the IBAHolder check, so an object that is neither also gets "29".
            BuildSourceMaster sourceMaster = sourceMasters[i];
            // Check for enterprise objects.
            if (! (sourceMaster instanceof Master) ) {
                throw new WTException("wt.build.buildResource", "29", null);
            }
            // Check for IBAHolder objects.
            if (! (sourceMaster instanceof IBAHolder) ) {
                throw new WTException("wt.build.buildResource", "28", null);
            }
        }

        QueryResult allVersionsOfSource = VersionControlHelper.service.allVersionsOf(
                           new WTHashSet(Arrays.asList(sourceMasters)), Versioned.class);
        if(logger.isDebugEnabled()) {
            logger.debug("allVersionsOfSource = " + allVersionsOfSource);
        }

        WTHashSet allBuildRules = new WTHashSet();
        if(allVersionsOfSource.size() != 0) {
            // Get all rules to be build from build delegate
            Map buildSourceDelegateMap = (new BuildDelegateFactory()).
                                         getBuildSourceDelegateMap((BuildSource[])((Vector)allVersionsOfSource.getObjectVectorIfc().getVector()).
                                                  toArray(new BuildSource[0]));
            Iterator iteration = buildSourceDelegateMap.entrySet().iterator();
            while ( iteration.hasNext() ){
                Map.Entry entry = (Map.Entry)iteration.next();
                BuildSourceDelegate buildSourceDelegate = (BuildSourceDelegate)entry.getKey();
                // Each map value is an array of the sources handled by that delegate.
                Object[] sources = (Object[])entry.getValue();
                WTHashSet sourcesHashSet = new WTHashSet();
                for ( int j = 0; j < sources.length; j++ ){
                    sourcesHashSet.add((BuildSource) sources[j]);
                }
                allBuildRules.addAll(buildSourceDelegate.getRulesToBeBuildToPublishAttributesOnMaster(sourcesHashSet,
                                        new WTHashSet(),true));
            }
        }

        if(logger.isDebugEnabled()) {
            logger.debug("allBuildRules = " + allBuildRules);
        }

        BuildDelegateFactory buildDelegateFactory = new BuildDelegateFactory();

        // Filter build targets.
        WTHashSet buildTargets = new WTHashSet();
        Iterator iteration = allBuildRules.persistableIterator();

        while( iteration.hasNext() ){
            buildTargets.add(((BuildRule)iteration.next()).getBuildTarget());
        }

        if(logger.isDebugEnabled()) {
            logger.debug("BuildTargets = " + buildTargets);
        }

        if ( !buildTargets.isEmpty() ){

            Map buildTargetDelegateMap = buildDelegateFactory.getBuildTargetDelegateMap((BuildTarget[])buildTargets.
                                                                          toArray(new BuildTarget[0]));
            iteration = buildTargetDelegateMap.entrySet().iterator();
            while( iteration.hasNext() ){
                Map.Entry entry = (Map.Entry)iteration.next();
                BuildTargetDelegate buildTargetDelegate = (BuildTargetDelegate)entry.getKey();
                Object[] allTargets = (Object[])entry.getValue();
                // filterBuildTargets returns the targets to drop; whatever a delegate returns is
                // removed from the set of targets to build.
                buildTargets.removeAll(buildTargetDelegate.filterBuildTargets( new WTHashSet(Arrays.asList(allTargets))));
            }
        }

        if(logger.isDebugEnabled()) {
            logger.debug("BuildTargets after filtering = " + buildTargets);
        }

        // buildRules only serves to reject a build with no surviving rule and for logging;
        // buildTargetMasters looks the rules up again from the filtered targets.
        QueryResult buildRules = new QueryResult();
        iteration = allBuildRules.persistableIterator();

        while ( iteration.hasNext() ){
            BuildRule buildRule = (BuildRule)iteration.next();
            if (buildTargets.contains(buildRule.getBuildTarget())){
                buildRules.getObjectVectorIfc().addElement(buildRule);
            }
        }
        // No surviving rule is an error rather than an empty result. This includes sources with no
        // versions at all, since then no rules and no targets are collected.
        if (buildRules.size() < 1) {
            throw new WTException("wt.build.buildResource", "32", null);
        }

        if(logger.isDebugEnabled()) {
            logger.debug("buildRules = " + new WTHashSet(buildRules));
        }

        WTCollection result = buildTargetMasters(buildTargets);

        QueryResult queryResult = new QueryResult();
        if ( !result.isEmpty() ){
            queryResult.getObjectVectorIfc().getVector().addAll(result.persistableCollection());
        }

        if (logger.isTraceEnabled()) {
            logger.trace("leaving buildTargetMasterForSourceMaster with result = " + new WTHashSet(queryResult));
        }
        return queryResult;
    }

    @Override
    public QueryResult buildTargetMasterForSourceMaster(BuildSourceMaster sourceMaster) throws WTException {
        // Null is checked here because, once wrapped in an array, it would fail the Master check
        // and be reported as "29" instead of naming the argument.
        if (sourceMaster == null) {
            Object[] args = { "sourceMaster" };
            throw new WTException("wt.build.buildResource", "0", args);
        }
        return buildTargetMasterForSourceMaster(new BuildSourceMaster[] { sourceMaster });
    }

    @Override
    public QueryResult getBuiltOccurrences() throws WTException {
        Vector allBuiltOccurrences = new Vector();
        // Only the built-occurrence table is read. Each value is a collection of occurrences for
        // one context, and the values are concatenated without removing duplicates.
        HashMap[] builtOccurrenceTables = {
            (HashMap) MethodContext.getContext().get("StandardBuildService.BuiltCache"),
        };

        for (int i=0; i<builtOccurrenceTables.length; i++) {
            HashMap builtOccurrenceTable = builtOccurrenceTables[i];
            Iterator iterator = builtOccurrenceTable.values().iterator();
            while (iterator.hasNext()) {
                WTCollection allUsesOfContext =
                    (WTCollection)iterator.next();
                Iterator occurrences = allUsesOfContext.persistableIterator();
                while (occurrences.hasNext()) {
                    allBuiltOccurrences.addElement(occurrences.next());
                }
            }
        }

        return new QueryResult(new ObjectVector(allBuiltOccurrences));
    }

    @Override
    public WTSet deleteOccurrences(WTSet buildableOccurrences) throws WTException {
        // Remove occurrences from cache before deleting them
        HashMap builtOccurrenceTable =
            (HashMap) MethodContext.getContext().get("StandardBuildService.BuiltCache");
        HashMap otherOccurrenceTable =
            (HashMap) MethodContext.getContext().get("StandardBuildService.OtherBuildableOccsCache");

        Iterator occurrences =
            buildableOccurrences.persistableIterator();
        while (occurrences.hasNext()) {
            BuildableOccurrence occurrence =
                (BuildableOccurrence) occurrences.next();
            BuildReference buildReference =
                (BuildReference) occurrence.getSourceIdentification();
            // Occurrences with an application tag are cached by the id of their context; the
            // others are cached by the id of their link. The two branches therefore look up
            // different tables with different keys.
            if (buildReference != null &&
                buildReference.getApplicationTag() != null) {
                // An application-tagged occurrence must be a UsesOccurrence, and its context must
                // have an entry in the built table; otherwise the cast or the remove throws.
                UsesOccurrence uo = (UsesOccurrence) occurrence;
                ObjectIdentifier id =
                    (ObjectIdentifier) uo.getContextReference().getKey();
                WTCollection allUsesOfContext = (WTCollection)
                    builtOccurrenceTable.get(id.getId());
                allUsesOfContext.remove(uo);
            } else if (occurrence instanceof UsesOccurrence) {
                UsesOccurrence usesOccurrence = (UsesOccurrence) occurrence;
                ObjectIdentifier id = (ObjectIdentifier)
                    usesOccurrence.getLinkReference().getKey();
                otherOccurrenceTable.remove( Long.valueOf(id.getId()));
            }
        }

        // If one or more of the occurrences are in the database, delete them
        try {
            // Cache entries are removed before the delete and are not put back if the delete
            // throws.
            MethodContext.getContext().put("BuildableObjectKey",
                                           "BuildableObjectKey");
            PersistenceHelper.manager.delete(buildableOccurrences);
            return buildableOccurrences;
        } finally {
            MethodContext.getContext().remove("BuildableObjectKey");
        }
    }

    @Override
    public BuildableLink updateBuiltReference(BuildableLink link,
                        BuildReference reference) throws WTException {
        if(logger.isTraceEnabled()) {
            logger.trace(
                " Entering updateBuiltReference with " +
                link + " and build reference " + reference);
        }
        if(link == null) {
            Object[] args = { "link" };
            throw new WTException("wt.build.buildResource", "0", args);
        }
        Hashtable builtLinksTable = (Hashtable)
            MethodContext.getContext().get("StandardBuildService.BuiltLinksCache");

        // The link is moved from the bucket under its current reference to the bucket under the
        // new one. A bucket left empty is dropped, so a lookup by that key finds no entry.
        String key = getKey(link.getRoleAObjectId(), link.getSourceIdentification());
        WTHashSet correspondingLinks = (WTHashSet) builtLinksTable.get(key);
        if(correspondingLinks != null) {
            correspondingLinks.remove(link);
            if(correspondingLinks.isEmpty()) {
                builtLinksTable.remove(key);
            }
        }

        String key2 = getKey(link.getRoleAObjectId(), reference);
        correspondingLinks = (WTHashSet) builtLinksTable.get(key2);
        if(correspondingLinks == null) {
            correspondingLinks = new WTHashSet();
            builtLinksTable.put(key2, correspondingLinks);
        }

        correspondingLinks.add(link);

        // The reference is set only after the cache is updated, and a veto is rethrown as
        // WTException. The link itself is not saved here.
        try {
            link.setSourceIdentification(reference);
        } catch(WTPropertyVetoException wtpve) {
            throw new WTException(wtpve);
        }

        return link;
    }

    @Override
    public WTCollection storeBuildableLinks(WTCollection links)
        throws WTException {
        if(logger.isTraceEnabled()) {
            logger.trace(" Entering storeBuildableLinks with " + links);
        }
        if(links == null) {
            Object[] args = { "links" };
            throw new WTException("wt.build.buildResource", "0", args);
        }

        // Every link must be marked as built before anything is saved; a single unmarked link
        // rejects the whole collection with message "3".
        Iterator iter = links.persistableIterator();
        while(iter.hasNext()) {
            BuildableLink link = (BuildableLink)iter.next();
            if(!BuildHelper.isMarkedAsBuilt(link)) {
                throw new WTException("wt.build.buildResource", "3", null);
            }
        }
        WTCollection storedLinks = null;
        try {
            MethodContext.getContext().put("BuildableObjectKey",
                                           "BuildableObjectKey");
            storedLinks = (WTCollection)
                PersistenceHelper.manager.save(links);
            // The collection returned by save is cached, not the argument.
            cacheAsBuildableLink(storedLinks);
        } finally {
            MethodContext.getContext().remove("BuildableObjectKey");
        }

        return storedLinks;
    }

    void cacheAsBuildableLink(WTCollection links)
        throws WTException {
        if(logger.isTraceEnabled()) {
            logger.trace(" Entering cacheAsBuildableLink with " + links);
        }
        Hashtable builtLinksTable = (Hashtable)
            MethodContext.getContext().get("StandardBuildService.BuiltLinksCache");
        Hashtable builtLinksTableParent2Child = (Hashtable)
            MethodContext.getContext().get("StandardBuildService.BuiltLinksCacheParent2Child");
        Hashtable otherLinksTable = (Hashtable)
            MethodContext.getContext().get("StandardBuildService.OtherBuildableLinksCache");
        Hashtable otherNonBuildableLinksTable = (Hashtable)
            MethodContext.getContext().get("StandardBuildService.OtherNonBuildableLinksCache");

        // First put all new links into the built links table ...
        Iterator iter = links.persistableIterator();
        while(iter.hasNext()) {
            BuildableLink link = (BuildableLink)iter.next();

            // Every cached link's reference is flagged as built by the application.
            link.getSourceIdentification().setBuiltByApplication(true);

            String key = getKey(link.getRoleAObjectId(), link.getSourceIdentification());
            WTHashSet correspondingLinks = (WTHashSet) builtLinksTable.get(key);
            if(correspondingLinks == null) {
                correspondingLinks = new WTHashSet();
                builtLinksTable.put(key, correspondingLinks);
            }

            correspondingLinks.add(link);

            // Also register the link in the parent-to-child built links table,
            // keyed by parent and child object ids
            Persistable target = link.getPersistable();
            Long parentOid = PersistenceHelper.getObjectIdentifier(link.getRoleAObject()).getId();
            Long childOid = PersistenceHelper.getObjectIdentifier(target).getId();
            // The parent-to-child key is the two ids concatenated as text with no separator;
            // parent 12 and child 345 give "12345".
            String buildRuleKey = "" +parentOid + childOid;

            WTHashSet builtParent2Child =
                    (WTHashSet) builtLinksTableParent2Child.get(buildRuleKey);
            if ( builtParent2Child == null ){
                builtParent2Child = new WTHashSet();
                builtLinksTableParent2Child.put(buildRuleKey, builtParent2Child);
            }
            builtParent2Child.add(link);
        }

        // Remove them from the other links tables if they were found there ...
        iter = links.persistableIterator();
        // Second pass: a link now in the built tables is taken out of both other-links tables.
        // Lists left empty stay in those tables here, unlike in deleteLinks.
        while(iter.hasNext()) {
            BuildableLink link = (BuildableLink)iter.next();

            Persistable target = link.getPersistable();
            Long parentOid = PersistenceHelper.getObjectIdentifier(link.getRoleAObject()).getId();
            Long childOid = PersistenceHelper.getObjectIdentifier(target).getId();
            String otherKey = "" +parentOid + childOid;

            // Remove from other links table if a corresponding link is there
            ObjectVectorIfc correspondingLinks = (ObjectVectorIfc) otherLinksTable.get(otherKey);
            if(correspondingLinks != null) {
                correspondingLinks.removeElement(link);
            }

            // Remove from other non-buildable links table if a corresponding
            // link is there
            correspondingLinks = (ObjectVectorIfc) otherNonBuildableLinksTable.get(otherKey);
            if(correspondingLinks != null) {
                correspondingLinks.removeElement(link);
            }
        }

        if(logger.isDebugEnabled()) {
            logger.debug("builtLinksTable = " + builtLinksTable);
            logger.debug("builtLinksTableParent2Child = " + builtLinksTableParent2Child);
            logger.debug("otherLinksTable = " + otherLinksTable);
            logger.debug("otherNonBuildableLinksTable = " + otherNonBuildableLinksTable);
        }

        if(logger.isTraceEnabled()) {
            logger.trace("leaving cacheAsBuildableLink");
        }
    }

    @Override
    public void storeLinks(WTCollection buildableLinks,
                             WTCollection nonBuildableLinks)
        throws WTException {
        if(logger.isTraceEnabled()) {
            logger.trace(" Entering storeLinks with buildableLinks" +
                           buildableLinks +
                           " nonBuildableLinks = " + nonBuildableLinks);
        }
        // Both collections are saved in a single save call. Caching runs only after it returns, so
        // a failed save leaves the caches untouched. Buildable links are not checked for the built
        // mark here, and the argument collections are cached rather than what save returns.
        WTHashSet set = new WTHashSet();
        set.connectAll(buildableLinks);
        set.connectAll(nonBuildableLinks);

        try {
            MethodContext.getContext().put("BuildableObjectKey",
                                           "BuildableObjectKey");
            PersistenceHelper.manager.save(set);
            cacheAsBuildableLink(buildableLinks);
            cacheAsNonBuildableLink(nonBuildableLinks);
        } finally {
            MethodContext.getContext().remove("BuildableObjectKey");
        }
        if(logger.isTraceEnabled()) {
            logger.trace(" Leaving storeLinks");
        }
    }

    @Override
    public void deleteLinks(WTSet links)
        throws WTException {
        if(logger.isTraceEnabled()) {
            logger.trace(" Entering deleteLinks with " + links);
        }
        if(links == null) {
            Object[] args = { "links" };
            throw new WTException("wt.build.buildResource", "0", args);
        }

        try {
            MethodContext.getContext().put("BuildableObjectKey",
                                           "BuildableObjectKey");
            Hashtable builtLinksTable = (Hashtable)
                MethodContext.getContext().get("StandardBuildService.BuiltLinksCache");
            Hashtable builtLinksTableParent2Child = (Hashtable)
                MethodContext.getContext().get("StandardBuildService.BuiltLinksCacheParent2Child");
            Hashtable otherLinksTable = (Hashtable)
                MethodContext.getContext().get("StandardBuildService.OtherBuildableLinksCache");
            Hashtable otherNonBuildableLinksTable = (Hashtable)
                MethodContext.getContext().get("StandardBuildService.OtherNonBuildableLinksCache");

            Iterator iter = links.persistableIterator();
            while(iter.hasNext()) {
                BuildableLink link = (BuildableLink)iter.next();
                // Remove from built links table
                if(BuildHelper.isMarkedAsBuilt(link)) {
                    String key = getKey(link.getRoleAObjectId(),
                                        link.getSourceIdentification());
                    WTHashSet correspondingLinks =
                        (WTHashSet) builtLinksTable.get(key);
                    if ((correspondingLinks != null) &&
                        (!correspondingLinks.isEmpty())) {
                        correspondingLinks.remove(link);
                        if(correspondingLinks.isEmpty()) {
                            builtLinksTable.remove(key);
                        }
                    }

                    // Remove from parent-to-child built links table

                    Persistable target = link.getPersistable();
                    Long parentId = PersistenceHelper.getObjectIdentifier(link.getRoleAObject()).getId();
                    Long childId = PersistenceHelper.getObjectIdentifier(target).getId();
                    // Same parent-child key format as in cacheAsBuildableLink; the two must stay
                    // identical or these removals miss.
                    key = "" +parentId + childId;
                    correspondingLinks = (WTHashSet) builtLinksTableParent2Child.get(key);
                    if ((correspondingLinks != null) && (!correspondingLinks.isEmpty())) {
                        correspondingLinks.remove(link);
                        if(correspondingLinks.isEmpty()) {
                            builtLinksTableParent2Child.remove(key);
                        }
                    }

                }
                // Remove from other links table
                Persistable target = link.getPersistable();
                Long parentId = PersistenceHelper.getObjectIdentifier(link.getRoleAObject()).getId();
                Long childId = PersistenceHelper.getObjectIdentifier(target).getId();
                String key = "" +parentId + childId;
                ObjectVectorIfc correspondingLinks =
                    (ObjectVectorIfc) otherLinksTable.get(key);
                if ((correspondingLinks != null) &&
                    (!correspondingLinks.isEmpty())) {
                    correspondingLinks.removeElement(link);
                    if(correspondingLinks.isEmpty()) {
                        otherLinksTable.remove(key);
                    }
                }

                // Remove from other non-buildable links table
                correspondingLinks = (ObjectVectorIfc) 
                    otherNonBuildableLinksTable.get(key);
                if ((correspondingLinks != null) &&
                    (!correspondingLinks.isEmpty())) {
                    correspondingLinks.removeElement(link);
                    if(correspondingLinks.isEmpty()) {
                        otherNonBuildableLinksTable.remove(key);
                    }
                }
            }
            // The caches are updated before the delete and are not restored if it throws.
            PersistenceHelper.manager.delete(links);
            if(logger.isTraceEnabled()) {
                logger.trace("leaving deleteLinks");
            }
        } finally {
            MethodContext.getContext().remove("BuildableObjectKey");
        }
    }

    @Override
    public WTCollection storeAsNonBuildableLinks(WTCollection links)
        throws WTException {
        if(logger.isTraceEnabled()) {
            logger.trace(" Entering storeNonBuildableLinks with " + links); 
        }
        if(links == null) {
            Object[] args = { "links" };
            throw new WTException("wt.build.buildResource", "0", args);
        }

        // Save non-buildable links
        WTCollection storedLinks = null;
        try {
            MethodContext.getContext().put("BuildableObjectKey",
                                           "BuildableObjectKey");
            // The collection returned by save is what gets cached and returned.
            storedLinks = (WTCollection) PersistenceHelper.manager.save(links);
            cacheAsNonBuildableLink(storedLinks);

        } finally {
            MethodContext.getContext().remove("BuildableObjectKey");
        }
        return storedLinks;
    }

}
