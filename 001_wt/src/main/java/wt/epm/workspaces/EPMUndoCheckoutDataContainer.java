package wt.epm.workspaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wt.epm.EPMDocument;
import wt.epm.familytable.EPMFamilyCopyForwardHelper;
import wt.epm.familytable.EPMFamilyTableColumn;
import wt.epm.familytable.EPMSepFamilyTable;
import wt.epm.query.Query;
import wt.epm.structure.EPMContainedIn;
import wt.epm.util.EPMHelper;
import wt.epm.util.EPMNonoverridableConflicts;
import wt.epm.util.EPMNonoverridableConflictsRB;
import wt.epm.util.EPMOverridableActions;
import wt.epm.util.EPMQueryHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceServerHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.identity.IdentityFactory;
import wt.method.MethodContext;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.WorkInProgressState;
import wt.vc.wip.Workable;

/**
 * data structure used to get all information for UndoCheckout
 */
public class EPMUndoCheckoutDataContainer {

    /**
     * list of objects to undocheckouts (sorted)
     * */
    List m_toUndoCheckout;
    /**
     * list of family tables to check has to die or not
     * */
    WTCollection m_initFamilyTables = new WTArrayList();
    /**
     * set of family tables that have to die
     * */
    WTHashSet m_familyTablesToDie  = new WTHashSet();
    /**
     * family tables, that have family table status not null and has link to document that is not being checked out
     * */
    Collection m_ftToStayIds = new HashSet();
    /**
     * copied contained in links
     * */
    WTValuedHashMap m_copyContainedInLinks = new WTValuedHashMap();
    /**
     * map from old column ids to new columns
     * */
    Map m_oldColumnIdToNewColumnsMap = new HashMap();

    /**
     * original documents, used to check family table compatibility after undo checkout
     * */
    WTCollection m_docOriginals = null;

    private EPMWorkspace m_ws = null;

    /**
     * list of documents only, that are being undoCheckedOut and can have Conflict with FamilyTable
     * */
    private Collection m_toFamilyTableCheck = null;
    /**
     * conflicts
     * */
    private EPMNonoverridableConflicts m_conflicts;

    private boolean m_isUncheckoutWithinDelete = false;
    /**
     *  If we will return object back to workspace after undocheckout
     */
    private boolean m_isAddToWSExpectedAfterUnCheckout = false;
    
    /**
     * The set of documents that is not to be added to workspace at the end of undo checkout
     */
    WTSet m_docsNotToBeRestoredInWs = new WTHashSet();

    /**
     * Path to the derivedFrom id of an iteration, used to reach predecessor family tables and
     * documents.
     */
    private static String  DERIVED_FROM_ID = "iterationInfo.derivedFrom.key.id";
    
    
    //is set to WTCollection of objects(not including their FTs) that cannot be undocheckedout as containers
    //within deletion and it's ancestor is modified IDs string
    public static final String UNCHECKOUT_CONFLICTS_TO_REVERIFY_ON_DELETE=EPMUndoCheckoutDataContainer.class.getName()+".ConflictsToReverifyOnDelete";


    /**
     * constructor
     *
     * @param objects        objects to undo checkout
     * @param familyTables   - unIterated family tables
     * @throws WTException
     */
    public EPMUndoCheckoutDataContainer(Collection objects, WTCollection familyTables)
            throws WTException {
        m_conflicts=new EPMNonoverridableConflicts(EPMNonoverridableConflicts.UndoCheckoutException.class);
        initCollections(objects, familyTables);
    }

