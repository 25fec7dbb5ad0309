/*
 * Finds the family tables of the given family table members and spreads each top generic's changed
 * child components to that family's instances. The constructor copies the parent-to-children map
 * and indexes the members by document id. It then checks that each family is complete and reads
 * the variant links to learn each generic's instances. Any conflict present at that point stops
 * construction with an exception before any replacement is made. Otherwise it walks each top
 * generic and its nested generics, adds the generic's child masters to instances that lack them,
 * and records a ReplaceObjectInfo for each such pair in the shared replaceLookup, whose maps
 * checkFTMembersForUpdate later hands to the validator.
 */
package wt.epm.workspaces;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.EPMFamily;
import wt.epm.conflict.EPMErrorElement;
import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.epm.familytable.EPMFamilyTableMember;
import wt.epm.familytable.EPMFamilyTableReference;
import wt.epm.query.Query;
import wt.epm.query.QueryException;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMReferenceLink;
import wt.epm.util.EPMHelper;
import wt.epm.util.EPMQueryHelper;
import wt.epm.util.log.EPMLogger;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.query.QuerySpec;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTMessage;

/**
  * This class helps in identifying the FTMembers for which parent's family table to be updated and 
  * creating ReplaceObjectInfo for each master and corresponding FTInstance pair
  */


class EPMFTUpdateParentHelper {

	// Description for containers
	// parentFTMembers: FTMembers whose parent model to be checked in. In this collection there may be FTMembers of different FT.
	// id2Doc : Map <docId, epmdocument>
	// ftid2TopGenID  : FT ID vs it's generic. Populated only for complete FTs of the FTMembers being saved.
	// parent2OriginalChildRef : i/p to this class. parents vs it's childs.
	// genID2InstIDs		: genericDocID Vs all it's instances' ids.populated by making query.

  private static final String RESOURCE = "wt.epm.util.EPMResource";
  /**
   * Link and column class names passed to EPMFTUpdateParentValidator, one pair for each of the two
   * validation passes in checkFTMembersForUpdate.
   */
  private static final String MEMBERLINKCLASSNAME = EPMMemberLink.class.getName();
  private static final String REFLINKCLASSNAME = EPMReferenceLink.class.getName();
  private static final String REFLINKCOLUMNCLASSNAME = EPMFamilyTableReference.class.getName();
  private static final String MEMBERLINKCOLUMNCLASSNAME = EPMFamilyTableMember.class.getName();
  private static final EPMLogger logger = EPMLogger.getLogger(EPMFTUpdateParentHelper.class);

  /**
   * Shared with the caller and written to: keys are "parentDocId|childMasterId" strings and values
   * are ReplaceObjectInfo; createReplacementObject reads the generic's entry and adds one entry
   * per instance.
   */
  private Map replaceLookup = null;
  /**
   * Caller-owned collection that incomplete families are appended to; if it is non-empty after the
   * family data is collected, construction fails.
   */
  private Collection conflictCollection = null;
  private WTCollection parentFTMembers = null;

  private Map<Long, EPMDocument> id2Doc = new HashMap<Long, EPMDocument>();
  private Map<Long, Long> ftid2TopGenID = new HashMap<Long, Long>();
  private Map<Long, Set<Long>> genID2InstIDs = new HashMap<Long, Set<Long>>();
  private WTKeyedMap parent2OriginalChildRef;

  EPMFTUpdateParentHelper(WTCollection parentFTMembers, Map replaceLookup,
  		Collection conflictCollection, WTKeyedMap physicalChangeMap) throws WTException {

      this.conflictCollection = conflictCollection;
  		this.replaceLookup = replaceLookup;
  		this.parentFTMembers = parentFTMembers;

      //copy map to keep original map
      this.parent2OriginalChildRef = new WTKeyedHashMap(physicalChangeMap);

  		// here populate masterid vs docId map, collect FT information and create the ReplaceObjectInfos
  		initialize();
  }

