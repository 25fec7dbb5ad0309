/*
 * Exports access control rules to XML and imports them back, in batches. For export,
 * prepareForExport groups the incoming ACL entries by the rule they belong to and looks up the
 * persisted rules. exportObject then writes each rule once, however many of its entries arrive.
 * For import, rules are built from the XML elements and matched against existing ones: by identity
 * (domain, type, state, principal) or, in BAC mode, by CI and by the entries' local ids. They are
 * then created or updated in bulk. Conflict checks walk the same matching path with reporting on,
 * and synchronized or tracked BAC imports compare and copy entry modify stamps.
 */
package wt.access.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.beans.PropertyVetoException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.access.AccessControlHelper;
import wt.access.AccessControlRule;
import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.access.AccessPermissionSet;
import wt.access.AccessPolicyRule;
import wt.access.AccessSelector;
import wt.access.WTAclEntry;
import wt.access.ixb.handlers.forattributes.ExpImpForAdHocAclEntrySetAttr;
import wt.access.ixb.publicforhandlers.IXBAccessControlHelper;
import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import wt.clients.ixb.ixbResource;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectNoLongerExistsException;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.WTReference;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.inf.container.ContainerPathException;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.bac.BACIXHandlerIfc;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.IxbHndHelper.ElementObjectPair;
import wt.ixb.publicforhandlers.LogHelper;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.lifecycle.State;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.org.OrganizationServicesHelper;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.org.ixb.handlers.forattributes.ExpImpForWTPrincipalReferenceAttr;
import wt.pom.Transaction;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.type.TypedUtility;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;

/**
 * Export state lives in instance fields that prepareForExport fills and exportObject consumes, so
 * both calls must run on the same instance, prepareForExport first; exportObject dereferences
 * entryToIndex without a null check.
 */
@ExportableType(handlerType = "Class", className = WTAclEntry.class, generateCode = false, rootTag = "AccessControlRule")
public class ExpImpForAccessControlRule extends _ExpImpForAccessControlRule implements BACIXHandlerIfc {

	/**
	 * Root tag of every rule element; exportRule also uses it to name the child it adds, and
	 * getRuleIdentityAsString uses it as a prefix.
	 */
	public static final String ACCESS_CONTROL_RULE_NAME = "AccessControlRule";
	/**
	 * Child element names that _exportAttributes writes and the import methods read back, so
	 * renaming one breaks round trips of files already written.
	 */
	public static final String DOMAIN_NAME = "domainName";
	public static final String PERSISTED_TYPE = "persistedType";
	public static final String GRANT_PERMISSION_SET = "grantPermissionSet";
	public static final String DENY_PERMISSION_SET = "denyPermissionSet";
	public static final String ABSOLUTE_DENY_PERMISSION_SET = "absoluteDenyPermissionSet";
	/**
	 * Written as a bare marker element when the rule excludes its principal; getAllExceptPrincipal
	 * reads a missing value attribute as true, so the marker alone means true.
	 */
	public static final String ALL_EXCEPT_PRINCIPAL = "allExceptPrincipal";
	public static final String ALL_EXCEPT_PRINCIPAL_VALUE = "value";
	/**
	 * Path, relative to the rule element, of the localId that exportRulePermissionSet writes under
	 * a permission set, e.g. grantPermissionSet/ObjectID/localId; getRuleXMLToOidsMap reads these
	 * three paths to find the matching entries on the target.
	 */
	private static final String GRANT_OID_PATH = "grantPermissionSet" + "/"
			+ "ObjectID/localId";
	private static final String DENY_OID_PATH = "denyPermissionSet" + "/"
			+ "ObjectID/localId";
	private static final String ABSDENY_OID_PATH = "absoluteDenyPermissionSet"
			+ "/" + "ObjectID/localId";
	private static final String CLASSNAME = ExpImpForAccessControlRule.class
			.getName();
	/**
	 * Resource bundle for the numbered conflict and error messages ("1" to "9") raised by this
	 * handler.
	 */
	private static final String CONFLICT_RESOURCE = "wt.access.ixb.handlers.forclasses.forclassesResource";
	/**
	 * Resource bundle for the named conflict keys such as PARTICIPANT_NOT_FOUND and
	 * CONTAINER_DOES_NOT_EXIST.
	 */
	protected static final String IXB_CONFLICT_RESOURCE = "wt.ixb.publicforhandlers.imp.IXBImpConflictRB";

	private static final Logger LOG = LogR.getLogger(CLASSNAME);

	/**
	 * Maps each exported entry's oid to the slot of its rule in cachedRuleList; entries that
	 * belong to the same rule share one slot.
	 */
	private HashMap<ObjectIdentifier, Integer> entryToIndex = null;
	/**
	 * One rule per distinct (domain, type, state, principal, allExceptPrincipal). Once looked up,
	 * the list holds the persisted rules, and a slot is set to null after its rule is exported.
	 */
	private List<AccessControlRule> cachedRuleList = null;
	/**
	 * Keyed by entry oid; after the refresh in prepareForExport its values give _exportAttributes
	 * the persist info used for BACInfo, and exportObject removes entries once their rule is
	 * written.
	 */
	private WTValuedHashMap oidToEntryMap = null;

	/**
	 * Local ids of entries whose rule has already been written. prepareForExport does not clear
	 * it, so it accumulates for the life of the handler instance.
	 */
	private HashSet<Long> exportedOidSet = new HashSet<Long>();

	// This property is used to pass down to the importer instruction in the
	// general context. It helps us notify the various parts
	// of the PACR mechanism that we will attempt to replace the existing
	// enabled rules, if we find any conflict...
	public static String ENABLE_ACCESS_CONTROL_RULE_OVERWRITES = "wt.access.policy.enable.overwrites";

	@Override
	protected String getRootTag() {
		return ACCESS_CONTROL_RULE_NAME;
	}

	/**
	 * Must run before exportObject. It builds one AccessControlRule per ACL entry from the entry's
	 * policy selector and principal, folds duplicates into cachedRuleList, and replaces that list
	 * with the persisted rules. It then loads every grant, deny and absolute-deny entry of those
	 * rules into oidToEntryMap, including entries that were not in the input collection.
	 */
	@Override
	public void prepareForExport(WTCollection entries, Exporter exporter)
			throws WTException {
		entryToIndex = new HashMap<ObjectIdentifier, Integer>();
		this.cachedRuleList = new ArrayList<AccessControlRule>();
		this.oidToEntryMap = new WTValuedHashMap();
		// Entry to ACL reference; all the references are inflated in one call before the loop
		// below reads them as AccessPolicyRule.
		WTValuedHashMap aclEntryMap = new WTValuedHashMap();
		for (Iterator<?> it = entries.persistableIterator(); it.hasNext();) {
			Object item = it.next();
			// Anything other than a WTAclEntry in the collection is skipped and gets no index, so
			// exportObject never sees a slot for it.
			if (!(item instanceof WTAclEntry))
				continue;
			WTAclEntry aclE = (WTAclEntry) item;
			aclEntryMap.put(aclE, aclE.getAclReference());
			oidToEntryMap.put(aclE.getPersistInfo().getObjectIdentifier(), aclE);
		}
		CollectionsHelper.inflate((WTCollection) aclEntryMap.values());
		for (Iterator<?> i = aclEntryMap.wtKeySet().persistableIterator(); i
				.hasNext();) {
			WTAclEntry aclE = (WTAclEntry) i.next();
			AccessPolicyRule acl = (AccessPolicyRule) aclEntryMap
					.getPersistable(aclE);
			AccessSelector sel = acl.getSelector();
			State state = null;
			// A state name of ALL, in any case, becomes a null state, which the rule treats as all
			// states.
			if (!sel.getStateName().equalsIgnoreCase("ALL"))
				state = State.toState(sel.getStateName());
			String sourceId = TypedUtility.getExternalTypeIdentifier(sel
					.getTypeId());
			AccessControlRule rule = new AccessControlRule(AdminDomainRef
					.newAdminDomainRef(sel.getOwnerRef().getObjectId()),
					sourceId, state, aclE.getPrincipalReference());
			rule.setAllExceptPrincipal(aclE.isAllExceptPrincipal());
			// See if this rule matches any existing one in the cachedRuleList
			int pos = this.cachedRuleList.indexOf(rule);
			if (pos > -1) {
				this.entryToIndex.put(aclE.getPersistInfo()
						.getObjectIdentifier(), pos);
			} else {
				this.cachedRuleList.add(rule);
				this.entryToIndex.put(aclE.getPersistInfo()
						.getObjectIdentifier(), this.cachedRuleList.size() - 1);
			}
		}
		// The indices stored above stay valid only if the lookup returns a list of the same size
		// and order as its input.
		cachedRuleList = fetchPACRs(cachedRuleList);
		if (this.cachedRuleList != null) {
			// populate oidToEntryMap with WTAclEntries corresponding to any
			// PACRs found here
			for (AccessControlRule r : cachedRuleList) {
				ObjectIdentifier grantID = r.getGrantEntryId();
				ObjectIdentifier denyID = r.getDenyEntryId();
				ObjectIdentifier absDenyID = r.getAbsoluteDenyEntryId();
				// if grantPermissions are granted then fetch the WTAclEntry and
				// populate oidToEntryMap with WTAclEntry. Do the same for other
				// two categories
				if (grantID != null && !oidToEntryMap.containsKey(grantID)) {
					oidToEntryMap.put(grantID, grantID);
				}
				if (denyID != null && !oidToEntryMap.containsKey(denyID)) {
					oidToEntryMap.put(denyID, denyID);
				}
				if (absDenyID != null
						&& !oidToEntryMap.containsKey(absDenyID)) {
					oidToEntryMap.put(absDenyID, absDenyID);
				}
			}
		}
		// lets refresh the WTAclEntries found in oidToEntryMap
		CollectionsHelper.manager.refresh(oidToEntryMap.wtValues());
	}

	/**
	 * Looks up the persisted rules for the given rule keys in one server call. A null or empty
	 * input returns a new empty list without calling the server, and a property veto is rethrown
	 * as WTException.
	 */
	private List<AccessControlRule> fetchPACRs(List<AccessControlRule> accList)
			throws WTException {
		List<AccessControlRule> finalList = new ArrayList<AccessControlRule>();
		if (accList != null && !accList.isEmpty()) {
			try {
				finalList = AccessControlServerHelper.manager
						.findAccessControlRules(accList);
			} catch (WTPropertyVetoException e) {
				throw new WTException(e);
			}
		}
		return finalList;
	}

