package wt.epm.build;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import wt.build.BuildHistory;
import wt.build.BuildRule;
import wt.build.BuildSourceEventDelegate;
import wt.epm.EPMDocument;
import wt.epm.listeners.EPMEventServiceHelper;
import wt.epm.structure.EPMSrvStructureHelper;
import wt.epm.structure.NavigateCollectors;
import wt.events.KeyedEvent;
import wt.fc.EvolvableHelper;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.part.WTPart;
import wt.pds.PDSObjectInput;
import wt.sandbox.SandboxHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/** 
 *	<class>EPMBuildSourceEventDelegate</class> is an implementation of BuildSourceEventDelegate interface that 
 *	provides a way to process events on the class you want to manage for handling model items.
 */
public class EPMBuildSourceEventDelegate implements BuildSourceEventDelegate, Externalizable
{
	private static final String CLASSNAME = EPMBuildSourceEventDelegate.class.getName();

	static final long serialVersionUID = 1;
	/**
	 * Two stream versions are readable: this current one and OLD_FORMAT_VERSION_UID below.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
	protected static final long OLD_FORMAT_VERSION_UID = -4383396914269016336L;
	public EPMBuildSourceEventDelegate() {
	}

	public void writeExternal ( ObjectOutput output ) throws java.io.IOException {
		output.writeLong ( EXTERNALIZATION_VERSION_UID );
	}

	/**
	 * Both flags are false on a plain deserialization.
	 */
	public void readExternal ( ObjectInput input ) throws java.io.IOException, ClassNotFoundException {
		long version = input.readLong ();
		readVersion ( this, input, version, false, false );
	}

	/**
	 * The current version carries no fields. Any other version goes to readOldVersion, which
	 * throws unless it is OLD_FORMAT_VERSION_UID.
	 */
	protected boolean readVersion ( EPMBuildSourceEventDelegate obj, ObjectInput input, long version, boolean rwFlag, boolean mandatory ) throws java.io.IOException, ClassNotFoundException {
		boolean success = true;
		if ( version == EXTERNALIZATION_VERSION_UID ) {
			success = readVersion957977401221134810L ( input, version, mandatory );
		}
		else {
			success = readOldVersion ( input, version, rwFlag, mandatory);
			// Reached only for the old format. When the object comes from PDS storage, a rewrite
			// of the blob is requested so it gets stored in the current format.
			if (input instanceof PDSObjectInput) EvolvableHelper.requestRewriteOfEvolvedBlobbedObject ();
		}
		return success;
	}

	private boolean readOldVersion ( ObjectInput input, long version, boolean rwFlag, boolean mandatory) throws java.io.IOException, ClassNotFoundException {
		if ( version == OLD_FORMAT_VERSION_UID ) return true;
		else throw new InvalidClassException ( CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID );
	}

	/**
	 *	@param rules : array of build rules
	 *	@param KeyedEvent : event that needs to be processed
	 *	<br> Handles unique processing pre-delete events on build rules
	 **/
	public void processEvent(BuildRule rules[], KeyedEvent event) throws WTException {
		// An empty array is a no-op.
		if(rules.length==0) {
			return;
		}
		// Only PRE_DELETE is handled; all other event types are ignored.
		if (event.getEventType().equals("PRE_DELETE")) {
			// During a sandbox undo checkout, every rule goes straight to deletion and none is
			// checked for supersedure.
			boolean undoCheckout = EPMEventServiceHelper.isSandboxUndoCheckoutInProgress();
			WTSet buildRulesToDelete = new WTHashSet();
			List buildRulesForSuperseding = new ArrayList(rules.length);
			for (int inner = 0; inner < rules.length; inner++) {
				BuildRule buildRule = rules[inner];
				if (!undoCheckout && !WorkInProgressHelper.isWorkingCopy((Workable) buildRule.getRoleAObjectRef().getObject())) {
					// Rules whose role A is not a working copy, outside of a sandbox undo checkout,
					// are checked for supersedure in cleanBuildRulesForSupersededObjs().
					buildRulesForSuperseding.add(buildRule);
				}else {
					buildRulesToDelete.add(buildRule);
				}
			}
			// Only the directly deleted rules are removed here. The rest are updated or removed in
			// cleanBuildRulesForSupersededObjs.
			PersistenceServerHelper.manager.remove(buildRulesToDelete);
			//Handle role A update for doc builds
			if (buildRulesForSuperseding.size() > 0) cleanBuildRulesForSupersededObjs(buildRulesForSuperseding, event);
		}
	}

