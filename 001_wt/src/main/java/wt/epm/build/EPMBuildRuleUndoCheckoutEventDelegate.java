/*
 * Adjusts build rules when a pre-undo-checkout event arrives for one or both of their ends: it
 * repoints, copies or queues each rule for validation. processEvent gathers its changes into
 * several maps and sets and validates them through validateBuildRules before any link or attribute
 * is stored. It then persists new rule copies, giving them attributes through
 * copyAttributesOnBuildRules, updates repointed rules, and dispatches NOTIFY_CHANGE_BUILDRULE for
 * every affected rule. Externalization writes only a version number; reading accepts the current
 * version and one older one.
 */
package wt.epm.build;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wt.build.BuildRule;
import wt.build.BuildServiceUtility;
import wt.build.BuildSource;
import wt.build.BuildSourceEventDelegate;
import wt.build.BuildTarget;
import wt.build.BuildTargetEventDelegate;
import wt.epm.structure.EPMSrvStructureHelper;
import wt.epm.structure.NavigateCollectors;
import wt.epm.util.log.EPMLogger;
import wt.events.KeyedEvent;
import wt.fc.BinaryLink;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceServerHelper;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.folder.CabinetBased;
import wt.folder.FolderHelper;
import wt.identity.IdentityFactory;
import wt.pds.PDSObjectInput;
import wt.util.LocalizableMessageCollection;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.WorkInProgressServiceEvent;
import wt.vc.wip.Workable;

/** 
 * updates the build rule when one or both of its role objects 
 * get undo checked out
 *
 */