	/**
	 * Writes the rule of the given entry once. Later entries of the same rule are skipped because
	 * their oids are removed from entryToIndex and their ids added to exportedOidSet.
	 */
	@Override
	public void exportObject(Object obj, Exporter exporter) throws WTException {
		WTAclEntry element = (WTAclEntry) obj;
		ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier(element);
		long persistedOid = oid.getId();
		boolean exportableEntry = IXBAccessControlHelper
				.isPrincipalExportable(element.getPrincipalReference());
		// In BAC mode an entry whose principal cannot be exported stops the export with message
		// "8"; outside BAC such an entry is skipped silently.
		if ((!exportableEntry) && BACIXBHelper.isBAC(exporter)) {
			throw new WTException(CONFLICT_RESOURCE, "8", null);
		}
		if (exportableEntry) {
			// No index means the entry was not prepared or another entry of the same rule already
			// exported it.
			if (!this.entryToIndex.containsKey(oid))
				return;
			int index = ((Integer) this.entryToIndex.get(oid)).intValue();
			AccessControlRule r = (AccessControlRule) this.cachedRuleList
					.get(index);
			// A null slot means the rule was not found on lookup or was already written through
			// another entry of it.
			if (r == null) {
				LOG.error("PACR not found for oid " + oid);
				return;
			}

			// Get hold of the grantOid, denyOid and absoluteDenyOid for the
			// entry oid
			ObjectIdentifier grantOid = r.getGrantEntryId();
			ObjectIdentifier denyOid = r.getDenyEntryId();
			ObjectIdentifier absDenyOid = r.getAbsoluteDenyEntryId();
			// Remove the oids corresponding to the PACR from oidToIndex map so
			// that we dont have a PACR getting created for every oid
			this.entryToIndex.remove(grantOid);
			this.entryToIndex.remove(denyOid);
			this.entryToIndex.remove(absDenyOid);
			// replace the PACR with null to short circit the lookup of multiple
			// PACR for OIDs corresponding to the same rule
			this.cachedRuleList.set(index, null);
			// Lets make sure that PACR export happens only once
			if (!this.exportedOidSet.contains(persistedOid))
				super.exportObject(r, exporter);
			// We do not want to check these OIDs now even if we find the rules
			// for some of these OIDs
			// Remove them from the oidToEntryMap - to short circit any
			// duplicate PACR creation
			if (grantOid != null) {
				this.exportedOidSet.add(grantOid.getId());
				this.oidToEntryMap.remove(grantOid);
			}
			if (denyOid != null) {
				this.exportedOidSet.add(denyOid.getId());
				this.oidToEntryMap.remove(denyOid);
			}
			if (absDenyOid != null) {
				this.exportedOidSet.add(absDenyOid.getId());
				this.oidToEntryMap.remove(absDenyOid);
			}
		}
	}

	/**
	 * Outside BAC, checks each element against the existing rule with the same identity. A
	 * permission mismatch is reported as a conflict unless the importer's general context enables
	 * overwrites, in which case importElements updates the rule instead.
	 */
	@Override
	public void checkConflicts(List<IxbElement> elements, Importer importer)
			throws WTException {

		if (BACIXBHelper.isBAC(importer)) {
			// BAC imports use CI, local-id and timestamp checks instead of the permission
			// comparison below.
			checkConflictsForBAC(elements, importer);
			return;
		}

		// The list lines up with elements by position; each slot holds the existing persisted
		// rule, or null when there is none. An empty elements list yields null, and the loop then
		// never runs.
		List<AccessControlRule> newItems = findExistingObjects(elements,
				importer, true);
		for (int i = 0; i < elements.size(); i++) {
			AccessControlRule newItem = newItems.get(i);
			IxbElement element = (IxbElement) elements.get(i);
			if (newItem != null) {
				// The incoming permission sets are read directly from the element and compared
				// with those of the existing rule.
				boolean allExceptPrincipal = getAllExceptPrincipal(element);
				AccessPermissionSet newGrantPset = importPermissionSet(
						"grantPermissionSet", element, importer);
				AccessPermissionSet newDenyPset = importPermissionSet(
						"denyPermissionSet", element, importer);
				AccessPermissionSet newAbsDenyPset = importPermissionSet(
						"absoluteDenyPermissionSet", element, importer);
				// The selector is rebuilt only to name the rule in the debug line and the conflict
				// message.
				State state = newItem.getState();
				String stateName = state == null ? "ALL" : state.toString();
				AccessSelector sel = AccessSelector.newAccessSelector(newItem
						.getDomainRef(), newItem.getTypeId(), stateName);
				// NOT OK: Ignore and report conflict:
				if (!(equalOrBothNull(newGrantPset, newItem.getGrantPermissions())
						&& equalOrBothNull(newDenyPset, newItem
								.getDenyPermissions())
						&& equalOrBothNull(newAbsDenyPset, newItem
								.getAbsoluteDenyPermissions()))
						&& !"true".equalsIgnoreCase((String) importer.generalContext
								.get(ENABLE_ACCESS_CONTROL_RULE_OVERWRITES))) {
					PP("checkConflicts: Existing permissions don't match for: "
							+ sel + " and principal: "
							+ newItem.getPrincipalRef()
							+ " and allExceptPrincipal=" + allExceptPrincipal);

					IXBImpConflict conflict = new IXBImpConflict(
							"wt.access.ixb.handlers.forclasses.forclassesResource",
							"1", new Object[] { newItem.getPrincipalRef(), sel },
							"", false);
					importer.generalConflictSet.addConflict(
							IXBConflictType.EXISTING_OBJECT_CONFLICT,
							conflict, element, importer, null);
				}
			}
			// The current object id is reset after each element so a later conflict is not tagged
			// with this element.
			importer.generalConflictSet.setCurrentObjectID("");
		}
	}

	/**
	 * BAC conflict pass with reporting on, so loading the elements already records container,
	 * domain, type and principal conflicts. When synchronized, it flags rules that exist by
	 * identity but were not linked through CI or local id. When synchronized or tracked, it flags
	 * linked rules whose target entries changed after the export stamps.
	 */
	private void checkConflictsForBAC(List<IxbElement> elements,
			Importer importer) throws WTException {
		Object[] aiv = null;
		// Ignored elements and those whose selector or principal failed to resolve are left out of
		// this map.
		HashMap<IxbElement, AccessControlRule> incomingAclMap = loadRulesFromElements(
				elements, importer, true);
		// check for duplicate ACR using the unique (policy/domain, type,
		// state,principal-ref) constraint
		HashMap<IxbElement, ObjectIdentifier[]> foundAclMap = null;
		// foundAclMap stays null unless the import is synchronized or tracked; both blocks below
		// that read it run only under those same conditions.
		if (BACIXBHelper.isSynchronized(importer)
				|| BACIXBHelper.isTracked(importer)) {
			foundAclMap = findExistingWTAclEntriesBAC(elements, incomingAclMap,
					importer, false);
		}
		// Identity matches: each element maps to the persisted rule with the same key, or has no
		// entry when none exists.
		HashMap<IxbElement, AccessControlRule> duplicateAclMap = findByIdentity(incomingAclMap);

		if (BACIXBHelper.isSynchronized(importer)) {
			// report a CONFLICT if PACR is not found in target but exists
			// logically using the unique (policy/domain, type,
			// state,principal-ref) constraint
			HashSet<IxbElement> pacrFound = new HashSet<IxbElement>();
			HashSet<IxbElement> wtacFound = new HashSet<IxbElement>();
			for (Map.Entry<IxbElement, AccessControlRule> iter : duplicateAclMap
					.entrySet()) {
				if (iter.getValue() != null) {
					pacrFound.add(iter.getKey());
				}
			}
			for (Map.Entry<IxbElement, ObjectIdentifier[]> iter : foundAclMap
					.entrySet()) {
				if (iter.getValue() != null) {
					wtacFound.add(iter.getKey());
				}
			}
			// The difference leaves elements that match by identity but were not linked by CI or
			// local id. For example, if E1 and E2 both match by identity and only E1 was found by
			// CI, E2 is reported as already existing.
			pacrFound.removeAll(wtacFound);
			if (!pacrFound.isEmpty()) {
				for (IxbElement lIxbElement : pacrFound) {
					String objId = null;
					if (BACIXBHelper.isBAC(importer)) {
						// Make an entry in the import report
						objId = setObjectTypeInImportCache(lIxbElement);
					} else {
						objId = getObjectDisplayID(lIxbElement, importer);
					}

					importer.setCurrentObjId(lIxbElement);
					importer.generalConflictSet.setCurrentObjectID(objId);
					if (incomingAclMap.get(lIxbElement) == null) {
						continue;
					}
					try {
						// The per-element flag in the method context is set only for the
						// addConflict call and removed in finally, even if adding the conflict
						// throws.
						MethodContext.getContext().put(lIxbElement, Boolean.TRUE);
						IXBImpConflict conflict = new IXBImpConflict(
								IXB_CONFLICT_RESOURCE,
								"ACCESS_CONTROL_RULE_ALREADY_EXISTS",
								getRuleIdentity(lIxbElement), "objectContainerPath", null,
								objId, true);

						importer.generalConflictSet.addConflict(
								IXBConflictType.ACCESS_CONTROL_RULE_ALREADY_EXISTS,
								conflict, lIxbElement, importer, null);
					} finally {
						MethodContext.getContext().remove(lIxbElement);
					}
				}
			}
		}

		if (BACIXBHelper.isSynchronized(importer)
				|| BACIXBHelper.isTracked(importer)) {

			// The entries of all identity matches are refreshed together, so the stamp comparison
			// below reads current modify stamps from this set.
			WTHashSet toRefresh = new WTHashSet();
			for (AccessControlRule rule : duplicateAclMap.values()) {
				if (rule != null) {
					if (rule.getGrantEntryId() != null) {
						toRefresh.add(rule.getGrantEntryId());
					}
					if (rule.getDenyEntryId() != null) {
						toRefresh.add(rule.getDenyEntryId());
					}
					if (rule.getAbsoluteDenyEntryId() != null) {
						toRefresh.add(rule.getAbsoluteDenyEntryId());
					}
				}
			}
			CollectionsHelper.manager.refresh(toRefresh);

			for (Map.Entry<IxbElement, ObjectIdentifier[]> entry : foundAclMap
					.entrySet()) {
				IxbElement element = entry.getKey();
				if (entry.getValue() == null) {
					continue;
				}
				// The ids checked come from the identity match, not from the CI or local-id
				// lookup. This is why an element linked by those lookups must also have an
				// identity match.
				AccessControlRule rule = duplicateAclMap.get(element);
				if (rule != null) {
					ObjectIdentifier[] oids = new ObjectIdentifier[3];
					oids[0] = rule.getGrantEntryId();
					oids[1] = rule.getDenyEntryId();
					oids[2] = rule.getAbsoluteDenyEntryId();

					String objId = null;
					if (BACIXBHelper.isBAC(importer)) {
						// Make an entry in the import report
						objId = setObjectTypeInImportCache(element);
					} else {
						objId = getObjectDisplayID(element, importer);
					}

					importer.setCurrentObjId(element);
					importer.generalConflictSet.setCurrentObjectID(objId);
					// A conflict is raised when a target entry is missing for a set present in the
					// file, or when a target entry was modified after the incoming stamp.
					if (isACROnTargetModified(element, oids, toRefresh)) {
						try {
							MethodContext.getContext().put(element, Boolean.TRUE);
							IXBImpConflict conflict = new IXBImpConflict(
									IXB_CONFLICT_RESOURCE,
									"ACCESS_CONTROL_RULE_ON_TARGET_HAS_BEEN_UPDATED",
									getRuleIdentity(element), "name",
									null, objId, true);
							importer.generalConflictSet
									.addConflict(
											IXBConflictType.OBJECT_ON_TARGET_HAS_BEEN_UPDATED,
											conflict, element, importer, null);
						} finally {
							MethodContext.getContext().remove(element);
						}
					}
				} else {
					// An element linked by CI or local id but absent from the identity matches
					// stops the check with message "9".
					throw new WTException(CONFLICT_RESOURCE, "9", aiv);
				}
				// If we don't find the ACR in duplicateAclMap then it is
				// definitely a bug as it should find only such acrs in
				// foundAclMap which are present in duplicateAclMap. Throw an
				// exception.

			}
		}
	}

