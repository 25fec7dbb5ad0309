package wt.epm.workspaces;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.conflict.EPMErrorElement;
import wt.epm.familytable.EPMFamilyTableCellDependency;
import wt.epm.query.Query;
import wt.epm.structure.EPMDependencyLink;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMReferenceLink;
import wt.epm.util.log.EPMLogger;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectToObjectLink;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

/**
 * This utility class compare the columns of family table with the Link.
 * It helps to make sure that all the instances of the families (which is a member of the FT) 
 * are having the same column for a underlyiing members(if its a member link) or referenced parts (if its a ref link).
 * In additon to that this also helps to make sure that if any of the row of the FT has override of a cell (of a parameter), 
 * then all the underlying members should have override of the same parameter.
 * This utility also helps to get all the cells which have to be modified because of the update.
 */
class EPMFTUpdateParentValidator<T extends ObjectToObjectLink & EPMDependencyLink>  {

	/*
	 * Contains the list of all the generic id and its instances 
	 */
	private Map<Long,Set<Long>> genID2InstIDs = null;

	/*
	 * Class name of the column which has to be used for fetching the information from DB  
	 */
	private String columnClassName = null;

	/*
	 * Name of the link for which the validation has to perform  
	 */
	private String linkClassName = null;

	/**
	 * Contains list of error messages which gets added to the collection if the validation fails
	 */
	private Collection conflictCollection = null;

	/*
	 * Replacement info of the children, keyed by the parent id and the old child id 
	 */
	private Map  replaceLookup = null;

	/*
	 * List of family table cells which have been modified, since the underlying parts has been changed during the update
	 */
	private WTCollection modifedDepCells  = new  WTHashSet();

	/*
	 *  Holds the details of the parent and its child
	 */
	private Map<Long, Map<Long, Set<T>>>  parentVsChildVsLinks = null;

	/*
	 * Holds the list of all the Top level family table and its generic id  
	 */
	private Map<Long, Long> ftid2TopGenID = null;

	/*
	 * Holds an instance of EPM Doc for an id  
	 */
	private Map<Long,EPMDocument> id2Doc = null;

	/*
	 *  Used for storing the list of parent and its corresponding children
	 */
	private Map<Long,Set<Long>> parentChildFromMemberLink = null;

	private Map<Long, Set<Long>>  childMasterVsFtMembers= new HashMap<Long, Set<Long>>() ;

	/**
	 * resource file name for localization of messages
	 */
	private static final String EPMRESOURCE = "wt.epm.util.EPMResource";
	private static final String MEMBERLINKCLASSNAME = EPMMemberLink.class.getName();
	private static final String REFLINKCLASSNAME = EPMReferenceLink.class.getName();

	/**
	 * The symbolic logger for this class.
	 */
	private static final EPMLogger logger = EPMLogger
			.getLogger(EPMFTUpdateParentValidator.class);

	/**
	 * Creates the validator for the given link type and its family table data
	 */
	EPMFTUpdateParentValidator(String linkClassName,
			String columnClassName,
			Map replaceLookup,
			Collection conflictCollection,
			Map<Long, Map<Long, Set<T>>>  parentVsChildVsLinks,
			Map<Long,Long> ftid2TopGenID, 
			Map<Long,Set<Long>> genID2InstIDs,
			Map<Long,EPMDocument> id2Doc,
			Map<Long, Set<Long>> parentChildFromMemberLink){

		this.parentVsChildVsLinks = parentVsChildVsLinks;
		this.conflictCollection = conflictCollection;
		this.replaceLookup = replaceLookup;
		this.ftid2TopGenID = ftid2TopGenID;
		this.id2Doc = id2Doc;
		this.ftid2TopGenID =ftid2TopGenID;
		this.linkClassName = linkClassName;
		this.columnClassName = columnClassName;
		this.genID2InstIDs = genID2InstIDs;
		this.parentChildFromMemberLink = parentChildFromMemberLink;
	}


