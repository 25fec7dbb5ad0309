/*
 * Collects the objects a workspace operation has to bring along with its seeds: CAD documents,
 * WTDocuments and WTParts reached through usage, member, reference and variant links, plus
 * optional family table members and referencing drawings. The public entry
 * getDependencies(collection, workspace, mode) first runs the part-centric or doc-centric pass
 * chosen by mode. It then passes that output to getFamilyTableDependencies and the merged result
 * to getDependentDrawings. The centric passes swap seeds for their associated objects and call the
 * static link-walking getDependencies, which builds one query per link class from the static
 * lookup tables and repeats it over each newly found frontier. The mode integer is a bit set read
 * throughout: 1 part-centric, 2 doc-centric, 4 skip link queries, 0x10 required links only,
 * 0x20/0x40/0x200 family members, 0x80 compatible tables, 0x100 drawings.
 */
package wt.epm.workspaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wt.doc.DocumentMaster;
import wt.doc.WTDocument;
import wt.doc.WTDocumentMaster;
import wt.doc.WTDocumentUsageLink;
import wt.enterprise.RevisionControlled;
import wt.epm.EPMDocConfigSpec;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.EPMDocumentType;
import wt.epm.familytable.EPMFamilyTableHelper;
import wt.epm.familytable.EPMSepFamilyTable;
import wt.epm.navigator.CollectItem;
import wt.epm.navigator.Configuration;
import wt.epm.navigator.EPMNavigateHelper;
import wt.epm.navigator.relationship.DocCentricDependents;
import wt.epm.navigator.relationship.PartCentricDependents;
import wt.epm.query.Query;
import wt.epm.structure.AssociatedObjects;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMReferenceLink;
import wt.epm.structure.EPMVariantLink;
import wt.epm.util.EPMFilters;
import wt.epm.util.EPMHelper;
import wt.epm.util.log.EPMLogger;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.QueryKey;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.inf.container.WTContainer;
import wt.part.WTPart;
import wt.part.WTPartConfigSpec;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.baseline.BaselineMember;
import wt.vc.config.ConfigSpec;

/***********************************************************************************************************************
 *
 *
 * Helper for the dependency part of an EPM Workspace.
 * 
 *
 ***********************************************************************************************************************/
public class DependencyHelper {

    /**
     * Sentinel depth meaning "repeat until no new dependents are found"; the eight-argument
     * getDependencies never decrements it. Any other value is decremented after each round, so a
     * depth of 0 becomes -1 after the first round and from then on counts as infinite.
     */
    private static final int RECURSION_INFINITE = -1;
    
    /**
     * Maps each link class to a two-element array: index 0 is joined as the link's document side
     * and index 1 as its master side in the generated query. A link class with no entry, or with
     * fewer than two classes, gets no query.
     */
    private static final Map 
        defaultDependencyLinksClassesMap = new HashMap();
   
    /**
     * Link classes for which mode bit 0x10 adds a "link.required = 1" condition; WTPartUsageLink
     * and WTDocumentUsageLink are not in this default set, so that bit never narrows them.
     */
    private static final Collection 
        defaultRequiredLinks = new ArrayList();

    /**
     * Classes used to split a seed collection into documents (EPMDocument, WTDocument) and parts
     * (WTPart); seeds of any other class are not routed through the centric passes.
     */
    private static final Collection 
        defaultDocClasses = new ArrayList(),
        defaultPartClasses = new ArrayList();

    /**
     * Maps a collected class to the link classes followed from it. The array becomes
     * rootDependents and the key becomes rootCollectedClass in the static getDependencies; for
     * example, WTPart follows only WTPartUsageLink.
     */
    private static final Map 
        defaultLinksForClasses = new HashMap();

    private static final EPMLogger logger;

    static{
        defaultDependencyLinksClassesMap.put( EPMReferenceLink.class,
                new Class[]{ EPMDocument.class, DocumentMaster.class } );
        defaultDependencyLinksClassesMap.put( EPMVariantLink.class,
                new Class[]{ EPMDocument.class, EPMDocumentMaster.class } );
        defaultDependencyLinksClassesMap.put( EPMMemberLink.class,
                new Class[]{ EPMDocument.class, EPMDocumentMaster.class } );
        defaultDependencyLinksClassesMap.put( WTPartUsageLink.class,
                new Class[]{ WTPart.class, WTPartMaster.class } );
        defaultDependencyLinksClassesMap.put( WTDocumentUsageLink.class,
                new Class[]{ WTDocument.class, WTDocumentMaster.class } );
        defaultRequiredLinks.add( EPMMemberLink.class );
        defaultRequiredLinks.add( EPMReferenceLink.class );
        defaultRequiredLinks.add( EPMVariantLink.class );
        defaultPartClasses.add( WTPart.class );
        defaultDocClasses.add( EPMDocument.class);
        defaultDocClasses.add( WTDocument.class);
        defaultLinksForClasses.put(EPMDocument.class, new Class[]{EPMMemberLink.class, EPMReferenceLink.class});
        defaultLinksForClasses.put(WTDocument.class,  new Class[]{EPMReferenceLink.class, WTDocumentUsageLink.class});
        defaultLinksForClasses.put(WTPart.class,  new Class[]{WTPartUsageLink.class});

        logger = EPMLogger.getLogger(DependencyHelper.class);
    }