    /**
     * initialize all collections used undocheckout object
     *
     * @param objects
     * @param familyTables
     * @throws WTException if fail
     */
    private void initCollections(Collection objects, WTCollection familyTables)  throws WTException {
        m_toUndoCheckout = new ArrayList();
        for(Iterator iter= EPMHelper.persistableIterator(objects); iter.hasNext();) {
            Workable obj = (Workable) iter.next();
            // m_toFamilyTableCheck is created only when the first working-copy document appears
            // and stays null otherwise. Every later use tests it for null first.
            if (obj instanceof EPMDocument && WorkInProgressHelper.isWorkingCopy(obj)) {
                if(m_toFamilyTableCheck==null)
                    m_toFamilyTableCheck=new ArrayList(objects.size());
                //this is iterated EPMDoc
                m_toFamilyTableCheck.add(obj);
            }
            // Objects that are neither checked out nor private working copies are not queued for
            // undo. A working-copy document can still be in m_toFamilyTableCheck.
            if (WorkInProgressHelper.isCheckedOut(obj) || WorkInProgressHelper.isPrivateWorkingCopy(obj))
                 m_toUndoCheckout.add(obj); //for Stateful undocout it is possible, that it is not CheckedOut

            // A single object in a to-delete state puts the whole container into delete mode.
            if(obj.getCheckoutInfo().getState().equals(WorkInProgressState.TO_DELETED) || obj.getCheckoutInfo().getState().equals(WorkInProgressState.PRIVATE_TO_DELETED)){
                m_isUncheckoutWithinDelete = true;
            }
        }
        
        // No object here is in a to-delete state, but a collection under the shared key in the
        // method context still puts this container into delete mode. This lets every container
        // created during the same delete share one conflict collection.
        if(!m_isUncheckoutWithinDelete){
			if((WTCollection) (MethodContext.getContext()).get(UNCHECKOUT_CONFLICTS_TO_REVERIFY_ON_DELETE) != null)
				m_isUncheckoutWithinDelete = true;
        }

        if(familyTables!=null && !familyTables.isEmpty()) {
            m_initFamilyTables.addAll(familyTables);
            // Only family tables that are checked out or private working copies are queued for
            // undo.
            for(Iterator iter= m_initFamilyTables.persistableIterator(EPMSepFamilyTable.class,true);iter.hasNext();){
                EPMSepFamilyTable ft=(EPMSepFamilyTable)iter.next();
                if(WorkInProgressHelper.isCheckedOut(ft) || WorkInProgressHelper.isPrivateWorkingCopy(ft))
                  m_toUndoCheckout.add(ft);
            }
        }

       // Must run before createCopyBackContainedInLinksMap, because that method only reads
       // m_ftToStayIds and reads nothing else this step fills. Reversing the two calls would leave
       // the copy-back map empty.
       mustDieMustStayFTsSorting(m_toFamilyTableCheck); //sort out options about FTs

       createCopyBackContainedInLinksMap();
    }
    
	public void setDocOriginals(WTCollection docOriginals) {
  	  // The originals are held in a set of this container's own.
  	  m_docOriginals = new WTHashSet(docOriginals);
	}

	/**
	 * Return if AddToWS is expected for objects that to be undocheckedout (at end of container logic usage).
	 * @return
	 */
	public boolean isAddToWSExpectedAfterUnCheckout(){
		return m_isAddToWSExpectedAfterUnCheckout;
	}
	
	/**
	 * set true if AddToWS is to be produced for objects that is to be undocheckedout and restored into WS
	 */
	public boolean setIsAddToWSExpectedAfterUnCheckout(EPMWorkspace ws, boolean isAddToWSExpectedAfterUnCheckout){
		m_ws = ws;
		this.m_isAddToWSExpectedAfterUnCheckout = isAddToWSExpectedAfterUnCheckout;
		// Returns its argument unchanged. A null workspace selects the per-workspace path in
		// killFamilyTablesToDie.
		return isAddToWSExpectedAfterUnCheckout;
	}

