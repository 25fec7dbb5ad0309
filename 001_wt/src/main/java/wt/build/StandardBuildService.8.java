package wt.build;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import wt.epm.util.log.EPMLogger;
import wt.events.KeyedEvent;
import wt.fc.BinaryLink;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryKey;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.method.MethodContext;
import wt.occurrence.OccurrenceHelper;
import wt.occurrence.UsesOccurrence;
import wt.part.PartUsesOccurrence;
import wt.query.ClassAttribute;
import wt.query.OrderBy;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.config.ConfigSpec;

/**
 * StandardBuildService serves as an implementation class of the BuildService
 * interface.
 *
 * @see BuildService
 * @see BuildResolverDelegate
 * @see BuildRule
 */

public class StandardBuildService extends StandardManager implements BuildService, Serializable
{

    private final static EPMLogger logger = EPMLogger.getLogger(StandardBuildService.class);

    /**
     * Builds the target of every rule through its build delegate and returns the distinct targets.
     * The caches the delegates work with live in the method context during the run.
     */
    protected WTCollection build(WTCollection buildRules, BuildResolverDelegate[] brds,  ConfigSpec cfgSpec,WTKeyedMap targetCache) throws WTException
    {
        if(logger.isTraceEnabled())
        {
            logger.trace("Entering build with " + "buildRules = " + buildRules + " configSpec = " + cfgSpec
            + " buildResolverDelegate = " + Arrays.toString(brds));
        }
        BuildDelegateFactory buildDelegateFactory = new BuildDelegateFactory();

        WTHashSet buildTargets = new WTHashSet();
        Iterator iterator = buildRules.persistableIterator();

        while(iterator.hasNext())
        {
            // Several rules may share a target; the set keeps each target once.
            buildTargets.add(((BuildRule) iterator.next()).getBuildTarget());
        }

        if(logger.isDebugEnabled())
        {
            logger.debug("targets = " + buildTargets);
        }
        HashMap builtOccurrences = new HashMap();
        // Each cache goes into the method context under a fixed string key, and code reading it
        // must use the same key text. The save step below reads OccNamesCache and
        // OccurrencesToSave back by key.
        MethodContext.getContext().put("StandardBuildService.BuiltCache", builtOccurrences);

        Hashtable builtLinks = new Hashtable();
        MethodContext.getContext().put("StandardBuildService.BuiltLinksCache", builtLinks);

        Hashtable builtLinksParent2Child = new Hashtable();
        MethodContext.getContext().put("StandardBuildService.BuiltLinksCacheParent2Child", builtLinksParent2Child);

        Hashtable otherBuildableLinks = new Hashtable();
        MethodContext.getContext().put("StandardBuildService.OtherBuildableLinksCache", otherBuildableLinks);

        Hashtable otherNonBuildableLinks = new Hashtable();
        MethodContext.getContext().put("StandardBuildService.OtherNonBuildableLinksCache", otherNonBuildableLinks);

        HashMap otherBuildableOccurrences = new HashMap();
        MethodContext.getContext().put("StandardBuildService.OtherBuildableOccsCache", otherBuildableOccurrences);

        HashMap otherNonBuildableOccurrences = new HashMap();
        MethodContext.getContext().put("StandardBuildService.OtherNonBuildableOccsCache", otherNonBuildableOccurrences);

        HashMap occurrenceNames = new HashMap();
        MethodContext.getContext().put("StandardBuildService.OccNamesCache", occurrenceNames);

        WTKeyedHashMap occurrencesToBeSaved = new WTKeyedHashMap();
        MethodContext.getContext().put("StandardBuildService.OccurrencesToSave", occurrencesToBeSaved);

        WTHashSet targetToBuildStructure = new WTHashSet();

        Map rulesByBuildDelegate = buildDelegateFactory.getBuildDelegateMap((BuildRule[]) buildRules.toArray(new BuildRule[0]));
        for(Iterator entrySet = rulesByBuildDelegate.entrySet().iterator(); entrySet.hasNext();)
        {
            Map.Entry nextEntry = (Map.Entry) entrySet.next();
            BuildDelegate nextDelegate = (BuildDelegate) nextEntry.getKey();

            // Each map value is the array of rules handled by that delegate.
            WTHashSet targetsByRule = new WTHashSet(Arrays.asList((Object[]) nextEntry.getValue()));
            targetToBuildStructure.addAll(nextDelegate.filterTargetToBuildStructure(targetsByRule));
        }

        if(logger.isDebugEnabled())
        {
            logger.debug("targetsToBuildStructure = " + targetToBuildStructure);
        }
        // Holds the targets plus the expanded links, which are handed to refreshAttributeContainer
        // before any build.
        WTHashSet tooutsites = new WTHashSet();
        tooutsites.addAll(buildTargets);

        // When no delegate asks for structure, no query runs and the occurrence and link caches
        // stay empty for the delegates.
        if(!targetToBuildStructure.isEmpty())
        {
            WTCollection links = BuildServiceUtility.expand(targetToBuildStructure, BuildableLink.class, "thePersistable", null, true, true);
            if(logger.isDebugEnabled())
            {
                logger.debug("links = " + links);
            }
            tooutsites.addAll(links);

            QuerySpec usesQS = new QuerySpec(UsesOccurrence.class);
            // Finds every uses occurrence whose context is one of the structure targets, ordered
            // by link id.
            SearchCondition sc = new SearchCondition(UsesOccurrence.class, "contextReference.key.id",
                    targetToBuildStructure.toArray(new long[targetToBuildStructure.size()]));
            usesQS.appendWhere(sc, 0);
            usesQS.appendOrderBy(new OrderBy(new ClassAttribute(UsesOccurrence.class, "linkReference.key.id"), false), 0);
            QueryResult allOccurrences = PersistenceHelper.manager.find(usesQS);
            if(logger.isDebugEnabled())
            {
                logger.debug("usesOccurrences = " + new WTHashSet(allOccurrences));
            }
            WTKeyedMap occurrenceDataMap = OccurrenceHelper.service.getUsesOccurrenceData(new WTHashSet(allOccurrences));

            MethodContext.getContext().put("StandardBuildService.UsesOccurrencesData", occurrenceDataMap);

            WTArrayList linkReferences = new WTArrayList();

            while(allOccurrences.hasMoreElements())
            {
                UsesOccurrence usesOccurrence = (UsesOccurrence) allOccurrences.nextElement();
                linkReferences.add(usesOccurrence.getLinkReference());
            }

            links.connectAll(linkReferences, false);
            // The first pass consumed the result, so without the reset the second loop would see
            // no elements.
            allOccurrences.reset();
            HashSet buildableOccurrences = new HashSet();

            while(allOccurrences.hasMoreElements())
            {
                UsesOccurrence occurrence = (UsesOccurrence) allOccurrences.nextElement();

                if(occurrence instanceof BuildableOccurrence)
                {
                    BuildReference sourceId = ((BuildableOccurrence) occurrence).getSourceIdentification();
                    // An occurrence with no source id or no application tag becomes a build
                    // candidate. A tagged one is flagged as built by the application and grouped
                    // under its parent's id in builtOccurrences.
                    if((sourceId == null) || (sourceId.getApplicationTag() == null))
                    {
                        buildableOccurrences.add((BuildableOccurrence) occurrence);
                    }
                    else
                    {
                        sourceId.setBuiltByApplication(true);
                        Long parentId = ((ObjectIdentifier) occurrence.getContextReference().getKey()).getId();
                        WTCollection builtOccurrencesOfParent = (WTCollection) builtOccurrences.get(parentId);
                        if(builtOccurrencesOfParent == null)
                        {
                            builtOccurrencesOfParent = new WTHashSet();
                            builtOccurrences.put(parentId, builtOccurrencesOfParent);
                        }
                        builtOccurrencesOfParent.add(occurrence);
                    }
                }

                if(occurrence.getName() != null)
                {
                    // The key is the parent id followed directly by the name, e.g. parent 1234 and
                    // name "A" give "1234A". deleteUnwantedOccurrences and the save step build the
                    // key the same way.
                    occurrenceNames.put((occurrence.getContextReference().getObjectId().getId() + occurrence.getName()), occurrence);
                }
            }

            if(logger.isDebugEnabled())
            {
                logger.debug("occurrences = " + buildableOccurrences);
                logger.debug("builtOccurrences = " + builtOccurrences);
                logger.debug("occurrenceNames = " + occurrenceNames);
            }
            HashSet buildableLinks = new HashSet();

            Iterator linkIterator = links.persistableIterator(BuildableLink.class, true);

            while(linkIterator.hasNext())
            {
                BuildableLink nextLink = (BuildableLink) linkIterator.next();
                // Links marked as built are indexed twice: by parent key with source id, and by
                // parent and usage link id. Their source id is flagged as not built by the
                // application. All other links become build candidates.
                if(BuildHelper.isMarkedAsBuilt(nextLink))
                {
                    BuildReference sourceId = nextLink.getSourceIdentification();
                    sourceId.setBuiltByApplication(false);
                    QueryKey parentKey = nextLink.getRoleAObjectId();
                    String linksKey = getKey(parentKey, sourceId);
                    WTHashSet builtLinksOfASpecificParent = (WTHashSet) builtLinks.get(linksKey);
                    if(builtLinksOfASpecificParent == null)
                    {
                        builtLinksOfASpecificParent = new WTHashSet();
                        builtLinks.put(linksKey, builtLinksOfASpecificParent);
                    }
                    builtLinksOfASpecificParent.add(nextLink);

                    Persistable partUsageLink = nextLink.getPersistable();

                    Long parentId = PersistenceHelper.getObjectIdentifier(nextLink.getRoleAObject()).getId();
                    Long partUsageLinkId = PersistenceHelper.getObjectIdentifier(partUsageLink).getId();
                    // The key is the parent id followed by the usage link id, e.g. 100 and 25 give
                    // "10025". The loop over buildable links builds the same string, so built,
                    // buildable and non-buildable links of one pair share a key.
                    String key = "" + parentId + partUsageLinkId;
                    builtLinksOfASpecificParent = (WTHashSet) builtLinksParent2Child.get(key);
                    if(builtLinksOfASpecificParent == null)
                    {
                        builtLinksOfASpecificParent = new WTHashSet();
                        builtLinksParent2Child.put(key, builtLinksOfASpecificParent);
                    }
                    builtLinksOfASpecificParent.add(nextLink);
                }
                else
                {
                    buildableLinks.add(nextLink);
                }
            }
            if(logger.isDebugEnabled())
            {
                logger.debug("builtLinksTable = " + builtLinks);
                logger.debug("buildableLinks = " + buildableLinks);
            }

            HashSet buildables = new HashSet();
            buildables.addAll(buildableOccurrences);
            buildables.addAll(buildableLinks);

            WTHashSet unbuildables = new WTHashSet();

            // Delegates are consulted only when candidates exist; otherwise nothing is excluded.
            if(buildables.size() > 0)
            {
                BuildDelegateFactory factory = new BuildDelegateFactory();
                Map rules = factory.getParticipateInBuildDelegateMap((BuildableObject[]) buildables.toArray(new BuildableObject[0]));

                for(Iterator buildableObjs = rules.entrySet().iterator(); buildableObjs.hasNext();)
                {
                    Map.Entry nextEntry = (Map.Entry) buildableObjs.next();
                    ParticipateInBuildDelegate nextDelegate = (ParticipateInBuildDelegate) nextEntry.getKey();
                    Object[] buildableObjsByRule = (Object[]) nextEntry.getValue();

                    WTHashSet buildableObjectSet = new WTHashSet(Arrays.asList(buildableObjsByRule));
                    WTCollection unbuildableObjects = nextDelegate.getObjectsNotParticipatingInBuild(buildableObjectSet);
                    // A null or empty result from a delegate excludes nothing.
                    if(unbuildableObjects != null && unbuildableObjects.size() > 0)
                    {
                        unbuildables.addAll(unbuildableObjects);
                    }
                }
            }

            if(logger.isDebugEnabled())
            {
                logger.debug("objectsNotParticipatingInBuild = " + unbuildables);
            }

            // Each candidate occurrence lands in exactly one map, keyed by its usage link id.
            // Excluded ones go into a WTHashSet and the rest into an ObjectVector, so readers must
            // cast according to the map.
            Iterator norefocc = buildableOccurrences.iterator();

            while(norefocc.hasNext())
            {
                UsesOccurrence uo = (UsesOccurrence) norefocc.next();
                Long linkId = ((ObjectIdentifier) uo.getLinkReference().getKey()).getId();
                if(unbuildables.contains(uo))
                {
                    WTHashSet existingNbUOofAUL = (WTHashSet) otherNonBuildableOccurrences.get(linkId);
                    if(existingNbUOofAUL == null)
                    {
                        existingNbUOofAUL = new WTHashSet();
                        otherNonBuildableOccurrences.put(linkId, existingNbUOofAUL);
                    }
                    existingNbUOofAUL.add((Object) uo);
                }
                else
                {
                    ObjectVector existingbUOofAUL = (ObjectVector) otherBuildableOccurrences.get(linkId);
                    if(existingbUOofAUL == null)
                    {
                        existingbUOofAUL = new ObjectVector();
                        otherBuildableOccurrences.put(linkId, existingbUOofAUL);
                    }
                    existingbUOofAUL.addElement(uo);
                }
            }

            if(logger.isDebugEnabled())
            {
                logger.debug("otherNonBuildableOccurrences = " + otherNonBuildableOccurrences);
                logger.debug("otherBuildableOccurrences = " + otherBuildableOccurrences);
            }

            // Candidate links get the same split, keyed by the parent and usage link id string,
            // and both maps hold an ObjectVector.
            Iterator bUI = buildableLinks.iterator();
            while(bUI.hasNext())
            {
                BuildableLink bul = (BuildableLink) bUI.next();
                Persistable partUsageLink = bul.getPersistable();
                long parentId = PersistenceHelper.getObjectIdentifier(bul.getRoleAObject()).getId();
                long partUsageLinkId = PersistenceHelper.getObjectIdentifier(partUsageLink).getId();
                String parent2Child = "" + parentId + partUsageLinkId;

                if(unbuildables.contains(bul))
                {
                    ObjectVector existingNbULofPUL = (ObjectVector) otherNonBuildableLinks.get(parent2Child);
                    if(existingNbULofPUL == null)
                    {
                        existingNbULofPUL = new ObjectVector();
                        otherNonBuildableLinks.put(parent2Child, existingNbULofPUL);
                    }
                    existingNbULofPUL.addElement(bul);
                }
                else
                {
                    ObjectVector existingbULofPUL = (ObjectVector) otherBuildableLinks.get(parent2Child);
                    if(existingbULofPUL == null)
                    {
                        existingbULofPUL = new ObjectVector();
                        otherBuildableLinks.put(parent2Child, existingbULofPUL);
                    }
                    existingbULofPUL.addElement(bul);
                }
            }

            if(logger.isDebugEnabled())
            {
                logger.debug("otherNonBuildableLinksTable = " + otherNonBuildableLinks);
                logger.debug("otherBuildableLinksTable = " + otherBuildableLinks);
            }
        }

        // The order is: refresh, remove old build histories, let the delegates build, then delete,
        // save, and insert new histories.
        refreshAttributeContainer(tooutsites);

        removeBuildHistories(buildTargets, targetCache);

        // Rules are grouped by delegate again from the same rule array.
        for(Iterator rulesByDelegate = buildDelegateFactory.getBuildDelegateMap((BuildRule[]) buildRules.toArray(new BuildRule[0])).entrySet().iterator(); rulesByDelegate
                .hasNext();)
        {
            Map.Entry nextEntry = (Map.Entry) rulesByDelegate.next();
            BuildDelegate nextDelegate = (BuildDelegate) nextEntry.getKey();

            WTHashSet targetsByRule = new WTHashSet(Arrays.asList((Object[]) nextEntry.getValue()));
            // A null config spec selects the build overload that takes none.
            if(cfgSpec == null)
            {
                nextDelegate.build(targetsByRule, brds);
            }
            else
            {
                nextDelegate.build(targetsByRule, cfgSpec, brds);
            }
        }

        // Must run after the delegates build and before the save below. It drops deleted
        // occurrences from the name cache, so the clash check below no longer sees names freed by
        // deletion.
        deleteUnwantedOccurrences();

        try
        {
            // The marker stays set for the whole save phase, and the finally block removes it even
            // when a save throws.
            MethodContext.getContext().put("BuildableObjectKey", "BuildableObjectKey");

            WTKeyedHashMap occMap = (WTKeyedHashMap) MethodContext.getContext().get("StandardBuildService.OccurrencesToSave");
            HashMap occurrenceNamesCache = (HashMap) MethodContext.getContext().get("StandardBuildService.OccNamesCache");

            // Seeded from the clock and used only for temporary names.
            Random rgen = new Random(System.currentTimeMillis());
            ArrayList renamedOccs = new ArrayList();

            WTKeyedMap modifiedOccurrences = new WTKeyedHashMap();
            Iterator occsToBeSkipped = occMap.wtKeySet().persistableIterator();

            while(occsToBeSkipped.hasNext())
            {
                UsesOccurrence occ = (UsesOccurrence) occsToBeSkipped.next();
                Object[] occAndRules = (Object[]) occMap.get(occ);
                // Each value is an Object[] whose slot 1 holds the rules of that occurrence.
                WTCollection rulesOfAnOcc = (WTCollection) occAndRules[1];
                int t = 0;

                String name = occ.getName();
                UsesOccurrence existingOcc = null;
                if(name != null)
                {
                    // Looks up the same parent-id-plus-name key; an occurrence with a null name is
                    // never looked up, so it never clashes.
                    existingOcc = (UsesOccurrence) occurrenceNamesCache.get((occ.getContextReference().getObjectId().getId() + name));
                }
                // a different occurrence already holds this name: save under a temporary name first
                if((existingOcc != null) && !PersistenceHelper.isEquivalent(occ, existingOcc))
                {
                    try
                    {
                        Object[] renamedOcc = new Object[3];
                        renamedOcc[0] = occ;
                        renamedOcc[1] = rulesOfAnOcc;
                        renamedOcc[2] = name;
                        renamedOccs.add(renamedOcc);
                        // The random integer becomes a temporary name, e.g. "-1587423", so this
                        // occurrence can be saved while another occurrence of the same parent
                        // still holds its name. The real name is kept in slot 2 and put back after
                        // the first save.
                        occ.setName("" + rgen.nextInt());
                        modifiedOccurrences.put(occ, rulesOfAnOcc);
                    }
                    catch(WTPropertyVetoException e)
                    {
                        throw new WTException(e);
                    }
                }
                else
                {
                    modifiedOccurrences.put(occ, rulesOfAnOcc);
                }
            }
            if(logger.isDebugEnabled())
            {
                logger.debug("modifiedOccurrences = ");
                if(!modifiedOccurrences.isEmpty())
                {
                    occsToBeSkipped = modifiedOccurrences.wtKeySet().persistableIterator();
                    while(occsToBeSkipped.hasNext())
                    {
                        PartUsesOccurrence po = (PartUsesOccurrence) occsToBeSkipped.next();
                        logger.debug("occ = " + po + " name = " + po.getName() + " link = " + po.getLink());
                    }
                }
                logger.debug("renamedOccurrences = ");
                if(!renamedOccs.isEmpty())
                {
                    for(int i = 0; i < renamedOccs.size(); i++)
                    {
                        PartUsesOccurrence po = (PartUsesOccurrence) ((Object[]) renamedOccs.get(i))[0];
                        logger.debug("occ = " + po + " name = " + po.getName() + " link = " + po.getLink());
                    }
                }
            }
            // Every collected occurrence is saved here with its rules, and the clashing ones still
            // carry their temporary names.
            OccurrenceHelper.service.saveUsesOccurrenceAndData(modifiedOccurrences);
            if(renamedOccs.size() > 0)
            {
                // restore the original names of the temporarily renamed occurrences
                WTKeyedMap temp = new WTKeyedHashMap();
                try
                {

                    for(int i = 0; i < renamedOccs.size(); i++)
                    {
                        Object[] renamedOcc = (Object[]) renamedOccs.get(i);
                        UsesOccurrence ro = (UsesOccurrence) renamedOcc[0];
                        WTCollection rulesOfAnOcc = (WTCollection) renamedOcc[1];
                        // Original names are restored only after the first save. The second save
                        // maps each renamed occurrence to null rather than to its rules.
                        ro.setName((String) renamedOcc[2]);
                        temp.put(ro, null);
                    }

                }
                catch(WTPropertyVetoException wpve)
                {
                    throw new WTException(wpve);
                }
                OccurrenceHelper.service.saveUsesOccurrenceAndData(temp);
            }
            // With no rules, no history delegate is asked and nothing is inserted.
            if(buildRules.size() > 0)
            {
                WTSet newBuildHistories = new WTHashSet();

                for(Iterator rulesByBuildHistoryDelegate = new BuildDelegateFactory().getBuildHistoryDelegateMap((BuildRule[]) buildRules.toArray(new BuildRule[0])).entrySet()
                        .iterator(); rulesByBuildHistoryDelegate.hasNext();)
                {
                    Map.Entry nextEntry = (Map.Entry) rulesByBuildHistoryDelegate.next();
                    BuildHistoryDelegate buildHistory = (BuildHistoryDelegate) nextEntry.getKey();

                    WTHashSet rulesByDelegate = new WTHashSet(Arrays.asList((Object[]) nextEntry.getValue()));
                    WTCollection temp = buildHistory.getBuildHistory(rulesByDelegate);

                    // Null or empty history results are skipped.
                    if(temp != null && temp.size() > 0)
                    {
                        newBuildHistories.addAll(temp);
                    }
                }
                if(logger.isDebugEnabled())
                {
                    logger.debug("newBuildHistories = " + newBuildHistories);
                }
                if(!newBuildHistories.isEmpty())
                {
                    PersistenceServerHelper.manager.insert(newBuildHistories);
                    // targetCache is optional; when given, it learns the new histories.
                    if(targetCache != null)
                    {
                        cacheBothSideRolesOnHistories(newBuildHistories, targetCache);
                    }
                }

            }

            // Targets are modified last, after occurrences and histories are stored.
            PersistenceHelper.manager.modify(buildTargets);
        }
        finally
        {
            MethodContext.getContext().remove("BuildableObjectKey");
        }

        MethodContext context = MethodContext.getContext();
        context.remove("StandardBuildService.BuiltCache");
        context.remove("StandardBuildService.BuiltLinksCache");
        context.remove("StandardBuildService.OtherBuildableLinksCache");
        context.remove("StandardBuildService.OtherNonBuildableLinksCache");
        context.remove("StandardBuildService.OtherBuildableOccsCache");
        context.remove("StandardBuildService.OtherNonBuildableOccsCache");
        context.remove("StandardBuildService.OccNamesCache");
        context.remove("StandardBuildService.OccurrencesToSave");
        context.remove("StandardBuildService.UsesOccurrencesData");

        if(logger.isTraceEnabled())
        {
            logger.trace("targets = " + buildTargets);
        }

        return buildTargets;
    }