    /**
     * Returns a collection of persistables that are dependent on the objects in the input
     * collection, except associated objects.
     *
     * The mode parameter is bitwise set of Part- and/or Doc- Centric and options.
     * Mode is ignored for dependent objects under associated object categories.
     */
    public WTCollection getDependencies(WTCollection cwaste, EPMWorkspace workspace, int mode) throws WTException {
        // Hash set, so an object found by more than one stage appears once in the merged result.
        WTCollection results = new WTHashSet();

        // Get EPM Dependencies
	    WTCollection deps = getDependencies(cwaste, mode, workspace, 0);

	    results.addAll(deps);

	    // Get Family Table Dependencies
        WTCollection ftDeps = getFamilyTableDependencies(deps, mode, workspace);
        // Family table lookup sees only the link-walk output, not the drawings found afterwards.
        results.addAll(ftDeps);

        // And the drawings
        WTCollection drawings = getDependentDrawings(results, mode);
        // Drawings are searched against the merged collection, which includes the family table
        // results.
        results.addAll(drawings);

        if(logger.isDebugEnabled()) {
            logger.debug("---- EPM Dependency results ---");
            // The second figure adds the two sizes, so objects found by both stages are counted
            // twice and drawings are not counted.
            logger.debug("Total (" + deps.size() + " / " + (deps.size() + ftDeps.size()) + ")");
            Iterator itor = deps.persistableIterator();
            while (itor.hasNext()) {
                WTObject obj = (WTObject)itor.next();
                logger.debug(obj.getClass() + " %s", obj);
            }

            logger.debug("Family Table Dependencies");
            itor = ftDeps.persistableIterator();
            while (itor.hasNext()) {
                WTObject obj = (WTObject)itor.next();
                logger.debug(obj.getClass() + " %s", obj);
            }

            logger.debug("And some drawings");
            itor = drawings.persistableIterator();
            while (itor.hasNext()) {
                WTObject obj = (WTObject)itor.next();
                logger.debug(obj.getClass() + " %s", obj);
            }
            logger.debug("----         ---");
        }
        
        return results;
    }
   