    /**
     * @return true if family table conflicts exist
     * @throws wt.util.WTException
     */ 
    public boolean isFamilyTableConflicts() throws WTException {
      // Null unless an earlier delete-mode container stored conflicts in this method context.
      WTCollection ftConflicts = (WTCollection)(MethodContext.getContext()).get(UNCHECKOUT_CONFLICTS_TO_REVERIFY_ON_DELETE);
      WTCollection conflicts = new WTHashSet();
        if(m_initFamilyTables!=null && !m_initFamilyTables.isEmpty()) {
            //we have any not iterated family tables

            //make a query for all docs, that are not being undocheckouted
            //link our object to family table and  try find another linked object, that is
            //in a working, to-delete or to-check-in state or is initially checked in
            //if exists, conflict

            boolean excludeIds=m_toFamilyTableCheck!=null && !m_toFamilyTableCheck.isEmpty();
            String queryString="select doc.id "+
                       " from "+
                       "("+EPMDocument.class.getName()+" doc, "+
                                    EPMContainedIn.class.getName()+" link,"+
                                    ")"+
                          "  where "+
                          "link.bid in (:ftIds) and "+
                          "   (doc.checkoutInfo.state in ('"+WorkInProgressState.WORKING+"','"+WorkInProgressState.PRIVATE_WORKING+"','"+WorkInProgressState.TO_DELETED+"','"+WorkInProgressState.PRIVATE_TO_DELETED+"','"+WorkInProgressState.TO_CHECKED_IN+"')  "+
                          "    or "+//exists that doc in EPMInitialCheckinData table
                          "    exists(  select init.id "+
                          "             from "+EPMInitialCheckinData.class.getName()+" init "+
                          "             where doc.id=init.newObjectReference.key.id "+
                          "          ) "+
                          "   )";
            // The exclusion clause and its "ids" parameter are added together, and only when
            // working-copy documents exist.
            if(excludeIds){
                queryString+= " and link.aid not in(:ids)";
            }
            Query query=new Query(queryString);
            query.setParam("ftIds",m_initFamilyTables);
            if(excludeIds){
                query.setParam("ids",m_toFamilyTableCheck);
            }
            query.setUseAuthorization(false);
            List result=query.executeList("doc.id");
            collectConflicts(result, conflicts, ftConflicts);
        }

      // Runs only when both working-copy documents and staying family tables exist. The staying
      // family tables are filled only during construction, by mustDieMustStayFTsSorting.
      if(m_toFamilyTableCheck!=null && !m_toFamilyTableCheck.isEmpty()&& m_ftToStayIds!=null && !m_ftToStayIds.isEmpty() ) {
          //we have child docs found for undocheckout
          //we must check all but this docs, they can be linked to FT, that is not to be charged

        String queryString="select other_doc.id "+
                " from "+
                    "("+EPMDocument.class.getName()+" doc, "+
                        EPMContainedIn.class.getName()+" link, "+
                        EPMSepFamilyTable.class.getName()+" ft),"+
                    "       ("+EPMDocument.class.getName()+" other_doc, "+
                        EPMContainedIn.class.getName()+" other_link, "+
                        "ft),"+  //join to other linked FT also managed by this conflicts
                    "        "+EPMUpdateCounter.class.getName()+" uc,"+
                    "        "+EPMUpdateCounter.class.getName()+" other_doc_uc"+
                "  where "+
                " doc.id = uc.trackableReference.key.id "+
                " and uc.counter > 0 "+
                " and other_doc.id = other_doc_uc.trackableReference.key.id "+
                " and "+
                " ( exists(  select init.id" + // exists that doc in EPMInitialCheckinData table
                  "                  from wt.epm.workspaces.EPMInitialCheckinData init" +
                  "                  where other_doc.id=init.newObjectReference.key.id" +
                  "               ) or"+
	                "         ( other_doc_uc.counter > 0"+
	                "           and other_doc.checkoutInfo.state in ('"+WorkInProgressState.WORKING+"','"+WorkInProgressState.PRIVATE_WORKING+"','"+WorkInProgressState.TO_DELETED+"','"+WorkInProgressState.PRIVATE_TO_DELETED+"','"+WorkInProgressState.TO_CHECKED_IN+"') ) "+
                "      ) "+
               //we check if exist other links, that does not belong to our docs, that checkout by other user
                " and   link.aid in (:ids) and other_doc.id not in(:ids) and ft in (:ftIds) ";
        Query query=new Query(queryString);
        query.setParam("ids",m_toFamilyTableCheck);
        query.setParam("ftIds",m_ftToStayIds);
        query.setUseAuthorization(false);
        List result=query.executeList("other_doc.id");
        collectConflicts(result, conflicts, ftConflicts);
      }
		// Within a delete, conflicts are not reported here. They are merged into the
		// method-context collection so that they can be checked again for the whole delete. If no
		// collection exists yet, this container's set becomes the stored one.
		if(m_isUncheckoutWithinDelete){
		  if(!conflicts.isEmpty()) {//if here is family table conflicts add object modification conflicts from non ft-change candidate
			  	conflicts.inflate();
		    }
			if(ftConflicts != null && !ftConflicts.isEmpty()){
				if(!conflicts.isEmpty())
					ftConflicts.addAll(conflicts);
			}else{//for parent obj
				ftConflicts = conflicts;
			}
			(MethodContext.getContext()).put(UNCHECKOUT_CONFLICTS_TO_REVERIFY_ON_DELETE, ftConflicts);
		}
      // Only m_conflicts decides the result. Within a delete, collectConflicts puts nothing into
      // m_conflicts, so family table conflicts found there go to the method context and do not
      // make this return true.
      return m_conflicts.isConflicts();
    }