public class EPMBuildRuleUndoCheckoutEventDelegate implements BuildSourceEventDelegate,
    BuildTargetEventDelegate,
    java.io.Externalizable {

	/** This is the class-wide resource bundle. */
    private static final String RESOURCE =
	"wt.epm.build.buildResource";
	private static final String CLASSNAME = EPMBuildRuleUndoCheckoutEventDelegate.class.getName();
	static final long serialVersionUID = 1;
	public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
	protected static final long OLD_FORMAT_VERSION_UID = 3598985941990461549L;
	private static final String EPMRESOURCE = "wt.epm.util.EPMResource";

	private static final String BUILD_RESOURCE = "wt.build.buildResource";

	private static final EPMLogger logger = EPMLogger.getLogger(EPMBuildRuleUndoCheckoutEventDelegate.class);


	public void writeExternal(ObjectOutput output)
	throws IOException {

		// No fields are serialized, so the version number is the whole external form.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
	}

	public void readExternal(ObjectInput input)
	throws IOException, ClassNotFoundException {

		readVersion(this, input, input.readLong(), false, false);
	}


	/**
	 * This method reads externalization version UID and
	 * branches to the respective reader based on the value
	 * of the externalization version UID.
	 */
	protected boolean readVersion(EPMBuildRuleUndoCheckoutEventDelegate thisObject,
		ObjectInput input,
		long version,
		boolean OIDFlag,
		boolean RDBFlag)
		throws IOException, ClassNotFoundException {

		// The current version has no further data to read, so the reader just returns true.
		if (EXTERNALIZATION_VERSION_UID == version) {
			return readVersion957977401221134810L(input, version, RDBFlag);
		}
		else {
			// readOldVersion either returns true for the older format or throws, so reaching the
			// next line means the older format was accepted.
			boolean newVersion = readOldVersion(input, version, OIDFlag, RDBFlag);

			// Asks the persistence layer to store the blob again, which writes it back in the
			// current format.
			if (input instanceof PDSObjectInput)
				EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();

			return newVersion;
		}
	}

	private boolean readOldVersion(ObjectInput input,
		long version,
		boolean OIDFlag,
		boolean RDBFlag)
		throws IOException, ClassNotFoundException {

		if (version == OLD_FORMAT_VERSION_UID) {
			return true;
		}

		// Any version other than the two known ones is rejected here rather than read as garbage.
		throw new java.io.InvalidClassException(CLASSNAME,
			"Local class not compatible:" +
			" stream classdesc externalizationVersionUID=" + version +
			" local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}


	/**
	 * handle PRE_UNDO_CHECKOUT events
	 */
	public void processEvent(BuildRule[] rules, KeyedEvent event) throws WTException {

		long starttiming = logger.starttiming("Start processing PRE_UNDO_CHECKOUT event...");
		// Other event types are ignored; only the timing log below still runs.
		if(event instanceof WorkInProgressServiceEvent && event.getEventType().equals(
			"PRE_UNDO_CHECKOUT")) {

			WorkInProgressServiceEvent wipEvent = (WorkInProgressServiceEvent) event;

			// Keys are original versions and values are their working copies, so a value lookup
			// tells whether an object is a working copy being discarded.
			WTValuedMap origVersion2WCMap = (WTValuedMap) wipEvent.getEventTarget();
			WTHashSet workingCopies = new WTHashSet(origVersion2WCMap.wtValues());
			WTValuedHashMap oldRule2NewRuleMap = new WTValuedHashMap();
			WTKeyedHashMap oldRule2NewCopiesMap = new WTKeyedHashMap();
			WTSet ruleChangedLinks = new WTHashSet();
			WTSet rulesToValidate = new WTHashSet();
			WTCollection sources = new WTArrayList();

			Map privateCopiesMap = new HashMap();

			// Holds only the originals that can be a build rule end, so a containsKey test on it
			// means that end is an original version in this event.
			WTValuedHashMap originalVersion2WorkingCopy = new WTValuedHashMap(
				origVersion2WCMap.wtKeySet().size(), 2);

			Iterator oIt = origVersion2WCMap.wtKeySet().persistableIterator();
			while (oIt.hasNext()) {
				Iterated obj = (Iterated) oIt.next();
				if (obj instanceof BuildSource || obj instanceof BuildTarget) {
					originalVersion2WorkingCopy.put(obj, origVersion2WCMap.getPersistable(obj));
				}
			}
			if (logger.isDebugEnabled()) {
				logger.debug("originalVersion2WorkingCopy = " + originalVersion2WorkingCopy);
			}

			// First pass collects the sources of rules whose target is being undone, so their
			// private working copies can be fetched in one batch.
			for (int i = 0 ; i < rules.length; i++) {
				BuildRule rule = rules[i];
				Workable buildSource = (Workable) rule.getRoleAObject();
				Workable buildTarget = (Workable) rule.getRoleBObject();
				if (workingCopies.contains(buildTarget) ||
					originalVersion2WorkingCopy.containsKey (buildTarget)) {
					sources.add(buildSource);
				}
			}

			// do a fast query for efficiency
			if(!sources.isEmpty()) {
				// If no source was collected, privateCopiesMap stays an empty HashMap, and the
				// isEmpty check further down skips the private-copy step.
				privateCopiesMap = BuildServiceUtility.privateWorkingCopiesOf(sources);
			}

			for (int i = 0 ; i < rules.length; i++) {
				BuildRule rule = rules[i];
				Workable buildSource = (Workable) rule.getRoleAObject();
				Workable buildTarget = (Workable) rule.getRoleBObject();

				// True when either end is an original version in the event, not only the source.
				boolean buildSourceRefers2CheckedOutMaster = originalVersion2WorkingCopy.containsKey (buildSource) ||
				originalVersion2WorkingCopy.containsKey (buildTarget);
				boolean buildSourceGettingUndoCheckedOut = workingCopies.contains(buildSource) ||
				originalVersion2WorkingCopy.containsKey (buildSource);
				boolean buildTargetGettingUndoCheckedOut = workingCopies.contains(buildTarget) ||
				originalVersion2WorkingCopy.containsKey (buildTarget);
				if (logger.isDebugEnabled()) {
					logger.debug("Processing rule " + rule + " buildSource " + buildSource +
					" buildTarget " + buildTarget);
					logger.debug("sourceGettingUndoCheckout " + buildSourceGettingUndoCheckedOut + " targetGettingUndoCheckout = "+
					buildTargetGettingUndoCheckedOut + " originalLink = " +
					buildSourceRefers2CheckedOutMaster);
				}

				// only if one of the rule end points are undo checked out
				if( buildSourceGettingUndoCheckedOut && buildTargetGettingUndoCheckedOut) {
					// Both ends undone together: the rule already links the pair being discarded,
					// so it is left as is; the next branch skips rules with neither end involved.
					continue;
				}
				else if ( !buildSourceGettingUndoCheckedOut && !buildTargetGettingUndoCheckedOut ) {
					continue;
				}

				if( buildSourceGettingUndoCheckedOut ) {
					// The source is a working copy here, so its event entry gives the original
					// version it came from.
					if( !buildSourceRefers2CheckedOutMaster) {
						// mark the old build source
						WTKeyedMap.WTEntry originalEntry =
							BuildServiceUtility.getEntry(
								origVersion2WCMap, ObjectReference.newObjectReference(buildSource));


						Workable oldSource = (Workable) ((WTReference)originalEntry.getKey()).getObject();
						Workable newSource = (Workable) ((WTReference)originalEntry.getValue()).getObject();
						// Private working copies are not repointed.
						if( !WorkInProgressHelper.isPrivateWorkingCopy(newSource) ) {

							// Error case, for example: the source's original has later iterations,
							// both ends are checked out to the same user, the target's original is
							// also not the latest, and the target is not undone in this event; the
							// user must check the source in too.
							if( !oldSource.isLatestIteration() &&
								BuildServiceUtility.isCheckedOutToSameUser(newSource, buildTarget) && 
								!(WorkInProgressHelper.service.originalCopyOf(buildTarget)).isLatestIteration() && 
								!workingCopies.contains(buildTarget)) {
								//throw error that if you check out a source and check in a target
								//you should check-in the source too
								Object args[] = {
									IdentityFactory.getDisplayIdentity(oldSource),
									IdentityFactory.getDisplayIdentity(buildTarget),
								};
								throw new WTException(EPMRESOURCE,"215",args);
							}
							else if(BuildServiceUtility.isCheckedOutToSameUser(newSource, buildTarget)) {
								// point the link back to the original source
								rule.setRoleAObject(oldSource);
								// Repointing to the original keeps the rule from referencing the
								// working copy being discarded; the rule is stored later through
								// ruleChangedLinks.
								ruleChangedLinks.add(rule);
								if (logger.isDebugEnabled()) {
									logger.debug("updated build rule " + rule + " new source = "+
										oldSource);
								}
							}
						}
					}
					else if( WorkInProgressHelper.isCheckedOut(buildTarget) == false ) {
						// Source side involves an original and the target is not checked out; only
						// a target in a personal cabinet is queued for validation.
						if( FolderHelper.inPersonalCabinet((CabinetBased)buildTarget) ) {
							rulesToValidate.add(rule);
						}
					}
				}
				else if( buildTargetGettingUndoCheckedOut &&
					buildSourceRefers2CheckedOutMaster ) {
					// Target undone while one end is an original version: the rule is validated,
					// and rule copies are made for private working copies of the source held by
					// the target's user.
					rulesToValidate.add(rule);
					Workable privateSource = 
						BuildServiceUtility.workingCopyOf(buildSource, rules, true);
					// is there a private working copy of linked build Source?
					if( privateSource != null && 
						BuildServiceUtility.isCheckedOutToSameUser(privateSource, buildTarget) ) {
						// we need to create a copy of the rule for the private source
						oldRule2NewRuleMap.put(rule, PersistenceServerHelper.newCopyLink(rule,privateSource,
							"buildSource",null));
						if (logger.isDebugEnabled()) {
							logger.debug("copying build rule between source " + privateSource + " and target "+
								buildTarget);
						}
					}

					// Second source of private copies: the batched map may hold several private
					// working copies per source, and each one checked out to the target's user
					// gets its own copy link.
					if(!privateCopiesMap.isEmpty()) {
						WTCollection privateWCs = (WTCollection)
							privateCopiesMap.get(buildSource);
						if( privateWCs != null && !privateWCs.isEmpty() ) {
							Iterator pI = privateWCs.persistableIterator();
							while( pI.hasNext() ) {
								privateSource = (Workable) pI.next();
								if( BuildServiceUtility.isCheckedOutToSameUser(privateSource, buildTarget) ) {
									// we need to create a copy of the rule for the private source
									BinaryLink ruleLink = PersistenceServerHelper.newCopyLink(rule,privateSource,
										"buildSource",null);

									// The list is created on the first copy for this rule; putting
									// it again on later copies just stores the same list.
									WTCollection tmp = (WTCollection) oldRule2NewCopiesMap.get (rule);
									if( tmp == null ) {
										tmp = new WTArrayList();
									}
									tmp.add (ruleLink);
									oldRule2NewCopiesMap.put(rule,tmp);
									if (logger.isDebugEnabled()) {
										logger.debug("copying build rule between source " + privateSource + " and target "+
											buildTarget);
									}
								}
							}
						}
					}
				}
			}

			// Starts with every incoming rule; new copies and repointed rules are added before the
			// change event is dispatched.
			WTCollection affectedRules = new WTHashSet(Arrays.asList (rules));
			// All queued rules, new copies and repointed links are validated as one collection, so
			// they are not reported as conflicting with each other; a failure throws before
			// anything below is stored.
			if( oldRule2NewRuleMap.size() > 0 || 
				ruleChangedLinks.size() > 0 ||
				rulesToValidate.size() > 0 ||
				oldRule2NewCopiesMap.size() > 0 ) {
				// Validate new links
				if( oldRule2NewRuleMap.size() > 0 ) {
					rulesToValidate.addAll(oldRule2NewRuleMap.wtValues());
				}
				if( oldRule2NewCopiesMap.size() > 0 ) {
					Iterator it = oldRule2NewCopiesMap.values().iterator();
					while(it.hasNext()) {
						rulesToValidate.addAll((WTCollection)it.next());
					}
				}
				if( ruleChangedLinks.size() > 0 ) {
					rulesToValidate.addAll(ruleChangedLinks);
				}

				if (logger.isDebugEnabled()) {
					logger.debug("validating build rules " + rulesToValidate);
				}
				validateBuildRules(rulesToValidate);
			}

			// copy build attributes onto the new rule copies
			if(oldRule2NewCopiesMap.size() > 0) {
				// Each copy is persisted through its own single-entry map, because one old rule
				// may have several copies and a map keyed by the old rule could hold only one of
				// them.
				Iterator it = oldRule2NewCopiesMap.wtKeySet().persistableIterator();
				while (it.hasNext()) {
					BuildRule rule = (BuildRule)it.next();
					WTCollection tmp = (WTCollection)oldRule2NewCopiesMap.get(rule);
					Iterator cIt = tmp.persistableIterator();
					while (cIt.hasNext()) {
						BuildRule bRule = (BuildRule)cIt.next();
						WTValuedHashMap aLink = new WTValuedHashMap();
						aLink.put(rule,bRule);
						// The result of copyLink pairs the old rule with the stored copy, which
						// copyAttributesOnBuildRules needs to attach attributes to the right rule.
						copyAttributesOnBuildRules(PersistenceServerHelper.manager.copyLink(aLink));
					}
					affectedRules.addAll(tmp);
				}
			}
			if (oldRule2NewRuleMap.size() > 0) {
				copyAttributesOnBuildRules(PersistenceServerHelper.manager.copyLink(oldRule2NewRuleMap));
			}


			// update changed links
			if (logger.isDebugEnabled()) {
				logger.debug("updating links " + ruleChangedLinks);
			}
			if (ruleChangedLinks.size() > 0) {
				// Stores the role A change made on each repointed rule.
				PersistenceServerHelper.manager.update(ruleChangedLinks);
			}

			// dispatch buildRuleChange events
			affectedRules.addAll(ruleChangedLinks);
			// role2Rules is filled from the rules' role objects; the event is sent only when at
			// least one role was found.
			affectedRules.addAll(oldRule2NewRuleMap.wtValues());
			WTKeyedMap role2Rules = new WTKeyedHashMap();
			EPMBuildServiceUtility.cacheRolesFromBinaryLinks(affectedRules, role2Rules);
			if (!role2Rules.isEmpty()) {
				EPMBuildServiceUtility.dispatchBuildServiceEvent(
					"NOTIFY_CHANGE_BUILDRULE", role2Rules.wtKeySet(), null, role2Rules);
			}
		}

		// Logged whether or not the event was handled.
		logger.elapsedTime("Finished processing PRE_UNDO_CHECKOUT event.",starttiming);

	}

	/**
	 * Gives each new rule copies of the attributes of its old rule, for old EPMBuildRule instances
	 * whose attribute slots 1 to 4 include a value of 3. modifiedRules maps old rule to new rule.
	 */
	private void copyAttributesOnBuildRules(WTValuedHashMap modifiedRules)
	throws WTException {
		// Uses the same key mask as modifiedRules so membership tests treat rules alike in both
		// collections.
		WTSet internals = new WTHashSet(10, modifiedRules.wtKeySet().getKeyMask());
		Iterator it = modifiedRules.wtKeySet().persistableIterator();
		while( it.hasNext()) {
			BuildRule rule = (BuildRule)it.next();
			if( rule instanceof EPMBuildRule ) {
				EPMBuildRule epmRule = (EPMBuildRule) rule;
				if( epmRule.getAttributes(2) == 3 ||
					epmRule.getAttributes(4) == 3 ||
					epmRule.getAttributes(1) == 3 ||
					epmRule.getAttributes(3) == 3 ) {
					internals.add(epmRule);
				}
			}
		}
		if (internals.size() > 0) {
			NavigateCollectors.Links more = new NavigateCollectors.Links(new WTHashSet());
			// Expands the selected rules through RuleBuildAttributes links to reach their
			// attribute objects in one query.
			WTSet attributes = (WTSet) EPMSrvStructureHelper.service.expand(
				new WTHashSet(internals), RuleBuildAttributes.class,
				"roleBObject", null, more);
			WTSet newAttrs = new WTHashSet();
			it = attributes.persistableIterator();
			while (it.hasNext()) {
				RuleBuildAttributes structRole = (RuleBuildAttributes) it.next();
				EPMBuildAttribute attr = structRole.getBuildAttributes();
				// get the new build rule
				EPMBuildRule newRule = (EPMBuildRule) modifiedRules.getPersistable(attr.getRule());
				try {
					newAttrs.add(EPMBuildAttribute
						.newEPMBuildAttribute(newRule, attr.getDefinition(), attr.getPublishedOn()));
				} catch (WTPropertyVetoException wpve) {
					throw new WTException(wpve);
				}
			}
			if (newAttrs.size() > 0) {
				// All new attributes are inserted in one batch call.
				PersistenceServerHelper.manager.insert(newAttrs);
			}
		}
	}

	/**
	 * Read externalization version
	 */
	private boolean readVersion957977401221134810L(ObjectInput input,
		long version,
		boolean RDBFlag)
		throws IOException, ClassNotFoundException {

		return true;
	}

	/**
	 * Validates the given build rules and throws an exception listing the
	 * role objects whose rules conflict with rules outside the given collection.
	 */
	private void validateBuildRules(WTCollection buildRules) throws WTException {
		// Returns a map from each given rule to a rule that conflicts with it; an empty map means
		// no conflict.
		WTKeyedMap rule2Rule = EPMBuildServiceUtility.validateEPMBuildRules (buildRules);
		if( rule2Rule.size() > 0 ) {
			WTSet affectedNodes = new WTHashSet();
			Iterator rIt = rule2Rule.wtKeySet().persistableIterator();
			while( rIt.hasNext() ) {
				Persistable changedObject = null;
				EPMBuildRule eRule = (EPMBuildRule) rIt.next();
				EPMBuildRule returnedRule = (EPMBuildRule)rule2Rule.get(eRule);
				// A shared target reports the target; otherwise a shared source reports the
				// source; rules sharing neither report nothing.
				if( eRule.getRoleBObjectRef().equals(returnedRule.getRoleBObjectRef())) {
					changedObject = eRule.getBuildTarget();
				}
				else if(eRule.getRoleAObjectRef().equals(returnedRule.getRoleAObjectRef())) {
					changedObject = eRule.getBuildSource();
				}
				// Conflicts with rules inside the given collection are ignored, since those rules
				// are being changed together.
				if( changedObject != null && !buildRules.contains(returnedRule) ) {
					affectedNodes.add(changedObject);
				}
			}
			if( affectedNodes.size() > 0) {
				ArrayList ids = new ArrayList();
				rIt = affectedNodes.persistableIterator();
				while( rIt.hasNext() ) {
					Persistable p = (Persistable) rIt.next();
					ids.add(IdentityFactory.getDisplayIdentity(p));
				}
				Object args[] = {new LocalizableMessageCollection(ids)};
				// One exception lists the display identity of every affected node.
				throw new wt.util.WTException(BUILD_RESOURCE,
					"41",args);
			}
		}
	}


}
