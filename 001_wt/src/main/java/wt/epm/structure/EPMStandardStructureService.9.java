package wt.epm.structure;

import com.ptc.windchill.option.model.ChoiceMappableChoiceLink;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import wt.epm.EPMAuthoringAppType;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.conflict.EPMErrorElement;
import wt.epm.modelitems.ModelItemContainedIn;
import wt.epm.query.Query;
import wt.epm.util.EPMQueryHelper;
import wt.epm.util.log.EPMLogger;
import wt.epm.workspaces.EPMWorkspaceHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.filter.NavigationCriteria;
import wt.method.MethodContext;
import wt.navigation.CADRequest;
import wt.navigation.DTRequest;
import wt.navigation.DependencyHelper;
import wt.navigation.NavigatedGraph;
import wt.navigation.NavigationUnit;
import wt.option.ChoiceMappable;
import wt.pds.StatementSpec;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.wip.WorkInProgressHelper;

public class EPMStandardStructureService extends StandardManager implements EPMStructureService, EPMSrvStructureService,
        Serializable {
    private static final EPMLogger logger;

    /**
     * Compares the first tier of the FT structure between original modules and their copies
     *
     * @param module2module Map of original module to its copied module
     * @param errorsColl    collection for error elements
     **/
    private void checkFTStructureCompatibility(WTValuedHashMap module2module, Collection errorsColl) throws WTException {
        // Null or empty input adds no errors, so the caller's collection is left as it was.
        if (module2module == null || module2module.isEmpty())
            return;

        // 1. Compute 1st Tier Structure for origModuleSet and copied module
        WTKeyedMap origMaster2FTDocMasters = navigateGeneric(module2module.wtKeySet(), null, true);
        WTKeyedMap copyModMaster2FTDocMasters = navigateGeneric(module2module.wtValues(), null, true);

        // 2. Cache the CAD name of the copy for each original module
        Map copy2copyFT = new HashMap();
        for (Iterator it = module2module.wtKeySet().persistableIterator(); it.hasNext(); ) {
            EPMDocument origMod = (EPMDocument) it.next();
            EPMDocument copyMod = (EPMDocument) module2module.getPersistable(origMod);
            // Keyed by the original's CAD name, so a generic that was itself copied can be looked
            // up by its own CAD name. For example, if a.prt was copied as b.prt, the lookup for
            // "a.prt" yields "b.prt".
            copy2copyFT.put(origMod.getCADName(), copyMod.getCADName());
        }

        if (logger.isDebugEnabled()) logger.debug("  Orig2copy :  " + module2module);
        // 3. check forward (orignalHasFt, but copiedModDoesnt and vice-versa)
        for (Iterator it = module2module.wtKeySet().persistableIterator(); it.hasNext(); ) {
            EPMDocument origMod = (EPMDocument) it.next();
            EPMDocument copyMod = (EPMDocument) module2module.getPersistable(origMod);
            // 3.1 check whether origModule has FT structure and copied Module doesnt
            //      and vice versa
            if ((origMaster2FTDocMasters.containsKey(origMod) && !copyModMaster2FTDocMasters.containsKey(copyMod)) ||
                    (!origMaster2FTDocMasters.containsKey(origMod) && copyModMaster2FTDocMasters.containsKey(copyMod))) {
                // Raised when exactly one of the pair has an entry in its navigation result. When
                // both have one, or neither does, the pair goes to the finer check below.
                errorsColl.add(new EPMErrorElement(copyMod, new WTMessage("wt.epm.util.EPMResource", "314",
                        new Object[]{origMod.getDisplayIdentity(), copyMod.getDisplayIdentity()})));
            } else {
                // 3.2 check whether each of the orignal doc and copied doc have same ft
                WTSet origFTSet = (WTSet) origMaster2FTDocMasters.get(origMod);
                WTSet copyFTSet = (WTSet) copyModMaster2FTDocMasters.get(copyMod);
                if ((origFTSet != null) && (copyFTSet != null)) {
                    // Only the first element of each set is compared. Any further members are
                    // ignored.
                    EPMDocumentMaster genericOfOrigDoc =
                            (EPMDocumentMaster) origFTSet.persistableIterator().next();
                    EPMDocumentMaster genericOfTargetDoc =
                            (EPMDocumentMaster) copyFTSet.persistableIterator().next();
                    // check whether the nameOfCopyOfOrigGen matches the NameOf GenOfTarget
                    String nameOfCopyOfOrigGen = (String) copy2copyFT.get(genericOfOrigDoc.getCADName());
                    if (logger.isDebugEnabled()) {
                        logger.debug(" origDoc =" + origMod.getCADName());
                        logger.debug(" targetDoc =" + copyMod.getCADName());
                        logger.debug(" genericOfOrig =" + genericOfOrigDoc.getCADName());
                        logger.debug(" genericOfTarget =" + genericOfTargetDoc.getCADName());
                        if (nameOfCopyOfOrigGen != null) {
                            logger.debug(" nameOfCopyOfOrigGen =" + nameOfCopyOfOrigGen);
                        } else {
                            logger.debug(" nameOfCopyOfOrigGen is NULL");
                        }
                    }
                    // A null name means the original's generic was not among the copied modules,
                    // and that is not reported. An error is raised only when the generic was
                    // copied under a name other than the target's generic.
                    if ((nameOfCopyOfOrigGen != null) && (!(nameOfCopyOfOrigGen.equals(genericOfTargetDoc.getCADName())))) {
                        errorsColl.add(new EPMErrorElement(copyMod, new WTMessage("wt.epm.util.EPMResource", "314",
                                new Object[]{origMod.getDisplayIdentity(), copyMod.getDisplayIdentity()})));
                    }
                } else if ((origFTSet != null && copyFTSet == null) || (origFTSet == null && copyFTSet != null)) {
                    errorsColl.add(new EPMErrorElement(copyMod, new WTMessage("wt.epm.util.EPMResource", "314",
                            new Object[]{origMod.getDisplayIdentity(), copyMod.getDisplayIdentity()})));
                }
            }
        }

    }

    /**
     * Gets the parent set of the input set.
     *
     * @param children     Input set.
     * @param helper       Dependency helper holding the navigated structure.
     * @param source       Root EPMDocument.
     * @param orderedList  Ordered dependants; parents found here are removed from it.
     */
    private WTSet getParents(WTSet children, DependencyHelper helper, EPMDocument source, WTList orderedList)
            throws WTException {
        WTSet parents = new WTHashSet();
        Iterator iterator = children.persistableIterator();
        NavigationUnit parentUnits[];
        for (; iterator.hasNext(); ) {
            EPMDocument child = (EPMDocument) iterator.next();
            parentUnits = helper.getParents(child);
            int len = parentUnits.length;
            for (int i = 0; i < len; i++) {
                Persistable persistable = parentUnits[i].getStartNode();
                // Non-document start nodes and the root itself are skipped, so the root never
                // enters the parent set.
                if ((persistable instanceof EPMDocument) && !persistable.equals(source)) {
                    // Dropping an already listed document lets the caller append it again further
                    // down. A document reached on several levels therefore keeps only its last,
                    // highest position, after all of its dependants.
                    if (orderedList.contains(persistable))
                        orderedList.remove(persistable);
                    parents.add(persistable);
                }
            }

        }

        return parents;
    }

    /**
     * Checks and gets the list of dependants to create images.
     *
     * @param seedDoc      Causal part.
     * @param navCriteria  Navigation config specs for filtering(<code>NavigationCriteria</code>).
     * @param authApp      Authoring application type.
     * @return             List of documents without images.
     *
     */
    @Override
    public WTList checkImagesForDependantDocs(EPMDocument seedDoc, NavigationCriteria navCriteria, EPMAuthoringAppType authApp)
            throws WTException {
        if (logger.isDebugEnabled())
            logger.debug("Entering checkImagesForDependantDocs");
        if (logger.isTraceEnabled()) {
            logger.trace("seedDoc = " + seedDoc + " config specs = " + navCriteria.getConfigSpecs() +
                    " filters = " + navCriteria.getFilters() + " authApp = " + authApp);
        }
        if (seedDoc == null)
            throw new WTException("seedDoc is null");
        if (navCriteria == null)
            throw new WTException("config-specs are not specified");
        if (authApp == null)
            throw new WTException("Authoring application is not specified");

        // Fire the query to figure out dependants for the object(s)
        WTCollection seeds = new WTHashSet();
        seeds.add(seedDoc);

        // Build request.
        CADRequest request = new CADRequest(seeds, navCriteria, null, -1,
                DTRequest.DependencyTracing.REQUIRED);
        request.setLinks(CADRequest.Links.MEMBER_LINKS);

        // Creates a helper using the request just created
        DependencyHelper helper = new DependencyHelper(request);
        NavigatedGraph collectedGraphs[] = helper.getCollectedNavigatedGraphs();

        WTSet parentSet = new WTHashSet(); // Leaf documents of the structure
        WTList orderedDependants = new WTArrayList();
        NavigatedGraph graphs[] = collectedGraphs;
        for (int i = 0, j = graphs.length; i < j; i++) {
            Persistable endNode = graphs[i].getEndNode();
            // A document that is an end node but never a parent is a leaf, and the upward walk
            // starts from these.
            if ((endNode instanceof EPMDocument) && !helper.isParent(endNode)) {
                parentSet.add(endNode);
            }
        }

        orderedDependants.addAll(parentSet);
        WTSet parents = null;
        WTSet childSet = parentSet;
        // Walk up the structure level by level until no more parents are found
        do {
            parents = getParents(childSet, helper, seedDoc, orderedDependants);
            orderedDependants.addAll(parents);
            childSet = parents;
        } while (!parents.isEmpty());

        if (logger.isTraceEnabled()) {
            logger.trace("ordered dependants = " + orderedDependants);
        }
        // Copied so the removal below leaves the ordered list itself untouched.
        WTList toBeCheckedDeps = new WTArrayList(orderedDependants);

        // Drop the dependants that already have images.
        WTKeyedMap sourceVsImages = getImages(toBeCheckedDeps, true, authApp);
        if (logger.isTraceEnabled()) {
            logger.trace("sourceVsImages = " + sourceVsImages);
        }
        // The result keeps the leaf-to-root order and contains only dependants with no image for
        // this authoring application.
        toBeCheckedDeps.removeAll(sourceVsImages.wtKeySet());
        if (logger.isTraceEnabled()) {
            logger.trace("retList = " + toBeCheckedDeps);
        }
        if (logger.isDebugEnabled())
            logger.debug("Exiting checkImagesForDependantDocs");
        return toBeCheckedDeps;
    }

    @Override
    public WTKeyedMap canCreateImage(WTCollection objLst)
            throws WTException {
        // The shared empty map is returned, not a fresh one, for null or empty input.
        if (objLst == null || objLst.isEmpty())
            return CollectionsHelper.EMPTY_KEYED_MAP;
        // Cannot create image for checkedout or new objects
        WTKeyedMap knMap = new WTKeyedHashMap(WTKeyedHashMap.getInitialCapacity(objLst.size()));
        // New objects are resolved once for the whole input rather than per document.
        WTSet newobjs = EPMWorkspaceHelper.manager.getNewObjects(objLst);
        // Every input gets an entry. Each element must be an EPMDocument, or the cast fails.
        for (Iterator itr = objLst.persistableIterator(); itr.hasNext(); ) {
            EPMDocument per = (EPMDocument) itr.next();
            // Working copies and new objects both map to FALSE. Only the remaining documents map
            // to TRUE.
            if (WorkInProgressHelper.isWorkingCopy(per)) {
                knMap.put(per, Boolean.FALSE);
            } else if (newobjs.contains(per)) {
                knMap.put(per, Boolean.FALSE);
            } else {
                knMap.put(per, Boolean.TRUE);
            }
        }
        return knMap;
    }

    /**
     * Gets the choice links.
     *
     * @param choiceIds Choice mappable objects.
     * @return Collection of choice links.
     */
    private Collection<ChoiceMappableChoiceLink> getChoiceLinks(Collection<ChoiceMappable> choiceIds)
            throws WTException {
        // Null input returns null, not an empty collection.
        if (choiceIds == null)
            return null;
        Collection<ChoiceMappableChoiceLink> links = new ArrayList<ChoiceMappableChoiceLink>();
        long[] oids = EPMQueryHelper.extractIds(choiceIds);
        QuerySpec qSpec = new QuerySpec();
        // The class is selected, so each result row is an array whose first element is the link.
        int i = qSpec.appendClassList(ChoiceMappableChoiceLink.class, true);
        qSpec.appendWhere(new SearchCondition(ChoiceMappableChoiceLink.class, "roleAObjectRef.key.id", oids), new int[]{i});
        QueryResult qr = PersistenceHelper.manager.find((StatementSpec) qSpec);
        while (qr.hasMoreElements()) {
            Persistable[] obj = (Persistable[]) qr.nextElement();
            links.add((ChoiceMappableChoiceLink) obj[0]);
        }
        return links;
    }


    /**
     * query Representation Links
     * returns a collection of AlternateRepContainerLink for given list of input EPMDocument
     *
     * @param containerIds List of EPMDocument
     * @return Collection of AlternateRepContainerLink
     * @throws WTException
     */
    private Collection queryRepresentationLink(WTCollection containerIds)
            throws WTException {

        long[] oids = EPMQueryHelper.extractIds(containerIds);
        // Joins each link to its document through the link's aid, so only links whose aid matches
        // one of the given document ids are returned.
        Query query = new Query(
                " select l " +
                        " from   wt.epm.alternaterep.AlternateRepContainerLink l, " +
                        "        wt.epm.EPMDocument d " +
                        " where  l.aid=d.id and " +
                        "   d.id in (:ids)");

        query.setParam("ids", new Object[]{oids});
        return query.executeList("l");
    }


    private boolean isMigrationInProgress() throws WTException {
        // The context is checked for null first, so a call made with no method context reports
        // false instead of failing.
        if ((MethodContext.getContext() != null) &&
                (MethodContext.getContext().get("wt.epm.EPMDocumentManager.WBM_CONTEXT_KEY") != null)) {
            return true;
        }
        return false;
    }

    /**
     * bulk based query model item relations
     *
     * @param containerIds List of EPMDocument
     * @return Map of EPMDocument reference and Collection of ModelItemContainedIn (model item lists)
     * @throws WTException
     */

    private Map<ObjectReference, Collection<ModelItemContainedIn>> queryModlItemContainedIn(WTCollection containerIds) throws WTException {

        Query query = new Query("SELECT link, link.aid " +
                " FROM wt.epm.modelitems.ModelItemContainedIn link " +
                " WHERE link.aid IN (:containers) ");

        query.setParam("containers", containerIds);
        // Results are grouped by the numeric link.aid. Containers with no contained-in links get
        // no entry in the map.
        Map queryResult = query.executeNoDistinct(
                java.lang.Number.class,
                ModelItemContainedIn.class,
                "link.aid",
                "link");
        Map<ObjectReference, Collection<ModelItemContainedIn>> finalMap = new HashMap<ObjectReference, Collection<ModelItemContainedIn>>();
        for (Iterator<Map.Entry> it = queryResult.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = it.next();
            // Every aid is turned back into an EPMDocument reference built from the numeric id.
            // This only holds when each aid is an EPMDocument id.
            finalMap.put(ObjectReference.newObjectReference(
                            new ObjectIdentifier(EPMDocument.class, ((Number) entry.getKey()).longValue())),
                    (Collection) entry.getValue());
        }
        return finalMap;
    }

}