    /**
     * Records each new history in targetCache, with the role B reference as key and a collection
     * of role A references as value. A missing collection is created and put; an existing one is
     * updated in place and so is not put again.
     */
    private void cacheBothSideRolesOnHistories(WTCollection newBuildHistories, WTKeyedMap targetCache) throws WTException
    {
        Iterator buildHistories = newBuildHistories.persistableIterator();
        while(buildHistories.hasNext())
        {
            BinaryLink buildHistory = (BinaryLink) buildHistories.next();
            WTReference buildHistoryWBOR = buildHistory.getRoleAObjectRef();
            WTReference buildHistoryTGOR = buildHistory.getRoleBObjectRef();
            WTCollection roleAs = (WTCollection) targetCache.get(buildHistoryTGOR);
            if(roleAs == null)
            {
                roleAs = new WTHashSet();
            }
            roleAs.add(buildHistoryWBOR);
            if(!targetCache.containsKey(buildHistoryTGOR))
            {
                targetCache.put(buildHistoryTGOR, roleAs);
            }
        }
    }

    /**
     * Combines the two hash codes, e.g. 17 and 42 give "17&&42". Equal keys and references must
     * therefore hash alike wherever this key is rebuilt.
     */
    private String getKey(QueryKey oid, BuildReference sourceId)
    {
        long key = oid.hashCode();
        return "" + key + "&&" + sourceId.hashCode();
    }