	/**
	 * The method used to perform the validation and also finds the modified Cells.
	 * @return WTCollection
	 * @throws WTException If any exception occurs when we take the descedent 
	 */
	WTCollection validate() throws WTException {
		// list of instance links which has cells created under the connector 
		Map<Long, Set<Long>> docIdToCellLinks = new HashMap<Long, Set<Long>>();
		// doc id -> column id -> cell and link; columnVsColumnTypeLink maps column id -> column
		// type.
		Map<Long, Map<Long, FTCellInfo>> docToCellInfo = new HashMap<Long, Map<Long, FTCellInfo>>();
		Map<Long, Integer> columnVsColumnTypeLink = new HashMap<Long, Integer>();
		// doc id -> child ids that each member of a generic must also carry.
		Map<Long, Set<Long>> doc2childMasterLinks = new HashMap<Long, Set<Long>> ();

		//Map of ID of link to link which are used for creating links between the member and instance after the update  Post processing
		Map<Long, T> id2Link = addLinks(parentVsChildVsLinks);

		if(logger.isTraceEnabled()){
			logger.trace(" id2Link = "+id2Link);
		}

		// The maps filled here are inputs to processLinkColumnInfo, which must run before
		// validateFTInformationForLink.
		getLinkColumInfo(linkClassName, columnClassName, 	
				id2Link, docIdToCellLinks, docToCellInfo, columnVsColumnTypeLink);
		// Process the column obtained from the DB for checking various validations 
		processLinkColumnInfo(docToCellInfo,parentVsChildVsLinks, doc2childMasterLinks,  docIdToCellLinks, columnVsColumnTypeLink, id2Link);

		if(logger.isTraceEnabled()){
			logger.trace("doc2col2cellLink  = "+docToCellInfo
					+"  parentVsChildVsLinks  =  "+parentVsChildVsLinks
					+"  doc2childMasterLinks =  "+doc2childMasterLinks
					+"  docIDToCellLinks = "+docIdToCellLinks
					+",  columnVsColumnTypeLink = "+columnVsColumnTypeLink);
		}

		validateFTInformationForLink(docToCellInfo, doc2childMasterLinks);

		if(logger.isTraceEnabled()){
			logger.trace(" modifedDepCells Size = "+modifedDepCells.size());
		}
		// The set lives in a field, so cells renamed by earlier calls on this instance are
		// returned too.
		return modifedDepCells;
	}

	/**
	 * Query the column used for FT columns which has been used for the instance and its parent 
	 * @throws WTException 
	 */
	private void getLinkColumInfo(String linkClassName, 
			String columnClassName, 
			Map<Long, T> id2Link,
			Map<Long, Set<Long>> docIdToCellLinks,
			Map<Long, Map<Long, FTCellInfo>> docToCellInfo,
			Map<Long,Integer> columnVsColumnTypeLink) 
					throws WTException {

		// With no links, no query runs and all the result maps stay empty.
		if(id2Link.isEmpty()){
			return;
		}

		StringBuilder query = new StringBuilder();
		// Each row is one cell on the containment link of an instance, joined to a link by
		// uniqueNDId whose roleA is that same instance. The select order must match the indexes
		// read below.
		query.append("select ci.roleAObjectRef.key.id, cell, column.id,column.columnType , l.id from "
				+"wt.epm.structure.EPMContainedIn ci, ").append(linkClassName).append(" l, ")
				.append(" wt.epm.familytable.EPMFamilyTableCellDependency cell , ").append(columnClassName).append(" column")
				.append(" where ci.roleAObjectRef.key.id in (:allInstances)")
				.append(" and ci.roleBObjectRef.key.id in (:ftIds)").append("and cell.containerReference.key.id = ci.id ")
				.append("and cell.columnReference.key.classname= column.thePersistInfo.theObjectIdentifier.classname")
				.append(" and cell.columnReference.key.id = column.id ")
				.append("and cell.uniqueId = l.uniqueNDId")
				.append(" and l.roleAObjectRef.key.id = ci.roleAObjectRef.key.id  ")
				.append("and l.id in (:links)");

		Query qu = new Query(query.toString());
		qu.setUseAuthorization(false);
		// Every document in id2Doc is queried, not only those with links.
		long[] allParentIds = getIdArray(id2Doc.keySet());
		qu.setParam("allInstances", new Object[] { allParentIds });

		long[] allFTs = getIdArray(ftid2TopGenID.keySet());
		qu.setParam("ftIds", new Object[] { allFTs });

		long[] allLinks = getIdArray(id2Link.keySet());
		qu.setParam("links", new Object[] { allLinks });

		QuerySpec qs = qu.prepareQuerySpec();

		if(logger.isDebugEnabled()){
			logger.debug("Query for collecting columns created for the link  = "+qs);
		}

		long starttiming = logger.starttiming("Query for collecting columns created for the link started  ");

		// query the columnd created on connector for these instances present on connector
		QueryResult qr = PersistenceHelper.manager.find(qs);

		logger.elapsedTime("Time required for collecting columns created for the link ", starttiming); 

		if(qr == null || qr.size() <= 0){
			return;
		}
		// add the details to respective data structures
		while (qr.hasMoreElements()) {

			Object[] objStrings = (Object[]) qr.nextElement();
			Long docId = ((Number) objStrings[0]).longValue();
			EPMFamilyTableCellDependency cell = (EPMFamilyTableCellDependency)objStrings[1];
			// The key read here is column.id, the third select item, not a cell id. Cells of
			// different documents in the same column therefore share a key, which is what lets
			// later steps compare generic and member cells with containsKey.
			Long cellId = ((Number) objStrings[2]).longValue();
			int columnType =  ((Number) objStrings[3]).intValue();
			Long linkId = ((Number) objStrings[4]).longValue();

			Map<Long, FTCellInfo>  cellID2FTCellInfo = docToCellInfo.get(docId);
			if(cellID2FTCellInfo == null){
				cellID2FTCellInfo = new HashMap<Long, FTCellInfo>();
				docToCellInfo.put(docId, cellID2FTCellInfo);
			}

			T link = id2Link.get(linkId);
			// A second row for the same doc and column replaces the first.
			cellID2FTCellInfo.put(cellId, new FTCellInfo(cell, link));
			columnVsColumnTypeLink.put(cellId, columnType);

			Set<Long> docLinks = docIdToCellLinks.get(docId);

			if(docLinks == null){
				docLinks = new HashSet<Long>();
				docIdToCellLinks.put(docId, docLinks);
			}
			docLinks.add(linkId);
		}

	}