    /**
	 * Add conflicts for All object except those that have reference into ftConflicts collection
     */
    private void collectConflicts(Collection result, WTCollection conflicts, WTCollection ftConflicts) throws WTException {
        if(result!=null && !result.isEmpty()) {
          WTHashSet docs=new WTHashSet();
          for(Iterator iter=result.iterator();iter.hasNext();){
            Number docId=(Number)iter.next();
            ObjectIdentifier id=new ObjectIdentifier(EPMDocument.class,docId.longValue());
            // Ids already in the shared collection are skipped, so a document recorded by an
            // earlier container is not added twice. The set also collapses repeats from the query.
            if((ftConflicts == null || !ftConflicts.contains(id))) docs.add(id);
          }
          if(!m_isUncheckoutWithinDelete) {
              m_conflicts.addObjects("400",docs);
          } else {
            conflicts.addAll(docs);
          }
        }
    }

    /**
     * @return list of objects for undo checkout
     */
    public Collection getToUndoCheckout() {
        return m_toUndoCheckout;
    }



    /**
     * @return list of objects, that has our checkout FTs might be
     */
    public WTHashSet getFamilyTablesToDie() {
        return m_familyTablesToDie;
    }

    /**
     * @return conflicts
     */
    EPMNonoverridableConflicts getConflicts() {
        return m_conflicts;
    }


    /**
     * Returns the documents, if any, that are not to be restored in the workspace
     * at the end of undo checkout.
     * @return
     */
    public WTSet getDocsThatMustToBeRestoredInWs(){
   	  // Returns the set of documents not to be restored in the workspace.
   	  return m_docsNotToBeRestoredInWs;
    }