	/**
	 *	@param List : List of BuildRules
	 *	@param KeyedEvent : event that needs to be processed
	 *	<br> Handles cleaning of Build rules to update the source target reference in case of undocheckout of the WC being deleted.
	 **/
	private void cleanBuildRulesForSupersededObjs(List<BuildRule> buildRulesForSuperseding, KeyedEvent event) throws WTException {

		// Access checks are off for the lookups and writes below. The finally block restores the
		// previous setting even when an exception is thrown.
		boolean flag = SessionServerHelper.manager.setAccessEnforced(false);
		try {

			//Supersedure logic for the given build rules
			WTSet buildRulesToUpdate = new WTHashSet();
			WTSet buildRulesToDelete = new WTHashSet();
			WTSet buildRoleAObjSet = new WTHashSet(buildRulesForSuperseding.size(), 2);
			WTSet buildRoleBObjSet = new WTHashSet(buildRulesForSuperseding.size(), 2);
			Persistable roleA, roleB;
			boolean isRoleAInEvtTarget, isRoleBInEvtTarget, isRoleADeprecated;
			boolean isBuildHistoryPresent;
			Iterator buildRuleForSuperseding = buildRulesForSuperseding.iterator();
			// The event target is used as a collection, so the contains checks below test
			// membership of both role objects.
			WTCollection eventTargetObjs = (WTCollection) event.getEventTarget();
			BuildRule buildRule;
			WTKeyedMap checkedInToWCMap;
			WTValuedMap WCToCheckedInMap;
			WTSet deprecatedObjects;

			while (buildRuleForSuperseding.hasNext()) {
				buildRule = (BuildRule) buildRuleForSuperseding.next();
				buildRoleAObjSet.add(buildRule.getRoleAObjectRef());
				buildRoleBObjSet.add(buildRule.getRoleBObjectRef());
			}

			// The lookups are done once in bulk for all rules, not per rule.
			deprecatedObjects = SandboxHelper.getDeprecatedObjects(buildRoleAObjSet);
			WCToCheckedInMap = SandboxHelper.service.getSandboxCopyToCheckedInCopyRefMap(buildRoleAObjSet);
			// Keyed by role B object, with that object's build history links as values.
			checkedInToWCMap = getBuildHistories(buildRoleBObjSet);
			buildRuleForSuperseding = buildRulesForSuperseding.iterator();
			while (buildRuleForSuperseding.hasNext()) {
				buildRule = (BuildRule) buildRuleForSuperseding.next();
				roleA = (Persistable) buildRule.getRoleAObject();
				roleB = (Persistable) buildRule.getRoleBObject();
				isRoleAInEvtTarget = eventTargetObjs.contains(roleA);
				isRoleBInEvtTarget = eventTargetObjs.contains(roleB);
				isRoleADeprecated = deprecatedObjects.contains(roleA);
				// If the source target of role A (the sandbox copy) is part of event target, then do supersedure (if needed).
				if (isRoleAInEvtTarget && isRoleADeprecated) {
					// The role B should not be part of event target either.
					if (!isRoleBInEvtTarget) {
						// Role B in the same container as role A counts as a sandbox copy and may
						// be repointed. Otherwise the rule is deleted. Rules that fail the outer
						// conditions are left untouched.
						if (isSandboxCopy(roleB, ((WTContained) roleA).getContainerReference())) {
							// When role B has no entry in the map, hasBuildHistory returns false,
							// so the rule is repointed.
							isBuildHistoryPresent = hasBuildHistory(roleA, (WTSet) checkedInToWCMap.get(roleB));
							if (!isBuildHistoryPresent) {
								// Role B has no build history built by role A: point role A to the checked-in copy.
								buildRule.setRoleAObject(WCToCheckedInMap.getPersistable(roleA));
								buildRulesToUpdate.add(buildRule);
							}
						}else {
							buildRulesToDelete.add(buildRule);
						}
					}
				}
			}
			// Updates are written before deletions, each as one batch.
			if (buildRulesToUpdate.size() > 0) {
				// Update Role A for this rule to checked-in source.
				PersistenceServerHelper.manager.update(buildRulesToUpdate);
			}
			if (buildRulesToDelete.size() > 0) {
				PersistenceServerHelper.manager.remove(buildRulesToDelete);
			}
		}finally {
			SessionServerHelper.manager.setAccessEnforced(flag);
		}
	}