	/**
	 * The order follows the set's iteration. A null id would fail on unboxing.
	 */
	private long[] getIdArray(Set<Long> ids){

		long[] result = new long[ids.size()] ;
		int i=0;
		for(Long id :ids){
			result[i] = id;
			i++;
		}
		return result;
	}

	/**
	 * Method which helps to create list of links&column which are created on connector under FT member.
	 * This method helps to identify the links which has not been created on connector&the column details has to be sine new links is created on connector after the FT  
	 * @param docToCellInfo
	 * @param parentVsChildVsLinks
	 * @param docIdToCellLinks
	 */

	private void processLinkColumnInfo(Map<Long, Map<Long, FTCellInfo>> docToCellInfo, 
			Map<Long, Map<Long, Set<T>>>  parentVsChildVsLinks,
			Map<Long, Set<Long>> doc2childMasterLinks,
			Map<Long, Set<Long>> docIdToCellLinks, 
			Map<Long, Integer> columnVsColumnTypeLink, Map<Long, T> id2Link) throws WTException{

		for (Long docId : docToCellInfo.keySet()) {

			Map<Long, FTCellInfo> cellID2FTCellInfo = docToCellInfo.get(docId);

			Map<Long, Set<T>> docIDChildLinks = parentVsChildVsLinks.get(docId);

			// Columns are grouped by the child their link points at, to find children shared by
			// several columns.
			Map<Long,Set<Long>> roleBId2CellIDs = new HashMap<Long,Set<Long>>();

			// identifying the roleB is associated with  multiple cells 
			for (Long cellId : cellID2FTCellInfo.keySet()) {

				FTCellInfo ftCellInfo = cellID2FTCellInfo.get(cellId);

				Long roleBId = ftCellInfo.getRoleBObjectId();
				Set<Long> col2cells = roleBId2CellIDs.get(roleBId);
				if(col2cells == null){
					col2cells = new HashSet<Long>();
					roleBId2CellIDs.put(roleBId, col2cells);
				}
				col2cells.add(cellId);
			}

			for (Long cellId : cellID2FTCellInfo.keySet()) {

				int colType  = columnVsColumnTypeLink.get(cellId).intValue();

				// component column
				if(colType == 8){

					FTCellInfo ftCellInfo = cellID2FTCellInfo.get(cellId);
					Long roleBId = ftCellInfo.getRoleBObjectId() ;
					// This is a copy, so removing the current column does not change the shared
					// grouping used by the other columns.
					Set<Long> colIds = new HashSet<Long>(roleBId2CellIDs.get(roleBId));

					// get all the links available under the RoleBs
					Set<T> childLinks = new HashSet<T>(docIDChildLinks.get(roleBId));
					Set<Long> childLinksId = new HashSet<Long>();

					for (T link : childLinks) {

						Long id = PersistenceHelper.getObjectIdentifier(link).getId();
						childLinksId.add(id);
					}

					//removing the column col key from the list which will be added to link
					if(colIds.size() > 1){
						colIds.remove(cellId);
						for (Long colId : colIds) {

							FTCellInfo ci = cellID2FTCellInfo.get(colId);
							Long id = PersistenceHelper.getObjectIdentifier(ci.getLink()).getId();
							childLinksId.remove(id);

						}

					}
					Set<Long> refs = doc2childMasterLinks.get(docId);
					if(refs == null){
						refs = new HashSet<Long>();
						doc2childMasterLinks.put(docId,refs);
					}
					if(!childLinksId.isEmpty()){
						refs.add(roleBId);
					}
				}
			}
		}

		collectLinksForComponentNotAddedASColumn(parentVsChildVsLinks,
				doc2childMasterLinks,docIdToCellLinks,id2Link);

	}