    /**
     * Returns a collection of persistables that are dependent on the objects in the input
     * collection.
     * Mode is bitwise set of PartCentric or DocCentric flag & recursion
     * This method does not pick up associated objects.
     */
    public WTCollection getDependencies(WTCollection cwaste, int mode, EPMWorkspace workspace, int recursionDepth) 
            throws WTException {
        // If neither bit 1 nor bit 2 of mode is set, none of the three branches below runs and an
        // empty set is returned.
        WTCollection results = new WTHashSet();
        // Copy used only for splitting by class; the centric passes receive the original cwaste
        // and copy it themselves.
        WTCollection cseeds = new WTHashSet(cwaste);

        // Bit 1: part centric, bit 2: doc centric
        boolean partcentric = (mode & 1) == 1;
        // Both flags are tested separately, so mode 3 selects the combined branch below and
        // neither single-centric branch.
        boolean doccentric = (mode & 2) == 2;
        
        logger.debug("*** getDependencies mode: pc/dc = " + (mode & 1) + " " + (mode & 2) );
        logger.debug("Input to getDependencies", cwaste);

        Collection queries = null;
        
        // epmDocs gathers the EPMDocument and WTDocument seeds, and wtparts gathers the WTPart
        // seeds, with one subCollection call per listed class.
        WTArrayList epmDocs = new WTArrayList();
        WTArrayList wtparts = new WTArrayList();

        for (Iterator dclz = defaultDocClasses.iterator(); dclz.hasNext(); ) {
            epmDocs.addAll(cseeds.subCollection((Class)dclz.next()));
        }

        for (Iterator wclz = defaultPartClasses.iterator(); wclz.hasNext(); ) {
            wtparts.addAll(cseeds.subCollection((Class)wclz.next()));
        }

        // Part-centric only: part dependencies come from processPartsPC, while document seeds are
        // kept as they are and expanded by the navigator under the part configuration spec.
        if(partcentric && !doccentric) {
            // Part Centric Processing
            results.addAll( processPartsPC(workspace, cwaste, mode, recursionDepth) );

            // Built only for the navigator call below; processPartsPC builds its own spec from the
            // same workspace.
            WTPartConfigSpec configspec = workspace.getPartConfigSpec();
            WorkspaceConfigSpec lc = new WorkspaceConfigSpec(workspace, configspec);


            // For documents we need to navigate DC with PC filters
            if (epmDocs.size() > 0) {
                results.addAll(epmDocs);
                // navigateRecursively walks from every document seed with PartCentricDependents,
                // collecting OTHERSIDE items, and the results are gathered into the supplied
                // WTArrayList.
                WTList partCentricSet =
                    EPMNavigateHelper.navigateRecursively(
                        epmDocs,
                        new PartCentricDependents(new Configuration(lc)),
                        CollectItem.OTHERSIDE ).getResults(new WTArrayList());
                logger.debug("PC Navigator Result 1 ", partCentricSet);
                results.addAll(partCentricSet);
            }
        }

        // Doc-centric only mirrors the branch above: document dependencies come from
        // processDocsDC, and part seeds are navigated with DocCentricDependents under the document
        // configuration spec.
        if(doccentric && !partcentric) {
            // Doc Centric Processing
            results.addAll( processDocsDC(workspace, cwaste, mode, recursionDepth) );       

            EPMDocConfigSpec configspec = workspace.getDocConfigSpec();
            WorkspaceConfigSpec lc = new WorkspaceConfigSpec(workspace, configspec);
            
            // For parts we need to navigate PC with DC filters
            if (wtparts.size() > 0) {
                results.addAll(wtparts);
                WTList docCentricSet =
                    EPMNavigateHelper.navigateRecursively(
                        wtparts,
                        new DocCentricDependents(new Configuration(lc)),
                        CollectItem.OTHERSIDE ).getResults(new WTArrayList());
                logger.debug("DC Navigator Result 2 ", docCentricSet);
                results.addAll(docCentricSet);
            }
        }
        
        // With both bits set, neither processPartsPC nor processDocsDC runs. Only the seeds plus
        // two navigator passes contribute: parts under the document spec and documents under the
        // part spec.
        if(doccentric && partcentric) {
            if (wtparts.size() > 0) {
                EPMDocConfigSpec configspec = workspace.getDocConfigSpec();
                WorkspaceConfigSpec lc = new WorkspaceConfigSpec(workspace, configspec);
                // Part processing (plus some)
                results.addAll(wtparts);
                WTList docCentricSet =
                    EPMNavigateHelper.navigateRecursively(
                        wtparts,
                        new DocCentricDependents(new Configuration(lc)),
                        CollectItem.OTHERSIDE ).getResults(new WTArrayList());
                logger.debug("DC Navigator Result ", docCentricSet);
                results.addAll(docCentricSet);
            } 

            // x BOM dependents
            WTPartConfigSpec configspec = workspace.getPartConfigSpec();
            // Built even when there are no document seeds; it is used only when epmDocs is
            // non-empty.
            WorkspaceConfigSpec lc = new WorkspaceConfigSpec(workspace, configspec);
            // For documents we need to navigate with PC filters
            if (epmDocs.size() > 0) {
                results.addAll(epmDocs);
                WTList partCentricSet =
                    EPMNavigateHelper.navigateRecursively(
                        epmDocs,
                        new PartCentricDependents(new Configuration(lc)),
                        CollectItem.OTHERSIDE ).getResults(new WTArrayList());
                logger.debug("PC Navigator Result ", partCentricSet);
                results.addAll(partCentricSet);
            }
        }
        
        return results;
    }

    /**
     * Part-centric expansion: document seeds are swapped for their associated objects, then only
     * the WTPart members of the resulting set are expanded through part links, and recursionDepth
     * is passed on unchanged.
     */
    private WTCollection processPartsPC(EPMWorkspace workspace, WTCollection cwaste, int mode, 
                                        int recursionDepth) 
            throws WTException {
        WTCollection results          = new WTHashSet();
        // Working copy, so the removeAll/addAll swaps below leave the caller's collection
        // unchanged.
        WTCollection cleanup          = new WTHashSet(cwaste);
        WTCollection partObjects      = null;

        // Get workspace configSpec
        WTPartConfigSpec configspec = workspace.getPartConfigSpec();
        WorkspaceConfigSpec lc = new WorkspaceConfigSpec(workspace, configspec);

        for (Iterator iter = defaultDocClasses.iterator(); iter.hasNext(); ) {
            Class clz = (Class)iter.next();
            
            //Find associated parts            
            partObjects = cleanup.subCollection(clz);
            // The subcollection is copied into a separate list before cleanup is edited.
            partObjects = new WTArrayList(partObjects);

            cleanup.removeAll(partObjects);
            // A document of this class is replaced by whatever AssociatedObjects finds for it; one
            // with no associated object simply drops out of cleanup.
            partObjects = getAssociatedParts(partObjects);

            cleanup.addAll(partObjects);
        }

        // Get Part Dependencies, w/ optional recursion
        for (Iterator iter = defaultPartClasses.iterator(); iter.hasNext(); ) {
            Class clz = (Class)iter.next();
            // Only the WTPart subset is expanded, so associated objects of other classes added to
            // cleanup are dropped here.
            results.addAll(processPartDependencies(clz, cleanup.subCollection(clz), mode, 
                                                   lc, recursionDepth));
        }
  
        logger.debug("processPartsPC Result ", results); 
 
        return results; 
    }