  /**
   * With no members this does nothing, leaving every map empty, so later validation works on no
   * families.
   */
  private void initialize() throws WTException {
  	if(!this.parentFTMembers.isEmpty()) {
  		Map tempMID2DocID = new HashMap();
  		for (Iterator epmdocumentItr = parentFTMembers.persistableIterator(); epmdocumentItr.hasNext();) {
  			EPMDocument epmdocument = (EPMDocument) epmdocumentItr.next();
  			Long docID = PersistenceHelper.getObjectIdentifier(epmdocument).getId();
  			id2Doc.put(docID,epmdocument);

  			EPMDocumentMaster epmMaster = (EPMDocumentMaster) epmdocument.getMaster();
  			Long mstId = PersistenceHelper.getObjectIdentifier(epmMaster).getId();
  			// Keyed by master id because the variant link query yields generics as master ids;
  			// e.g. master 40 of document 400 lets a link to master 40 resolve to generic document
  			// 400.
  			tempMID2DocID.put(mstId, docID);

  		}

      // ftid2TopGenID , FTinstances all are collected
      collectFTInformation(tempMID2DocID);
      // The collection may hold conflicts from incomplete families found above or ones that were
      // already in the collection passed in; either way no ReplaceObjectInfo is created.
      if (! this.conflictCollection.isEmpty()) {
      	throw new EPMNonOverrideableConflictException(this.conflictCollection);
      }
  		createReplaceObjectInfos();
  	}
  }

  /*
   * For each top generic, walks down its generics and adds the generic's child masters
   * to its instances, creating a ReplaceObjectInfo for each added instance/child master pair.
   */

  private void createReplaceObjectInfos() throws WTException {
  	Long tmpGenerciID = null;


  	//Iterate on ftid2TopGenID  - each entry has unique FTID and GenId. 
  	//There will not be an ftid with >1 gen
  	for (Map.Entry<Long, Long> entry : ftid2TopGenID.entrySet()) {

  		Long key = entry.getKey();
      // Breadth-first queue of generic document ids, seeded with the top generic; nested generics
      // found among instances are appended, so a parent generic is handled before its nested
      // generics.
      Deque<Long> deque = new ArrayDeque<Long>();
  		Long docID = ftid2TopGenID.get(key);
  		deque.add(docID);

      // Only the top generic's children are spread, including to instances of nested generics; if
      // the top generic has no entry in the map, nothing is added for this family.
      WTCollection childs = (WTCollection) parent2OriginalChildRef.get(id2Doc.get(docID));
      if (logger.isDebugEnabled()) {
        logger.debug("Number of children being updated in top generic  " + docID + "   :" + (childs == null ? 0 : childs.size()));
      }
      while(!deque.isEmpty()) {

        tmpGenerciID = deque.getFirst();
        if (childs != null) {
          Set<Long> instances = genID2InstIDs.get(tmpGenerciID);
          if (instances != null) {
          	for (Long instance : instances) {
          	  // Requires each instance id to be in id2Doc, that is, among the members passed in.
          	  if (id2Doc.get(instance).isGeneric()) {
          	    deque.add(instance);
              }
            }

            if (logger.isDebugEnabled()) {
              logger.debug(tmpGenerciID + "  Generic's instances size  : " + instances.size());
            }

            for (Iterator citor = childs.persistableIterator(); citor.hasNext();) {
              EPMDocumentMaster childMaster = (EPMDocumentMaster) citor.next();
              if (logger.isDebugEnabled()) {
                logger.debug(childMaster + ": child Master present in the generic :"+tmpGenerciID);
              }
              for (Long instanceId : instances) {
                WTCollection fmChilds = (WTCollection) parent2OriginalChildRef.get(id2Doc.get(instanceId));

                // Instances with no entry in the map are skipped; the contains check means a
                // master already present, or added on an earlier pass, gets no second
                // ReplaceObjectInfo.
                if (fmChilds!= null && !fmChilds.contains(childMaster)) {
                  if (logger.isDebugEnabled()) {
                    logger.debug("Creating  ReplaceObjectInfo for instance : " + instanceId + " and child master :" + childMaster);

                  }
                  fmChilds.add(childMaster);
                  // Example: generic 100 has child master 7 and instance 205 lacks it, so 7 is
                  // added to 205's children and entry "205|7" is built from entry "100|7".
                  createReplacementObject(tmpGenerciID,instanceId, childMaster.getPersistInfo().getObjectIdentifier().getId());
                }

              }
            }
          }
        }
        // Removes the first occurrence of this id, which is the head just read, so the loop ends
        // once no nested generics remain.
        deque.remove(tmpGenerciID);
      }
  	}
  }