    /**
     * Deletes the built occurrences that are not marked as built by the
     * application, together with the candidate occurrences collected by
     * {@link #getCandidateOccurrences()}, and drops the deleted occurrences
     * from the occurrence names cache.
     * <br>This method is invoked before occurrences are saved back.
     *
     * @throws WTException
     * @see #build
     * @see #getCandidateOccurrences()
     */
    public void deleteUnwantedOccurrences() throws WTException
    {
        if(logger.isTraceEnabled())
        {
            logger.trace("Entering deleteUnwantedOccurrences");
        }
        WTHashSet occurrencesToBeDeleted = new WTHashSet();

        QueryResult builtOccurrences = BuildHelper.service.getBuiltOccurrences();

        while(builtOccurrences.hasMoreElements())
        {
            BuildableOccurrence occ = (BuildableOccurrence) builtOccurrences.nextElement();
            // Built occurrences flagged as built by the application are kept; all others are
            // deleted.
            if(!occ.getSourceIdentification().isBuiltByApplication())
            {
                occurrencesToBeDeleted.add(occ);
            }
        }

        WTHashSet candidateOccurrences = getCandidateOccurrences();

        if(candidateOccurrences.size() > 0)
        {
            occurrencesToBeDeleted.addAll(candidateOccurrences);
        }

        if(logger.isDebugEnabled())
        {
            logger.debug("occurrencesToDelete = " + occurrencesToBeDeleted);
        }

        if(occurrencesToBeDeleted.size() > 0)
        {
            BuildHelper.service.deleteOccurrences(occurrencesToBeDeleted);

            HashMap occurrenceNames = (HashMap) MethodContext.getContext().get("StandardBuildService.OccNamesCache");

            Iterator occBeingDeletedIt = occurrencesToBeDeleted.persistableIterator(UsesOccurrence.class, true);
            while(occBeingDeletedIt.hasNext())
            {
                UsesOccurrence occBeingDeleted = (UsesOccurrence) occBeingDeletedIt.next();
                if(occBeingDeleted.getName() != null)
                {
                    // Freed names leave the cache so they no longer count as taken.
                    occurrenceNames.remove((occBeingDeleted.getContextReference().getObjectId().getId() + occBeingDeleted.getName()));
                }
            }
        }

        if(logger.isTraceEnabled())
        {
            logger.trace("leaving deleteUnwantedOccurrences");
        }
    }