    /**
     * Doc-centric counterpart of processPartsPC: part seeds are replaced by their associated
     * objects, then the EPMDocument and WTDocument members are expanded through their link
     * classes. The walk is always unbounded, whatever recursionDepth holds.
     */
    private WTCollection processDocsDC(EPMWorkspace workspace, WTCollection cwaste, int mode, 
                                       int recursionDepth) 
            throws WTException {
        WTCollection results = new WTHashSet();
        WTCollection parts = null;
        WTCollection docs = null;
        cwaste = new WTHashSet(cwaste);
        
        // Get workspace configSpec
        EPMDocConfigSpec configspec = workspace.getDocConfigSpec();
        WorkspaceConfigSpec lc = new WorkspaceConfigSpec(workspace, configspec);

        for (Iterator iter = defaultPartClasses.iterator(); iter.hasNext(); ) {
            Class clz = (Class)iter.next();
                
            // Find associated documents            
            parts = cwaste.subCollection(clz);
            parts = new WTArrayList(parts);
            // This edits a copy of the caller's collection: parts of each class are swapped for
            // their associated documents before the document dependencies are gathered.
            cwaste.removeAll(parts);
            // Associated objects of other classes stay in cwaste, but the loop below takes only
            // the EPMDocument and WTDocument subsets.
            parts = getAssociatedDocs(parts);
            cwaste.addAll(parts);
        }
        
        for (Iterator iter = defaultDocClasses.iterator(); iter.hasNext(); ) {
            Class clz = (Class)iter.next();
            docs = cwaste.subCollection(clz);
            // EPMDocument follows EPMMemberLink and EPMReferenceLink, and WTDocument follows
            // EPMReferenceLink and WTDocumentUsageLink, both under the workspace document spec.
            results.addAll(getDependencies((Class[])defaultLinksForClasses.get(clz), clz, docs, mode, lc));
        }
        
        logger.debug("processDocsDC Result ", results); 
 		return results;
    }
    
    /**
     * Expands part seeds either for a fixed number of part-to-document-to-part rounds
     * (recursionDepth > 0) or by following part links to exhaustion (recursionDepth 0 or
     * negative).
     */
    private WTCollection processPartDependencies(Class clz, WTCollection cseeds, int mode, 
                                                 ConfigSpec cs, int recursionDepth) 
            throws WTException {
        WTCollection dependencies = new WTHashSet();
        WTCollection docObjects = null;
        WTCollection partObjects = null;
        
        // The public entry passes 0, so calls arriving from it always take the unbounded else
        // branch.
        if ( recursionDepth > 0 ) {
            //Recurse the number of iterations as specified by the recursionDepth parameter.
            partObjects = cseeds;
            // Each round walks part links, swaps the parts found for associated documents, walks
            // document links from those, and swaps back to associated parts. The loop ends early
            // when a round yields no new parts; with depth 3, for example, round 3 is skipped if
            // round 2 found only parts already collected.
            for(int i=0; partObjects != null && i < recursionDepth && partObjects.size()>0; i++){   
                // The five-argument overload walks each step to exhaustion, so only the number of
                // rounds is bounded, not the link depth within a round.
                docObjects = getDependencies((Class[])defaultLinksForClasses.get(clz), clz, partObjects, mode, cs);
                docObjects = getAssociatedDocs(docObjects);
                partObjects = getDependencies((Class[])defaultLinksForClasses.get(EPMDocument.class), EPMDocument.class, docObjects, mode, cs);
                partObjects = getAssociatedParts(partObjects);
                // Only parts not collected in earlier rounds become the next round's seeds, which
                // keeps the loop from revisiting parts and lets it end.
                partObjects.removeAll(dependencies);
                dependencies.addAll(partObjects);          
            }
        } else {
            // Recurse until there are no more objects to be found
            dependencies.addAll(getDependencies((Class[])defaultLinksForClasses.get(clz), clz, cseeds, mode, cs));
        }        
        // In the bounded branch the seeds are returned only if a round finds them again; the
        // unbounded branch always returns them along with their dependents.
        return dependencies;
    }