    /**
     * There exists links between:
     *                   * family table  (state not null) - document (checkout state not null)
     *                   * document (checkout state not null) - document (checkout state not null)
     * We must check the links and analize :
     *    the family tables should) be killed -  may be brokenlinks
     *    The FTs should stay alive  - because othen document not in us
     * @param toCheck list of objects we check potential conflicts with, it have to be iterated
     * @throws WTException
     */
    private void mustDieMustStayFTsSorting(Collection toCheck) throws WTException {
        if(toCheck!=null && !toCheck.isEmpty()){
            Collection filterExactDocs  = new ArrayList(toCheck.size());
            //only documents that take part in a family table
            for(Iterator iter = toCheck.iterator(); iter.hasNext();) {
                Object dep=iter.next();
                // Documents with family table status 0 are left out of the link queries.
                if(dep instanceof EPMDocument && ((EPMDocument)dep).getFamilyTableStatus()!=0) 
                    filterExactDocs.add(dep);
            }
            if(!filterExactDocs.isEmpty()){
                long[] ids=EPMQueryHelper.extractIds(filterExactDocs);
                //first query all Links to all ft's connected to our docs
                String	querySt= "select distinct link.bid"+
                " from "+ EPMContainedIn.class.getName()+" link"+
                " where link.aid in (:ids) ";
                // The clause and its parameter at line 360 are added under the same test. Changing
                // only one of them makes the query and its parameters disagree.
                if(m_initFamilyTables != null && !m_initFamilyTables.isEmpty()){
                	querySt += " and link.bid not in(:init_fts)";
                }
                Query query=new Query(querySt);
                query.setParam("ids",ids);
                if(m_initFamilyTables != null && !m_initFamilyTables.isEmpty()){
                	query.setParam("init_fts", m_initFamilyTables);
                }
                List result=query.executeList("link.bid");

                long[] ftIds=null;
                if(result.size()>0) {
                    ftIds=new long[result.size()];
                    int index=0;
                    for(Iterator iter=result.iterator();iter.hasNext();index++){
                        ftIds[index]=((Number)iter.next()).longValue();
                    }
                }
                else {
                    // No family table is linked, so m_ftToStayIds and m_familyTablesToDie stay
                    // empty. The second conflict query and the copy-back map are then both
                    // skipped.
                    return;
                }

                String doc2FTQuerySt= "select link.bid"+
                                      "  from "+
                                      EPMContainedIn.class.getName()+" link, "+
                                      EPMDocument.class.getName()+" doc"+
                                    "  where link.aid = doc.id"+
                                     " and link.bid "+(ftIds.length>1 ? "in (:ftIds)" : "="+ftIds[0])+
                                     " and doc.id not in(:ids) and " +
                                     "       (doc.checkoutInfo.state in ('"+WorkInProgressState.WORKING+"','"+WorkInProgressState.PRIVATE_WORKING+"','"+WorkInProgressState.TO_DELETED+"','"+WorkInProgressState.PRIVATE_TO_DELETED+"','"+WorkInProgressState.TO_CHECKED_IN+"') "+
                                     "        or "+//exists that doc in EPMInitialCheckinData table
                                     "        exists( select init.id " +
                                     "                from wt.epm.workspaces.EPMInitialCheckinData init " +
                                     "                where doc.id=init.newObjectReference.key.id " +
                                     "               ) "+
                                     "        ) "+
                                     " group by link.bid";
              query=new Query(doc2FTQuerySt);
              query.setParam("ids",ids);
              if(ftIds.length>1) {
                  query.setParam("ftIds",ftIds);
              }
              query.setUseAuthorization(false);
              result=query.executeList("link.bid");
              for(Iterator iter=result.iterator();iter.hasNext();){
                  // The variable is named docId but holds the family table id from link.bid.
                  Long docId=((Number)iter.next()).longValue();
                  // The value is the family table id (link.bid) boxed as Long. The contains check
                  // below autoboxes a long, so the element type must stay Long or no family table
                  // would ever match.
                  m_ftToStayIds.add(docId);
              }
            //if Ft docs has this FT that is not in m_ftToStayIds , destroy that FT
              for(int index=0;index< ftIds.length;index++) {
                  if(!m_ftToStayIds.contains(ftIds[index])) {
                      ObjectIdentifier id = ObjectIdentifier.newObjectIdentifier(EPMSepFamilyTable.class,ftIds[index]);
                      m_familyTablesToDie.add(id);
                  }
              }
            }
        }
    }


    /**
     * This occur when all document undocheckouted.
     * We must release all FT that its impls are not undocheckalt,
     * and for all Linked children FT of this FT must restore all contained in.
     * @throws WTException
     */
    public void rollbackFamilyTables() throws WTException {
      // Both steps use only the sets and maps filled at construction, and nothing is queried
      // again.
      killFamilyTablesToDie();
      copyBackContainedInLinks();
    }