	/**
	 * Builds the element's identity string using this handler's identity selector and records the
	 * object type under it in the import cache. The identity is returned so callers can use it as
	 * the conflict object id.
	 */
	private String setObjectTypeInImportCache(IxbElement element)
			throws WTException {
		String selector = getSelectorForIdentityDelegate();
		String identity = BACIXBHelper.getIdentityFromElement(element,
				selector);
		BACIXBHelper.setObjectTypeInImportCache(identity, getObjectType());
		return identity;
	}

	/**
	 * Renders the identity array as a string. For example, domain "/Default", type
	 * "wt.part.WTPart", state "ALL", no principal element and no marker give
	 * "AccessControlRule[/Default,wt.part.WTPart,ALL,,false]"; StringUtils.join writes null items
	 * as empty.
	 */
	String getRuleIdentityAsString(IxbElement element) throws WTException {
		Object[] identity = getRuleIdentity(element);
		return "AccessControlRule[" + StringUtils.join(identity, ',') + "]";
	}

	/**
	 * Five-part identity read straight from the XML: domain, type id, lifecycle state, principal
	 * string and the allExceptPrincipal value. Nothing is resolved against the database, so it
	 * works even when the domain or principal is missing on the target.
	 */
	private Object[] getRuleIdentity(IxbElement element) throws WTException {
		Object[] result = new Object[5];
		result[0] = element.getValue(DOMAIN_NAME).trim();
		// typeId may contain the external type identifier
		String typeId = trim(element.getValue("logicalId"));
		if (typeId == null) {
			typeId = trim(element.getValue("externalTypeId"));
		}

		if (typeId == null) {
			typeId = trim(element.getValue(PERSISTED_TYPE));
		}
		result[1] = typeId;
		result[2] = trim(element.getValue("lifecycleState"));
		String principalStr = "";
		IxbElement principalElement = element
				.getElement("WTPrincipalReference");
		if (principalElement != null) {
			principalStr = BACIXBHelper.getPrincipalStr(principalElement);
		}
		result[3] = principalStr;
		// Without the marker element the flag reads "false"; with it, the value attribute is used
		// as it stands.
		String allExceptPrincipal = Boolean.FALSE.toString();
		IxbElement allExcptPrncPElement = element.getElement("allExceptPrincipal");
		if (allExcptPrncPElement != null) {
			allExceptPrincipal = allExcptPrncPElement.getAttribute("value");
		}
		result[4] = allExceptPrincipal;

		return result;
	}

	/**
	 * Returns true as soon as a permission set present in the XML has no matching target entry, or
	 * its target entry is newer than the set's exported stamp. oids holds grant, deny and
	 * absolute-deny ids in that order, and entries come from the already refreshed set.
	 */
	private boolean isACROnTargetModified(IxbElement element,
			ObjectIdentifier[] oids, WTHashSet toRefresh)
			throws ObjectNoLongerExistsException, WTException {
		IxbElement gPSetIxb = element.getElement("grantPermissionSet");
		IxbElement dPSetIxb = element.getElement("denyPermissionSet");
		IxbElement aDPSetIxb = element.getElement("absoluteDenyPermissionSet");
		WTAclEntry aclEntryPersetiable = null;
		if (gPSetIxb != null) {
			if (oids[0] == null) {
				return true;
			}
			aclEntryPersetiable = (WTAclEntry) toRefresh
					.getReference(oids[0]).getObject();
			if (greater(aclEntryPersetiable, gPSetIxb)) {
				return true;
			}
		}

		if (dPSetIxb != null) {
			if (oids[1] == null) {
				return true;
			}
			aclEntryPersetiable = (WTAclEntry) toRefresh
					.getReference(oids[1]).getObject();
			if (greater(aclEntryPersetiable, dPSetIxb)) {
				return true;
			}
		}

		if (aDPSetIxb != null) {
			if (oids[2] == null) {
				return true;
			}
			aclEntryPersetiable = (WTAclEntry) toRefresh
					.getReference(oids[2]).getObject();
			if (greater(aclEntryPersetiable, aDPSetIxb)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when the target's modify stamp is strictly after the incoming one, so equal stamps
	 * count as unchanged. Timestamp.valueOf parses the form that Timestamp.toString wrote on
	 * export.
	 */
	private boolean greater(Persistable aclEntryPersetiable,
			IxbElement IxbElement) throws WTException {
		Timestamp timestampOnTargetAclEntry = aclEntryPersetiable
				.getPersistInfo().getModifyStamp();
		Timestamp timestampOnIncomingElement = Timestamp.valueOf(IxbElement
				.getValue("BACInfo/modifyStamp"));
		if (timestampOnTargetAclEntry.after(timestampOnIncomingElement)) {
			return true;
		}
		return false;
	}

	/**
	 * Loads rules from the elements with conflict reporting off. It splits them into updates of
	 * existing rules and new rules, updates first and then creates, and returns element and rule
	 * pairs. Elements skipped as duplicates, as blocked overwrites or as ignored get no pair.
	 */
	@Override
	public List<ElementObjectPair> importElements(List<IxbElement> elements,
			Importer importer, String importStatus, String actionName)
			throws WTException {

		boolean debugEnabled = LOG.isTraceEnabled();

		LOG.trace("Number of AccessControlRules to process :"
				+ elements.size());
		/* Find objects for update */
		HashMap<IxbElement, AccessControlRule> incomingObjsMap = loadRulesFromElements(
				elements, importer, false);

		HashMap<IxbElement, ObjectIdentifier[]> foundExistingOids = null;
		HashMap<IxbElement, AccessControlRule> foundByIdentity = null;

		// The BAC lookup returns a key for every loaded element, with null for no match; the
		// non-BAC lookup has keys only for matches. Either way a null from get means new.
		if (BACIXBHelper.isBAC(importer)) {
			foundExistingOids = findExistingWTAclEntriesBAC(elements,
					incomingObjsMap, importer, true);
		} else {
			foundByIdentity = findByIdentity(incomingObjsMap);
		}

		HashMap<IxbElement, AccessControlRule> toUpdate = new HashMap<IxbElement, AccessControlRule>();
		HashMap<IxbElement, AccessControlRule> newItems = new HashMap<IxbElement, AccessControlRule>();
		Set<IxbElement> importElements = incomingObjsMap.keySet();
		for (IxbElement element : importElements) {
			boolean isExisting = false;
			if (BACIXBHelper.isBAC(importer)) {
				if (foundExistingOids.get(element) != null) {
					isExisting = true;
				}
			} else {
				if (foundByIdentity.get(element) != null) {
					isExisting = true;
				}
			}
			if (isExisting) {
				AccessControlRule incomingRule = incomingObjsMap.get(element);
				if (BACIXBHelper.isBAC(importer)) {
					ObjectIdentifier[] oids = foundExistingOids.get(element);
					// Copying the found entry ids into the incoming rule makes the update write to
					// the existing entries instead of creating new ones.
					setOIDs(incomingRule, oids[0], oids[1], oids[2]);
					toUpdate.put(element, incomingRule);
				} else {
					AccessControlRule duplicateRule = foundByIdentity
							.get(element);
					// Identical permissions mean nothing to do, and the element produces no pair.
					if (equalOrBothNull(incomingRule.getGrantPermissions(),
							duplicateRule.getGrantPermissions())
							&& equalOrBothNull(
									incomingRule.getDenyPermissions(),
									duplicateRule.getDenyPermissions())
							&& equalOrBothNull(
									incomingRule.getAbsoluteDenyPermissions(),
									duplicateRule.getAbsoluteDenyPermissions())) {
						// OK: Leave incoming rule alone, because it duplicates
						// the existing rule:
						if (LOG.isDebugEnabled())
							LOG.debug("**** importElement: imported rule duplicates an existing one: "
									+ getRuleAsString(duplicateRule));
						continue;
					}
					// Not OK: Try to update the existing rule.
					if (!"true"
							.equalsIgnoreCase((String) importer.generalContext
									.get(ENABLE_ACCESS_CONTROL_RULE_OVERWRITES))) {
						if (LOG.isDebugEnabled())
							LOG.debug("Not updating existing AccessControlRule "
									+ getRuleAsString(duplicateRule)
									+ " because "
									+ "\""
									+ ENABLE_ACCESS_CONTROL_RULE_OVERWRITES
									+ "\" is not \"true\"");
						continue;
					}
					setOIDs(incomingRule, duplicateRule);
					toUpdate.put(element, incomingRule);
				}
			} else {
				// No match, so the rule is created with the permissions from the file.
				newItems.put(element, incomingObjsMap.get(element));
			}
		}

		ArrayList<ElementObjectPair> pairs = new ArrayList<ElementObjectPair>();

		if (toUpdate != null && !toUpdate.isEmpty()) {
			toUpdate = updateRules(toUpdate, importer);
			if (debugEnabled) {
				LOG.trace("The following PACR were updated");
				logRules(toUpdate.values(), Level.TRACE);
			}
			pairs.addAll(getElementObjectPairs(toUpdate));
		} else {
			LOG.debug("No rules to update ");
		}

		if (newItems != null && !newItems.isEmpty()) {
			newItems = createRules(newItems, importer);
			if (debugEnabled) {
				LOG.trace("The following PACR were created ");
				logRules(newItems.values(), Level.TRACE);
			}
			pairs.addAll(getElementObjectPairs(newItems));
		} else {
			LOG.debug("No new rules to create");
		}

		// For synchronized or tracked imports the exported entry stamps are copied onto the target
		// entries, and a collaboration event is sent for the entry-level pairs.
		if (BACIXBHelper.isSynchronized(importer)
				|| BACIXBHelper.isTracked(importer)) {
			Map<IxbElement, AccessControlRule> mapForTimeStampUpdate = new HashMap<IxbElement, AccessControlRule>();
			// The two maps have no keys in common, since each element goes either to update or to
			// create.
			mapForTimeStampUpdate.putAll(newItems);
			mapForTimeStampUpdate.putAll(toUpdate);
			// update the modifystamp of ACLs
			updateModifystamp(mapForTimeStampUpdate);

			dispatchCollaborationInfoEvent(pairs, importer);
		}
		return pairs;

	}

	/**
	 * Turns the rule-level pairs into entry-level pairs and dispatches the create collaboration
	 * info event for them. When pairs is empty, permPairs is null: the assert fires only with
	 * assertions enabled, otherwise no event is sent.
	 */
	private void dispatchCollaborationInfoEvent(
			ArrayList<ElementObjectPair> pairs, Importer importer)
			throws WTException {
		List<ElementObjectPair> permPairs = getPermissionOIDPairs(pairs);
		if (LOG.isTraceEnabled()) {
			ArrayList<Object> targetOids = null;
			if (permPairs != null) {
				targetOids = new ArrayList<Object>();
				for (ElementObjectPair eo : permPairs) {
					targetOids.add(eo.object);
				}
			}
			LOG.trace("Dispatching collaboration info event for: " + targetOids);
		}
		assert permPairs != null : "Pairs cannot be null in BAC";
		if (permPairs != null) {
			dispatchCreateCollInfoEvent(permPairs, importer);
		}
	}

	/**
	 * Flattens the map into pairs in the map's iteration order.
	 */
	private ArrayList<ElementObjectPair> getElementObjectPairs(
			HashMap<IxbElement, AccessControlRule> toUpdate) {
		ArrayList<ElementObjectPair> pairs = new ArrayList<ElementObjectPair>();
		Iterator<Entry<IxbElement, AccessControlRule>> entryIter = toUpdate
				.entrySet().iterator();
		while (entryIter.hasNext()) {
			Entry<IxbElement, AccessControlRule> entry = entryIter.next();
			pairs.add(new ElementObjectPair(entry.getKey(), entry.getValue()));
		}
		return pairs;
	}

	/**
	 * Creates all rules in one server call. Element and rule are kept in parallel lists so each
	 * element can be tied again to the rule at the same position after the call.
	 */
	private HashMap<IxbElement, AccessControlRule> createRules(
			HashMap<IxbElement, AccessControlRule> toCreate, Importer importer)
			throws WTException {

		if (toCreate == null || toCreate.size() == 0) {
			return toCreate;
		}
		List<IxbElement> ixbElements = new ArrayList<IxbElement>();
		List<AccessControlRule> rules = new ArrayList<AccessControlRule>();

		for (IxbElement ixbEl : toCreate.keySet()) {
			ixbElements.add(ixbEl);
			rules.add(toCreate.get(ixbEl));
			// In BAC mode a create-successful status is recorded for each element as it is
			// collected, keyed by the identity taken from the element.
			if (BACIXBHelper.isBAC(importer)) {
				AccessControlRule rule = toCreate.get(ixbEl);
				String message = new WTMessage(
						ixbResource.class.getName(), "324", null).getLocalizedMessage();
				String statusType = "CREATE_SUCCESSFUL";
				setImportStatusObjTypeInImportReport(ixbEl, message, statusType);
			}
		}
		try {
			if (rules != null && !rules.isEmpty())
				AccessControlServerHelper.manager
						.createAccessControlRules(rules);
		} catch (PropertyVetoException e) {
			throw new WTException(e);
		}
		// set the proper mapping between IxbElement and persisted PACRs
		for (int i = 0; i < rules.size(); i++) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Adding the Ixbelement to acr pair to the map: "
						+ ixbElements.get(i) + ":" + rules.get(i).toString());
			}
			toCreate.put(ixbElements.get(i), rules.get(i));
		}
		return toCreate;
	}