    /** 
     * Gets the drawings referencing the objects of the input collection 
     */
    public WTCollection getDependentDrawings(WTCollection primaryObjs, int mode) throws WTException {
        WTCollection results = new WTHashSet();

        // Should we exclude drawings?
        if ( (mode & 0x100) != 0x100) {
            // Without bit 0x100 no query runs and an empty set is returned.
            return results;
        }

        // Finds CADDRAWING-type documents that hold an EPMReferenceLink to the master of any input
        // document, keeping only the latest drawing iteration.
        Query q = new Query(
                "SELECT drw " +
                "FROM     (wt.epm.EPMDocumentMaster drwMaster, " +
                "     wt.epm.MasterIteration drwMLink, " +
                "     wt.epm.EPMDocument drw), " +
                "    (drw, " +
                "     wt.epm.structure.EPMReferenceLink refLink, " +
                "     wt.epm.EPMDocumentMaster master), " +
                "    (master, " +
                "     wt.epm.MasterIteration mLink, " +
                "     wt.epm.EPMDocument doc) " +
                "WHERE " +
                "doc IN(:ids) " +
                "and       drwMaster.docType = '" + EPMDocumentType.toEPMDocumentType("CADDRAWING") + "' " +
                "config spec drw " +
                "       latest");

        // The whole input collection is bound as the :ids list of one query.
        q.setParam("ids", primaryObjs);
        
        Collection drwObjs = null;
        // Only the drw column values come back.
        drwObjs = q.executeList("drw");

        results.addAll(drwObjs);

        return results;
    }