    private void killFamilyTablesToDie() throws WTException {
        // There are three paths. When restore into the workspace is expected, the family tables
        // are undone, restored and checked for compatibility. When only a workspace is set, they
        // are undone and then added to it. With no workspace, they are grouped by the workspace
        // they are checked out to and undone per group.
        if (m_familyTablesToDie!=null && !m_familyTablesToDie.isEmpty()) {
        	WTCollection undoneFTs = null;
        	//Undo checkout and restore FT(s) in WS
            if (isAddToWSExpectedAfterUnCheckout())
            {
				undoneFTs = WorkspaceUndocheckoutManager.undoCheckoutAndRestoreInWorkspace(m_ws, m_familyTablesToDie);
				// The compatibility check runs only on this path. It asserts that restore is
				// expected and needs setDocOriginals to have been called.
				checkPossibleIncompatibleFTConflict(undoneFTs);
            }
            else
            //For UC and AddToWS. Place back into the given WS.
            if (m_ws != null) {
				undoneFTs = WorkspaceUndocheckoutManager.undoCheckout(m_familyTablesToDie);
				addFTsToWorkspaceAfterUndoCheckoutIfNeeded(m_ws, undoneFTs);
            } else {
                //For UC only
                for(Iterator iterator = EPMHelper.invert(EPMWorkspaceHelper.manager.getCheckedOutToWorkspace(m_familyTablesToDie), false).entrySet().iterator(); iterator.hasNext();) {
                    WTKeyedMap.WTEntry wtentry = (WTKeyedMap.WTEntry)iterator.next();
                    EPMWorkspace ws = (EPMWorkspace)wtentry.getKeyAsPersistable();
                    WTSet objects = (WTSet)wtentry.getValue();
					undoneFTs = WorkspaceUndocheckoutManager.undoCheckout(objects);
					addFTsToWorkspaceAfterUndoCheckoutIfNeeded(ws, undoneFTs);
                }
            }
        }
    }
    /**
     * Adds to workspace objects if in workspaces checkpoint
     * and there exists instanceof links
     * @param objects
     * @throws WTException
     */
    private void addFTsToWorkspaceAfterUndoCheckoutIfNeeded(EPMWorkspace ws, WTCollection objects)
    throws WTException {
        if(objects!=null && !objects.isEmpty() && ws!=null) {

            boolean disableHistory = true;

            EPMCheckpoint cp = ws.getCheckpoint();

            // Only links whose document is a member of the workspace checkpoint's baseline are
            // taken.
            String s = "select distinct link from wt.epm.structure.EPMContainedIn link where link.bid in (:fts) and "
                + "exists(select 1 from wt.vc.baseline.BaselineMember bm where bm.bid = link.aid and bm.aid=:bl)";
            Query query = new Query(s);
            query.setParam("fts", objects);
            query.setParam("bl", cp);
            List results = query.executeList("link");
            WTCollection docsWithHistory = new WTHashSet();
            WTCollection docs = new WTHashSet();

            // Access enforcement is off only while role A documents are read. The finally block
            // restores the previous setting even when a read fails.
            boolean pop = SessionServerHelper.manager.setAccessEnforced(false);
            try {
                for(Iterator iter = results.iterator(); iter.hasNext();)
                {
                    EPMContainedIn link = (EPMContainedIn) iter.next();
                    ObjectIdentifier linkId = (ObjectIdentifier) link.getRoleBObjectId();
                    // The role B id is the family table, and it is the family table that gets
                    // added to the workspace.
                    docsWithHistory.add(linkId);
                    EPMDocument rolePObject = (EPMDocument) link.getRoleAObject();
                    // Only generic documents are marked as modified.
                    if(rolePObject.isGeneric())
                        docs.add(rolePObject);
                }
            }
            finally {
                SessionServerHelper.manager.setAccessEnforced(pop);
            }

            // Empty collections are not passed on to the workspace manager.
            if (docsWithHistory.size() > 0) {
              EPMWorkspaceHelper.manager.addToWorkspace(ws,docsWithHistory);
            }
            if (docs.size() > 0) {
                EPMWorkspaceHelper.manager.markAsModified(docs);
            }
        }
    }


    /**
     * This occur when all document undocheckouted.
     * We must copy Contains link for child FT of FT that removed/killed.
     * @throws WTException
     */
    private void copyBackContainedInLinks() throws WTException {
         if(!m_copyContainedInLinks.isEmpty()) EPMFamilyCopyForwardHelper.copyContainedInLinksAndIfRequiredCells(m_copyContainedInLinks,m_oldColumnIdToNewColumnsMap);
    }