	/**
	 * Import report entry keyed by an identity taken from the rule object; updateRules uses this
	 * one because the incoming rule already carries its resolved domain and principal.
	 */
	private void setImportStatusObjTypeInImportReport(AccessControlRule rule, String message,
			String statusType) throws WTException {
		String objId = BACIXBHelper.getIdentityFromObject(rule, getSelectorForIdentityDelegate());
		String objType = getObjectType();
		BACIXBHelper.setImportStatusInImportCache(objId,
				message.toString());
		BACIXBHelper.setObjectTypeInImportCache(objId, objType);
		BACIXBHelper.setImportSummaryInImportCache(objId, statusType);
	}

	/**
	 * Import report entry keyed by an identity taken from the XML element; createRules uses this
	 * overload.
	 */
	private void setImportStatusObjTypeInImportReport(IxbElement element, String message,
		String statusType) throws WTException {
		String objId = BACIXBHelper.getIdentityFromElement(element, getSelectorForIdentityDelegate());
		String objType = getObjectType();
		BACIXBHelper.setImportStatusInImportCache(objId,
				message.toString());
		BACIXBHelper.setObjectTypeInImportCache(objId, objType);
		BACIXBHelper.setImportSummaryInImportCache(objId, statusType);
	}

	/**
	 * Updates all rules in one server call, records an update-successful status per rule in BAC
	 * mode, and maps each element again to the rule at the same position. Null or empty input is
	 * returned as it is.
	 */
	private HashMap<IxbElement, AccessControlRule> updateRules(
			HashMap<IxbElement, AccessControlRule> toUpdate, Importer importer)
			throws WTException {
		if (toUpdate != null && !toUpdate.isEmpty()) {
			Iterator<IxbElement> entryIter = toUpdate.keySet().iterator();
			List<IxbElement> ixbElements = new ArrayList<IxbElement>();
			List<AccessControlRule> rules = new ArrayList<AccessControlRule>();
			while (entryIter.hasNext()) {
				IxbElement ixbEl = (IxbElement) entryIter.next();
				ixbElements.add(ixbEl);
				rules.add(toUpdate.get(ixbEl));
				if (BACIXBHelper.isBAC(importer)) {
					AccessControlRule rule = toUpdate.get(ixbEl);
					String message = new WTMessage(
							ixbResource.class.getName(), "325", null).getLocalizedMessage();
					String statusType = "UPDATE_SUCCESSFUL";
					setImportStatusObjTypeInImportReport(rule, message, statusType);
				}
			}
			try {
				AccessControlServerHelper.manager
						.updateAccessControlRules(rules);
			} catch (WTPropertyVetoException e) {
				throw new WTException(e);
			}
			// set the proper mapping between IxbElement and persisted PACRs
			for (int i = 0; i < rules.size(); i++) {
				IxbElement el = ixbElements.get(i);
				AccessControlRule rule = rules.get(i);
				if (LOG.isDebugEnabled()) {
					LOG.debug("Adding the Ixbelement to acr pair to the map: "
							+ el + ":" + rule.toString());
				}
				toUpdate.put(el, rule);
			}
		}
		return toUpdate;
	}

	/**
	 * Finds the target entry ids for each incoming element. CI lookup runs first when synchronized
	 * or tracked, then local-id lookup when synchronized. With reportConflict set, elements left
	 * unmatched or matched only in part get an identity search. The result has a key for every
	 * element, with null or a three-slot array of grant, deny and absolute-deny ids.
	 */
	HashMap<IxbElement, ObjectIdentifier[]> findExistingWTAclEntriesBAC(
			List<IxbElement> elements,
			HashMap<IxbElement, AccessControlRule> incomingMap,
			Importer importer, boolean reportConflict) throws WTException {

		// Every element starts out unmatched, so callers can look up any element without a missing
		// key.
		HashMap<IxbElement, ObjectIdentifier[]> oids = new HashMap<IxbElement, ObjectIdentifier[]>();
		for (IxbElement element : incomingMap.keySet()) {
			oids.put(element, null);
		}

		// For each element, the grant, deny and absolute-deny localIds written on export; any of
		// them may be null.
		Map<IxbElement, String[]> originalOids = getRuleXMLToOidsMap(incomingMap
				.keySet());

		if (BACIXBHelper.isSynchronized(importer)
				|| BACIXBHelper.isTracked(importer)) {
			Map<IxbElement, ObjectIdentifier[]> oidsByCi = new HashMap<IxbElement, ObjectIdentifier[]>();
			oidsByCi = findOidsByCI(originalOids, importer);
			Set<IxbElement> foundbyIxElems = oidsByCi.keySet();
			for (IxbElement e : foundbyIxElems) {
				oids.put(e, oidsByCi.get(e));
				// Matched elements leave originalOids, so each later lookup only sees elements
				// still unmatched.
				originalOids.remove(e);
				if (BACIXBHelper.isBAC(importer)) {
					// Make an entry in the Import Status
					AccessControlRule acl = incomingMap.get(e);
					String searchMechanism = new WTMessage(
							ixbResource.class.getName(), "328", null).getLocalizedMessage();
					setSearchMechanismObjTypeInImportReport(acl, searchMechanism);
				}
			}
		}
		// Tracked imports stop after the CI lookup; only synchronized imports fall back to
		// matching by local id.
		if (!originalOids.isEmpty()) {
			if (BACIXBHelper.isSynchronized(importer)) {
				Map<IxbElement, ObjectIdentifier[]> oidsByOid = new HashMap<IxbElement, ObjectIdentifier[]>();
				oidsByOid = findExistingOids(originalOids, importer);
				Set<IxbElement> foundbyIxElems = oidsByOid.keySet();
				for (IxbElement e : foundbyIxElems) {
					oids.put(e, oidsByOid.get(e));
					originalOids.remove(e);
					if (BACIXBHelper.isBAC(importer)) {
						// Make an entry in the Import Status
						AccessControlRule acl = incomingMap.get(e);
						String searchMechanism = new WTMessage(
								ixbResource.class.getName(), "329", null).getLocalizedMessage();
						setSearchMechanismObjTypeInImportReport(acl, searchMechanism);
					}
				}
			}
		}
		// A match that lacks an entry for a set present in the file is put back with an all-null
		// placeholder. For example, a file with grant and deny sets whose CI lookup found only [g,
		// null, null] is queued again, and the identity search may replace it with [g, d, null].
		if (reportConflict) {
			Set<IxbElement> incomingKeys = oids.keySet();
			if (incomingKeys != null) {
				for (IxbElement e : incomingKeys) {
					ObjectIdentifier[] objIds = oids.get(e);
					if (objIds != null) {
						if (!(doPermissionsMatch(e, objIds))) {
							String invId[] = new String[objIds.length];
							originalOids.put(e, invId);
						}
					}
				}
			}
		}
		// Identity search runs only on reporting passes; importElements passes true,
		// checkConflictsForBAC passes false.
		if (!originalOids.isEmpty() && reportConflict) {
			// Query by attribute / identity
			Map<IxbElement, AccessControlRule> xmlToAclMap = new HashMap<IxbElement, AccessControlRule>();
			Set<IxbElement> unmpxmls = originalOids.keySet();
			for (IxbElement umpx : unmpxmls) {
				xmlToAclMap.put(umpx, incomingMap.get(umpx));
			}
			Map<IxbElement, AccessControlRule> identityExist = findByIdentity(xmlToAclMap);
			if (identityExist != null && !identityExist.isEmpty()) {
				Set<Entry<IxbElement, AccessControlRule>> finalEntrySet = identityExist
						.entrySet();
				for (Entry<IxbElement, AccessControlRule> entry : finalEntrySet) {
					AccessControlRule rule = entry.getValue();
					ObjectIdentifier[] objec = new ObjectIdentifier[3];
					objec[0] = rule.getGrantEntryId();
					objec[1] = rule.getDenyEntryId();
					objec[2] = rule.getAbsoluteDenyEntryId();
					// Ids from the identity match replace whatever the earlier lookups found for
					// that element.
					oids.put(entry.getKey(), objec);

					// Make an entry in the Import Status
					String searchMechanism = new WTMessage(ixbResource.class
							.getName(), "330", null).getLocalizedMessage();
					setSearchMechanismObjTypeInImportReport(rule, searchMechanism);
				}
			}
		}
		return oids;
	}

	/**
	 * Records in the import report how the rule was found and its object type, keyed by the rule's
	 * identity.
	 */
	private void setSearchMechanismObjTypeInImportReport(AccessControlRule rule,
			String searchMechanism) throws WTException {
		String objId = BACIXBHelper.getIdentityFromObject(rule,	getSelectorForIdentityDelegate());
		String objType = getObjectType();
		BACIXBHelper.setsearchMechanismInImportCache(objId, searchMechanism);
		BACIXBHelper.setObjectTypeInImportCache(objId, objType);
	}