    /** 
     * Gets the family table objects dependent on the input collection 
     */
    protected static WTCollection getFamilyTableDependencies(WTCollection primaryObjs, int mode, EPMWorkspace workspace)
                throws WTException {
        // The container scopes the family table lookup, and the document config spec filters the
        // member query below.
        WTContainer container = workspace.getContainer();
        EPMDocConfigSpec docConfigSpec = workspace.getDocConfigSpec();
        WorkspaceConfigSpec lc = new WorkspaceConfigSpec(workspace, docConfigSpec);

        boolean compatibles = false, members = false;
        // Members are wanted when any of bits 0x20, 0x40 or 0x200 is set; bit 0x80 makes a missing
        // family table in the lookup result an error.
        members = ((mode & 0x20) == 0x20) ||
        	      ((mode & 0x40) == 0x40) || 
        	      ((mode & 0x200) == 0x200);
        compatibles = (mode & 0x80) == 0x80;

        WTCollection results = new WTHashSet();
        logger.debug("from getFamilyTableDependencies " + container.getName());
        // With none of these four bits set, an empty set is returned without any lookup.
        if (compatibles || members) {
            WTCollection ftObjs = new WTHashSet();
            // Only seeds kept by ONLY_FAMILY_MEMBERS are used; if none remain, the result is
            // empty.
            Collection familyMembers = EPMFilters.ONLY_FAMILY_MEMBERS.filter(primaryObjs);
            if(!familyMembers.isEmpty()) {
                logger.debug("     familyMembers ", familyMembers);
                // The lookup uses the workspace checkpoint and container, with null for the other
                // two arguments.
                WTKeyedMap fts = EPMFamilyTableHelper.getCompatibleFamilyTables(workspace.getCheckpoint(), null, familyMembers, container, null);
                if(fts != null && !fts.isEmpty()) {
                    Iterator ftItor = fts.entrySet().iterator();
                    while(ftItor.hasNext()) {
                        Map.Entry entry = (Map.Entry)ftItor.next();
                        EPMSepFamilyTable ft = ((EPMFamilyTableHelper.FamilyTableAndFlags)entry.getValue()).getFamilyTable();
                        ftObjs.add(ft);
                        logger.debug("     Compatible FT ", ft);
                        // With bit 0x80, an entry whose family table is null aborts the whole call
                        // with a WTException; without it, the loop carries on.
                        if(ft == null && compatibles) {
                            throw new WTException("EPM dependency tracer found incompatible family table members.");
                        }
                    }
                }

                if(members && !ftObjs.isEmpty()) {
                    // The status list is built below: 0x20 adds 2 and sets doThis; 0x200 adds 2, 1
                    // and 3 and sets useQueryKeys; 0x40 adds 1 and 3 and clears useQueryKeys.
                    // Repeated values only repeat entries in the IN clause.
                    boolean useQueryKeys = false;
                    boolean doThis = false;
                    List allowedStatuses = new ArrayList();
                    if(((mode & 0x20) == 0x20)) {
                        doThis = true;
                        allowedStatuses.add(Integer.valueOf(2));
                    }
            		if(((mode & 0x200) == 0x200)) {
                        useQueryKeys = true;
                        allowedStatuses.add(Integer.valueOf(2));
                        allowedStatuses.add(Integer.valueOf(1));
                        allowedStatuses.add(Integer.valueOf(3));
            		}
                    // Because this is checked last, 0x40 overrides 0x200: mode 0x240 yields
                    // statuses [2,1,3,1,3] with useQueryKeys false, so every matching member is
                    // added directly.
                    if(((mode & 0x40) == 0x40)) {
                        allowedStatuses.add(Integer.valueOf(1));
                        allowedStatuses.add(Integer.valueOf(3));
                        useQueryKeys = false;
            		}                		

                    WTValuedMap docOidMasterOidMap = null;
            		if(familyMembers.size() > 0) {
	                    StringBuffer queryString = new StringBuffer();
	                    // The keyed path also selects master id and status, so members can be
	                    // matched against the workspace checkpoint by master; the plain path needs
	                    // only the member id.
	                    if(useQueryKeys) {
	                        queryString.append("SELECT members.id, members.masterReference.key.id, members.familyTableStatus, ");
	                    } else {
	                        queryString.append("SELECT members.id, ");
	                    }
	                   queryString.append(" members FROM");
	                    queryString.append("     (wt.epm.EPMDocument members, ");
	                    queryString.append("     wt.epm.structure.EPMContainedIn ciLink2, ");
	                    queryString.append("     wt.epm.familytable.EPMSepFamilyTable ft) ");
	                    queryString.append("WHERE ft IN(:ids) ");
	                    queryString.append("AND       members.familyTableStatus IN (:ftStats)" );
	                    queryString.append("config spec members            configSpec(:cs)");
	
	                    // Selects EPMDocuments contained, via EPMContainedIn, in one of the found
	                    // family tables, whose familyTableStatus is in the list, filtered by the
	                    // workspace document config spec.
	                    Query query = new Query(queryString.toString());
	                    query.setParam("ids", ftObjs);
	                    query.setParam("ftStats", allowedStatuses);
	                    query.setParam("cs", lc);
	
	                    Collection rsltCollection = null;
	                    // executeList() yields each row as an Object[] in select order (id, master
	                    // id, status, ...), while executeList("members.id") yields bare id values;
	                    // the loop below casts to match.
	                    if(useQueryKeys) {
	                        rsltCollection = query.executeList();
	                    } else {
	                        rsltCollection = query.executeList("members.id");
	                    }
	
	                    if(rsltCollection != null && rsltCollection.size() > 0) {
	                        // The map is created only when rows came back, so it stays null for an
	                        // empty result and the checkpoint step below is skipped.
	                        docOidMasterOidMap = new WTValuedHashMap(WTValuedHashMap.getInitialCapacity(rsltCollection.size()));
	                        Iterator rsltItor = rsltCollection.iterator();
	                        while(rsltItor.hasNext()) {
	                            if(useQueryKeys) {
	                                Object[] row = (Object[])rsltItor.next();
	                                ObjectIdentifier docId = ObjectIdentifier.newObjectIdentifier(EPMDocument.class, ((Number)row[0]).longValue());
	                                // Keyed by EPMDocumentMaster identifier, with the member's
	                                // EPMDocument identifier as the value; when two rows share a
	                                // master, only the later document remains in the map.
	                                docOidMasterOidMap.put(ObjectIdentifier.newObjectIdentifier(EPMDocumentMaster.class, ((Number)row[1]).longValue()), docId);
	                                        
	                                // Add latest or attached objects now
	                                if(doThis && ((Number)row[2]).intValue() == 2) {
	                                    logger.debug("     adding " + docId);
	                                    // Status-2 members are added at once only when bit 0x20 is
	                                    // set; every other keyed row waits for the checkpoint test
	                                    // below.
	                                    results.add(docId);
	                                }
	                            } else {
	                                Number memberId = (Number)rsltItor.next();
	                                ObjectIdentifier docId = ObjectIdentifier.newObjectIdentifier(EPMDocument.class, memberId.longValue());
	                                
	                                // Add latest or attached objects now
	                                logger.debug("     adding " + docId);
	                                // On the plain path every returned member is added, since the
	                                // query already applied the status filter.
	                                results.add(docId);
	                            }
	                        }
	                    }
            		}

            		// Keyed path: a member is added here when its master already has an
            		// EPMDocument in the workspace checkpoint baseline; with mode 0x200, for
            		// example, a status-1 member is kept only in that case.
            		if(useQueryKeys && docOidMasterOidMap != null) {
	                    // Generate query keys and return *INSTANCES*
	                    Iterator dependentItor = getWorkspaceObjsDocMasters(docOidMasterOidMap.wtKeySet(), workspace).queryKeyIterator();
	                    while(dependentItor.hasNext()) {
	                        ObjectIdentifier masterId = (ObjectIdentifier)dependentItor.next();
	                        // The stored value is the member identifier from the query, so the
	                        // member, not the checkpoint's iteration, is what gets added.
	                        QueryKey docQk = docOidMasterOidMap.getQueryKey(masterId);
	                        if(docQk != null) {
	                            // If this is null the master was not in the workspace - normal case
	                            logger.debug("     adding " + docQk);
	                            results.add(docQk);
	                        }
	                    }
	            	}
            	}
            }
        }

        return results;
    }