  /**
   * Precondition: replaceLookup must hold an entry for "genericId|childMasterId", since it is used
   * without a null check. For a nested generic, an entry made earlier in the walk, when that
   * generic was handled as an instance of its parent, can serve this lookup. The new entry keeps
   * the original and replacement child but names the instance as the parent.
   */
  private void createReplacementObject(Long key, Long instanceId, Long childMasterId) throws WTException {
    StringBuilder oldKey = new StringBuilder(key.toString());
    oldKey.append("|");
    oldKey.append(childMasterId);
    ReplaceObjectInfo replaceData = (ReplaceObjectInfo) replaceLookup.get(oldKey.toString());


    EPMDocument child = replaceData.getReplaceChild();
    EPMDocument oldChild = replaceData.getOriginalChild();

    ReplaceObjectInfo replaceObjectData = new ReplaceObjectInfo(id2Doc.get(instanceId), oldChild, child);
    StringBuilder refKey = new StringBuilder(instanceId.toString());
    refKey.append("|");
    refKey.append(childMasterId);
    replaceLookup.put(refKey.toString(), replaceObjectData);

    if (logger.isDebugEnabled()) {
      logger.debug("Created  ReplaceObjectInfo for instance : " + instanceId + " and original child : " + oldChild + "  replace child  :" + child);

    }
  }

  /**
   * Returns the copied map, including the child masters added by createReplaceObjectInfos.
   */
  WTKeyedMap getParentChildMapReferenceLinks() {
    return parent2OriginalChildRef;
  }

    /*
   *
   *  Validates the changed member links and reference links of the FTMembers
   *  and returns the collected error elements.
   * 
   */
  WTCollection checkFTMembersForUpdate(Map<Long, Map<Long, Set<EPMReferenceLink>>> changedRefLinks , Map<Long, Map<Long, Set<EPMMemberLink>>> changedMemLinks) throws WTException {
    WTCollection errorElements = new WTHashSet();

    EPMFTUpdateParentValidator validationEngine;
    // Parent-to-child ids come only from the member links but are passed to both validation
    // passes.
    Map<Long, Set<Long>> pmCmap = getParentVsChild(changedMemLinks);

    validationEngine = new EPMFTUpdateParentValidator(MEMBERLINKCLASSNAME, MEMBERLINKCOLUMNCLASSNAME, replaceLookup, this.conflictCollection, changedMemLinks, ftid2TopGenID, genID2InstIDs, id2Doc, pmCmap);
    // The error elements of both passes are merged into one WTHashSet.
    errorElements.addAll(validationEngine.validate());

    validationEngine = new EPMFTUpdateParentValidator(REFLINKCLASSNAME, REFLINKCOLUMNCLASSNAME, replaceLookup, this.conflictCollection, changedRefLinks, ftid2TopGenID, genID2InstIDs, id2Doc, pmCmap);
    errorElements.addAll(validationEngine.validate());

    return errorElements;

  }

  /**
   * Maps each member id to the key set of its inner map, which the debug output treats as child
   * master ids; members whose inner map is null are left out. Each set is a view backed by its
   * inner map, not a copy.
   */
  private Map<Long, Set<Long>> getParentVsChild(Map<Long,Map<Long, Set<EPMMemberLink>>> memberRefLink) {
    Map<Long, Set<Long>> pmCmap = new HashMap<Long, Set<Long>>();
    for(Map.Entry<Long, Map<Long, Set<EPMMemberLink>>> entry : memberRefLink.entrySet()) {
      Long ftmember = entry.getKey();

      Set<Long> childIds = null;
      Map<Long, Set<EPMMemberLink>> childs = entry.getValue();
      if(childs!=null) {
        childIds = childs.keySet();
        pmCmap.put(ftmember, childIds);
      }
      if(logger.isDebugEnabled() && childIds!=null) {
        for(Long masterID : childIds) {
          logger.debug("   FTMember :  " + ftmember + "it's child component's master id  " + masterID);
        }

      }
    }
    return pmCmap;
  }

  /**
   * Returns right after the family check when any conflict is present, so genID2InstIDs stays
   * empty in that case.
   */
  private void collectFTInformation(Map<Long, Long> tempMID2DocID) throws WTException {
  	// identify FTs of parentFTMembers

  	HashSet<EPMDocument> allInstances = checkIfFTIsComplete();
  	if(conflictCollection.size()>0) {
  		return;
  	}
  	collectGenerics(allInstances, tempMID2DocID);
  }