	/**
	 *	@param Persistable : object whose container to be checked against
	 *	@param WTContainerRef : container reference
	 *	<br> Returns a boolean on whether the container is same as container of the passed persistable.
	 **/
	private static boolean isSandboxCopy(Persistable object, WTContainerRef containerRef)
	{
		// Objects that are not WTContained never count as sandbox copies.
		if(object instanceof WTContained){
			WTContainerRef objectContainerRef = ((WTContained)object).getContainerReference();
			return containerRef.equals(objectContainerRef);
		}
		return false;
	}

	/**
	 *	@param Persistable : object expected as the builder
	 *	@param WTSet : build histories to check
	 *	<br> Returns true if one of the build histories was built by the given object.
	 **/
	private static boolean hasBuildHistory(Persistable checkedInBuiltBy, WTSet buildHistories) throws WTException{
		// A null history set counts as no history.
		if(buildHistories != null){
			Iterator iterator = buildHistories.persistableIterator();
			BuildHistory buildHist;
			while (iterator.hasNext()) {
				buildHist = (BuildHistory) iterator.next();
				// Compared by object identifier, so separate in-memory instances of the same
				// stored object still match.
				if(PersistenceHelper.getObjectIdentifier( buildHist.getBuiltBy() ).equals(PersistenceHelper.getObjectIdentifier( checkedInBuiltBy ))){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 *	@param WTCollection : set of build rule role refs
	 *	@return WTKeyedMap : map of each part or document to its build histories
	 **/
	private static WTKeyedMap getBuildHistories(WTCollection buildRoleBObj) throws WTException{
		// Parts are navigated through EPMBuildHistory and documents through EPMDerivedRepHistory,
		// both by the builtBy role. Role B objects of any other type get no entry.
		WTKeyedMap histories = new WTKeyedHashMap(buildRoleBObj.size());
		WTKeyedMap partHistories, docHistories;
		WTCollection docsColl = buildRoleBObj.subCollection( EPMDocument.class, true );
		WTCollection partColl = buildRoleBObj.subCollection( WTPart.class, true );
		if (partColl.size() > 0) {
			partHistories = new WTKeyedHashMap(partColl.size());
			EPMSrvStructureHelper.service.expand( partColl, EPMBuildHistory.class,
			                                                             "builtBy" , null,
			                                                new NavigateCollectors.LinksObjects( partHistories, false ) );
			histories.putAll(partHistories);
		}
		if (docsColl.size() > 0) {
			docHistories = new WTKeyedHashMap(docsColl.size());
			EPMSrvStructureHelper.service.expand( docsColl, EPMDerivedRepHistory.class,
			                                                             "builtBy" , null,
			                                                new NavigateCollectors.LinksObjects( docHistories, false ) );
			histories.putAll(docHistories);
		}
		return histories;
	}

	/**
	 * The current format has no fields to read.
	 */
	private boolean readVersion957977401221134810L ( ObjectInput input, long version, boolean mandatory ) throws java.io.IOException, ClassNotFoundException {
		return true;
	}
}