	/**
	 * 
	 * @param parentVsChildVsLinks
	 * @param doc2childMasterLinks
	 * @param docIdToCellLinks
	 * @param id2Link
	 */
	private void collectLinksForComponentNotAddedASColumn(
			Map<Long, Map<Long, Set<T>>>  parentVsChildVsLinks,
			Map<Long, Set<Long>> doc2childMasterLinks,
			Map<Long, Set<Long>> docIdToCellLinks, Map<Long, T> id2Link) {

		//if link is not present in doc2LinkID but present in children under parents for checking
		for (Long docId : parentVsChildVsLinks.keySet()) {

			// Links of this parent that got no cell from the query are recorded by their child
			// (roleB) id. Each such child must later be matched on every member, by a member-only
			// cell or a link.
			Set<Long> links =  new HashSet<Long>();
			Map<Long, Set<T>> childLinks = parentVsChildVsLinks.get(docId);
			for (Long childId : childLinks.keySet()) {
				for (T link : childLinks.get(childId)) {
					links.add(PersistenceHelper.getObjectIdentifier(link).getId());
				}
			}
			Set<Long> processedLinked = docIdToCellLinks.get(docId);
			if(processedLinked != null){
				links.removeAll(processedLinked);
			}
			for (Long linkId : links) {
				T link = id2Link.get(linkId);
				Long roleBId = ((ObjectIdentifier) link.getRoleBObjectRef().getKey()).getId();
				Set<Long> refs = doc2childMasterLinks.get(docId);
				if(refs == null){
					refs = new HashSet<Long>();
					doc2childMasterLinks.put(docId,refs);
				}
				refs.add(roleBId);
			}
		}
	}

	/*
	 * Validations for checking whether indivdual instances has only one row override  for a particular column
	 */
	private void validateFTInformationForLink(Map<Long,Map<Long,FTCellInfo>> doc2col2cellLink, 
			Map<Long, Set<Long>> doc2childMasterLinks
			) throws WTException{

		// Both maps empty means there is nothing to compare.
		if(doc2col2cellLink.isEmpty() && doc2childMasterLinks.isEmpty()){
			return;
		}

		// Getting all the top level FT Generic id from the list 
		Collection<Long> topLevelFTIds = ftid2TopGenID.values();
		// These are generics that are not top-level generics of any family table, that is,
		// generics nested inside another generic.
		Collection<Long> allInstIds = new HashSet<Long>();
		allInstIds.addAll(genID2InstIDs.keySet());
		allInstIds.removeAll(topLevelFTIds);
		Set<Long> ftMembers = null;
		for (Long topLevelFT : ftid2TopGenID.keySet()) {
			Deque<Long> stack = new ArrayDeque<Long>();
			stack.add(ftid2TopGenID.get(topLevelFT));
			while (!stack.isEmpty()) {
				// Members are appended at the tail and read from the head, so generics are visited
				// level by level from the top generic. Only nested generics (ids in allInstIds)
				// are queued.
				Long genericId = stack.getFirst();
				// Every id taken here is a key of genID2InstIDs: the top generic must be one, and
				// queued ids come from its key set. The member set is iterated without a null
				// check.
				ftMembers = genID2InstIDs.get(genericId);
				WTCollection wtCol = new WTHashSet();

				for (Long memberId : ftMembers) {
					wtCol.add(id2Doc.get(memberId));
					if(allInstIds.contains(memberId)){
						stack.add(memberId);
					}

				}
				// The generic and all its direct members form the object set attached to any error
				// raised for this level.
				wtCol.add(id2Doc.get(genericId));// Adding the FT member also
				// Validation if i/p doc as some column information
				Map<Long, FTCellInfo> cellId2FTCellInfo = doc2col2cellLink.get(genericId);
				if(cellId2FTCellInfo != null ){
					processFTMemberWithColumn(doc2col2cellLink, doc2childMasterLinks,	
							allInstIds, genericId, ftMembers, wtCol, cellId2FTCellInfo);
				}else{
					processFTMemberWithoutColumn(doc2col2cellLink, genericId,
							wtCol);
				}
				// This must run before processRefLinks. checkIfLinkOrColumnExists fills
				// childMasterVsFtMembers, and processRefLinks reads that map to skip children
				// present in every member.
				hasColumnOrMemberLink(doc2col2cellLink, doc2childMasterLinks,
						genericId, wtCol);

				processRefLinks(doc2childMasterLinks, wtCol, genericId);

				stack.remove(genericId);
			}
		}
	}