	/**
	 * Checks only that every permission set in the XML has a target entry id; the permission
	 * contents are not compared. Extra target entries without a matching set in the file still
	 * count as a match.
	 */
	private boolean doPermissionsMatch(IxbElement element, ObjectIdentifier[] objIds)
			throws WTException {
		IxbElement gPSetIxb = element.getElement(GRANT_PERMISSION_SET);
		IxbElement dPSetIxb = element.getElement(DENY_PERMISSION_SET);
		IxbElement aDPSetIxb = element
				.getElement(ABSOLUTE_DENY_PERMISSION_SET);
		if (gPSetIxb != null) {
			if (objIds[0] == null) {
				return false;
			}
		}
		if (dPSetIxb != null) {
			if (objIds[1] == null) {
				return false;
			}
		}
		if (aDPSetIxb != null) {
			if (objIds[2] == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Points the rule at specific grant, deny and absolute-deny entries; null clears a slot.
	 */
	private void setOIDs(AccessControlRule rule, ObjectIdentifier grantOid,

	ObjectIdentifier denyOid, ObjectIdentifier absoluteDenyOid) {
		rule.setGrantEntryId(grantOid);
		rule.setDenyEntryId(denyOid);
		rule.setAbsoluteDenyEntryId(absoluteDenyOid);
	}

	/**
	 * Makes the incoming rule use the existing rule's entries, so an update overwrites them.
	 */
	private void setOIDs(AccessControlRule incomingRule,
			AccessControlRule duplicateRule) {
		setOIDs(incomingRule, duplicateRule.getGrantEntryId(),
				duplicateRule.getDenyEntryId(), duplicateRule
						.getAbsoluteDenyEntryId());
	}

	/**
	 * Looks up the persisted rule for each rule key in one call and pairs the results with
	 * elements by list position. Elements without a persisted rule get no key, so the map holds
	 * matches only.
	 */
	private HashMap<IxbElement, AccessControlRule> findByIdentity(
			Map<IxbElement, AccessControlRule> toSearch) throws WTException {
		LOG.trace("findByIdentity, no of rules to search"
				+ ((toSearch != null) ? toSearch.size() : null));
		HashMap<IxbElement, AccessControlRule> itemsFound = new HashMap<IxbElement, AccessControlRule>();
		Set<IxbElement> xmlElements = toSearch.keySet();
		List<IxbElement> xmlList = new ArrayList<IxbElement>();
		List<AccessControlRule> listToSearch = new ArrayList<AccessControlRule>();
		for (IxbElement xmlEl : xmlElements) {
			xmlList.add(xmlEl);
			listToSearch.add(toSearch.get(xmlEl));
		}
		if (listToSearch != null && !listToSearch.isEmpty()) {
			listToSearch = fetchPACRs(listToSearch);
			if (LOG.isTraceEnabled()) {
				LOG.trace("Items found in DB " + listToSearch);
			}
		}
		if (listToSearch != null && !listToSearch.isEmpty()) {
			for (int i = 0; i < listToSearch.size(); i++) {
				if (listToSearch.get(i) != null)
					itemsFound.put((IxbElement) xmlList.get(i),
							(AccessControlRule) listToSearch.get(i));
			}
			return itemsFound;
		}
		return itemsFound;
	}

	/**
	 * One bulk lookup by local id for all elements, then each element's three strings are resolved
	 * against the result. Elements with none of their entries found are left out.
	 */
	private Map<IxbElement, ObjectIdentifier[]> findExistingOids(
			Map<IxbElement, String[]> origOids, Importer importer)
			throws WTException {
		HashMap<IxbElement, ObjectIdentifier[]> ixbElemToAcess = new HashMap<IxbElement, ObjectIdentifier[]>();
		if (origOids == null || origOids.isEmpty()) {
			return ixbElemToAcess;
		}
		HashSet<String> allOids = getAllOids(origOids.values());
		Map<Object, WTReference> oidsFound = BACIXBHelper.findObjectsByLocalId(
				allOids, importer);
		Set<IxbElement> ixbElems = origOids.keySet();
		for (IxbElement ele : ixbElems) {
			ObjectIdentifier[] objIS = findOidsInMap(origOids.get(ele),
					oidsFound);
			if (ruleFoundByIDs(objIS)) {
				ixbElemToAcess.put(ele, objIS);
			}
		}
		return ixbElemToAcess;
	}

	/**
	 * Same as findExistingOids but looks the strings up as CIs; the strings passed in are the
	 * localIds read from the XML.
	 */
	private Map<IxbElement, ObjectIdentifier[]> findOidsByCI(
			Map<IxbElement, String[]> origCis, Importer importer)
			throws WTException {
		HashMap<IxbElement, ObjectIdentifier[]> ixbElemToAcess = new HashMap<IxbElement, ObjectIdentifier[]>();
		if (origCis == null || origCis.isEmpty()) {
			return ixbElemToAcess;
		}
		HashSet<String> allCis = getAllOids(origCis.values());
		Map<Object, WTReference> cisFound = BACIXBHelper.findObjectsByCI(
				allCis, importer);
		Set<IxbElement> ixbElems = origCis.keySet();
		for (IxbElement ele : ixbElems) {
			ObjectIdentifier[] objIS = findOidsInMap(origCis.get(ele), cisFound);
			if (ruleFoundByIDs(objIS)) {
				ixbElemToAcess.put(ele, objIS);
			}
		}
		return ixbElemToAcess;
	}

	/**
	 * Flattens the three-slot arrays into one set of distinct non-null strings; for example
	 * [a,null,b] and [a,c,null] give {a,b,c}. Any array that is null or not three long throws.
	 */
	private HashSet<String> getAllOids(Collection<String[]> allOids) {
		HashSet<String> oids = new HashSet<String>();
		if (allOids != null && !allOids.isEmpty()) {
			for (String[] oid : allOids) {
				if (oid == null || oid.length != 3) {
					throw new WTRuntimeException("Unexpected oid array length");
				}
				for (int i = 0; i < 3; i++) {
					if (oid[i] != null) {
						oids.add(oid[i]);
					}
				}
			}
		}
		return oids;
	}

	/**
	 * Resolves the three strings through the lookup result into object identifiers, keeping slot
	 * order and leaving null where nothing was found.
	 */
	private ObjectIdentifier[] findOidsInMap(String[] oids,
			Map<Object, WTReference> map) {
		ObjectIdentifier[] objIs = new ObjectIdentifier[3];
		WTReference objRef = map.get(oids[0]);
		if (objRef != null) {
			objIs[0] = (ObjectIdentifier) objRef.getKey();
		}
		objRef = map.get(oids[1]);
		if (objRef != null) {
			objIs[1] = (ObjectIdentifier) objRef.getKey();
		}
		objRef = map.get(oids[2]);
		if (objRef != null) {
			objIs[2] = (ObjectIdentifier) objRef.getKey();
		}
		return objIs;
	}

	/**
	 * Reads the three entry localIds from each element's permission sets; a set absent from the
	 * XML yields null in its slot.
	 */
	private Map<IxbElement, String[]> getRuleXMLToOidsMap(
			Set<IxbElement> acrXmlSet) throws WTException {
		HashMap<IxbElement, String[]> ruleToOids = new HashMap<IxbElement, String[]>();
		if (acrXmlSet == null || acrXmlSet.isEmpty()) {
			return ruleToOids;
		}
		for (Iterator<IxbElement> it = acrXmlSet.iterator(); it.hasNext();) {
			String[] origOids = new String[3];
			IxbElement element = it.next();

			String grantOidValue = element.getValue(GRANT_OID_PATH);
			String denyOidValue = element.getValue(DENY_OID_PATH);
			String absDenyOidValue = element.getValue(ABSDENY_OID_PATH);
			origOids[0] = grantOidValue;
			origOids[1] = denyOidValue;
			origOids[2] = absDenyOidValue;
			ruleToOids.put(element, origOids);
		}
		return ruleToOids;
	}

	/**
	 * Expands each rule pair into one pair per persisted entry, joined with the permission-set
	 * child element that describes it. Null or empty input returns null.
	 */
	private List<ElementObjectPair> getPermissionOIDPairs(
			List<ElementObjectPair> pairs) throws WTException {
		if (pairs == null || pairs.isEmpty()) {
			return null;
		}
		// Keyed by entry oid, so an entry reached through two rule pairs appears once, holding the
		// element put last.
		WTKeyedHashMap elementToOidMap = new WTKeyedHashMap();
		for (ElementObjectPair pair : pairs) {
			AccessControlRule acr = (AccessControlRule) pair.object;
			IxbElement ixbElement = pair.element;
			if (acr.getGrantEntryId() != null) {
				IxbElement child = ixbElement
						.getElement(GRANT_PERMISSION_SET);
				ObjectIdentifier aoi = acr.getGrantEntryId();
				if (aoi != null && child != null) {
					elementToOidMap.put(aoi, child);
				}
			}

			if (acr.getDenyEntryId() != null) {
				IxbElement child = ixbElement.getElement(DENY_PERMISSION_SET);
				ObjectIdentifier aoi = acr.getDenyEntryId();
				if (aoi != null && child != null) {
					elementToOidMap.put(aoi, child);
				}
			}

			if (acr.getAbsoluteDenyEntryId() != null) {
				IxbElement child = ixbElement
						.getElement(ABSOLUTE_DENY_PERMISSION_SET);
				ObjectIdentifier aoi = acr.getAbsoluteDenyEntryId();
				if (aoi != null && child != null) {
					elementToOidMap.put(aoi, child);
				}
			}
		}
		// Iterating the key set's persistables yields the entry objects themselves, which become
		// the pair objects.
		Iterator<?> iter = elementToOidMap.wtKeySet()
				.persistableIterator();
		ArrayList<ElementObjectPair> ret = new ArrayList<ElementObjectPair>();
		while (iter.hasNext()) {
			Persistable persistable = (Persistable) iter.next();
			ElementObjectPair pair = new ElementObjectPair();
			pair.object = persistable;
			pair.element = (IxbElement) elementToOidMap.get(persistable);
			ret.add(pair);
		}
		return ret;
	}

	/**
	 * True when the array has three slots and at least one of them was resolved.
	 */
	private boolean ruleFoundByIDs(ObjectIdentifier[] objIs) {
		if (objIs != null && objIs.length == 3) {
			for (ObjectIdentifier objectIdentifier : objIs) {
				if (objectIdentifier != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds rules for a batch, leaving out elements whose rule comes back null (ignored or
	 * unresolved); the map may therefore hold fewer entries than elements.
	 */
	private HashMap<IxbElement, AccessControlRule> loadRulesFromElements(
			List<IxbElement> elements, Importer importer,
			boolean reportConflicts) throws WTException {

		HashMap<IxbElement, AccessControlRule> newItems = new HashMap<IxbElement, AccessControlRule>();
		if (elements.isEmpty())
			return newItems;

		for (IxbElement ixbElement : elements) {

			AccessControlRule newItem = loadRuleFromElement(ixbElement,
					importer, reportConflicts);

			if (newItem != null) {
				newItems.put(ixbElement, newItem);
			}
		}
		return newItems;
	}

	/**
	 * Turns one element into an unsaved rule with its permission sets. Returns null when the
	 * element is marked Ignore or when its selector or principal cannot be resolved; unresolved
	 * parts are reported as conflicts or thrown, depending on mode and reportConflicts.
	 */
	private AccessControlRule loadRuleFromElement(IxbElement element,
			Importer importer, boolean reportConflicts)
					throws WTException {
		// An element marked Ignore sets the handler's ignored flag, which outputLog then counts.
		boolean objIgnored = "Ignore".equals(IxbHndHelper.getActionName(
				element, importer));
		if (objIgnored) {
			setObjectIgnored(true);
			return null;
		}
		WTContainerRef ref = null;
		// In BAC mode the element names its own container, which is later used to resolve the
		// principal; that container is checked only on reporting passes.
		if (BACIXBHelper.isBAC(importer)) {
			ref = getContainer(element);
			if (reportConflicts) {
				checkContainerConflict(element, ref, importer);
			}
		}

		AccessSelector sel = importPermissionsSelector(element, importer,
				reportConflicts);
		WTPrincipalReference principalRef = null;
		if (BACIXBHelper.isBAC(importer)) {
			principalRef = importWTPrincipalReferenceBAC(element, importer,
					reportConflicts, ref);
		} else {
			principalRef = importWTPrincipalReference(element, importer,
					reportConflicts);
		}

		boolean allExceptPrinc = getAllExceptPrincipal(element);
		AccessPermissionSet grantPSet = importPermissionSet(GRANT_PERMISSION_SET,
				element, importer);
		AccessPermissionSet denyPSet = importPermissionSet(DENY_PERMISSION_SET,
				element, importer);
		AccessPermissionSet absoluteDenyPSet = importPermissionSet(
				ABSOLUTE_DENY_PERMISSION_SET, element, importer);

		if (sel != null && principalRef != null) {
			State state = null;
			String s = sel.getStateName();
			// importState has already turned missing or blank states into exactly "ALL", so this
			// case-sensitive check is enough to detect the all-states case.
			if (s != null && !s.equals("ALL"))
				state = State.toState(s);
			String sourceId = TypedUtility.getExternalTypeIdentifier(sel
					.getTypeId());

			AccessControlRule newItem = new AccessControlRule(
					(AdminDomainRef) sel.getOwnerRef(), sourceId, state,
					principalRef);
			newItem.setAllExceptPrincipal(allExceptPrinc);
			newItem.setGrantPermissions(grantPSet);
			newItem.setDenyPermissions(denyPSet);
			newItem.setAbsoluteDenyPermissions(absoluteDenyPSet);
			return newItem;
		}
		return null;
	}

	/**
	 * Reports a missing container or one the session principal cannot read. The read failure is
	 * also logged as not authorized. objId is the element's identity in BAC mode, otherwise the
	 * importer's current object id.
	 */
	@SuppressWarnings("deprecation")
	private void checkContainerConflict(IxbElement element,
			WTContainerRef ref, Importer importer) throws WTException {
		WTPrincipal current = SessionHelper.getPrincipal();
		WTContainer container = null;
		String objId = null;
		if (BACIXBHelper.isBAC(importer)) {
			objId = setObjectTypeInImportCache(element);
		} else {
			objId = importer.generalConflictSet.getCurrentObjectID();
		}
		String cPath = element.getElement("objectContainerPath").getValue();
		if (ref != null) {
			container = ref.getReferencedContainer();
		} else {
			IXBImpConflict conflict = new IXBImpConflict(IXB_CONFLICT_RESOURCE,
					"CONTAINER_DOES_NOT_EXIST", new Object[] { cPath },
					"objectContainerPath", cPath, objId, true);

			importer.generalConflictSet.addConflict(
					IXBConflictType.CONTAINER_DOES_NOT_EXIST, conflict,
					element, importer, null);
		}
		if (container != null
				&& !AccessControlHelper.manager.hasAccess(container,
						AccessPermission.READ)) {
			IXBImpConflict conflict = new IXBImpConflict(IXB_CONFLICT_RESOURCE,
					"NO_READ_ACCESS_TO_CONTAINER", new Object[] {},
					"objectContainerPath", cPath, objId, true);

			importer.generalConflictSet.addConflict(
					IXBConflictType.NO_READ_ACCESS_TO_CONTAINER, conflict,
					element, importer, null);
			AccessControlServerHelper.manager.logNotAuthorized(container,
					current, AccessPermission.READ);
		}
	}

	/**
	 * Writes the rule using this instance's entry map, so BACInfo can be included for entries
	 * loaded in prepareForExport.
	 */
	@Override
	protected void exportAttributes(Object obj, IxbDocument document,
			Exporter exporter) throws WTException {
		_exportAttributes(obj, document, exporter, this.oidToEntryMap);
	}

	/**
	 * Writes a rule's children in a fixed order: container path (BAC only), domain path, external
	 * type id, state, principal, the allExceptPrincipal marker and the three permission sets. It
	 * is static so exportRule can use it without per-export state; entry lookups happen only under
	 * BAC.
	 */
	protected static void _exportAttributes(Object obj, IxbElement element,
			Exporter exporter, WTValuedHashMap oidToEntryMap)
					throws WTException {
		// Export the ACL selector
		AccessControlRule acr = (AccessControlRule) obj;
		State state = acr.getState();
		String stateName = state == null ? "ALL" : state
				.toString();
		AccessSelector sel = AccessSelector.newAccessSelector(acr
				.getDomainRef(), acr.getTypeId(), stateName);
		// The container path is written so a BAC import can find the container by path before
		// resolving the domain and principal.
		if (BACIXBHelper.isBAC(exporter)) {
			AdministrativeDomain domain = (AdministrativeDomain) acr
					.getDomainRef().getObject();
			String containerPath = WTContainerHelper.getPath(domain
					.getContainerReference());
			element.addValue("objectContainerPath", containerPath);
		}

		exportDomainName(sel, element, exporter);
		exportTypeIdentifier(sel, element, exporter);
		exportState(sel, element, exporter);

		IxbHndHelper.exportAttribute(ExpImpForWTPrincipalReferenceAttr.class,
				acr.getPrincipalRef(), element, exporter);

		// Only true is written, as a marker with no value; a rule without the marker imports as
		// false.
		if (acr.isAllExceptPrincipal()) {
			element.addElement("allExceptPrincipal");
		}
		WTAclEntry grantEntry = null;
		WTAclEntry denyEntry = null;
		WTAclEntry absDenyEntry = null;
		// Entries are looked up only for BAC exports, so localId and stamps appear only in BAC
		// files.
		if (BACIXBHelper.isBAC(exporter)) {
			if (acr.getGrantEntryId() != null) {
				grantEntry = (WTAclEntry) oidToEntryMap.getPersistable(acr
						.getGrantEntryId());
			}
			if (acr.getDenyEntryId() != null) {
				denyEntry = (WTAclEntry) oidToEntryMap.getPersistable(acr
						.getDenyEntryId());
			}
			if (acr.getAbsoluteDenyEntryId() != null) {
				absDenyEntry = (WTAclEntry) oidToEntryMap
						.getPersistable(acr.getAbsoluteDenyEntryId());
			}
		}
		exportRulePermissionSet(GRANT_PERMISSION_SET, acr
				.getGrantPermissions(), element, exporter, grantEntry);
		exportRulePermissionSet(DENY_PERMISSION_SET, acr
				.getDenyPermissions(), element, exporter, denyEntry);
		exportRulePermissionSet(ABSOLUTE_DENY_PERMISSION_SET, acr
				.getAbsoluteDenyPermissions(), element, exporter, absDenyEntry);
	}

	/**
	 * No marker gives false. A marker with no value attribute gives true. Otherwise the value is
	 * trimmed and parsed, so "TRUE" gives true and "yes" gives false.
	 */
	protected boolean getAllExceptPrincipal(IxbElement element)
			throws WTException {
		IxbElement child = element.getElement("allExceptPrincipal");
		boolean allExceptPrincipalValue = false;
		if (child != null) {
			String s = child.getAttribute(ALL_EXCEPT_PRINCIPAL_VALUE);
			allExceptPrincipalValue = (s == null) ? true : Boolean
					.parseBoolean(s.trim());
		}
		return allExceptPrincipalValue;
	}

	/**
	 * Writes the domain as a path that importAdminDomainRef can resolve in the target container; a
	 * domain without a path stops the export.
	 */
	protected static void exportDomainName(AccessSelector sel,
			IxbElement element, Exporter exporter) throws WTException {
		AdministrativeDomain dom = (AdministrativeDomain) sel.getOwnerRef()
				.getObject();
		AdminDomainRef domRef = AdminDomainRef.newAdminDomainRef(dom);
		String domPath = AdministrativeDomainHelper.manager
				.getPathOfDomain(domRef);
		PP("exportDomainName: domain=" + dom + " path = " + domPath);
		if (domPath == null)
			throw new WTException("Could not find domain from domainRef: "
					+ domRef);
		element.addValue(DOMAIN_NAME, domPath);
	}

	/**
	 * Goes through the persisted type before taking the external identifier; importTypeId reverses
	 * this when it reads externalTypeId.
	 */
	protected static void exportTypeIdentifier(AccessSelector sel,
			IxbElement element, Exporter exporter) throws WTException {
		element.addValue("externalTypeId", TypedUtility.getExternalTypeIdentifier(TypedUtility
				.getPersistedType(sel.getTypeId())));
	}

	/**
	 * Writes the selector's state name as it stands; the all-states case is written as ALL.
	 */
	protected static void exportState(AccessSelector sel,
			IxbElement element, Exporter exporter) throws WTException {
		element.addValue("lifecycleState", sel.getStateName());
	}

	/**
	 * Null or empty sets are not written at all. On import that absence becomes a null set, which
	 * equalOrBothNull treats as equal to an empty one.
	 */
	protected static void exportRulePermissionSet(String name,
			AccessPermissionSet permissionSet, IxbElement element,
			Exporter exporter, WTAclEntry entry) throws WTException {
		if (permissionSet != null && !permissionSet.isEmpty()) {
			IxbElement subelement = element.addElement(name);
			if (entry != null) {
				subelement.addValue("ObjectID/localId", entry.getPersistInfo()
						.getObjectIdentifier().toString());
				subelement.addValue("BACInfo/createStamp", entry
						.getPersistInfo().getCreateStamp().toString());
				subelement.addValue("BACInfo/modifyStamp", entry
						.getPersistInfo().getModifyStamp().toString());
				subelement.addValue("BACInfo/updateCount", entry
						.getPersistInfo().getUpdateCount());
			}
			IXBAccessControlHelper.exportAccessPermissionSet(permissionSet,
					subelement, exporter);
		}
	}

	/**
	 * Always returns null; rules are built and persisted in batches by importElements instead.
	 */
	public Object createObject(IxbElement element, Importer importer)
			throws WTException {
		return null;
	}

	@Override
	public int getImportPriority() throws WTException {
		return 50;
	}

	/**
	 * Tag, followed by folder and name when a name is present. For example, tag AccessControlRule,
	 * name X and path /A give "AccessControlRule - /A/X"; a path of " ((null))" counts as no
	 * folder.
	 */
	@Override
	public String getObjectDisplayID(IxbElement xml, Importer importer)
			throws WTException {
		String id = xml.getTag();
		String name = xml.getValue("name");
		String folder = xml.getValue("path");
		if (" ((null))".equals(folder))
			folder = null;
		if (name != null) {
			String pathName = (folder == null) ? name : folder + "/" + name;
			id = id + " - " + pathName;
		}
		return id;
	}

	/**
	 * Counts the object as ignored, new or existing from the handler's flags and writes the
	 * matching user log message.
	 */
	@Override
	public void outputLog(Object newObj, Importer importer) throws WTException {

		AccessControlRule ruleObj = (AccessControlRule) newObj;
		String objId = (newObj == null) ? "null" : "AccessControlRule: " + ruleObj.toString();
		if (isObjectIgnored()) {
			importer.increaseCountOfIgnoredObjects();
			LogHelper.userLog("109", objId, 10);
		} else if (isObjectNew()) {
			importer.increaseCountOfNewObjects();
			LogHelper.userLog("54", objId, 10);
		} else {
			importer.increaseCountOfOldObjects();
			LogHelper.userLog("55", objId, 10);
		}
	}

	@Override
	public Object findAmongExistingObjects(List<IxbElement> xmlList,
			Importer importer) throws WTException {
		return findExistingObjects(xmlList, importer, false);
	}

	/**
	 * Loads a rule for each element and returns the persisted rule at the same position, or null
	 * where none exists. Null or empty input returns null.
	 */
	private List<AccessControlRule> findExistingObjects(List<IxbElement> xmlList,
			Importer importer, boolean reportConflicts) throws WTException {
		if (xmlList == null || xmlList.isEmpty()) {
			return null;
		}

		List<AccessControlRule> newItems = new ArrayList<AccessControlRule>();

		for (IxbElement ixbElement : xmlList) {

			newItems.add(loadRuleFromElement(ixbElement, importer, reportConflicts));

		}
		if (newItems != null && !newItems.isEmpty()) {
			newItems = fetchPACRs(newItems);
		}
		return newItems;
	}

	/**
	 * Debug-only log line with the class name as prefix.
	 */
	private static void PP(String text) {
		if (LOG.isDebugEnabled())
			LOG.debug("ExpImpForAccessControlRule: " + text);
	}

	/**
	 * Resolves the domain path within the element's container (BAC) or the importer's target
	 * container. Unresolved domains are reported when reportConflicts is set, thrown outside BAC
	 * otherwise, and returned as null otherwise.
	 */
	private AdminDomainRef importAdminDomainRef(IxbElement element,
			Importer importer, boolean reportConflicts) throws WTException {
		String domainName = element.getValue(DOMAIN_NAME).trim();

		// Paths are made absolute, so "Default" is looked up as "/Default".
		if (!domainName.startsWith("/")) {
			domainName = "/" + domainName;
		}

		WTContainerRef containerRef = null;
		if (BACIXBHelper.isBAC(importer)) {
			containerRef = getContainer(element);
		} else {
			containerRef = importer.getTargetContainerRef();
		}
		AdministrativeDomain dom = null;
		if (containerRef != null) {
			dom = AdministrativeDomainHelper.manager.getDomain(domainName,
					containerRef);
		}
		// Only the path "/" falls back to the root domain when no container-scoped domain was
		// found.
		if (dom == null && domainName.equals("/")) {
			dom = (AdministrativeDomain) AdministrativeDomainHelper
					.getRootDomainReference().getObject();
		}

		AdminDomainRef domRef = dom == null ? null : AdminDomainRef
				.newAdminDomainRef(dom);
		if (domRef == null) {
			PP("importAdminDomainRef, Domain not found: " + domainName);
			if (reportConflicts) {
				IxbElement element2 = element.getElement(DOMAIN_NAME);
				String userInfo = element2 == null ? "null" : element2
						.getValue();

				if (BACIXBHelper.isBAC(importer)) {
					String objId = setObjectTypeInImportCache(element);
					IXBImpConflict conflict = new IXBImpConflict(
							CONFLICT_RESOURCE, "2",
							new Object[] { userInfo }, null, null,
							objId, true);
					importer.generalConflictSet.addConflict(
							IXBConflictType.DOMAIN_DOES_NOT_EXIST,
							conflict, element, importer, null);
				} else {
					IXBImpConflict conflict = new IXBImpConflict(
							CONFLICT_RESOURCE, "2",
							new Object[] { userInfo }, "",
							false);
					importer.generalConflictSet.addConflict(
							IXBConflictType.DOMAIN_NOT_FOUND, conflict,
							element, importer, null);
				}
			} else if (!BACIXBHelper.isBAC(importer)) {
				throw new WTException(CONFLICT_RESOURCE, "2",
						new Object[] { domainName });
			}
		}
		return domRef;
	}

	/**
	 * Resolves the element's objectContainerPath with access enforcement off, then restores the
	 * previous setting in finally. A bad path is logged and gives null.
	 */
	private WTContainerRef getContainer(IxbElement element)
			throws WTException {
		WTContainerRef ref = null;
		String cPath = element.getElement("objectContainerPath").getValue();
		boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
		try {
			ref = WTContainerHelper.service.getByPath(cPath);
		} catch (ContainerPathException e) {
			LOG.error(e.getLocalizedMessage());
			return null;
		} finally {
			SessionServerHelper.manager.setAccessEnforced(enforce);
		}
		return ref;
	}

	/**
	 * Returns null when the element has no child for the set, so absent and empty sets are told
	 * apart only by the set importer.
	 */
	private AccessPermissionSet importPermissionSet(String setTag,
			IxbElement element, Importer importer) throws WTException {
		IxbElement psetElement = element.getElement(setTag);
		if (psetElement == null)
			return null;
		return ExpImpForAdHocAclEntrySetAttr.importPermissionSet(psetElement,
				importer);
	}

	/**
	 * Copies each permission set's exported modify stamp onto the target entry that the rule now
	 * points to, then saves all entries in one transaction. A set counts only when it appears in
	 * the XML and the rule has an entry id for it.
	 */
	private void updateModifystamp(Map<IxbElement, AccessControlRule> toUpdate)
			throws WTException {

		Map<Persistable, Timestamp> map = new HashMap<Persistable, Timestamp>();
		WTSet aclEntrySet = new WTHashSet();
		WTArrayList acl = new WTArrayList();
		Map<IxbElement, ObjectReference> mapOfIxbElementToRef = new HashMap<IxbElement, ObjectReference>();
		ObjectReference useGlobalCacheRef = null;
		WTAclEntry aclEntry = null;
		Timestamp lStamp = null;

		if (toUpdate != null && !toUpdate.isEmpty()) {
			// finding aclEntryRefs corresponding to IxbElements
			for (IxbElement ixbEl : toUpdate.keySet()) {
				AccessControlRule rule = (AccessControlRule) toUpdate.get(ixbEl);
				ObjectIdentifier grantId = rule.getGrantEntryId();
				ObjectIdentifier denyId = rule.getDenyEntryId();
				ObjectIdentifier absoluteDenyId = rule.getAbsoluteDenyEntryId();

				IxbElement gPSetIxb = ixbEl.getElement("grantPermissionSet");
				IxbElement dPSetIxb = ixbEl.getElement("denyPermissionSet");
				IxbElement aDPSetIxb = ixbEl.getElement("absoluteDenyPermissionSet");

				if (grantId != null) {
					if (gPSetIxb != null) {
						useGlobalCacheRef = ObjectReference.newObjectReference(grantId);
						mapOfIxbElementToRef.put(ixbEl.getElement("grantPermissionSet"), useGlobalCacheRef);
					}
				}
				if (denyId != null) {
					if (dPSetIxb != null) {
						useGlobalCacheRef = ObjectReference.newObjectReference(denyId);
						mapOfIxbElementToRef.put(ixbEl.getElement("denyPermissionSet"), useGlobalCacheRef);
					}
				}

				if (absoluteDenyId != null) {
					if (aDPSetIxb != null) {
						useGlobalCacheRef = ObjectReference.newObjectReference(absoluteDenyId);
						mapOfIxbElementToRef.put(ixbEl.getElement("absoluteDenyPermissionSet"), useGlobalCacheRef);
					}
				}
			}

			List<Timestamp> timestampList = new ArrayList<Timestamp>();
			// Stamps and references are collected in one pass over the same keys, so position i in
			// timestampList belongs to position i in acl.
			for (Iterator<IxbElement> it = mapOfIxbElementToRef.keySet().iterator(); it.hasNext();) {
				Object element = it.next();
				Timestamp ts = Timestamp.valueOf(((IxbElement) element).getElement("BACInfo/modifyStamp").getValue());
				timestampList.add(ts);
				acl.add(mapOfIxbElementToRef.get(element));
			}

			acl.inflate();
			int indx = 0;
			// The pairing with timestampList relies on the persistable iterator keeping the order
			// in which references were added.
			for (Iterator<?> i = acl.persistableIterator(); i.hasNext();) {
				aclEntry = (WTAclEntry) i.next();
				lStamp = (Timestamp) timestampList.get(indx);
				aclEntry.getPersistInfo().setModifyStamp(lStamp);
				map.put(aclEntry, lStamp);
				aclEntrySet.add(aclEntry);
				indx++;
			}
			// transaction is set to null only after commit, so the finally block rolls back on any
			// failure between start and commit.
			Transaction transaction = new Transaction();
			try {
				transaction.start();
				PersistenceServerHelper.modify(aclEntrySet, map);
				transaction.commit();
				transaction = null;
				LOG.info("Modifystamp is updated for the ACRs: "
						+ aclEntrySet.toString());
			} finally {
				if (transaction != null) {
					transaction.rollback();
				}
			}
		}
	}

	/**
	 * Builds the selector only when domain, type and state all resolve. Each part logs its own
	 * failure and may have raised a conflict or thrown already.
	 */
	private AccessSelector importPermissionsSelector(IxbElement element,
			Importer importer, boolean reportConflicts) throws WTException {
		AccessSelector sel = null;
		AdminDomainRef domRef = importAdminDomainRef(element, importer,
				reportConflicts);
		if (domRef == null)
			PP("importPermissionsSelector:  AdministrativeDomain not found");
		String typeId = importTypeId(element, importer, reportConflicts);
		if (typeId == null)
			PP("importPermissionsSelector: invalid type identifier = null");
		String stateName = importState(element, importer, reportConflicts);
		if (stateName == null)
			PP("importPermissionsSelector: invalid state = null");
		if (domRef != null && typeId != null && stateName != null)
			sel = AccessSelector.newAccessSelector(domRef, typeId, stateName);
		return sel;
	}

	/**
	 * Resolves the principal with access enforcement off and with automatic principal creation
	 * disabled, scoped to the element's container. The finally block restores the setting and
	 * clears the context keys even if resolution throws. A principal the session cannot read is
	 * treated as not found.
	 */
	private WTPrincipalReference importWTPrincipalReferenceBAC(
			IxbElement element,
			Importer importer,
			boolean reportConflicts,
			WTContainerRef ref) throws WTException {
		WTPrincipalReference principalRef = null;
		IxbElement efn = element.getElement("WTPrincipalReference");
		if (efn != null) {

			boolean enforce = SessionServerHelper.manager
					.setAccessEnforced(false);
			try {
				if (BACIXBHelper.isBAC(importer)) {
					// Disabling PRINCIPAL_REF_CREATE_IF_NEEDED during the import call means a
					// missing principal comes back as null instead of being created.
					importer.generalContext.put(
							"PRINCIPAL_REF_CREATE_IF_NEEDED",
							Boolean.FALSE);
					if (ref != null) {
						MethodContext.getContext().put(
								OrganizationServicesHelper.IXB_CONTAINER_REFERENCE,
								ref);
					}
				}
				Object o = IxbHndHelper.importAttribute(
						ExpImpForWTPrincipalReferenceAttr.class, principalRef,
						efn, importer);
				principalRef = (WTPrincipalReference) o;
				if (principalRef != null) {
					principalRef.inflate();
				}
			} finally {
				SessionServerHelper.manager.setAccessEnforced(enforce);
				MethodContext.getContext().remove(
						OrganizationServicesHelper.IXB_CONTAINER_REFERENCE);

				if (BACIXBHelper.isBAC(importer)) {
					importer.removeKeyFromContext("PRINCIPAL_REF_CREATE_IF_NEEDED");
				}
			}
		}
		// The read check runs with enforcement restored, so a principal that exists but is not
		// readable by the session user is logged as not authorized and reported as not found.
		if (principalRef != null
				&& !AccessControlHelper.manager.hasAccess(principalRef
						.getPrincipal(), AccessPermission.READ)) {
			AccessControlServerHelper.manager.logNotAuthorized(principalRef
					.getPrincipal(), SessionHelper.getPrincipal(),
					AccessPermission.READ);
			principalRef = null;
		}
		// On reporting passes a missing principal adds a PARTICIPANT_NOT_FOUND conflict tagged
		// with this element, and the current object id is reset afterwards.
		if (principalRef == null) {
			if (reportConflicts) {
				// FAIL the verification:
				IXBImpConflict conflict = null;
				String[] principalNotFoundParam = BACIXBHelper
						.getPrincipalNotFoundMsg(efn, getRuleIdentityAsString(element));
				String objId = null;
				if (BACIXBHelper.isBAC(importer)) {
					objId = setObjectTypeInImportCache(element);
				} else {
					objId = getObjectDisplayID(element, importer);
				}
				importer.setCurrentObjId(element);
				importer.generalConflictSet.setCurrentObjectID(objId);
				conflict = new IXBImpConflict(IXB_CONFLICT_RESOURCE,
						"PARTICIPANT_NOT_FOUND", principalNotFoundParam,
						efn.getParent().getTag(), null, objId, true);
				importer.generalConflictSet
						.addConflict(
								IXBConflictType.PRINCIPAL_REF_PARTICIPANT_NOT_FOUND,
								conflict, element, importer, null);

				importer.generalConflictSet.setCurrentObjectID("");
			}
		}
		return principalRef;
	}

	/**
	 * Non-BAC principal import. On failure it picks the conflict message by the first identifying
	 * field present: name ("7"), then groupName ("6"), then ufid ("5"). Conflicts are added only
	 * on reporting passes, but the debug line is always written.
	 */
	private WTPrincipalReference importWTPrincipalReference(IxbElement element,
			Importer importer, boolean reportConflicts) throws WTException {
		WTPrincipalReference principalRef = null;
		IxbElement efn = element.getElement("WTPrincipalReference");
		if (efn != null) {
			Object o = IxbHndHelper.importAttribute(
					ExpImpForWTPrincipalReferenceAttr.class, principalRef, efn, importer);
			principalRef = (WTPrincipalReference) o;
		}
		if (principalRef == null) {
			IXBImpConflict conflict = null;
			String name = efn.getValue("name");
			if (name != null) {
				if (reportConflicts) {
					// FAIL the verification:
					Object[] userInfo = new Object[] { name };
					conflict = new IXBImpConflict(CONFLICT_RESOURCE, "7",
							userInfo, "", true);
				}
				PP("WTPrincipalReference not found for name: " + name
						+ ". Incoming fileXML: " + element.store(""));
			} else {
				String groupName = efn.getValue("groupName");
				String groupType = efn.getValue("groupType");
				if (groupName != null) {
					if (reportConflicts) {
						Object[] userInfo = new Object[] { groupName,
								groupType };
						conflict = new IXBImpConflict(CONFLICT_RESOURCE, "6",
								userInfo, "", true);
					}
					PP("WTPrincipalReference not found for groupName: "
							+ groupName + " and groupType: " + groupType
							+ ". Incoming fileXML: " + element.store(""));
				} else {
					String ufid = efn.getValue("ufid");
					if (reportConflicts) {
						Object[] userInfo = new Object[] { ufid };
						conflict = new IXBImpConflict(CONFLICT_RESOURCE, "5",
								userInfo, "", true);
					}
					PP("WTPrincipalReference not found for ufid: " + ufid
							+ ". Incoming fileXML: " + element.store(""));
				}
			}
			if (conflict != null)
				importer.generalConflictSet.addConflict(
						IXBConflictType.DEFAULT_IXB_CONFLICT, conflict,
						element, importer, null);
		}
		return principalRef;
	}

	/**
	 * Returns "ALL" for a missing, blank or ALL state, and otherwise the trimmed state name. An
	 * unknown name throws when not reporting or in BAC mode; outside BAC on a reporting pass it
	 * adds LC_STATE_NOT_FOUND and the name is still returned.
	 */
	private String importState(IxbElement element, Importer importer,
			boolean reportConflicts) throws WTException {
		String s = trim(element.getValue("lifecycleState"));
		if (s == null || s.length() == 0 || "ALL".equals(s)) {
			s = "ALL";
		} else {
			State state = null;
			// Any failure to convert the name counts the same as an unknown state.
			try {
				state = State.toState(s);
			} catch (Throwable thr) {
			}
			if (state == null) {
				if (!reportConflicts) {
					throw new WTException(CONFLICT_RESOURCE, "3",
							new Object[] { s });
				}
				if (BACIXBHelper.isBAC(importer)) {
					throw new WTException(CONFLICT_RESOURCE, "3",
							new Object[] { s });
				}
				IXBImpConflict conflict = new IXBImpConflict(CONFLICT_RESOURCE,
						"3", new Object[] { s }, "", false);
				importer.generalConflictSet
						.addConflict(IXBConflictType.LC_STATE_NOT_FOUND,
								conflict, element, importer, null);

			}
		}
		return s;
	}

	/**
	 * Takes the type from logicalId, then externalTypeId, then persistedType. The first two are
	 * converted to a persisted type; the last is used as it stands. An empty result is reported on
	 * reporting passes, thrown outside BAC otherwise, and returned as it is in BAC.
	 */
	private String importTypeId(IxbElement element, Importer importer,
			boolean reportConflicts) throws WTException {
		String typeId = null;
		typeId = trim(element.getValue("logicalId"));
		if (typeId == null) {
			typeId = trim(element.getValue("externalTypeId"));

		}
		String persistedType;
		if (typeId == null) {
			typeId = trim(element.getValue(PERSISTED_TYPE));
			persistedType = typeId;
		} else {
			persistedType = TypedUtility.getPersistedType(typeId);
		}
		if (persistedType == null || persistedType.length() == 0) {

			if (reportConflicts) {
				// If the type cannot be found, report a conflict
				if (BACIXBHelper.isBAC(importer)) {
					String objId = setObjectTypeInImportCache(element);
					IXBImpConflict conflict = new IXBImpConflict(CONFLICT_RESOURCE,
							"4", new Object[] { typeId }, null, null, objId, true);
					importer.generalConflictSet.addConflict(
							IXBConflictType.TYPE_DOES_NOT_EXIST,
							conflict, element, importer, null);
				}
				else {
					IXBImpConflict conflict = new IXBImpConflict(CONFLICT_RESOURCE,
							"4", new Object[] { typeId }, "",
							false);
					importer.generalConflictSet.addConflict(
							IXBConflictType.TYPE_DEFINITION_NOT_EXIST,
							conflict, element, importer, null);
				}
			} else if (!BACIXBHelper.isBAC(importer)) {
				throw new WTException(CONFLICT_RESOURCE, "4",
						new Object[] { typeId });
			}
		}
		return persistedType;
	}

	/**
	 * Null-tolerant trim, so optional XML values stay null instead of failing.
	 */
	private String trim(String s) {
		if (s != null)
			s = s.trim();
		return s;
	}

	/**
	 * Null and empty count as the same. For example, null against an empty set gives true, while a
	 * set holding READ against null gives false, because equals with null is false.
	 */
	protected boolean equalOrBothNull(AccessPermissionSet a1,
			AccessPermissionSet a2) {
		return (a1 == null || a1.isEmpty()) ? (a2 == null || a2.isEmpty()) : a1
				.equals(a2);
	}

	/**
	 * Skips rules whose principal cannot be exported and rules with all three sets null or empty.
	 * The rule element is added only after both checks pass, and no entry map is passed, so no
	 * BACInfo is written.
	 */
	protected static void exportRule(AccessControlRule rule,
			IxbElement parentElement, Exporter exporter) throws WTException {
		if (!IXBAccessControlHelper.isPrincipalExportable(rule
				.getPrincipalRef()))
			return;
		if ((rule.getGrantPermissions() == null || rule.getGrantPermissions()
				.isEmpty())
				&& (rule.getDenyPermissions() == null || rule
						.getDenyPermissions().isEmpty())
				&& (rule.getAbsoluteDenyPermissions() == null || rule
						.getAbsoluteDenyPermissions().isEmpty()))
			return;
		IxbElement element = parentElement.addElement(ACCESS_CONTROL_RULE_NAME);
		_exportAttributes(rule, element, exporter, null);
	}

	/**
	 * Add the access control rules of the given administrative domain onto
	 * the supplied IxbElement.
	 */
	public static void exportDomainRules(AdminDomainRef domainRef,
			IxbElement element, Exporter exporter) throws WTException {
		// A null collection writes nothing; each rule goes through exportRule's filters.
		Collection<?> c = AccessControlHelper.manager
				.getAccessControlRules(domainRef);
		if (c != null)
			for (Iterator<?> i = c.iterator(); i.hasNext();) {
				AccessControlRule rule = (AccessControlRule) i.next();
				exportRule(rule, element, exporter);
			}
	}

	/**
	 * Add the access control rules belonging to all the administrative domains
	 * of the exporter's source container onto the supplied IxbElement.
	 */
	@SuppressWarnings("unchecked")
	public static void exportContainerRules(IxbElement element,
			Exporter exporter) throws WTException {
		// Collects the rules of every domain in the exporter's source container first, then writes
		// each through exportRule's filters.
		WTContainerRef container = exporter.getSourceContainerRef();
		Collection<?> domains = AdministrativeDomainHelper.manager
				.allDomainRefs(container, false);
		Iterator<?> i;
		ArrayList<AccessControlRule> rules = new ArrayList<AccessControlRule>();
		for (i = domains.iterator(); i.hasNext();) {
			AdminDomainRef domainRef = (AdminDomainRef) i.next();
			Collection<?> c = AccessControlHelper.manager
					.getAccessControlRules(domainRef);
			if (c != null)
				rules.addAll((Collection<AccessControlRule>) c);
		}
		for (i = rules.iterator(); i.hasNext();) {
			AccessControlRule rule = (AccessControlRule) i.next();
			exportRule(rule, element, exporter);
		}
	}
	
	/**
	 * Seven-field debug form of a rule: domain, type, state, principal and the three entry ids;
	 * null fields print as "null" and a null rule gives null.
	 */
	private String getRuleAsString(AccessControlRule rule) {
		String r = null;
		if (rule != null) {
			AdminDomainRef domainRef = rule.getDomainRef();
			String typeId = rule.getTypeId();
			State state = rule.getState();
			WTPrincipalReference principalRef = rule.getPrincipalRef();
			ObjectIdentifier grantEntryId = rule.getGrantEntryId();
			ObjectIdentifier denyEntryId = rule.getDenyEntryId();
			ObjectIdentifier absoluteDenyEntryId = rule.getAbsoluteDenyEntryId();

			r = String.format("[%s,%s,%s,%s,%s,%s,%s]",
					domainRef,
					typeId,
					state,
					principalRef,
					grantEntryId,
					denyEntryId,
					absoluteDenyEntryId);
		}
		return (r);
	}

	/**
	 * Logs one line per rule at the given level; a null level or collection logs nothing.
	 */
	private void logRules(Collection<AccessControlRule> c, Level level) {
		if (level == null) {
			return;
		}
		if (c == null) {
			return;
		}
		for (AccessControlRule rule: c) {
			LOG.log(level, getRuleAsString(rule));
		}
	}
	
	/**
	 * Class name reported for the objects this handler imports, which are rules, not the ACL
	 * entries named in the annotation.
	 */
	public String getObjectClassName() {
		return "wt.access.AccessControlRule";
	}

	/**
	 * Object type recorded with every import report and conflict entry this handler writes.
	 */
	@Override
	public String getObjectType() throws WTException {
		return "PolicyAccessControlRule";
	}

	/**
	 * Selector passed to every BACIXBHelper identity call here, so element identities and rule
	 * identities are built the same way.
	 */
	@Override
	public String getSelectorForIdentityDelegate() throws WTException {
		return "AccessControlRule";
	}

}