  /*
   * Finds the families of parentFTMembers; incomplete families are added as conflicts.
   * Returns all instances of the complete families.
   */
  private HashSet checkIfFTIsComplete() throws WTException {

  	QueryResult parentFTMembersQR = EPMHelper.toQueryResult(this.parentFTMembers);
  	QueryResult result = null;
    HashSet allInstances = new HashSet();
  	boolean prevAccess = true;

  	try {
      // Access checks are turned off only for findFamilies; the finally block restores the prior
      // setting even if the call throws.
      prevAccess = SessionServerHelper.manager.setAccessEnforced(false);
      if (logger.isDebugEnabled()) {
        logger.debug("collectFTInformation() : Call to EPMFamily.findFamilies() started...");
      }
      result = EPMFamily.findFamilies(parentFTMembersQR,true);
      if (logger.isDebugEnabled()) {
        logger.debug("collectFTInformation() : Call to EPMFamily.findFamilies() finished...");
      }
    } finally {
      SessionServerHelper.manager.setAccessEnforced(prevAccess);
    }

    EPMFamily ft;
    long ftID;
    List checkinInstances;
    long tmpGenerciID;
  	while(result.hasMoreElements()) {
      ft = (EPMFamily) result.nextElement();
      // An incomplete family is reported with all of its members and contributes neither a generic
      // nor any instances.
      if (!ft.isComplete()) {
      	// skip the FT if not complete
      	WTMessage msg = new WTMessage(RESOURCE, "310", null);
      	conflictCollection.add(new EPMErrorElement(new WTHashSet(ft.getFamilyMembers()), msg));
      	continue;
      }
  		checkinInstances = ft.getInstances();
      ftID = ft.getFamilyTable().getPersistInfo().getObjectIdentifier().getId();

      tmpGenerciID = PersistenceHelper.getObjectIdentifier(ft.getGeneric()).getId();
      // One generic per family table id; a later put for the same id would replace it.
      ftid2TopGenID.put(ftID,tmpGenerciID);
  		allInstances.addAll(checkinInstances);
  	}
  	return allInstances;
  }

  private void collectGenerics (Set allInstances, Map<Long, Long> tempMID2DocID) throws QueryException, WTException{

  	// Variant links are read with role A as the instance document id and role B as the generic,
  	// which is matched below against master ids.
  	long[] intstanceIds = EPMQueryHelper.extractIds(allInstances);
  	Query query = null;
  	query = new Query("select  l.roleAObjectRef.key.id, l.roleBObjectRef.key.id from wt.epm.structure.EPMVariantLink l where l.roleAObjectRef.key.id in (:allInstances) ");
  	// The query runs without authorization, like the family lookup above.
  	query.setUseAuthorization(false);

  	query.setParam("allInstances", new Object[] { intstanceIds });
  	final QuerySpec _qs_1 = query.prepareQuerySpec();
  	if(logger.isDebugEnabled()) {
  		logger.debug("Query for collecting generic of the given instances  = "+ _qs_1 );
  	}
  	long startTime = logger.starttiming("Query for collecting generic of the given instances started  ");
  	QueryResult qr = PersistenceHelper.manager.find(_qs_1);
  	logger.elapsedTime("Time required for collecting generic of the given instances ", startTime);
  	if(qr!=null && qr.size()>0) {
      Object[] objectArray = null;
      long instance = 0l;
  		long genericId = 0l;
  		while(qr.hasMoreElements()) {
  			objectArray = (Object[]) qr.nextElement();
  			// Read through Number so whatever numeric type the result column has converts to long.
  			instance = ((Number) objectArray[0]).longValue();
  			genericId = ((Number) objectArray[1]).longValue();
  			// Links to generics outside parentFTMembers are ignored; e.g. row (205, 40), with
  			// master 40 mapped to document 400, adds 205 to the set for 400.
  			if(tempMID2DocID.containsKey(genericId)) {
  				Long tempGenId = tempMID2DocID.get(genericId);
  				Set instances = genID2InstIDs.get(tempGenId);
  				if (instances==null) {
  					instances = new HashSet();
  					genID2InstIDs.put(tempGenId, instances);
  				}
  				instances.add(instance);
  			}

  		}

  	}
  }
}
