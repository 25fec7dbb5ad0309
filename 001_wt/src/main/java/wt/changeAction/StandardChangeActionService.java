package wt.changeAction;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.change2.ActionState;
import wt.change2.ChangeAction;
import wt.change2.ChangeHelper2;
import wt.change2.Impacts;
import wt.change2.WTChangeDirective;
import wt.cids.CIDSService;
import wt.cids.CItoDSconnectionPattern;
import wt.events.KeyedEvent;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceManagerEvent;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.fc.collections.WTSet;
import wt.identity.IdentityFactory;
import wt.method.MethodLocal;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.pds.StatementSpec;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.ManagerException;
import wt.services.ServiceEventListenerAdapter;
import wt.services.ServiceFactory;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionControlServerHelper;
import wt.vc.config.ConfigHelper;
import wt.vc.config.ConfigSpec;
import wt.vc.config.LatestConfigSpec;
import wt.vc.struct.StructHelper;

@SuppressWarnings("unchecked")
public class StandardChangeActionService extends StandardManager implements ChangeActionService, Serializable
{
	public static final String VALIDATE_FOR_DERIVED_FULFILLED_ACTIONS_ON_IMPACT_REMOVAL = "wt.change2.validateForDerivedFulfilledActionsOnImpactRemoval";
	private static final long serialVersionUID = -5742641937179622099L;

	/**
	 * Log output goes under the ChangeActionHelper category, not this class.
	 */
	private static final Logger LOGGER = Logger.getLogger(ChangeActionHelper.class);
	private static final String CLASSNAME = StandardChangeActionService.class.getName();
	private static final String RESOURCE = "wt.changeAction.changeActionResource";
	private static final MethodLocal<Boolean> CHECK_FOR_DERIVEDFULFILLEDCAS_ON_IMPACTSREMOVAL = new MethodLocal<Boolean>();

	/**
	 * Constructs and initializes a new ChangeActionService object.
	 *
	 * @return the new ChangeActionService
	 */
	public static StandardChangeActionService newStandardChangeActionService() throws WTException
	{
		StandardChangeActionService instance = new StandardChangeActionService();
		// A service object is only usable after initialize(), which runs the startup process and
		// its listener registration.
		instance.initialize();

		return instance;
	}

	// ////////////////////// Init methods //////////////////////