	private void processRefLinks(Map<Long, Set<Long>> doc2childMasterLinks, WTCollection wtCol, Long genericId){

		// Only reference links are validated here; member links are handled by
		// checkIfLinkOrColumnExists.
		if(MEMBERLINKCLASSNAME.equals(linkClassName)){
			return;
		}

		Set<Long> ftMembers = genID2InstIDs.get(genericId);

		if(ftMembers == null){
			return;
		}

		Set<Long> compPresetInAllFTMembers = new HashSet<Long>();
		Set<Long> ftmemberIds = null;
		Long component = null;
		for (Map.Entry<Long,Set<Long>>	entrySet :childMasterVsFtMembers.entrySet()) {

			component = entrySet.getKey();
			ftmemberIds  = entrySet.getValue();

			if(logger.isDebugEnabled()){
				for (Long mamberID: ftmemberIds){
					logger.debug(" The child Master :"+component + " present in FT member : "+ 
							mamberID+" "+ id2Doc.get(mamberID).getCADName());
				}
			}

			//whether the component present all the ftmembers

			boolean iscompPresentInALLFtmembers = checkIfComponentPresentInALLFTMembers(
					ftMembers, ftmemberIds);

			if(logger.isDebugEnabled()){

				logger.debug("Component with master id : "+component+"is present in all FT members : iscompPresentInALLFtmembers  "
						+iscompPresentInALLFtmembers);
			}

			if(iscompPresentInALLFtmembers){
				compPresetInAllFTMembers.add(component);
			}

		}

		for (Long memberId : ftMembers) {

			Set<Long> chMaIds = doc2childMasterLinks.get(memberId);

			if(chMaIds != null){
				for (Long childMasterId : chMaIds) {
					// Children found on every member need no member link. Any other child must
					// appear in the member's member-link children, and the first miss adds one
					// error and returns.
					if(compPresetInAllFTMembers.contains(childMasterId)){
						continue;// skip rest of the validations
					}
					Set<Long> children = parentChildFromMemberLink.get(memberId);

					if(children == null){

						if(logger.isDebugEnabled()){
							logger.debug("No memberlink found between "+memberId+"  and  " + childMasterId);
						}
						String errorMsg = "310";
						addErrorMessage(wtCol,errorMsg);
						return;

					}else if((children!= null) && !children.contains(childMasterId)){

						if(logger.isDebugEnabled()){
							logger.debug("No memberlink found between "+memberId+"  and  " + childMasterId);
						}

						String errorMsg = "310";
						addErrorMessage(wtCol,errorMsg);
						return;
					}

				}

			}

		}
	}

	private boolean checkIfComponentPresentInALLFTMembers(Set<Long> ftMembers,
			Set<Long> ftmemberIds) {

		// An empty member set yields true.
		boolean iscompPresentInALLFtmembers = true;

		for (Long instId : ftMembers) {

			if(!ftmemberIds.contains(instId)){
				iscompPresentInALLFtmembers = false;
				break;
			}

		}
		return iscompPresentInALLFtmembers;
	}
	
	/*
	 * Method used to process the FT member which doesn't have FT columns
	 */
	private void processFTMemberWithoutColumn(
			Map<Long, Map<Long, FTCellInfo>> doc2col2cellLink,
			Long genericId, WTCollection wtCol) {
		Set<Long> ftMembers = genID2InstIDs.get(genericId);
		for (Long memberId : ftMembers) {
			Map<Long, FTCellInfo> cells = doc2col2cellLink.get(memberId);
			if(cells != null){
				for (Long cellId : cells.keySet()) {
					FTCellInfo ftCellInfo = cells.get(cellId);
					// The generic has no columns, so a member cell that is not defined on the
					// member itself has no source. One error is added for the whole generic.
					if(ftCellInfo.getIsDefine()== false){
						String errorMsg = "310";
						addErrorMessage(wtCol,errorMsg);
						return;
					}
				}
			}
		}
	}

