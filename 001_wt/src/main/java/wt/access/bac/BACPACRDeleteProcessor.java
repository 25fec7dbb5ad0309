/*
 * Deletes access control entries named in a federation delete request and records the outcome of
 * each rule in the BAC delete cache. Identity maps are turned into AccessControlRule lookups,
 * whose grant, deny and absolute-deny entry ids become the references to delete. Those entries are
 * grouped by their AccessPolicyRule reference and passed to the access control manager in batches
 * of at most 2000 rules. A separate conflict pass builds one ConflictElement that lists the
 * conflicting rules and the resolutions on offer. Shared MethodContext keys tie the steps
 * together: "RECEIVED_DELIVERY" for the chosen resolution, "DOMAINS_MAP_KEY" for domains and
 * "BAC_CONTEXT" for the offered choices.
 */
package wt.access.bac;

import com.ptc.windchill.bac.BACServerHelper;
import com.ptc.windchill.bac.delegate.BACDeleteProcessor;
import com.ptc.windchill.bac.delete.conflict.resolution.DeleteResolution;
import com.ptc.windchill.bac.delete.conflict.type.DeleteConflictType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.access.AccessControlManagerSvr;
import wt.access.AccessControlRule;
import wt.access.AccessControlServerHelper;
import wt.access.AccessPolicyRule;
import wt.access.AccessSelector;
import wt.access.BACAccessControlSvrHelper;
import wt.access.BACAccessResource;
import wt.access.MismatchedAccessControlRulesException;
import wt.access.WTAclEntry;
import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.clients.ixb.ixbResource;
import wt.conflict.ConflictElement;
import wt.conflict.ConflictServerHelper;
import wt.conflict.ResolutionType;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.WTReference;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTSet;
import wt.fedInfra.FederationActionRequest;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.lifecycle.State;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.org.WTPrincipalReference;
import wt.session.SessionHelper;
import wt.type.TypedUtility;
import wt.util.LocaleIndependentMessage;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

/**
 * This class deletes the WTAclEntry. It is implementation of {@link BACDeleteProcessor}.
 */
public class BACPACRDeleteProcessor extends BACDeleteProcessor {

	private static final String CLASSNAME = BACPACRDeleteProcessor.class.getName();
	private static final Logger LOGGER = LogR.getLogger(CLASSNAME);
	/**
	 * Timing output goes to its own logger category, so it can be enabled without turning on
	 * general debug logging.
	 */
	private static final Logger LOGGER_PERF = LogR.getLogger(CLASSNAME + ".Performance");
	/**
	 * Limits how many AccessPolicyRule keys go into one deleteAccessControlRules call; it counts
	 * distinct policy rules, not WTAclEntry objects.
	 */
	private static final int CHUNK_SIZE = 2000;