	@Override
	protected synchronized void performStartupProcess() throws ManagerException {
		// Registered for PRE_DELETE, so throwing a WTException from this listener vetoes the batch
		// being deleted.
		getManagerService().addEventListener(new ServiceEventListenerAdapter(CLASSNAME) {
			@Override
			public void notifyVetoableMultiObjectEvent(Object obj) throws WTException {
				WTCollection impactsList = (WTCollection) ((PersistenceManagerEvent) obj).getEventTarget();
				// Do not delete impacts if any of the impacting Change Action is fulfilled.
				WTHashSet fixedImpactsList = new WTHashSet(impactsList.subCollection(Impacts.class, true));
				if (fixedImpactsList != null && fixedImpactsList.size() > 0) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("PRE_DELETE event impactsList.size " + fixedImpactsList.size());
					}
					// This runs before doPreDelete. A solved change action makes it throw, which
					// vetoes the whole delete before any candidate links are removed.
					checkDeleteOfImpactsCollection(fixedImpactsList);
				}
				// Existing PRE_DELETE event handling for deletion of candidates.
				doPreDelete(obj);
			}
		}, PersistenceManagerEvent.generateEventKey("PRE_DELETE"));
	}

	/**
	 * Don't delete impacts if they impact at least one change action which is in
	 * solved state.
	 *
	 * @param impactsList
	 *            - List of Impacts to be deleted.
	 * @exception WTException
	 *                - Exception when the list of impacts can't be deleted for
	 *                some reason.
	 */
	private void checkDeleteOfImpactsCollection(WTCollection impactsList) throws WTException {
		WTHashSet actionsImpacted = getChangeActionsForImpacts(impactsList);
		if (actionsImpacted.size() > 0) {
			// <wtImpactedDirectiveRef, CAs_on_directive>
			WTKeyedHashMap impactedDirectiveToCAMap = buildDirectiveToChangeActionMap(actionsImpacted);
			// Derived actions are only checked when the server property enables it. Otherwise only
			// the directly impacted actions are validated.
			if (getCheckForDerivedFulfilledCAs_OnImpacts()) {
				// get list of derived ChangeActions if impacted & add
				getAllDerivedChangeActions(actionsImpacted, impactedDirectiveToCAMap);
			}
			// validate that for all directives on which impacts are getting
			// removed, there are no change actions in SOLVED state
			validateForFulfilledChangeActionIncludingDerived(impactedDirectiveToCAMap);
		}
	}

	/**
	 * Returns the change actions that share both directive and addressed part with one of the
	 * impacts being deleted.
	 */
	private WTHashSet getChangeActionsForImpacts(WTCollection impactsList) throws WTException {
		HashSet<IdPair> impactedDirectiveAddressedObject = new HashSet<IdPair>();
		// list of wtImpactedDirectiveRef for all the impacts getting deleted [Note:
		// may contain duplicate impactedDirectives ]
		WTHashSet wtImpactedDirectiveRefList = new WTHashSet();
		Iterator<Impacts> iterator = impactsList.persistableIterator(Impacts.class, true);
		while (iterator.hasNext()) {
			Impacts impacts = (Impacts) iterator.next();
			// impact getting deleted, wtImpactedDirRef Entry
			wtImpactedDirectiveRefList.add(impacts.getRoleAObjectRef());
			// Now create unique pairs of impactedDirId & addressedObjectId to search all the
			// change actions on those directives to find out exact change actions getting
			// impacted
			impactedDirectiveAddressedObject.add(new IdPair(impacts));
		}

		// where wtImpactedDirectiveRef IN wtImpactedDirectiveRefList
		Class changeactionClass = ChangeAction.class;
		ClassAttribute cwtImpactedDirRef = new ClassAttribute(changeactionClass,
				"owningChangeDirectiveReference" + ".key" + ".id");
		QuerySpec query = new QuerySpec(changeactionClass);
		query.appendWhere(new SearchCondition(cwtImpactedDirRef, "IN",
				new ArrayExpression(wtImpactedDirectiveRefList.toIdArray())), new int[] { 0 });

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("getChangeActionsForImpacts query : " + query.toString());
		}

		QueryResult qr = PersistenceHelper.manager.find((StatementSpec) query);
		WTHashSet actionsImpacted = new WTHashSet();
		ChangeAction changeActionOnDir;
		IdPair idPair;

		// keep only those change actions that address one of the impacted parts
		while (qr.hasMoreElements()) {
			changeActionOnDir = (ChangeAction) qr.nextElement();
			idPair = new IdPair(changeActionOnDir);
			// add changeActions which is addressing to impacted part
			if (impactedDirectiveAddressedObject.contains(idPair)) {
				actionsImpacted.add(changeActionOnDir);
			}

		}

		return actionsImpacted;

	}

	/**
	 * Groups the impacted actions by owning directive, one set per directive reference.
	 */
	private WTKeyedHashMap buildDirectiveToChangeActionMap(WTCollection actionsImpacted) throws WTException {
		WTKeyedHashMap impactedDirectiveToCAMap = new WTKeyedHashMap();

		Iterator<ChangeAction> iterator = actionsImpacted.persistableIterator();
		ChangeAction ca;
		while (iterator.hasNext()) {
			ca = (ChangeAction) iterator.next();

			ObjectReference objRef = ca.getOwningChangeDirectiveReference();
			// The first action seen for a directive creates its set, and later ones are added to
			// it.
			WTHashSet directiveCAs = (WTHashSet) impactedDirectiveToCAMap.get(objRef);
			if (directiveCAs == null) {
				directiveCAs = new WTHashSet();
				impactedDirectiveToCAMap.put(objRef, directiveCAs);
			}

			directiveCAs.add(ca);
		}

		return impactedDirectiveToCAMap;

	}

	/**
	 * Walks successor chains one level per call. Each level queries change actions whose
	 * oldActionReference is in the previous level, and the walk stops when a level is null or
	 * empty.
	 */
	private void getAllDerivedChangeActions(WTSet changeActionsImpacted, WTKeyedHashMap impactedDirectiveToCAMap)
			throws WTException {
		if (changeActionsImpacted == null || (changeActionsImpacted.isEmpty())) {
			return;
		}

		// find successors from impacted ChangeActionsImpacted
		WTSet changeActionsDerived = getSuccessorChangeActions(changeActionsImpacted);
		Iterator<ChangeAction> iterator = changeActionsDerived.persistableIterator();

		ChangeAction changeAction;
		WTHashSet allCAonDirective;
		// Find out impacted CA right below and add it to allCAsOnDirectiveMap
		while (iterator.hasNext()) {
			changeAction = (ChangeAction) iterator.next();
			// search CA from map
			Iterator<WTKeyedMap.WTEntry> mapEntrySetIter = impactedDirectiveToCAMap.entrySet().iterator();
			while (mapEntrySetIter.hasNext()) {
				WTKeyedMap.WTEntry mapEntry = (WTKeyedMap.WTEntry) mapEntrySetIter.next();
				allCAonDirective = (WTHashSet) mapEntry.getValue();
				if (allCAonDirective != null) {
					// A derived action joins the directive set that holds its old action, not a
					// set keyed by its own directive. For a chain A -> B -> C, B joins at the
					// first level and C at the next, because B is then already in the set.
					if (allCAonDirective.contains(changeAction.getOldAction())) {
						allCAonDirective.add(changeAction);
					}
				}
			}
		}
		// recursively call using derived change actions (impacted and successor ones)
		getAllDerivedChangeActions(changeActionsDerived, impactedDirectiveToCAMap);
	}

	/**
	 * One query level: actions whose oldActionReference id is among the given actions.
	 */
	private WTSet getSuccessorChangeActions(WTSet impactedChangeActions) throws QueryException, WTException {
		long[] impactedCAIds = impactedChangeActions.toIdArray();
		// get navigate from oldActions in refined part to newActions in modified impacted part
		Class changeactionClass = ChangeAction.class;
		QuerySpec query = new QuerySpec(changeactionClass);
		ClassAttribute caOldActionRef = new ClassAttribute(changeactionClass,
				"oldActionReference" + ".key" + ".id");

		query.appendWhere(new SearchCondition(caOldActionRef, "IN", new ArrayExpression(impactedCAIds)),
				new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find((StatementSpec) query);
		WTSet changeActions = new WTHashSet(qr);
		return changeActions;
	}

	/**
	 * Throws a single WTException that lists every solved action across all directives. It returns
	 * normally when none are solved.
	 */
	private void validateForFulfilledChangeActionIncludingDerived(WTKeyedHashMap impactedDirectives) throws WTException {
		// make sure no change actions are in SOLVED state after impact change
		impactedDirectives.wtKeySet().inflate();
		// containts CAs in SOLVED status
		WTHashSet solvedSet = new WTHashSet();

		Iterator<WTKeyedMap.WTEntry> mapEntrySetIter = impactedDirectives.entrySet().iterator();
		while (mapEntrySetIter.hasNext()) {
			WTKeyedMap.WTEntry mapEntry = (WTKeyedMap.WTEntry) mapEntrySetIter.next();
			WTHashSet value = (WTHashSet) mapEntry.getValue();
			Iterator<ChangeAction> iterator = value.persistableIterator();
			while (iterator.hasNext()) {
				ChangeAction changeAction = iterator.next();
				// An action with no state is treated as not solved.
				if (changeAction.getActionState() != null
						&& changeAction.getActionState().equals(ActionState.SOLVED)) {
					solvedSet.add(changeAction);
				}
			}
		}

		if (solvedSet.size() > 0) {
			StringBuilder display = new StringBuilder(
					WTMessage.getLocalizedMessage(RESOURCE, "REMOVEIMPACTS_ERROR", null));
			Iterator<ChangeAction> iterator = solvedSet.persistableIterator();
			while (iterator.hasNext()) {
				ChangeAction changeAction = (ChangeAction) iterator.next();
				// Each solved action goes on its own indented line after the localized header.
				display.append("    ").append(IdentityFactory.getDisplayIdentity(changeAction)).append("\n");
			}
			throw new WTException(display.toString());
		}
	}

	/**
	 * This method listens to the pre_delete method so that this service can remove candidates from a Change Action or Change Item when 
	 * the associated link is being deleted.  
	 * @param obj is the notification object from the service event manager.
	 */
	private void doPreDelete(Object obj) throws WTException {
		// The event target holds references, so each element is dereferenced before use.
		KeyedEvent event = (KeyedEvent) obj;
		WTCollection links =  (WTCollection) event.getEventTarget();
		
		WTCollection partUsageLinks = links.subCollection(WTPartUsageLink.class);
		if (!partUsageLinks.isEmpty()) {
			LOGGER.debug("doPreDelete has been called with WTPartUsageLinks");
			
			WTHashSet linksToDelete = new WTHashSet();
			for (Iterator it = partUsageLinks.iterator(); it.hasNext();) {
				ObjectReference ref = (ObjectReference) it.next();
				WTPartUsageLink link = (WTPartUsageLink) ref.getObject();
				WTPart ci = (WTPart) link.getRoleAObject();
				WTPartMaster candidate = (WTPartMaster) link.getRoleBObject();
				WTPartMaster ciMaster = ci.getMaster();
				QueryResult qr = getCandidateLinks(null, candidate, null);
	
				while (qr.hasMoreElements()) {
					ChangeActionCandidates cac = (ChangeActionCandidates) qr.nextElement();
					
					// links already marked for delete are skipped
					if (PersistenceHelper.isDeleted(cac)) {
						LOGGER.debug("Skipping deleting candidateLink since it is already marked for delete: " +
								cac + " from CI: " + ciMaster + " (" + ciMaster.getName() + ") and Candidate Part: " +
								(WTPartMaster) candidate + " (" + ((WTPartMaster) candidate).getName() + ")");
					}else {
						// Only candidate links whose action addresses the parent part of the
						// removed usage are deleted. Links of the same candidate under other CIs
						// stay.
						if (cac.getChangeAction().getAddressedPartMaster().equals(ciMaster)) {
							LOGGER.debug("Adding candidateLink to set for deletion: " + cac
									+ " from CI: " + ciMaster + " (" + ciMaster.getName() + ") and Candidate Part: " +
									(WTPartMaster)candidate + " (" + ((WTPartMaster) candidate).getName() + ")");
							linksToDelete.add(cac);
						}
					}
				}
			}
			PersistenceHelper.manager.delete(linksToDelete);
		}
		
		WTCollection impactsLinks = links.subCollection(Impacts.class);
		if (!impactsLinks.isEmpty()) {
			LOGGER.debug("doPreDelete has been called with Impacts");

			WTHashSet linksToDelete = new WTHashSet();
			for (Iterator it = impactsLinks.iterator(); it.hasNext();) {
				ObjectReference ref = (ObjectReference) it.next();
				Impacts link = (Impacts) ref.getObject();
				WTPartMaster ciMaster = link.getImpactedPartMaster();
				WTChangeDirective directive = link.getChangeDirective();
				// Removing an impact removes the candidate links of every action on that directive
				// which addresses the impacted part master.
				QueryResult qr = ChangeHelper2.service.getActionsAddressedBy(directive,ciMaster);
				while (qr.hasMoreElements()) {
					ChangeAction change = (ChangeAction) qr.nextElement();
					linksToDelete.addAll(getCandidateLinks(change, null, null));
				}
			}
			PersistenceHelper.manager.delete(linksToDelete);
		}
	}

	// ////////////////////// Interface methods //////////////////////

	@Override
	public ChangeActionCandidates createCandidateLink(ChangeAction action, WTPartMaster candidate,
			ChangeActionIntent intent) throws WTException, WTPropertyVetoException {
		ChangeActionCandidates link = ChangeActionCandidates.newChangeActionLink(action, candidate);
		// A null intent leaves the link's default intent in place.
		if (intent != null) {
			link.setIntent(intent);
		}
		link = (ChangeActionCandidates) PersistenceHelper.manager.store(link);
		return link;
	}

	@Override
	public void deleteCandidateLinks(ChangeAction action, WTPartMaster refinedPart) throws WTException {
		QueryResult qr = getCandidateLinks(action, refinedPart, null);
		// With both arguments null, every candidate link is found and deleted.
		PersistenceHelper.manager.delete(new WTHashSet(qr));
	}

	@Override
	public void setCandidateLinkIntent(ChangeActionCandidates link, ChangeActionIntent intent)
			throws WTPropertyVetoException, WTException {
		link.setIntent(intent);
		PersistenceHelper.manager.save(link);
	}

	@Override
	public void setCandidateLinksIntent(ChangeAction action, WTPartMaster candidate, ChangeActionIntent intent)
			throws WTException, WTPropertyVetoException {
		QueryResult qr = getCandidateLinks(action, candidate, null);
		while (qr.hasMoreElements()) {
			ChangeActionCandidates link = (ChangeActionCandidates) qr.nextElement();
			link.setIntent(intent);
			// Each link is saved separately, one save per matching link.
			PersistenceHelper.manager.save(link);
		}
	}

	@Override
	public QueryResult getCandidateLinks(ChangeAction action, WTPartMaster candidate, ChangeActionIntent intent)
			throws WTException {
		// Each null argument adds no condition. With all three null, every candidate link matches.
		QuerySpec qs = new QuerySpec();
		int idx2 = qs.addClassList(ChangeActionCandidates.class, true);

		if (action != null) {
			SearchCondition sc = new SearchCondition(ChangeActionCandidates.class, "roleAObjectRef.key",
					"=", action.getPersistInfo().getObjectIdentifier());
			qs.appendWhere(sc, new int[] { idx2 });
		}
		// AND is appended only when a condition already precedes it. That keeps the where clause
		// valid for any mix of null and non-null arguments.
		if (candidate != null && action != null) {
			qs.appendAnd();
		}
		if (candidate != null) {
			SearchCondition sc = new SearchCondition(ChangeActionCandidates.class, "roleBObjectRef.key",
					"=", candidate.getPersistInfo().getObjectIdentifier());
			qs.appendWhere(sc, new int[] { idx2 });
		}
		if ((candidate != null || action != null) && intent != null) {
			qs.appendAnd();
		}
		if (intent != null) {
			SearchCondition sc = new SearchCondition(ChangeActionCandidates.class, "Intent",
					"=", intent);
			qs.appendWhere(sc, new int[] { idx2 });
		}
		// A veto here is only logged, and the query still runs without distinct or query-set
		// settings.
		try {
			qs.setQuerySet(false);
			qs.setDistinct(true);
		} catch (WTPropertyVetoException wtpve) {
			LOGGER.error(wtpve.getMessage(), wtpve);
		}
		return PersistenceHelper.manager.find((StatementSpec) qs);
	}

	/**
	 * This method will return the links associated with the given ChangeActions. A
	 * link is returned if it is associated with one of the passed ChangeActions.
	 */
	@Override
	public WTList getCandidateLinksFromCA(WTCollection originalActions) throws WTException {
		return getCandidateLinksFromCA(originalActions, null);
	}

	/**
	 * This method will return the links associated with the given ChangeActions and
	 * the given intent. A link is returned if it is associated with one of the
	 * passed ChangeActions and the given intent.
	 */
	@Override
	public WTList getCandidateLinksFromCA(WTCollection originalActions, ChangeActionIntent intent)
			throws WTException {
		WTList originalLinkList = new WTArrayList();

		// Fill the vector with links based on ChangeAction
		QuerySpec qs = new QuerySpec();
		int idx2 = qs.addClassList(ChangeActionCandidates.class, true);
		int idx = qs.addClassList(ChangeAction.class, false);

		// Perform filtering in the DB
		long originalActionsIds[] = ((WTCollection) new WTHashSet(originalActions, 1)).toIdArray();

		SearchCondition sc = new SearchCondition(new ClassAttribute(ChangeActionCandidates.class, "roleAObjectRef.key.id"),
				"IN", new ArrayExpression(originalActionsIds));
		qs.appendWhere(sc, new int[] { idx2, idx });

		if (intent != null) {
			qs.appendAnd();
			qs.appendWhere(
					new SearchCondition(ChangeActionCandidates.class, "Intent", "=", intent),
					new int[] { idx2 });
		}

		try {
			qs.setQuerySet(false);
			// Distinct collapses duplicate rows, so each link is listed once.
			qs.setDistinct(true);
		} catch (WTPropertyVetoException wtpve) {
			LOGGER.error(wtpve.getMessage(), wtpve);
		}

		QueryResult originalQR = null;
		originalQR = PersistenceHelper.manager.find((StatementSpec) qs);
		while (originalQR.hasMoreElements()) {
			ChangeActionCandidates removeLink = (ChangeActionCandidates) originalQR.nextElement();
			originalLinkList.add(removeLink);
		}

		return originalLinkList;
	}

	/**
	 * This method will return the links associated with the given WTPartMasters.  A link is
	 * returned if it is associated with one of the passed WTPartMasters.
	 */
	@Override
	public WTList getCandidateLinksFromParts(WTCollection candidateMasters) throws WTException {
		WTList linkList = new WTArrayList();

		// Fill the vector with links based on WTPartMaster
		QuerySpec qs = new QuerySpec();
		int idx2 = qs.addClassList(ChangeActionCandidates.class, true);
		int idx = qs.addClassList(WTPartMaster.class, false);

		// Perform filtering in the DB
		long candidateIds[] = ((WTCollection) new WTHashSet(candidateMasters, 1)).toIdArray();

		SearchCondition sc = new SearchCondition(new ClassAttribute(ChangeActionCandidates.class, "roleBObjectRef.key.id"),
				"IN", new ArrayExpression(candidateIds));
		qs.appendWhere(sc, new int[] { idx2, idx });

		try {
			qs.setQuerySet(false);
			qs.setDistinct(true);
		} catch (WTPropertyVetoException wtpve) {
			LOGGER.error(wtpve.getMessage(), wtpve);
		}

		QueryResult qr = null;
		qr = PersistenceHelper.manager.find((StatementSpec) qs);
		while (qr.hasMoreElements()) {
			ChangeActionCandidates removeLink = (ChangeActionCandidates) qr.nextElement();
			linkList.add(removeLink);
		}

		return linkList;
	}

	@Override
	public WTPartMaster getSatisfyDSPartMaster(ChangeAction action) throws WTException {
		// Only the first FULFILL candidate link is used. The result is null when no such link,
		// iteration or deliverable exists.
		QueryResult qr = getCandidateLinks(action, null, ChangeActionIntent.FULFILL);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Number of candidate links " + qr.size());
		}
		CIDSService cidsService = (CIDSService) ServiceFactory.getService(CIDSService.class);
		CItoDSconnectionPattern pattern = cidsService.getConnectionPattern(action);
		WTPartMaster fulfilledPart = null;
		if (qr.size() > 0) {
			WTPartMaster linkMaster = (WTPartMaster) ((ChangeActionCandidates) qr.nextElement()).getRoleBObject();
			// For CI-LO-DS the link points at the LO master, so the latest LO iteration is found
			// and its first used master is returned. Other patterns return the link master itself.
			if (pattern == CItoDSconnectionPattern.CILODS) {
				QueryResult childSolutions = ConfigHelper.service.filteredIterationsOf(linkMaster, new LatestConfigSpec());
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Uses CI-LO-DS pattern");

					if (childSolutions.size() > 1) {
						LOGGER.debug("latest iteration for LO master should return only 1 "
								+ childSolutions.size());
					}
				}
				if (childSolutions.size() > 0) {
					WTPart dsPart = (WTPart) childSolutions.nextElement();

					QueryResult deliverables = StructHelper.service.navigateUses(dsPart);
					if (LOGGER.isDebugEnabled()) {
						if (deliverables.size() > 1) {
							LOGGER.debug("Design Solution returned " + deliverables.size());
						}
					}
					if (deliverables.size() > 0) {
						fulfilledPart = (WTPartMaster) deliverables.nextElement(); // Should be
						// only
						// one
					}
				}
			} else {
				fulfilledPart = linkMaster;
			}
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("fulfilledPart = " + fulfilledPart);
		}
		return fulfilledPart;
	}

	@Override
	public WTKeyedHashMap getSatisfyPart(WTCollection actions, boolean toDS) throws WTException {

		WTKeyedHashMap fulfilledPartMap = new WTKeyedHashMap();

		WTList candidates = this.getCandidateLinksFromCA(actions, ChangeActionIntent.FULFILL);
		ObjectVector refinedCache = new ObjectVector();
		CIDSService service = (CIDSService) ServiceFactory.getService(CIDSService.class);
		CItoDSconnectionPattern pattern = null;
		Iterator candidatesIter = candidates.persistableIterator();
		while (candidatesIter.hasNext()) {
			ChangeActionCandidates acp = (ChangeActionCandidates) candidatesIter.next();
			WTPartMaster lastDS = acp.getWTPartMaster();
			ChangeAction changeAction = acp.getChangeAction();

			// The connection pattern comes from the first candidate's change action and is applied
			// to every action in the collection.
			if (pattern == null) {
				pattern = service.getConnectionPattern(changeAction);
			}
			// keep LOs that will be used for OriginalVersion
			refinedCache.addElement(lastDS);

		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Uses pattern : " + pattern);
			LOGGER.debug("returnDS :" + toDS);
			LOGGER.debug("number of Change Actions :" + ((actions != null) ? actions.size() : 0));
			LOGGER.debug("los :" + refinedCache.size());
		}

		// No FULFILL candidate links at all yields an empty map.
		if (refinedCache.isEmpty()) {
			return fulfilledPartMap;
		}

		WTKeyedMap lobydsMap = null;

		// get the refined versions
		QueryResult refinedParts = ConfigHelper.service.filteredIterationsOf(new QueryResult(refinedCache),
				new LatestConfigSpec());

		WTHashSet refinedPartset = new WTHashSet(refinedParts);

		// map each master to its latest iterations
		WTKeyedMap originalMap = VersionControlServerHelper.mapByMaster(refinedPartset);

		// for the CILODS pattern, navigate from the LO versions to the DS versions
		if (pattern == CItoDSconnectionPattern.CILODS && toDS) {
			// gives ds versions
			lobydsMap = StructHelper.service.navigateUsesToIteration(refinedPartset,
					new ConfigSpec[] { new LatestConfigSpec() });
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("number of lobydsMap entries :" + ((lobydsMap != null) ? lobydsMap.size() : 0));
		}

		candidatesIter = candidates.persistableIterator();
		while (candidatesIter.hasNext()) {
			ChangeActionCandidates acp = (ChangeActionCandidates) candidatesIter.next();
			WTPartMaster lastDS = acp.getWTPartMaster();
			ChangeAction changeAction = acp.getChangeAction();
			// Relies on every candidate master having at least one latest iteration in
			// originalMap, and takes the first one.
			WTPart refinedLO = (WTPart) ((WTCollection) originalMap.get(lastDS)).persistableIterator().next();

			if (pattern == CItoDSconnectionPattern.CILODS && toDS) {
				// An action gets an entry only when its LO iteration has a deliverable. If an
				// action has several FULFILL links, the last one processed wins.
				WTHashSet deliverables = new WTHashSet((QueryResult) lobydsMap.get(refinedLO));

				if (deliverables != null && deliverables.size() > 0) {
					WTPart deliverable = (WTPart) deliverables.persistableIterator().next();// should be only one as
					// this is from design
					// solution edge-pair
					fulfilledPartMap.put(changeAction, deliverable);
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("CI-LO-DS pattern fulfilledPart for ChangeAction "
								+ changeAction.getNumber() + " is : " + deliverable);
					}
				}
			} else {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("CI-LO-DS pattern fulfilledPart for ChangeAction "
							+ changeAction.getNumber() + " is : " + refinedLO);
				}
				fulfilledPartMap.put(changeAction, refinedLO);
			}
		}

		return fulfilledPartMap;
	}

	// Method used to know if we should check for Derived Change Actions on Impacts
	// removal/add...
	public Boolean getCheckForDerivedFulfilledCAs_OnImpacts() throws WTException {
		// The server property is read once and cached in the MethodLocal for the current method
		// context. When it is unset it defaults to false.
		Boolean derivedFulfilledAction = CHECK_FOR_DERIVEDFULFILLEDCAS_ON_IMPACTSREMOVAL.get();

		if (derivedFulfilledAction == null) {
			try {
				derivedFulfilledAction = WTProperties.getServerProperties().getProperty(
						VALIDATE_FOR_DERIVED_FULFILLED_ACTIONS_ON_IMPACT_REMOVAL, false);

				CHECK_FOR_DERIVEDFULFILLEDCAS_ON_IMPACTSREMOVAL.set(derivedFulfilledAction);
			} catch (Exception e) {
				throw new WTException(e);
			}
		}

		return derivedFulfilledAction;
	}

	// Method to force a check if xconf changed
	static void resetCheckForDerivedFulfilledCAs_OnImpacts() throws WTException {
		// Clears the cached value so the next call reads the property again.
		CHECK_FOR_DERIVEDFULFILLEDCAS_ON_IMPACTSREMOVAL.remove();
	}

	/**
	 * This object is used to keep track of Directive Id and Addressing object Id from Impact/ChangeAction.
	 */
	private static class IdPair {
		private long directiveId;
		private long addressingPartId;

		/**
		 * Role A is the directive and role B the addressed part master. This must line up with the
		 * ChangeAction constructor below, or contains() in getChangeActionsForImpacts never
		 * matches.
		 */
		IdPair(Impacts impacts) {
			directiveId = ((ObjectIdentifier) impacts.getRoleAObjectId()).getId();
			addressingPartId = ((ObjectIdentifier) impacts.getRoleBObjectId()).getId();
		}

		public IdPair(ChangeAction ca) {
			directiveId = ((ObjectIdentifier) ca.getOwningChangeDirectiveReference().getKey()).getId();
			addressingPartId = ((ObjectIdentifier) ca.getAddressedPartMasterReference().getKey()).getId();
		}

		/**
		 * Equality includes all oids of key.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}

			if (!(o instanceof IdPair)) {
				return false;
			}

			return directiveId == ((IdPair) o).directiveId && addressingPartId == ((IdPair) o).addressingPartId;
		}

		@Override
		public int hashCode() {
			// Each id is cut to its low 31 bits before the XOR, so pairs that differ only in high
			// bits collide, and (3, 5) hashes the same as (5, 3). Equals still compares the full
			// longs. Example: directiveId 5, addressingPartId 3 gives 5 ^ 3 = 6.
			return ((int) (directiveId & 0x7fffffffL)) ^ ((int) (addressingPartId & 0x7fffffffL));
		}
	}
}