	/*
	 * Method used to process the FT member which has FT columns.
	 * This method is used for validating if for each instance above or below parent is having the FT column information.
	 */
	private void processFTMemberWithColumn(
			Map<Long, Map<Long, FTCellInfo>> doc2col2cellLink,
			Map<Long, Set<Long>> doc2childMasterLinks,
			Collection<Long> allInstIds, Long genericId,
			Set<Long> ftMembers, WTCollection wtCol,
			Map<Long, FTCellInfo> cellId2FTCellInfo) throws WTException {

		for (Long cellId : cellId2FTCellInfo.keySet()) {

			FTCellInfo ftCellInfo =cellId2FTCellInfo.get(cellId);            
			Long roleBId = ftCellInfo.getRoleBObjectId();            
			EPMDocumentMaster newChild = (EPMDocumentMaster)getReplacementObject(ftCellInfo, genericId);            

			if(ftCellInfo.getIsDefine()== true){
				//  Validation for all the above members to check whether they have the same column with same Part
				checkIfInstancesHasColumn(doc2col2cellLink, ftMembers, cellId,
						newChild, wtCol, ftCellInfo);
			}

			// Inherited cells are checked only on nested generics; on a top generic they are
			// skipped.
			if(ftCellInfo.getIsDefine()== false && allInstIds.contains(genericId)){
				checkIfLinkOrColumnExists(doc2col2cellLink, doc2childMasterLinks,
						genericId, cellId, wtCol, roleBId);
			}
		}

		for (Long memberId : ftMembers) {  
			//  Validation for all the below members to check whether they have the corresponding column with same Part
			Map<Long, FTCellInfo> cells = doc2col2cellLink.get(memberId);
			if(cells != null){
				for (Long cellId : cells.keySet()) {

					FTCellInfo ftCellInfo = cells.get(cellId);
					// A member's inherited cell must belong to a column that also exists on the
					// generic. The first mismatch adds one error and ends the check for this
					// generic.
					if(ftCellInfo.getIsDefine()== false && !cellId2FTCellInfo.containsKey(cellId)){

						String errorMsg = "310";
						addErrorMessage(wtCol,errorMsg);
						return;
					}

				}				

			}

		}
	}

	/*
	 * Checks whether each member of the generic has the cell of the generic or a link to the given child
	 */
	private void checkIfLinkOrColumnExists(Map<Long, Map<Long, FTCellInfo>> doc2col2cellLink,
			Map<Long, Set<Long>> doc2childMasterLinks, Long genericId,
			Long cellId, WTCollection wtCol, Long roleBId)
					throws WTException {

		Set<Long> ftMembers = genID2InstIDs.get(genericId);
		Map<Long, FTCellInfo> parentCells = doc2col2cellLink.get(genericId);
		for (Long instanceId : ftMembers) {

			boolean itemFound = false;
			boolean exitCurentIteration = false;
			Map<Long, FTCellInfo> childCells = doc2col2cellLink.get(instanceId);

			// The generic's cell is renamed for each member that has cells, using the replacement
			// recorded for "<member>|<child>". Each such member therefore needs a replaceLookup
			// entry.
			if(childCells != null && parentCells.containsKey(cellId)){

				itemFound = true;

				FTCellInfo ftCellInfo = parentCells.get(cellId);
				String cName = ftCellInfo.getChildName();
				EPMDocumentMaster newChild = (EPMDocumentMaster)getReplacementObject(ftCellInfo, instanceId);            
				if(cName != null){
					setNewChildName(ftCellInfo, cName, newChild);
				}
			}

			if(itemFound){
				continue;
			}

			boolean exists = checkIfComponentExists(doc2childMasterLinks,
					instanceId, roleBId);

			if(REFLINKCLASSNAME.equals(linkClassName) && exists){

				Set<Long> idParentId = childMasterVsFtMembers.get(roleBId);
				if(idParentId ==null){
					idParentId = new HashSet<Long>();
					childMasterVsFtMembers.put(roleBId, idParentId);
				}
				idParentId.add(instanceId);
				idParentId.add(genericId);
			}

			if(MEMBERLINKCLASSNAME.equals(linkClassName) && !itemFound && !exists){
				//Add exception for missing column
				String errorMsg = "310";
				addErrorMessage(wtCol,errorMsg);
				// no need to go for next instance
				return;
			}
		}

	}

	/**
	 * Method to add update validation messages to the conflict collection.
	 * @param wtCol
	 * @param errorMsg
	 */
	private void addErrorMessage(WTCollection wtCol,
			String errorMsg) {
		// The code is a message key in EPMRESOURCE, used without arguments.
		WTMessage message = new WTMessage(EPMRESOURCE,errorMsg ,null);
		Thread.dumpStack();
		conflictCollection.add(new EPMErrorElement(wtCol, message));
	}