    /**
     * Collects the given build targets that are not latest iterations, expands
     * the latest iterations of them to their build rules and passes those rules
     * with the event to their build target event delegates.
     *
     * @param newIterations the build targets to check
     * @param event the event passed on to the build target event delegates
     * @exception wt.util.WTException
     */
    protected void processBuildTargetForNonLatestCheckout(WTCollection newIterations, KeyedEvent event) throws WTException
    {
        WTCollection newCheckouts = new WTHashSet();
        Iterator newIterationsIt = newIterations.persistableIterator();

        while(newIterationsIt.hasNext())
        {
            BuildTarget checkedinBuildTarget = (BuildTarget) newIterationsIt.next();
            // Only non-latest iterations are handled. With none, or with no rules on their latest
            // iterations, the method returns without calling any delegate.
            if(!((Iterated) checkedinBuildTarget).isLatestIteration())
            {
                newCheckouts.add(checkedinBuildTarget);
            }
        }

        if(newCheckouts.size() == 0)
        {
            return;
        }

        WTCollection latestIterations = VersionControlHelper.service.getLatestIterations(newCheckouts, false).wtValues();

        // Rules whose build source is one of the latest iterations.
        WTCollection latestBuildRules = BuildServiceUtility.expand(latestIterations, BuildRule.class, "buildSource", null, true, true);

        if(latestBuildRules.size() == 0)
        {
            return;
        }

        BuildDelegateFactory factory = new BuildDelegateFactory();
        Map rulesByDelegate = factory.getBuildTargetEventDelegateMap(
                (BuildRule[]) latestBuildRules.toArray(new BuildRule[latestBuildRules.size()]), event);

        for(Iterator rulesByDelegateIt = rulesByDelegate.entrySet().iterator(); rulesByDelegateIt.hasNext();)
        {
            Map.Entry objects = (Map.Entry) rulesByDelegateIt.next();
            BuildTargetEventDelegate delegate = (BuildTargetEventDelegate) objects.getKey();
            Object[] rulesByDelItr = (Object[]) objects.getValue();

            // Copied element by element so the delegate receives a BuildRule[] whatever the
            // runtime type of the map's Object[].
            BuildRule[] rulesByDel = new BuildRule[rulesByDelItr.length];

            for(int i = 0; i < rulesByDelItr.length; i++)
            {
                rulesByDel[i] = (BuildRule) rulesByDelItr[i];
            }

            delegate.processEvent(rulesByDel, event);
        }
    }
}