    /**
     * Collects the contained in links to be copied back and the matching predecessor columns,
     * before the undo checkout is done.
     *
     * @throws WTException
     */
    private void createCopyBackContainedInLinksMap() throws WTException {
        if(((m_toFamilyTableCheck!=null && !m_toFamilyTableCheck.isEmpty())&&
            (m_ftToStayIds!=null && !m_ftToStayIds.isEmpty())))
        {
              // For the staying family tables linked to our documents, this finds the contained-in
              // links between their derivedFrom predecessors and the documents' derivedFrom
              // predecessors.
              String queryString =
                "select ft, link_original"+
                " from "+
                   "(wt.epm.EPMDocument d,"+
                      "          wt.epm.structure.EPMContainedIn link,"+
                      "           wt.epm.familytable.EPMSepFamilyTable ft),"+
                  "       wt.epm.structure.EPMContainedIn link_original"+
                " where  ft."+DERIVED_FROM_ID+"=link_original.bid and "+
                "  d."+DERIVED_FROM_ID+"=link_original.aid and "+
                "  link.aid in (:ids) and link.bid in (:ftToStayIds)";
        Query query=new Query(queryString);
        query.setParam("ids",m_toFamilyTableCheck);
        query.setParam("ftToStayIds",m_ftToStayIds);
        query.setUseAuthorization(false);
        Collection results=query.executeList();

          if(results.size()>0){
              Collection deletedFTs = new ArrayList();
              for (Iterator iter=results.iterator(); iter.hasNext(); ) {
                 Object[] arr=(Object[])iter.next();
                 EPMDocument doc=(EPMDocument)null;
                 EPMSepFamilyTable ft1=(EPMSepFamilyTable)arr[0];
                 EPMContainedIn linkToCopy=(EPMContainedIn)arr[1];

                 // The expected link is built from the original link and the current family table.
                 // The document argument is always null here.
                 EPMContainedIn expectedLinkAfterUndo=(EPMContainedIn)
                         PersistenceServerHelper.newCopyLink(linkToCopy, ft1, "containedIn", doc);
                 // The key is the original link and the value is the link expected after undo.
                 // copyBackContainedInLinks consumes this map together with the column map.
                 m_copyContainedInLinks.put(linkToCopy,expectedLinkAfterUndo);
                 //collect ids of the original family tables
                 deletedFTs.add(((ObjectIdentifier)linkToCopy.getRoleBObjectId()).getId());
              }
              
              //we check, that there is a predecessor column, means FT is derived from some other FT
              Collection uniqueIDs=removeDuplicatedIDs(deletedFTs);
              // Pairs each predecessor family table column with the column of the same name in a
              // staying family table of the same master.
              String queryStringPredColumns = "select predCol.id, col"+
              " from      (wt.epm.familytable.EPMSepFamilyTable ft ,"+
              "         wt.epm.familytable.EPMColumnFamilyTableLink  l,"+
              "           wt.epm.familytable.EPMFamilyTableColumn col),"+
              "     (wt.epm.familytable.EPMSepFamilyTable predFT ,"+
              "         wt.epm.familytable.EPMColumnFamilyTableLink  pred_l,"+
              "           wt.epm.familytable.EPMFamilyTableColumn predCol)"+
              " where    predFT.mid=ft.mid and col.name=predCol.name and " +
              "  predFT.id in (:predFTToStayIDs) and ft.id in (:ftToStayIds)";
            query=new Query(queryStringPredColumns);
            query.setParam("predFTToStayIDs",uniqueIDs);
            query.setParam("ftToStayIds",m_ftToStayIds);
            Collection   preColumnResults=query.executeList();
            
            if(preColumnResults.size()>0){
                  for (Iterator predcolIter=preColumnResults.iterator(); predcolIter.hasNext(); ) {
                     Object[] arr=(Object[])predcolIter.next();
                     long predColID=((Number)arr[0]).longValue();
                     EPMFamilyTableColumn col=(EPMFamilyTableColumn) arr[1];
                     // The key is the predecessor column id as a Long. If two staying family
                     // tables match the same predecessor column, the later row wins.
                     m_oldColumnIdToNewColumnsMap.put(new Long(predColID),col);
                  }
            }
        }
        }
    }

    private Collection<Long> removeDuplicatedIDs(Collection<Long> deletedFTs) {
              Collection result=new ArrayList();
              if(deletedFTs.size()>0) {
                  for(Iterator<Long> iter=deletedFTs.iterator();iter.hasNext();){
                      Long id=(Long) iter.next();
                      if(!result.contains(id)){
                          result.add(id);
                      }
                  }
              }
              return result;
    }