	private boolean checkIfComponentExists(Map<Long, Set<Long>> doc2childMasterLinks, Long instanceId,
			Long roleBId)	throws WTException {

		Set<Long> reflinks = doc2childMasterLinks.get(instanceId);

		return (reflinks != null && reflinks.contains(roleBId));

	}

	/*
	 * Method to set the new child name in the FT cell object 
	 */
	private void setNewChildName(FTCellInfo ftCellInfo, String prevChildName,
			EPMDocumentMaster newChild) throws WTException {

		// The new name is always upper case. It keeps its extension only if the previous name had
		// one. For example, previous "BOLT" with new CAD name "nut.prt" gives "NUT", while
		// previous "bolt.prt" gives "NUT.PRT".
		int i = prevChildName.lastIndexOf('.');
		String newCADName =   newChild.getCADName().toUpperCase();
		if(i == -1) // there is no extension in it 
		{
			i = newCADName.lastIndexOf('.');
			if(i>=0)
			{
				newCADName  = newCADName.substring(0, i); // remove the extension
			}
		}

		EPMFamilyTableCellDependency cell =  ftCellInfo.getCell();

		try{
			cell.setChildName(newCADName);
			modifedDepCells.add(cell);
		}catch(WTPropertyVetoException wvex){
			throw new WTException(wvex);
		}

	}

	/*
	 * Checks whether each member of the generic has a defined cell not present on the generic,
	 * or a link for the given child master
	 */
	private void checkIfLinkOrColumnExists(Map<Long, Map<Long, FTCellInfo>> doc2col2cellLink,
			Map<Long, Set<Long>> doc2childMasterLinks, Long genericId,
			Long childMasterId, WTCollection wtCol)
					throws WTException {

		Set<Long> ftMembers = genID2InstIDs.get(genericId);
		Map<Long, FTCellInfo> parentCells = doc2col2cellLink.get(genericId);
		Set<Long> parentCellIds = new HashSet<Long>();
		if(parentCells != null){
			parentCellIds = new HashSet<Long>(parentCells.keySet());
		}
		for (Long instanceId : ftMembers) {

			boolean itemFound = false;
			Map<Long, FTCellInfo> childCells = doc2col2cellLink.get(instanceId);

			if(childCells != null){
				// only the cells which are not present on the generic
				Set<Long> memberOnlyCellIds = new HashSet<Long>(childCells.keySet());
				// Only cells absent on the generic count here; cells shared with the generic are
				// handled by processFTMemberWithColumn.
				memberOnlyCellIds.removeAll(parentCellIds);
				for (Long cellId : memberOnlyCellIds) {
					FTCellInfo ftCellInfo = childCells.get(cellId);
					if(ftCellInfo.getIsDefine() && childMasterId.equals(ftCellInfo.getRoleBObjectId())){
						addChildMaster(childMasterId, instanceId, genericId);
						itemFound = true;
						break;
					}
				}
			}

			if(itemFound){
				continue;
			}

			boolean exists = checkIfComponentExists(doc2childMasterLinks,
					instanceId, childMasterId);

			if(REFLINKCLASSNAME.equals(linkClassName) && exists){
				addChildMaster(childMasterId, instanceId, genericId);
			}

			if(MEMBERLINKCLASSNAME.equals(linkClassName) && !itemFound && !exists){
				String errorMsg = "310";
				addErrorMessage(wtCol,errorMsg);
				// One error per child master is enough, so the first member that lacks the child
				// stops the loop.
				break;
			}
		}
	}

	/*
	 * Records the FT members which have the given child master, only for reference links
	 */
	private void addChildMaster(Long childMasterId, Long memberId, Long genericId){

		// Only reference links are recorded; for member links this does nothing.
		if(REFLINKCLASSNAME.equals(linkClassName)){
			Set<Long> idParentId = childMasterVsFtMembers.get(childMasterId);
			if(idParentId ==null){
				idParentId = new HashSet<Long>();
				childMasterVsFtMembers.put(childMasterId, idParentId);
			}
			idParentId.add(memberId);
			idParentId.add(genericId);
		}
	}

	/*
	 * Validates each child master linked to the generic against the members of the generic
	 */
	private void hasColumnOrMemberLink(Map<Long, Map<Long, FTCellInfo>> doc2col2cellLink,
			Map<Long, Set<Long>> doc2childMasterLinks, Long genericId,
			WTCollection wtCol) throws WTException {

		Set<Long> childMasterIds = doc2childMasterLinks.get(genericId);
		if(childMasterIds != null && !childMasterIds.isEmpty()){
			for (Long childMasterId : childMasterIds) {
				checkIfLinkOrColumnExists(doc2col2cellLink, doc2childMasterLinks,
						genericId, childMasterId, wtCol);
			}
		}
	}