    /**
     * Returns, as EPMDocumentMaster identifiers, the masters from masterCollection that have an
     * EPMDocument recorded as a BaselineMember of the workspace checkpoint, with one list entry
     * per matching row.
     */
    private static WTCollection getWorkspaceObjsDocMasters(WTCollection masterCollection, EPMWorkspace ws) 
            throws WTException {
        WTCollection bmHits = new WTArrayList();

        // Only the numeric id of the checkpoint is needed, for comparison with the baseline
        // member's role A id.
        long checkpointId = ((ObjectIdentifier)ws.getCheckpointReference().getKey()).getId();

        QuerySpec query2 = new QuerySpec();
        int indexEpmDocClass    = query2.addClassList(EPMDocument.class, false);
        // Neither class is added as a selected object, so each row holds only the explicitly
        // selected master id.
        int indexBaselineClass = query2.addClassList(BaselineMember.class, false);
        try{
            // Excludes BaselineMember subclasses from the join; a WTPropertyVetoException from
            // this setter is rethrown wrapped in a WTException.
            query2.setDescendantsIncluded(false, indexBaselineClass);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }

        query2.appendSelect(new ClassAttribute(EPMDocument.class, "masterReference.key.id"), false);
        // Three conditions: the member link's role A is the checkpoint, its role B is the
        // EPMDocument row, and that document's master id is in masterCollection.
        query2.appendWhere(new SearchCondition(BaselineMember.class, "roleAObjectRef.key.id", "=", checkpointId), new int[]{indexBaselineClass});
        query2.appendAnd();
        query2.appendWhere(new SearchCondition(BaselineMember.class, "roleBObjectRef.key.id", EPMDocument.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {indexBaselineClass, indexEpmDocClass} );
        query2.appendAnd();
        // toIdArray supplies the numeric ids of the caller's keys, which are EPMDocumentMaster
        // identifiers.
        query2.appendWhere(new SearchCondition(EPMDocument.class, "masterReference.key.id", masterCollection.toIdArray() ), new int[]{ indexEpmDocClass });        

        QueryResult querymob = PersistenceHelper.manager.find(query2);

        while(querymob.hasMoreElements()) {
            Object[] row = (Object[])querymob.nextElement();
            // row[0] is the only selected column, and it is rebuilt into an EPMDocumentMaster
            // identifier that matches the caller's map keys.
            ObjectIdentifier docMasterId = ObjectIdentifier.newObjectIdentifier(EPMDocumentMaster.class, ((Number)row[0]).longValue());
            bmHits.add(docMasterId);
        }

        return bmHits;
    }

    /**
     * Wraps AssociatedObjects.findEPMRelated(seeds, false) in a new WTHashSet, so callers may edit
     * the result, as processPartDependencies does with removeAll. The body is the same as
     * getAssociatedDocs, so what comes back depends only on the seeds given.
     */
    private WTCollection getAssociatedParts(WTCollection seeds) throws WTException {
        AssociatedObjects ao = new AssociatedObjects();
        return new WTHashSet(ao.findEPMRelated(seeds, false));
    }

    /**
     * Same body as getAssociatedParts; it is called where the seeds are parts.
     */
    private WTCollection getAssociatedDocs(WTCollection seeds) throws WTException {
        AssociatedObjects ao = new AssociatedObjects();
        return new WTHashSet(ao.findEPMRelated(seeds, false));
    }

    // Generic getDependencies method with more scope
    // for complexities in dependency rules.
    public static WTCollection getDependencies(Class[] rootDependents, 
                                               Class rootCollectedClass,
                                               WTCollection cwaste,
                                               int mode, 
                                               ConfigSpec cs) 
            throws WTException {
        // Delegates with unlimited depth, the default required-link set and the default
        // link-to-class map; every call inside this class uses this form.
        return getDependencies(rootDependents, rootCollectedClass, cwaste, mode, cs,
                               RECURSION_INFINITE, defaultRequiredLinks, defaultDependencyLinksClassesMap);
    }

    /**
     * Breadth-first walk: each round queries every link class in rootDependents for
     * rootCollectedClass iterations reached from the current frontier, and newly seen ones form
     * the next frontier. Returns the seeds plus every dependent found, or an empty set for null or
     * empty cwaste.
     */
    public static WTCollection getDependencies(Class[] rootDependents,
                                               Class rootCollectedClass,
                                               WTCollection cwaste,
                                               int mode, 
                                               ConfigSpec cs,
                                               int recursionDepth,
                                               Collection requiredLinks,
                                               Map dependencyLinksClassesMap) 
            throws WTException {
        // flag is true unless mode bit 4 is set; with bit 4 set, the seeds are returned unchanged
        // and no query runs.
        boolean flag = false;
        Collection results = null;
        Map queries = new HashMap();
        WTSet dependencies = new WTHashSet();
        if (cwaste != null && cwaste.size() > 0) {
            // Seeds belong to the result even when nothing depends on them.
            dependencies.addAll(cwaste);
            flag = (mode & 4) != 4;
            if (flag) {
                results = cwaste;
                // Query strings are built once per link class before the loop and reused every
                // round.
                for (int i = 0; i < rootDependents.length; i++) {
                    Class dependent = rootDependents[i];
                    Class dependencyLinksClasses[] = (Class[])dependencyLinksClassesMap.get(dependent);
                    if (dependencyLinksClasses != null && dependencyLinksClasses.length > 1) {
                        // Joins the frontier object as "document", its link to a master, and that
                        // master's iterations of rootCollectedClass as "dependsOn". For example,
                        // EPMMemberLink with EPMDocument finds EPMDocuments whose master is linked
                        // from a frontier EPMDocument.
                        String query = "SELECT dependsOn FROM " +
                                rootCollectedClass.getName() +
                                " dependsOn, " +
                                "     " + dependencyLinksClasses[0].getName() + " document, " +
                                "     wt.vc.MasterIteration masterIteration, " +
                                "     " + dependencyLinksClasses[1].getName() + " master, " +
                                "     " + dependent.getName() + " link, " +
                                "     ( document, link, master ), " +
                                "     ( master, masterIteration, dependsOn ) " +
                                "WHERE document.id in (:ids) ";
                        // With bit 0x10, only links flagged required are followed, and only for
                        // link classes in requiredLinks.
                        if ((mode & 0x10) == 0x10 &&
                             requiredLinks.contains(dependent))
                            query = query + "      and link.required = 1 ";
                        // The config spec then chooses which iteration of each master is returned.
                        query = query + "config spec dependsOn            configSpec(:cs)";
                        queries.put(dependent, query);
                    }
                }
                // Masters of the seeds: a dependent with one of these masters is never added, so
                // other iterations of a seed are not pulled in and a cycle back to a seed ends
                // there.
                WTCollection skipableMasters = EPMHelper.extractMasters(cwaste);
                // Each pass binds the previous pass's new objects as :ids; the loop ends when a
                // pass adds nothing new or the depth runs out.
                while (results != null && results.size() > 0) {
                    // Next frontier, filled with ObjectIdentifiers that are bound as :ids in the
                    // following round.
                    Collection vector = new HashSet();
                    for (int i = 0; i < rootDependents.length; i++) {
                        Class dependent = rootDependents[i];
                        String queryString = (String)queries.get(dependent);
                        if (queryString != null) {
                            Query query = new Query(queryString);
                            query.setUseAuthorization(false);
                            query.setParam("ids", results);
                            query.setParam("cs", cs);
                            List rslts = query.executeList("dependsOn");
                            logger.debug(dependent.getName() + " dependencies for " + results + " are: ");
                            if (rslts != null && rslts.size() > 0) {
                                Iterator rslts_itor = rslts.iterator();
                                while (rslts_itor.hasNext()) {
                                    RevisionControlled p = (RevisionControlled)rslts_itor.next();
                                    logger.debug("   " + p.getDisplayIdentity().toString());
                                    ObjectIdentifier objectIdentifier = p.getPersistInfo().getObjectIdentifier();

                                    // check to see if the master of the objectIdentifier is found among the seed masters
                                    if (!skipableMasters.contains(p.getMasterReference())) {
                                        // add returns false for an object already collected, so
                                        // each dependent enters the frontier at most once and
                                        // shared sub-structures are not queried again.
                                        if (dependencies.add(objectIdentifier))
                                            vector.add(objectIdentifier);
                                    } else if (logger.isDebugEnabled()) {
                                        logger.debug("The dependent with OID " + objectIdentifier +
                                                " is already present as seed so not adding it in dependent collection");
                                    }
                                } 
                            } 
                        } 
                    } 
                    // With recursionDepth 2, the first round leaves 1 and continues, and the
                    // second leaves 0 and stops, so two rounds run; RECURSION_INFINITE runs until
                    // a round finds nothing.
                    if (recursionDepth != RECURSION_INFINITE)
                        recursionDepth--;
                    if (recursionDepth == RECURSION_INFINITE || recursionDepth > 0) {
                        results = vector;
                        continue;
                    } 
                    // Setting results to null ends the while loop.
                    results = null;
                } 
            } 
        } 
        // New dependents are stored as ObjectIdentifiers while seeds stay as they were passed in,
        // so the set can mix both forms.
        return dependencies;
    }

}