    /**
     * check that after undo checkout no incompatible configurations from FT to Documents and vice versa occur
     * @throws WTException  if fail
     */
    private void checkPossibleIncompatibleFTConflict(WTCollection undoneFTs) throws WTException
    {
    	assert(isAddToWSExpectedAfterUnCheckout());

    	//This list undone FT(s).
    	WTCollection fts = undoneFTs != null && undoneFTs.isEmpty() ? null : undoneFTs;
    	//The collection has the original (non-iterated) selected for CO
    	WTCollection docs = m_docOriginals!= null && m_docOriginals.isEmpty() ? null : m_docOriginals;

		if(fts != null && docs != null){
			String subfts = "SELECT distinct d.id,ft.id "+
			" FROM wt.epm.EPMDocument d,"+
			"      (wt.epm.EPMDocument d_comp,"+
			"         wt.epm.structure.EPMContainedIn l,"+
			"           wt.epm.familytable.EPMSepFamilyTable ft)"+
			"  WHERE d.mid= d_comp.mid AND d.id!=d_comp.id"+
			"  AND      ft IN(:ftToCheck) and d IN (:docToCheck) ";

            String subfts_nolink = "SELECT distinct d.id,ft.id "+
												  " FROM wt.epm.familytable.EPMSepFamilyTable ft,"+
												  "      (wt.epm.EPMDocument d,"+
												  "         wt.epm.structure.EPMContainedIn l,"+
												  "           wt.epm.familytable.EPMSepFamilyTable ft_comp)" +
												  "  WHERE ft.mid= ft_comp.mid AND ft.id!=ft_comp.id"+
			"  AND      NOT EXISTS(select cl.id from wt.epm.structure.EPMContainedIn cl" +
            "                 where cl.aid=d.id and cl.bid=ft.id" +//for same FT no link
			"                ) AND      ft IN(:ftToCheck) and d IN (:docToCheck) ";

			// UNION ALL keeps rows from both parts even when they repeat. Repeats collapse per
			// document in the map at line 648.
			String queryStrings = subfts +" UNION ALL "+ subfts_nolink;
			Query queryLinks = new Query(queryStrings);
			queryLinks.setParam("ftToCheck", fts);
			queryLinks.setParam("docToCheck", docs);
			queryLinks.setUseAuthorization(false);
			Collection rs_links =  queryLinks.executeList();
			validateCompatibilityConflicts(rs_links);
		}
    }
    
    private void validateCompatibilityConflicts(Collection rs_links) throws WTException{
    	if(rs_links == null)
    		return;
    	WTCollection docIds = new WTArrayList(rs_links.size());
        EPMOverridableActions.EPMOverridableActionImpl uncheckoutFTIncompatibility = (EPMOverridableActions.EPMOverridableActionImpl)EPMOverridableActions.getUncheckoutFTIncompatibility();
        //Clear collection
        uncheckoutFTIncompatibility.removeAllElements();

		if(rs_links.size()>0){
			WTValuedMap map = new WTValuedHashMap();
			for(Iterator it=rs_links.iterator();it.hasNext();){
				Object[] rs=(Object[])it.next();
				ObjectIdentifier oid = new ObjectIdentifier(EPMDocument.class, ((Number) rs[0]).longValue());
				// A later row for the same document replaces the earlier family table, so each
				// document gets one message with the last family table seen. docIds, being a list,
				// keeps every row.
				map.put(oid, new ObjectIdentifier(EPMSepFamilyTable.class, ((Number) rs[1]).longValue()));
				docIds.add(oid);
			}
			if(map.size() > 0){
				for(Iterator entryIt=map.entrySet().iterator();entryIt.hasNext();){
					WTKeyedMap.WTEntry entry = (WTKeyedMap.WTEntry)entryIt.next();
					EPMDocument doc = (EPMDocument)entry.getKeyAsPersistable();
					EPMSepFamilyTable ft = (EPMSepFamilyTable)((ObjectReference)entry.getValue()).getObject();
					Object[] vars = new Object[] {IdentityFactory.getDisplayIdentifier(doc), ft.getName()};
					// Use Master identifier error reporting only
					uncheckoutFTIncompatibility.addElement(doc.getMaster(), 
					        new WTMessage(EPMNonoverridableConflictsRB.class.getName(),
					                      "1050", vars));
				}
			}

            uncheckoutFTIncompatibility.validateAction();

            // Replaced rather than merged, so only the last validation decides which documents
            // stay out of the workspace.
            m_docsNotToBeRestoredInWs.clear();
            m_docsNotToBeRestoredInWs.addAll(docIds);
		}
    }


}