	private class FTCellInfo {

		private EPMFamilyTableCellDependency  cell = null;
		private T link = null;
		
		FTCellInfo(	EPMFamilyTableCellDependency  cell,
				T link){
			this.cell = cell;
			this.link = link;
		}
		
		FTCellInfo(){
			link = null;
			cell = null;
		}

		T getLink(){
			return this.link;
		}

		String getChildName(){
			return cell.getChildName()	;
		}

		boolean getIsDefine(){
			return cell.isDefinedHere();
		}

		EPMFamilyTableCellDependency getCell(){
			return cell;
		}
		/**
		 * This is the id of the link's child, used as the grouping key for columns and child
		 * masters.
		 */
		Long getRoleBObjectId(){
			return ((ObjectIdentifier) link.getRoleBObjectRef().getKey()).getId();
		}
	}

	private void checkIfInstancesHasColumn(
			Map<Long, Map<Long, FTCellInfo>> doc2col2cellLink,
			Set<Long> ftMembers, Long cellId, EPMDocumentMaster newChild,
			WTCollection wtCol, FTCellInfo parentCellInfo) throws WTException{

		for (Long instanceId : ftMembers) {
			Map<Long, FTCellInfo> childCells = doc2col2cellLink.get(instanceId);
			if(childCells!= null && childCells.containsKey(cellId)){

				FTCellInfo ftCellInfo = childCells.get(cellId);
				String cName = ftCellInfo.getChildName();
				EPMDocumentMaster childNewChild = (EPMDocumentMaster)getReplacementObject(ftCellInfo,instanceId);

				if(cName != null){

					// A member cell naming the same child as the generic must resolve to the same
					// replacement master, otherwise error 311. When the generic cell has no name,
					// the shared roleB child is compared instead. A non-conflicting member cell is
					// renamed to its own replacement.
					if(parentCellInfo.getChildName()!= null && 
							parentCellInfo.getChildName().equals(cName) &&!newChild.equals(childNewChild)){
						String errorMsg = "311";
						addErrorMessage(wtCol,errorMsg);
						break;
					}else if(parentCellInfo.getChildName()== null && parentCellInfo.getRoleBObjectId().equals(ftCellInfo.getRoleBObjectId())
							&&!newChild.equals(childNewChild)){
						String errorMsg = "311";
						addErrorMessage(wtCol,errorMsg);
						break;
					}
					else{
						setNewChildName(ftCellInfo, cName, childNewChild);
					}

				}else if(parentCellInfo.getRoleBObjectId().equals(ftCellInfo.getRoleBObjectId()) && !newChild.equals(childNewChild)){

					String errorMsg = "311";
					addErrorMessage(wtCol,errorMsg);
					break;
				}
			}else{
				// The first member lacking the generic's defined column raises error 310 once, and
				// the remaining members are not checked.
				String errorMsg = "310";
				addErrorMessage(wtCol,errorMsg);
				break;			
			}
		}

	}

	private EPMDocumentMaster getReplacementObject(FTCellInfo ftCellInfo,
			Long oldChildId) throws WTException{

		Long roleBObjectId = ftCellInfo.getRoleBObjectId();

		// The replaceLookup key is "<oldChildId>|<roleBId>". For example, doc 101 with child 202
		// gives "101|202". A matching entry is required, because its replace child is read
		// straight away.
		StringBuilder  id = new StringBuilder(oldChildId.toString())
		.append("|")
		.append(roleBObjectId);
		//get the corresponding master
		ReplaceObjectInfo replaceObjectInfo = (ReplaceObjectInfo) replaceLookup.get(id.toString());
		EPMDocument newChild = replaceObjectInfo.getReplaceChild();
		EPMDocumentMaster newChildMaster = (EPMDocumentMaster)newChild.getMaster();

		return newChildMaster;
	}

	/*
	 * Collects all the links of the given parents by their id
	 */
	private Map<Long, T> addLinks( Map<Long, Map<Long, Set<T>>>  adds){

		Map<Long, T> id2links = new HashMap<Long, T>();

		// A link reached through two parents or children is kept once, keyed by its id. A parent
		// mapped to null is skipped, but a child's link set must not be null.
		for (Long parent : adds.keySet()) {

			Map<Long, Set<T>> childs = adds.get(parent);
			if (childs != null) {

				for (Long child : childs.keySet()) {
					Set<T> links = childs.get(child);

					for (T l : links) {
						
						Long id = PersistenceHelper.getObjectIdentifier(l).getId();
						id2links.put(id, l);
					}
				}
			}
		}
		return id2links;
	}

}