	/**
	 * Deletes a list of WTAclEntry objects.
	 *
	 * @param request The FederationActionRequest being processed from BackingServer
	 * @param identityParams List of attribute maps representing the objects identified with the intent of being deleted
	 *
	 * @throws WTException If any error occurs during deletion
	 */
	@Override
	public void delete(FederationActionRequest request, List<Map<String, String>> identityParams) throws WTException {
		// A null or empty list returns before any cache write or manager call.
		if (identityParams == null || identityParams.isEmpty()) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(" Null or Empty collection ");
			}
			return;
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(" Number of WTAclEntries to delete " + identityParams.size());
		}
		// The resolution is resolved once, so every chunk below is deleted with the same setting.
		AccessControlManagerSvr.DeleteResolution deleteResolution =  getDeleteResolution();

		long start = System.currentTimeMillis();
		//Group the WTAclEntry objects by their AccessPolicyRule, then delete them in chunks
		WTKeyedHashMap aclRuleMap = new WTKeyedHashMap();
		// The WTHashSet drops duplicate references, so each entry is grouped only once before the
		// persistable versions are taken.
		Collection toDeleteAclEntry = new WTHashSet(findObjects(request, identityParams).values()).persistableCollection();
		for (Iterator iter = toDeleteAclEntry.iterator(); iter.hasNext();) {
			WTAclEntry entry = (WTAclEntry) iter.next();
			WTSet pacrEntries = null;
			// Entries are grouped by this reference, because the manager deletes per policy rule.
			ObjectReference policyAccessControlRuleRef = entry.getAclReference();

			// The rule rebuilt from the entry supplies the identity string that keys the delete
			// cache.
			AccessControlRule accessControlRuleDS = getAccessControlRule(entry);
			final String accessControlRuleDSKey = BACIXBHelper.getIdentityFromObject(accessControlRuleDS, getObjSelector());
			//Set deleted object status in BAC cache
			BACIXBHelper.setStatusInDeleteCache(accessControlRuleDSKey, new WTMessage(ixbResource.class.getName(), "327", null).getLocalizedMessage());
			// Type and the DELETE_SUCCESSFUL summary are written under the rule's identity before
			// the manager call below runs.
			BACIXBHelper.setObjectTypeInDeleteCache(accessControlRuleDSKey, getObjType());
			BACIXBHelper.setImportSummaryInDeleteCache(accessControlRuleDSKey, "DELETE_SUCCESSFUL");
			// The first entry of a policy rule starts a new set, and later entries of the same
			// rule join it, so each key maps to all of its entries.
			if (aclRuleMap.get(policyAccessControlRuleRef) == null) {
				pacrEntries = new WTHashSet();
				pacrEntries.add(entry);
				aclRuleMap.put(policyAccessControlRuleRef, pacrEntries);
			} else {
				pacrEntries = (WTSet) aclRuleMap.get(policyAccessControlRuleRef);
				pacrEntries.add(entry);
				aclRuleMap.put(policyAccessControlRuleRef, pacrEntries);
			}
		}
		long preDelete = System.currentTimeMillis();
		if (LOGGER_PERF.isDebugEnabled()) {
			LOGGER_PERF.debug(" Time taken to construct the Map< AccessPolicyRule, WTSet<WTAclEntry> > of size " + aclRuleMap.size() + " is "
					+ (preDelete - start));
		}

		try {
			// Chunking applies only above 2000 keys. For example, 4500 keys give calls of 2000,
			// 2000 and 500, while exactly 2000 keys take the single-call branch.
			if (aclRuleMap != null && aclRuleMap.size() > CHUNK_SIZE) {
				Iterator iter = aclRuleMap.entrySet().iterator();
				int i = 0;
				WTKeyedHashMap tempMap = new WTKeyedHashMap();
				while (iter.hasNext()) {
					// The full-chunk check runs before the next key is added, so a chunk is sent
					// only when another key is waiting. The remainder after the loop is sent as
					// the final chunk.
					if (tempMap.size() == CHUNK_SIZE) {
						i++;
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(" Processing chunk number " + i + " of size " + tempMap.size());
						}
						AccessControlServerHelper.manager.deleteAccessControlRules(tempMap, deleteResolution);
						tempMap = new WTKeyedHashMap();
					}
					Map.Entry entry = (Map.Entry) iter.next();
					tempMap.put(entry.getKey(), entry.getValue());
				}
				// Process final chunk 
				if (tempMap.size() > 0) {
					// With 2001 keys the loop sends one chunk of 2000, and this last call sends
					// the single remaining key.
					i++;
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(" Processing final chunk number " + i + " of size " + tempMap.size());
					}
					AccessControlServerHelper.manager.deleteAccessControlRules(tempMap, deleteResolution);
				}
			} else {
				//Process the map of only size <= 2000
				if (aclRuleMap != null && aclRuleMap.size() > 0) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(" Processing one and only chunk of size " + aclRuleMap.size());
					}
					// Here the whole map, from 1 to 2000 keys, goes in one call; an empty map
					// makes no call.
					AccessControlServerHelper.manager.deleteAccessControlRules(aclRuleMap, deleteResolution);
				}
			}
		} catch (MismatchedAccessControlRulesException e) {
			// The exception is logged at info and rethrown unchanged, so the caller still receives
			// the mismatch type.
			LOGGER.info(" MismatchedAccessControlRulesException occured while deleting PACR: " + e.getMessage());
			throw e;
		} catch (WTPropertyVetoException e) {
			// Veto exceptions are wrapped so the method keeps its WTException contract.
			throw new WTException(e);
		}
		long postDelete = System.currentTimeMillis();
		if (LOGGER_PERF.isDebugEnabled()) {
			LOGGER_PERF.debug(" Time taken to just delete WTAclEntrys and update AccessPolicyRules is : " + (postDelete - preDelete));
			LOGGER_PERF.debug(" Total time taken for the BACPACRDeleteProcessor to complete " + (postDelete - start));
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(" BACPACRDeleteProcessor completed !!!");
		}
	}

	/**
	 * Builds an unsaved AccessControlRule from the entry's policy rule (domain, selector type id
	 * and state) and the entry's principal. A selector state name of "ALL" is passed to
	 * State.toState as null rather than as a name.
	 */
	private AccessControlRule getAccessControlRule(WTAclEntry entry) throws WTException {
		final AccessPolicyRule accessPolicyRule = (AccessPolicyRule) entry.getAclReference().getObject();

		final AdminDomainRef adminDomainRef = accessPolicyRule.getDomainRef();

		final WTPrincipalReference principalRef = entry.getPrincipalReference();
		final AccessSelector selector = accessPolicyRule.getSelector();

		final String typeId = selector.getTypeId();
		String dsState = selector.getStateName();
		dsState = dsState.equals("ALL") ? null : dsState;

		final AccessControlRule accessControlRuleDS = new AccessControlRule(adminDomainRef, typeId, State.toState(dsState), principalRef);
		// The all-except flag is copied so this identity matches the one findPACRSByParams builds
		// from the isAllExceptPrincipal parameter.
		accessControlRuleDS.setAllExceptPrincipal(entry.isAllExceptPrincipal());
		return accessControlRuleDS;
	}

	/**
	 * Returns the access control rule described by the given WTAclEntry.
	 *
	 * @param obj The WTAclEntry to derive the rule from
	 *
	 * @return The AccessControlRule derived from the given object
	 *
	 * @throws WTException If any error occurs while retrieving the object
	 */
	@Override
	protected Object getActualObject(Object obj) throws WTException {
		return getAccessControlRule((WTAclEntry) obj);
	}

	/**
	 * Finds objects to delete given their identity parameters.
	 *
	 * @param identityParams The list of Maps containing the identifying parameters
	 *
	 * @return The references of the WTAclEntries to be deleted, keyed by their object identifier
	 *
	 * @throws WTException If any error occurs while retrieving the objects
	 */
	@Override
	protected Map<Object, WTReference> findByIdentityParams(List<Map<String, String>> identityParams) throws WTException {
		return findPACRSByParams(identityParams);
	}

	/**
	 * Each identity map becomes a candidate rule. A map is skipped when its typeId has no
	 * persisted type, its domainPath is not in the domain cache, or no principal can be fetched.
	 * Every found rule adds up to three references (grant, deny, absolute deny) keyed by the
	 * ObjectIdentifier string, so the result can hold more entries than there were input maps.
	 */
	private Map<Object, WTReference> findPACRSByParams(Collection<Map<String, String>> queryParams) throws WTException {
		final Map<Object, WTReference> result = new HashMap<>();
		List accessControlRuleDS = new ArrayList();

		for (Map<String, String> map : queryParams) {
			final String typeId = map.get("typeId");
			final String stateName = map.get("stateName");
			final String domainPath = map.get("domainPath");
			final String isAllExceptPrincipal = map.get("isAllExceptPrincipal");
			// Domains are looked up only in the cache held in the MethodContext, with no query by
			// path.
			AdministrativeDomain domain = getDomainCache().get(domainPath);

			if (null == TypedUtility.getPersistedType(typeId) || null == domain) {
				continue;
			}
			WTPrincipalReference wtPrincipalRef = BACServerHelper.fetchPrincipal(map);
			if (wtPrincipalRef == null) {
				continue;
			}

			String dsState = stateName;
			// "ALL" becomes a null state, the same as in getAccessControlRule, so both build
			// matching rule identities.
			dsState = dsState.equals("ALL") ? null : dsState;
			final AccessControlRule accessControlRule = new AccessControlRule((AdminDomainRef.newAdminDomainRef(domain)), typeId, State.toState(dsState), wtPrincipalRef);
			// parseBoolean gives false for a missing value or any text other than "true", ignoring
			// case.
			accessControlRule.setAllExceptPrincipal(Boolean.parseBoolean(isAllExceptPrincipal));
			accessControlRuleDS.add(accessControlRule);
		}

		if (!accessControlRuleDS.isEmpty()) {
			try {
				// The manager's result replaces the candidate list; null elements in it are
				// skipped below.
				accessControlRuleDS = AccessControlServerHelper.manager.findAccessControlRules(accessControlRuleDS);
			} catch (WTPropertyVetoException e) {
				throw new WTException(e);
			}
		}

		for (Object object : accessControlRuleDS) {
			AccessControlRule pacrObj = (AccessControlRule) object;
			if (pacrObj == null) {
				continue;
			}

			ObjectIdentifier grantId = pacrObj.getGrantEntryId();
			ObjectIdentifier denyId = pacrObj.getDenyEntryId();
			ObjectIdentifier absoluteDenyEntryId = pacrObj.getAbsoluteDenyEntryId();

			// A rule with grant and deny entries but no absolute deny adds two references. An id
			// seen twice keeps a single map entry.
			if (grantId != null) {
				result.put(grantId.toString(), ObjectReference.newObjectReference(grantId));
			}
			if (denyId != null) {
				result.put(denyId.toString(), ObjectReference.newObjectReference(denyId));
			}
			if (absoluteDenyEntryId != null) {
				result.put(absoluteDenyEntryId.toString(), ObjectReference.newObjectReference(absoluteDenyEntryId));
			}
			// The search mechanism and type are cached under the identity of the rule that was
			// found, not of the input map.
			final String dsKey = BACIXBHelper.getIdentityFromObject(pacrObj, getObjSelector());
			final String objType = getObjType();
			//put search mechanism and object type in the delete cache
			BACIXBHelper.setsearchMechanismInDeleteCache(dsKey, new WTMessage(ixbResource.class.getName(), "330", null).getLocalizedMessage());
			BACIXBHelper.setObjectTypeInDeleteCache(dsKey, objType);

		}
		return result;
	}

	/**
	 * Returns the domain map stored under "DOMAINS_MAP_KEY". With no MethodContext it returns an
	 * empty map, so every domainPath lookup misses and every identity map is skipped.
	 */
	private HashMap<String, AdministrativeDomain> getDomainCache() {
		final MethodContext context = MethodContext.getContext();
		HashMap<String, AdministrativeDomain> domainMap = new HashMap<>();
		if (context != null) {
			domainMap = (HashMap<String, AdministrativeDomain>) context.get("DOMAINS_MAP_KEY");
		}
		return domainMap;
	}

	/**
	 * THROW_EXCEPTION is kept when no resolution has been recorded for UNABLE_TO_DELETE on the
	 * received delivery.
	 */
	private AccessControlManagerSvr.DeleteResolution getDeleteResolution() {
		AccessControlManagerSvr.DeleteResolution deleteResolution = AccessControlManagerSvr.DeleteResolution.THROW_EXCEPTION;
		ResolutionType resolutionType = ConflictServerHelper.getResolution(MethodContext.getContext().get("RECEIVED_DELIVERY"),
				(DeleteConflictType.UNABLE_TO_DELETE));
		if (resolutionType != null) {
			deleteResolution = mapUserSpecifiedResolution(resolutionType);
		}
		return deleteResolution;
	}

	/**
	 * Maps FORCE to FORCE_DELETE, OVERWRITE to OVERWRITE_RULE and SKIP to SKIP_DELETE. Any other
	 * resolution type leaves the result null.
	 */
	private AccessControlManagerSvr.DeleteResolution mapUserSpecifiedResolution(ResolutionType resolutionType) {
		AccessControlManagerSvr.DeleteResolution deleteResolution = null;
		if (resolutionType.equals(DeleteResolution.FORCE)) {
			deleteResolution = AccessControlManagerSvr.DeleteResolution.FORCE_DELETE;
		} else if (resolutionType.equals(DeleteResolution.OVERWRITE)) {
			deleteResolution = AccessControlManagerSvr.DeleteResolution.OVERWRITE_RULE;
		} else if (resolutionType.equals(DeleteResolution.SKIP)) {
			deleteResolution = AccessControlManagerSvr.DeleteResolution.SKIP_DELETE;
		}
		return deleteResolution;
	}

	/**
	 * Gets the conflict elements for delete.
	 *
	 * @param request The FederationActionRequest being processed from BackingServer
	 * @param identityParams List of attribute maps representing the objects identified with the intent of being deleted
	 * @return The list of ConflictElements associated to the given objects.
	 *
	 * @throws WTException If any error occurs while finding the objects or their conflicts.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ConflictElement> getConflictElements(FederationActionRequest request, List<Map<String, String>> identityParams) throws WTException {

		Set<AccessControlRule> conflictedRule;
		List<ConflictElement> pacrConflictElementList = null;

		try {
			WTSet pacrListForDeletion;
			// Uses the same lookup as delete, so conflicts are checked for the exact entries that
			// delete would remove.
			pacrListForDeletion = new WTHashSet(findObjects(request, identityParams).values());
			WTSet wtPersistablePacr = new WTHashSet();
			wtPersistablePacr.addAll(pacrListForDeletion.persistableCollection()); //Will obtain the persistable versions of the passed WTAclEntry
			// The set holds only the rules the helper reports as conflicting.
			conflictedRule = BACAccessControlSvrHelper.getAccessControlRuleWithConflicts(wtPersistablePacr);

			//Will get the ConflictElement from the list of conflicted rules containing all the conflicts
			pacrConflictElementList = createConflictElementsFrom(conflictedRule);
		} catch (WTException e) {
			// The error is logged with its stack trace and rethrown, so the caller still handles
			// the failure.
			LOGGER.error("Error ocuured while Deleting the objects:", e);
			throw e;
		}

		return pacrConflictElementList;
	}

	/**
	 * Creates a list of ConflictElements from the set of AccessControlRules passed to it
	 * @param accessControlRules Set containing the conflicted rules
	 * @return List of ConflictElement
	 */
	private List<ConflictElement> createConflictElementsFrom(Set<AccessControlRule> accessControlRules) throws WTException {
		// A null rule set gives an empty list. Any non-null set, even an empty one, gives exactly
		// one ConflictElement that covers every rule.
		List<ConflictElement> conflictElementList = new ArrayList<>();
		if (accessControlRules != null) {
			StringBuffer buffer = new StringBuffer();
			for (AccessControlRule rule : accessControlRules) {
				// Get localized conflict message to apply in buffer.
				WTMessage msg = new WTMessage(BACAccessResource.class.getName(), "58",
						new Object[]{rule.toString()});
				// Each rule adds one localized line, and a blank line separates it from the next
				// rule in the single conflict message.
				buffer.append(msg.getLocalizedMessage() + "\n\n");
			}

			// The offered choices depend on the BAC context. Synchronized mode offers retry, force
			// and overwrite, selective mode adds skip, and any other context leaves the array
			// null. Retry is the default in every case.
			ResolutionType[] resolutionType = null;
			IXApplicationContext ctx = IXApplicationContext.toIXApplicationContext((String) MethodContext.getContext().get("BAC_CONTEXT"));
			if (IXApplicationContext.BAC.equals(ctx)) {
				if (IXApplicationContext.SYNCHRONIZED.equals(ctx.getSubContext())) {
					resolutionType = new ResolutionType[]{DeleteResolution.RETRY, DeleteResolution.FORCE, DeleteResolution.OVERWRITE};
				} else if (IXApplicationContext.SELECTIVEMODE.equals(ctx.getSubContext())) {
					resolutionType = new ResolutionType[]{DeleteResolution.RETRY, DeleteResolution.SKIP, DeleteResolution.FORCE, DeleteResolution.OVERWRITE};
				}
			}
			ConflictElement element = new ConflictElement(DeleteConflictType.UNABLE_TO_DELETE, resolutionType, DeleteResolution.RETRY,
					new LocaleIndependentMessage(buffer.toString()), MethodContext.getContext().get("RECEIVED_DELIVERY"));
			conflictElementList.add(element);

			//Pick up the selected resolution type
			ResolutionType userResolution = ConflictServerHelper.getResolution(MethodContext.getContext().get("RECEIVED_DELIVERY"),
					(DeleteConflictType.UNABLE_TO_DELETE));

			//Record the conflict and status of each rule in the delete cache
			for (AccessControlRule rule : accessControlRules) {
				final String dsKey = BACIXBHelper.getIdentityFromObject(rule, getObjSelector());
				BACIXBHelper.setObjectTypeInDeleteCache(dsKey, getObjType());
				BACIXBHelper.setConflictInDeleteCache(dsKey, DeleteConflictType.UNABLE_TO_DELETE.getShortDescription(SessionHelper.getLocale()));

				//Get the status message to update cache
				String failureMessage;
				// With no choice yet, or with RETRY, only a failure status is cached and no import
				// summary is written.
				if (userResolution == null || DeleteResolution.RETRY.equals(userResolution)) {
					failureMessage = new WTMessage(ixbResource.class.getName(), "331", null).getLocalizedMessage(SessionHelper.getLocale());
				} else {
					// Otherwise the status comes from the chosen resolution, and the summary
					// records whether the rule was skipped, force-deleted or overwritten.
					failureMessage = getStatusMessage(userResolution);
					String importSummary = null;
					//Set the post processed status for the current object
					if (userResolution.equals(DeleteResolution.SKIP)) {
						importSummary = "DELETE_SKIPPED_DUE_TO_CONFLICT";
					} else if (userResolution.equals(DeleteResolution.FORCE)) {
						importSummary = "DELETE_SUCCESSFUL_WITH_CONFLICT";

					} else if (userResolution.equals(DeleteResolution.OVERWRITE)) {
						importSummary = "UPDATE_SUCCESSFUL_WITH_CONFLICT";
					}

					BACIXBHelper.setImportSummaryInDeleteCache(dsKey, importSummary);
				}
				BACIXBHelper.setStatusInDeleteCache(dsKey, failureMessage);
			}
		}
		return conflictElementList;
	}

	/**
	 * This type string is written into every delete-cache entry this class records.
	 */
	@Override
	public String getObjType() {
		return "PolicyAccessControlRule";
	}

	/**
	 * Selector passed to getIdentityFromObject, so the cache keys built in delete,
	 * findPACRSByParams and the conflict pass match.
	 */
	@Override
	public String getObjSelector() {
		return "AccessControlRule";
	}

}
