/*
 * Reacts to persistence, folder, baseline, sandbox, sharing, content, workspace and
 * check-in/check-out events for EPM documents, and implements the document-manager operations.
 * performStartupProcess registers one anonymous listener per event key. Those listeners assign
 * default soft types and validate them, throw on any change to EPMAuthoringAppVersion objects,
 * keep CAD namespace entries in step with stored, checked-in, shared and deleted documents, record
 * CAD name conflict data, and reject placeholder documents outside personal cabinets. The public
 * methods cover BOM comparison, dependency removal, iteration queries, CAD name changes and
 * authoring-application filtering, and each family-table edit throws an unsupported-method
 * exception. Listeners learn about restores, upgrades and migrations only through MethodContext
 * keys, and they share state with the singleton transaction listeners and validators they call.
 */
package wt.epm;

import com.ptc.core.meta.type.mgmt.server.impl.TypeConstraint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.content.ContentServiceEvent;
import wt.epm.conflict.EPMErrorElement;
import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.epm.familytable.AuthoringAppVersionValidator;
import wt.epm.familytable.EPMFamilyTable;
import wt.epm.familytable.EPMFamilyTableHelper;
import wt.epm.listeners.EPMEventServiceHelper;
import wt.epm.modelitems.ModelItem;
import wt.epm.modelitems.ModelItemHelper;
import wt.epm.query.Query;
import wt.epm.structure.EPMContainedIn;
import wt.epm.structure.EPMDependencyLink;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMReferenceLink;
import wt.epm.structure.EPMStandardStructureService;
import wt.epm.structure.EPMStructureHelper;
import wt.epm.util.EPMApplicationVeto;
import wt.epm.util.EPMContainerHelper;
import wt.epm.util.EPMHelper;
import wt.epm.util.EPMQueryHelper;
import wt.epm.util.EPMSoftTypeServerUtilities;
import wt.epm.util.log.EPMLogger;
import wt.epm.workspaces.BaselineServiceUtility;
import wt.epm.workspaces.EPMCheckpoint;
import wt.epm.workspaces.EPMWorkspace;
import wt.epm.workspaces.EPMWorkspaceHelper;
import wt.epm.workspaces.EPMWorkspaceManagerEvent;
import wt.events.KeyedEvent;
import wt.fc.IdentityServiceEvent;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.ObjectVector;
import wt.fc.ObjectVectorIfc;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceManagerEvent;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.WTReference;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.folder.Folder;
import wt.folder.FolderEntry;
import wt.folder.FolderHelper;
import wt.folder.FolderServiceEvent;
import wt.iba.value.AttributeContainer;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.inf.sharing.DataSharingServiceEvent;
import wt.inf.sharing.SharedContainerMap;
import wt.method.MethodContext;
import wt.pom.PersistenceException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.sandbox.SandboxBaseline;
import wt.sandbox.SandboxServiceCheckinEvent;
import wt.sandbox.SandboxServiceCheckoutEvent;
import wt.sandbox.SandboxServiceUndoCheckoutEvent;
import wt.services.ManagerException;
import wt.services.ManagerService;
import wt.services.ServiceEventListenerAdapter;
import wt.services.StandardManager;
import wt.services.StandardManagerServiceEvent;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionControlHelper;
import wt.vc.baseline.Baseline;
import wt.vc.baseline.BaselineMember;
import wt.vc.baseline.BaselineServiceEvent;
import wt.vc.baseline.ManagedBaseline;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.WorkInProgressServiceEvent;
import wt.vc.wip.WorkInProgressState;

public class EPMStandardDocumentManager extends StandardManager implements EPMDocumentManager, Serializable {

	private static final EPMLogger logger = EPMLogger.getLogger(EPMStandardDocumentManager.class);

	/**
	 * Bundle for the null-argument messages of getBomDifferences; EPMRESOURCE below supplies the
	 * placeholder, sharing, authoring-version and master-access messages.
	 */
	private static final String RESOURCE = "wt.epm.epmResource";
	private static final String CLASSNAME = wt.epm.EPMStandardDocumentManager.class.getName();
	private static final String EPMRESOURCE = "wt.epm.util.EPMResource";

	/**
	 * Authoring application type that getCreoAuthoredNonCreoDocuments leaves out of its result;
	 * resolved once when the class loads.
	 */
	private static final EPMAuthoringAppType PROE = EPMAuthoringAppType.toEPMAuthoringAppType("PROE");

	/**
	 * Inclusive lower bound compared with EPMAuthoringAppVersion.versionNumber in
	 * getCreoAuthoredNonCreoDocuments: a document whose version number is 900000000 qualifies, and
	 * one at 899999999 does not.
	 */
	private static final int versionNumber = 900000000;

	/**
	 * Each listener registered at startup is built with this name, so every one of them is
	 * attributed to this manager.
	 */
	@Override
	public String getConceptualClassname() {
		return CLASSNAME;
	}

	@Override
	protected void initialize() throws WTException {
		super.initialize();
	}

	/**
	 * Operation invoked during startup of the WTService.
	 * 
	 * @exception wt.services.ManagerException
	 */
	@Override
	protected void performStartupProcess() throws ManagerException {
		// Each listener is added on the manager service under a key built from its event class and
		// event name. Multi-object events deliver a WTCollection or a map as their target, and
		// single-object events deliver one Persistable. PRE_DELETE is registered twice, once in
		// each form.
		ManagerService managerService = getManagerService();

		// add an event listener to receive the PRE_STORE event.
		managerService
				.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
					@Override
					public void notifyVetoableMultiObjectEvent(Object theEvent)
							throws WTException, WTPropertyVetoException {
						// The collection handed on as modelItemsParents depends on the
						// ModelItemHelper flags. During make-workable without store, model items
						// are removed. Otherwise the whole batch goes on. For example, 3 documents
						// plus 2 model items during make-workable-only leave 3 objects; during
						// make-workable-and-store all 5 go on.
						PersistenceManagerEvent pme = (PersistenceManagerEvent) theEvent;
						WTCollection targetObjects = (WTCollection) pme.getEventTarget();
						WTCollection modelItemsParents = null;

						if (targetObjects != null && targetObjects.containsInstance(ModelItem.class)) {
							if (ModelItemHelper.isMakeWorkableInProgress()) {
								if (ModelItemHelper.isMakeWorkableAndStoreInProgress()) {
									modelItemsParents = targetObjects;
								} else {
									// Model items are removed from a new list filled from the
									// targets, so the event's own collection is left unchanged.
									WTCollection modelItems = targetObjects.subCollection(ModelItem.class);
									modelItemsParents = new WTArrayList(targetObjects.size());
									modelItemsParents.addAll(targetObjects);
									modelItemsParents.removeAll(modelItems);
								}
							} else {
								modelItemsParents = targetObjects;
							}
						} else {
							modelItemsParents = targetObjects;
						}

						// Type defaulting and validation run only when no restore, migration or
						// structure copy is in progress. During those operations the else branch
						// below only clears as-stored config references.
						if (modelItemsParents != null && (!isRestoreInProgress() && !isMigrationInProgress()
								&& !EPMStandardStructureService.isCopyInProgress())) {
							// When documents are present, each one is sorted here. Working copies
							// get no type handling. First iterations of a revised version copy
							// their predecessor's type. All other documents, together with every
							// master and dependency link in the batch, go to
							// setDefaultTypeDefAndValidate.
							if (modelItemsParents.containsInstance(EPMDocument.class)) {
								WTCollection subEpmDocuments = modelItemsParents.subCollection(EPMDocument.class);
								WTCollection remainingInstances = new WTArrayList(modelItemsParents.size());

								for (Iterator subEPMDocuments = subEpmDocuments.persistableIterator(); subEPMDocuments
										.hasNext();) {

									EPMDocument epmDefaultObject = (EPMDocument) subEPMDocuments.next();

									// The as-stored config reference is cleared before the
									// working-copy test, so working copies lose it as well.
									epmDefaultObject.setAsStoredConfigReference(null);

									if (WorkInProgressHelper.isWorkingCopy(epmDefaultObject)) {
										continue;
									}

									// first iterations of a new version take the type of their predecessor
									if (VersionControlHelper.hasPredecessor(epmDefaultObject)
											&& VersionControlHelper.service.isFirstIteration(epmDefaultObject)) {
										EPMDocument predecessor = (EPMDocument) VersionControlHelper.service
												.predecessorOf(epmDefaultObject);
										epmDefaultObject
												.setTypeDefinitionReference(predecessor.getTypeDefinitionReference());
									} else {
										remainingInstances.add(epmDefaultObject);
									}

								} // end for
								// Masters and dependency links are appended after the loop. In
								// this branch, objects of other classes in the batch are not
								// passed to the defaulting call.
								remainingInstances.addAll(modelItemsParents.subCollection(EPMDocumentMaster.class));
								remainingInstances.addAll(modelItemsParents.subCollection(EPMDependencyLink.class));
								// Skips the utility call when every document was either a working
								// copy or inherited its type.
								if (!remainingInstances.isEmpty()) {
									EPMSoftTypeServerUtilities.setDefaultTypeDefAndValidate(remainingInstances);
								}
							} else {
								// With no documents in the batch, the whole collection is
								// defaulted and validated.
								EPMSoftTypeServerUtilities.setDefaultTypeDefAndValidate(modelItemsParents);
							}
						} else if (modelItemsParents == null) {
							// A null target ends the listener before the authoring-version check
							// below.
							return;
						} else {

							WTCollection subEPMDocument = modelItemsParents.subCollection(EPMDocument.class);

							// reset the as-stored config spec
							if (subEPMDocument != null) {
								for (Iterator subEPMDocuments = subEPMDocument.persistableIterator(); subEPMDocuments
										.hasNext();) {
									EPMDocument epmDocument = (EPMDocument) subEPMDocuments.next();
									epmDocument.setAsStoredConfigReference(null);
								}
							} // check null
						} // end if

						// This check runs after the type handling in every non-null case. Any
						// EPMAuthoringAppVersion in the store batch makes
						// vetoAuthoringAppVersionChanges throw.
						if (modelItemsParents != null
								&& modelItemsParents.containsInstance(EPMAuthoringAppVersion.class)) {
							vetoAuthoringAppVersionChanges();
						}
					}
				}, PersistenceManagerEvent.generateEventKey("PRE_STORE"));

		// add an event listener to receive the INSERT event.
		managerService
				.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
					@Override
					public void notifyVetoableMultiObjectEvent(Object theEvent)
							throws WTException, WTPropertyVetoException {
						// Family-table validation on insert happens only when the transaction
						// listener reports itself enabled. Each event name fetches its own
						// listener instance through getListener.
						PersistenceManagerEvent pme = (PersistenceManagerEvent) theEvent;
						WTCollection targetObjects = (WTCollection) pme.getEventTarget();

						if (FTValidatorTransactionListener.isEnabled()) {
							FTValidatorTransactionListener.getListener("INSERT").processInsertUpdate(targetObjects);
						}
					}
				}, PersistenceManagerEvent.generateEventKey("INSERT"));

		// add an event listener to receive the UPDATE event.
		managerService
				.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
					@Override
					public void notifyVetoableMultiObjectEvent(Object theEvent)
							throws WTException, WTPropertyVetoException {
						// Same pattern as INSERT, using the listener registered for UPDATE.
						PersistenceManagerEvent pme = (PersistenceManagerEvent) theEvent;
						WTCollection targetObjects = (WTCollection) pme.getEventTarget();

						if (FTValidatorTransactionListener.isEnabled()) {
							FTValidatorTransactionListener.getListener("UPDATE").processInsertUpdate(targetObjects);
						}
					}
				}, PersistenceManagerEvent.generateEventKey("UPDATE"));

		// add an event listener to receive the REMOVE event.
		managerService
				.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
					@Override
					public void notifyVetoableMultiObjectEvent(Object theEvent)
							throws WTException, WTPropertyVetoException {
						// Removals go through processRemove rather than processInsertUpdate.
						PersistenceManagerEvent pme = (PersistenceManagerEvent) theEvent;
						WTCollection targetObjects = (WTCollection) pme.getEventTarget();

						if (FTValidatorTransactionListener.isEnabled()) {
							FTValidatorTransactionListener.getListener("REMOVE").processRemove(targetObjects);
						}
					}
				}, PersistenceManagerEvent.generateEventKey("REMOVE"));

		managerService
				.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
					@Override
					public void notifyVetoableMultiObjectEvent(Object theEvent)
							throws WTException, WTPropertyVetoException {
						// The order here matters. Conflict entries for masters and namespaces are
						// recorded first. New documents are then added to the CAD namespace. The
						// placeholder rule comes next, and its exception ends the listener before
						// the authoring-version validator runs.
						PersistenceManagerEvent pme = (PersistenceManagerEvent) theEvent;
						WTCollection targetObjects = (WTCollection) pme.getEventTarget();
						processCADNameConflictPostStoreEvent(targetObjects);
						WTCollection epmDocuments = targetObjects.subCollection(EPMDocument.class, true);
						processCADNamePostStoreEvent(epmDocuments);
						processEPMDocPostStoreEvent(epmDocuments);
						AuthoringAppVersionValidator.getValidator().processStoreModify(targetObjects);
					}
				}, PersistenceManagerEvent.generateEventKey("POST_STORE"));

		managerService
				.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
					@Override
					public void notifyVetoableMultiObjectEvent(Object theEvent)
							throws WTException, WTPropertyVetoException {
						// Unlike PRE_STORE, this path also skips defaulting when an upgrade is in
						// progress, and the master-access check runs only in that same
						// non-restore, non-upgrade, non-migration case.
						PersistenceManagerEvent pme = (PersistenceManagerEvent) theEvent;
						WTCollection targetPersistables = (WTCollection) pme.getEventTarget();

						if (!(isRestoreInProgress() || isUpgradeInProgress() || isMigrationInProgress())) {
							EPMSoftTypeServerUtilities.setDefaultTypeDefAndValidate(targetPersistables);

							if (targetPersistables.containsInstance(EPMDocumentMaster.class)) {
								EPMStandardDocumentManager.this.validateEPMDocumentMasterAccess(targetPersistables);
							}
						}
						// Content pre-modify processing is called only when the batch contains at
						// least one EPMDocument.
						if (targetPersistables.containsInstance(EPMDocument.class)) {
							ContentTransactionListener.processPreModifyEvent(targetPersistables);
						}

						// As on store, any modification of an EPMAuthoringAppVersion is rejected
						// by the exception thrown from vetoAuthoringAppVersionChanges.
						if (targetPersistables.containsInstance(EPMAuthoringAppVersion.class)) {
							vetoAuthoringAppVersionChanges();
						}

						AuthoringAppVersionValidator.getValidator().processStoreModify(targetPersistables);
					}
				}, PersistenceManagerEvent.generateEventKey("PRE_MODIFY"));

		// add listener to handle ManagedBaseline delete event
		managerService
				.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
					@Override
					public void notifyVetoableEvent(Object theEvent) throws WTException {
						// Single-object PRE_DELETE dispatches on the target's type; only the first
						// matching instanceof branch runs, and other types pass through untouched.
						PersistenceManagerEvent pme = (PersistenceManagerEvent) theEvent;
						Persistable targetPersistable = (Persistable) pme.getEventTarget();
						if (targetPersistable instanceof ManagedBaseline) {
							processPreDeleteEvent((ManagedBaseline) targetPersistable);
						} else if (targetPersistable instanceof EPMAuthoringAppVersion) {
							vetoAuthoringAppVersionChanges();
						} else if (targetPersistable instanceof EPMWorkspace) {
							CADNamespaceManager.deleteNamespace((EPMWorkspace) targetPersistable);
						} else if (targetPersistable instanceof TypeConstraint) {
							EPMTypeDefinitionEventsHandler.getInstance().processPreDeleteEvent((TypeConstraint) targetPersistable);
						}
					}
				}, PersistenceManagerEvent.generateEventKey("PRE_DELETE"));

		managerService
				.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
					@Override
					public void notifyVetoableEvent(Object theEvent) throws WTException {
						// Only EPMDocument targets are checked, against the destination folder
						// carried by the event rather than the document's current folder.
						FolderServiceEvent fse = (FolderServiceEvent) theEvent;
						Persistable targetPersistable = (Persistable) fse.getEventTarget();
						if (targetPersistable instanceof EPMDocument) {
							processPostChangeFolderEvent(fse, (EPMDocument) targetPersistable);
						}
					}
				}, FolderServiceEvent.generateEventKey("POST_CHANGE_FOLDER"));

		// add listener to handle Sandbox and checkpoint add baseline event
		managerService
				.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
					@Override
					public void notifyVetoableMultiObjectEvent(Object theEvent) throws WTException {
						// A sandbox baseline takes precedence, and the checkpoint test is made
						// only when the baseline is not a sandbox. Baselines of other kinds, and
						// batches with no EPMDocument, cause nothing.
						BaselineServiceEvent bse = (BaselineServiceEvent) theEvent;
						Baseline baseline = bse.getBaseline();

						boolean isSandbox = baseline instanceof SandboxBaseline;
						boolean isCheckpoint = isSandbox ? false : (baseline instanceof EPMCheckpoint);

						if (isSandbox || isCheckpoint) {
							WTCollection epmDocuments = bse.getTargetItems().subCollection(EPMDocument.class, true);
							if (epmDocuments.size() > 0) {
								if (isSandbox) {
									processPreAddBaselineEvent((SandboxBaseline) baseline, epmDocuments);
								} else if (isCheckpoint) {
									// Checkpoint additions are recorded in the namespace of the
									// workspace tied to that checkpoint.
									EPMWorkspace workspace = ((EPMCheckpoint) baseline).getAssociatedWorkspace();
									processCADNamePreAddBaselineEvent(epmDocuments, workspace);
								}
							}
						}
					}
				}, BaselineServiceEvent.generateEventKey("PRE_ADD_BASELINE"));

		// add listener to handle Sandbox replace baseline event
		managerService
				.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
					@Override
					public void notifyVetoableMultiObjectEvent(Object theEvent) throws WTException {
						// Replacement is handled only for sandbox baselines; the document
						// filtering matches the add-baseline path.
						BaselineServiceEvent bse = (BaselineServiceEvent) theEvent;
						Baseline baseline = bse.getBaseline();
						WTCollection targetItems = bse.getTargetItems();
						if (baseline instanceof SandboxBaseline) {
							WTCollection epmDocuments = targetItems.subCollection(EPMDocument.class, true);
							if (epmDocuments.size() > 0) {
								processPreReplaceBaselineEvent((SandboxBaseline) baseline, epmDocuments);
							}
						}
					}
				}, BaselineServiceEvent.generateEventKey("PRE_REPLACE_BASELINE"));

		/**
		 * Listening for the event sent after all services are started, to register the
		 * Soft Type Validator.
		 */
		managerService
				.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
					@Override
					public void notifyVetoableEvent(Object theEvent) throws WTException {
						// Validator registration waits for this event rather than happening in
						// performStartupProcess itself.
						EPMSoftTypeValidator softTypeValidator = EPMSoftTypeValidator.getInstance();
						// register the validator globally.
						softTypeValidator.registerValidator();
					}
				}, StandardManagerServiceEvent.generateEventKey("ALL_SERVICES_STARTED"));

		managerService.addEventListener(
				new ServiceEventListenerAdapter(getConceptualClassname()) {
					@Override
					public void notifyVetoableMultiObjectEvent(Object theEvent)
							throws WTException {
						// processPreSBCheckout treats the map's keys as the documents to update
						// and its values as references to the documents whose containers group
						// them. The validator is then flagged as being in a checkout.
						SandboxServiceCheckoutEvent sbCheckoutEvent = (SandboxServiceCheckoutEvent) theEvent;

						WTValuedMap map = sbCheckoutEvent.getOriginalToWorkingCopyMap();
						processPreSBCheckout(map);

						AuthoringAppVersionValidator.getValidator().setCheckoutInProgress();
					}
				},
				KeyedEvent.generateEventKey(SandboxServiceCheckoutEvent.class, "PRE_SB_CHECKOUT_EVENT"));

		managerService.addEventListener(
				new ServiceEventListenerAdapter(getConceptualClassname()) {
					@Override
					public void notifyVetoableMultiObjectEvent(Object theEvent)
							throws WTException, WTPropertyVetoException {
						// set kept in memory the undo checkout is in progress
						AuthoringAppVersionValidator.getValidator().setUndoCheckoutInProgress();
					}
				},
				KeyedEvent.generateEventKey(SandboxServiceUndoCheckoutEvent.class,
						"PRE_SB_UNDO_CHECKOUT_EVENT"));

		// creates/updates the namespace entries on sandbox checkin
		managerService.addEventListener(
				new ServiceEventListenerAdapter(getConceptualClassname()) {
					@Override
					public void notifyVetoableMultiObjectEvent(Object theEvent)
							throws WTException {
						// Namespace entries are created or updated from the event's
						// initial-checkin working-copy-to-data map before the check-in proceeds.
						SandboxServiceCheckinEvent sscEvent = (SandboxServiceCheckinEvent) theEvent;
						CADNamespaceManager.processPreMultiSBCheckinEvent(sscEvent.getInitialCheckinWorkingCopyToDataMap());
					}
				},
				SandboxServiceCheckinEvent.generateEventKey(SandboxServiceCheckinEvent.class, "PRE_SB_CHECKIN_EVENT"));

		/**
		 * Listening for the remove share event, to remove the association of the shared
		 * objects to the CADNamespace.
		 */
		managerService.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
			@Override
			public void notifyVetoableEvent(Object theEvent)
					throws WTException, WTPropertyVetoException {

				// The event target is a List, which is passed whole to the namespace clean-up.
				DataSharingServiceEvent sharingServiceEvent = (DataSharingServiceEvent) theEvent;
				final List removeSharedEvents = (List) sharingServiceEvent.getEventTarget();
				processRemoveShareEvent(removeSharedEvents);
			}
		}, DataSharingServiceEvent.generateEventKey("REMOVE_SHARE"));

		/**
		 * Listening for the add share event. The event is used to block sharing EPM
		 * documents from one project to another.
		 */
		managerService.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
			@Override
			public void notifyVetoableEvent(Object theEvent)
					throws WTException, WTPropertyVetoException {

				// validateSharing throws on the first EPMDocument shared from one project to
				// another, which ends the listener.
				DataSharingServiceEvent sharingServiceEvent = (DataSharingServiceEvent) theEvent;
				final List sharedEvents = (List) sharingServiceEvent.getEventTarget();
				validateSharing(sharedEvents);
			}

		}, DataSharingServiceEvent.generateEventKey("ADD_SHARE"));

		// add an event listener to receive the PRE_CHECKIN event.
		managerService
				.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
					@Override
					public void notifyVetoableMultiObjectEvent(Object theEvent)
							throws WTException, WTPropertyVetoException {
						// The map's values are validated for check-in. When family-table
						// validation is enabled, the map's keys become the exclusion set of the
						// PRE_CHECKIN listener.
						WorkInProgressServiceEvent wipse = (WorkInProgressServiceEvent) theEvent;
						WTValuedMap map = wipse.getTargetMap();
						EPMSoftTypeServerUtilities.validateOnCheckin(map.wtValues());

						if (FTValidatorTransactionListener.isEnabled()) {
							WTSet ignoreSet = map.wtKeySet();
							FTValidatorTransactionListener.getListener("PRE_CHECKIN").setExclude(ignoreSet);
						}
					}
				}, WorkInProgressServiceEvent.generateEventKey("PRE_CHECKIN"));

		// add an event listener to receive the PRE_CHECKOUT event.
		managerService
				.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
					@Override
					public void notifyVetoableMultiObjectEvent(Object theEvent)
							throws WTException, WTPropertyVetoException {
						// An exclusion set is given only when the target is a collection. Unlike
						// the sandbox checkout listener, the checkout-in-progress flag is set here
						// only while family-table validation is enabled.
						WorkInProgressServiceEvent wipse = (WorkInProgressServiceEvent) theEvent;
						Object eventTarget = wipse.getEventTarget();

						if (FTValidatorTransactionListener.isEnabled()) {
							if (eventTarget instanceof WTCollection) {
								FTValidatorTransactionListener.getListener("PRE_CHECKOUT")
										.setExclude((WTCollection) eventTarget);
							}

							AuthoringAppVersionValidator.getValidator().setCheckoutInProgress();
						}
					}
				}, WorkInProgressServiceEvent.generateEventKey("PRE_CHECKOUT"));

		managerService.addEventListener(
				new ServiceEventListenerAdapter(getConceptualClassname()) {
					// The same undo-checkout flag as the sandbox undo-checkout listener is set, so
					// both paths leave the validator in the same state.
					@Override
					public void notifyVetoableMultiObjectEvent(Object theEvent)
							throws WTException, WTPropertyVetoException {
						// set kept in memory the undo checkout is in progress
						AuthoringAppVersionValidator.getValidator().setUndoCheckoutInProgress();
					}
				},
				WorkInProgressServiceEvent.generateEventKey("PRE_UNDO_CHECKOUT"));

		/**
		 * Listening for the POST_UPLOAD event, to process the content uploaded to EPM
		 * documents.
		 */
		managerService
				.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
					@Override
					public void notifyVetoableMultiObjectEvent(Object theEvent)
							throws WTException {
						// The upload event's target is cast to a WTKeyedMap before it goes to the
						// content listener.
						ContentServiceEvent contentServiceEvent = (ContentServiceEvent) theEvent;
						ContentTransactionListener.processContentUploadEvent(
								(WTKeyedMap) contentServiceEvent.getEventTarget());
					}
				},
				ContentServiceEvent.generateEventKey("POST_UPLOAD"));

		/**
		 * Listening for the POST_DELETE event. Call the remove share for all epm
		 * documents deleted inside a project
		 */
		managerService
				.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
					@Override
					public void notifyVetoableMultiObjectEvent(Object theEvent)
							throws WTException, WTPropertyVetoException {
						// Only documents are passed on; removeShareForObjectsInProject casts every
						// element to EPMDocument, which relies on this sub-collection.
						PersistenceManagerEvent pme = (PersistenceManagerEvent) theEvent;
						WTCollection targetObjects = (WTCollection) pme.getEventTarget();

						if (targetObjects.containsInstance(EPMDocument.class)) {
							EPMStandardDocumentManager.this
									.removeShareForObjectsInProject(targetObjects.subCollection(EPMDocument.class));
						}
					}
				},
				PersistenceManagerEvent.generateEventKey("POST_DELETE"));

		// receives notifications after a workspace checkin
		managerService.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
			@Override
			public void notifyVetoableMultiObjectEvent(Object theEvent)
					throws WTException, WTPropertyVetoException {

				// The event target maps each newly checked-in document to its linked document, or
				// to null when it has none.
				EPMWorkspaceManagerEvent epmManagerEvent = (EPMWorkspaceManagerEvent) theEvent;
				WTKeyedMap map = (WTKeyedMap) epmManagerEvent.getEventTarget();
				processCADNamePostWorkspaceCheckinEvent(map);
			}
		}, EPMWorkspaceManagerEvent.generateEventKey("POST_WORKSPACE_CHECKIN"));

		// clean namespace entries when EPM documents are removed from an EPM Checkpoint
		managerService.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
			@Override
			public void notifyVetoableMultiObjectEvent(Object theEvent)
					throws WTException, WTPropertyVetoException {

				// Namespace clean-up runs for the workspace of an EPMCheckpoint only when the
				// removed items include an EPMDocument; other baselines are ignored.
				BaselineServiceEvent bse = (BaselineServiceEvent) theEvent;
				WTCollection collection = (WTCollection) bse.getEventTarget();
				Baseline baseline = ((BaselineServiceEvent) theEvent).getBaseline();
				if (baseline instanceof EPMCheckpoint && collection.containsInstance(EPMDocument.class)) {
					EPMWorkspace epmWorkspace = ((EPMCheckpoint) baseline).getAssociatedWorkspace();
					CADNamespaceManager.cleanNamespace(epmWorkspace);
				}
			}
		}, BaselineServiceEvent.generateEventKey("POST_REMOVE_BASELINE"));

		// record CAD name conflict entries of masters and namespaces being deleted
		managerService
				.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
					@Override
					public void notifyVetoableMultiObjectEvent(Object theEvent) throws WTException {
				
						// Multi-object counterpart of the earlier PRE_DELETE listener: it records
						// conflict entries for masters and namespaces being deleted.
						KeyedEvent keyedEvent = (KeyedEvent) theEvent;
						WTCollection targetObjects = (WTCollection) keyedEvent.getEventTarget();
						processCADNameConflictPreDeleteEvent(targetObjects);
					}
				}, PersistenceManagerEvent.generateEventKey("PRE_DELETE"));

		// record CAD name conflict entries before a CAD name change
		managerService.addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
			@Override
			public void notifyVetoableMultiObjectEvent(Object theEvent) throws WTException {
		
		    	// The target map goes whole to the transaction listener so conflict data is
		    	// captured before the names change.
		    	KeyedEvent keyedEvent = (KeyedEvent) theEvent;
				WTKeyedMap map = (WTKeyedMap) keyedEvent.getEventTarget();
				processCADNameConflictPreChangeCADName(map);
			}
		}, EPMDocumentManagerEvent.generateEventKey("PRE_CHANGE_CAD_NAME"));
	}

	@Override
	public void registerEvents(ManagerService managerService) {
		super.registerEvents(managerService);
	}

	/**
	 * Factory that constructs the manager and runs initialize on it before returning it.
	 */
	public static EPMStandardDocumentManager newEPMStandardDocumentManager() throws WTException {
		EPMStandardDocumentManager instance = new EPMStandardDocumentManager();
		instance.initialize();
		return instance;
	}

	/**
	 * Wraps the single document in a one-element list so the collection overload does the
	 * navigation and the batch delete.
	 */
	@Override
	public void removeAllDependencies(EPMDocument delAll) throws WTException {

		WTArrayList delAllArr = new WTArrayList();
		delAllArr.add(delAll);

		// remove the dependencies
		removeAllDependencies(delAllArr);
	}

	@Override
	public List checkCompatibility(WTCollection col) throws WTException {

		QueryResult res = checkCompatibility(EPMHelper.toQueryResult(col));
		Vector vector = res.getObjectVectorIfc().getVector();

		return vector;
	}

	@Override
	public QueryResult[] getBomDifferences(EPMDocument oldEPMDoc, EPMDocument newEPMDoc)
			throws WTException {
		// Each null argument raises message 39 with the name of the offending parameter, checked
		// old first, then new.
		if (oldEPMDoc == null) {
			Object[] objArray = { "firstDocument" };
			throw new WTException(RESOURCE, "39", objArray);
		}
		if (newEPMDoc == null) {
			Object[] objArray = { "secondDocument" };
			throw new WTException(RESOURCE, "39", objArray);
		}

		// Both documents' "uses" member links are indexed by unique link ID, so links are matched
		// across the two documents by ID, not by child object.
		Hashtable oldClones = getMemberLinks(PersistenceServerHelper.manager.expand(oldEPMDoc, "uses",
				EPMMemberLink.class, false));
		Hashtable newClones = getMemberLinks(PersistenceServerHelper.manager.expand(newEPMDoc, "uses",
				EPMMemberLink.class, false));

		ObjectVector only1 = new ObjectVector();
		ObjectVector neither = new ObjectVector();

		// first put children that are only in old in only1, and those children
		// that are in both with same quantities in neither. Take corresponding
		// children out of newClones because they, if appearing there,
		// were handeled in the above case
		Long oldHIKey;
		EPMMemberLink newChild;
		// Each old link is placed by looking up its ID among the new links. Example: old {1 qty 2,
		// 2 qty 1, 3} and new {1 qty 2, 2 qty 3, 4} give only1=[3] and neither=[1], and leave 4
		// for only2. Link 2 is removed from newClones because its quantities differ, so it lands
		// in none of the three results.
		for (Enumeration en = oldClones.elements(); en.hasMoreElements();) {
			EPMMemberLink eachEPMDocOld = (EPMMemberLink) en.nextElement();
			oldHIKey = eachEPMDocOld.getUniqueLinkID();
			newChild = (EPMMemberLink) newClones.get(oldHIKey);
			if (newChild == null) { // this clone if only in first part
				only1.addElement(eachEPMDocOld);
			} else { // these two share the same M/S/P, check quantities
				boolean qtyNeither = eachEPMDocOld.getQuantity().equals(newChild.getQuantity());
				if (qtyNeither) {
					neither.addElement(eachEPMDocOld);
				}
				// Removing matched IDs leaves newClones holding exactly the links found only in
				// the new document.
				newClones.remove(oldHIKey);
			} // else
		} // for

		// remaining members in newClones - add to only2
		ObjectVector only2 = new ObjectVector();
		for (Enumeration en = newClones.elements(); en.hasMoreElements();) {
			EPMMemberLink eachEPMDocNew = (EPMMemberLink) en.nextElement();
			only2.addElement(eachEPMDocNew);
		}

		// Result layout: [0] links only in the old document, [1] links only in the new document,
		// [2] links in both with equal quantity. Order within each follows Hashtable enumeration.
		QueryResult qrArr[] = new QueryResult[3];
		qrArr[0] = new QueryResult(only1);
		qrArr[1] = new QueryResult(only2);
		qrArr[2] = new QueryResult(neither);

		return qrArr;
	}

	@Override
	public void removeAllDependencies(WTCollection delAll) throws WTException {

		// Navigates "uses" member links and "references" reference links from every input
		// document. Both results are merged and deleted in one batch, and the WTHashSet drops any
		// object returned twice.
		QueryResult qr = EPMHelper.toQueryResult(delAll);
		QueryResult desc = EPMStructureHelper.service.navigate(qr, EPMMemberLink.class, "uses", null, false);
		QueryResult other = EPMStructureHelper.service.navigate(qr, EPMReferenceLink.class, "references", null,
				false);
		desc.append(other.getObjectVectorIfc());
		Vector objsToBeDeleted = desc.getObjectVectorIfc().getVector();
		WTHashSet toBeDeleted = new WTHashSet(objsToBeDeleted);
		PersistenceHelper.manager.delete(toBeDeleted);
	}

	@Override
	public QueryResult findReferencedIterations(EPMDocumentMaster delMaster) throws WTException {

		// find those iterations that are in some baseline whose role A object is a
		// checkpoint.
		QuerySpec qs = new QuerySpec();

		// Append the EPMDoc iteration search condition
		int epmDocIndex = qs.appendClassList(EPMDocument.class, true);
		// BaselineMember is joined but not selected, so each result row is a Persistable array
		// whose first slot holds the document iteration.
		int baselineMemberIndex = qs.appendClassList(BaselineMember.class, false);

		// append the where clause for the EPMDoc iterations to find those corresponding
		// to the input master
		ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier(delMaster);
		// The master is matched through the iteration's master reference key, which restricts rows
		// to iterations of this one master.
		SearchCondition sc = new SearchCondition(EPMDocument.class, "masterReference.key", "=", oid);
		qs.appendWhere(sc, new int[] { epmDocIndex, epmDocIndex });

		// append the where clause to specify that the iteration must be in some
		// baseline
		qs.appendAnd();
		sc = new SearchCondition(EPMDocument.class, "thePersistInfo.theObjectIdentifier.id", BaselineMember.class,
				"roleBObjectRef.key.id");
		qs.appendWhere(sc, new int[] { epmDocIndex, baselineMemberIndex });

		// append the where clause to specify that the Baseline whose role A object is a
		// checkpoint
		qs.appendAnd();
		// Baseline membership counts only when the role A object's class name is EPMCheckpoint;
		// members of other baseline types are excluded.
		sc = new SearchCondition(BaselineMember.class, "roleAObjectRef.key.classname", "=",
				"wt.epm.workspaces.EPMCheckpoint");
		qs.appendWhere(sc, new int[] { baselineMemberIndex, baselineMemberIndex });

		// execute the query
		QueryResult qr = null;
		qr = PersistenceHelper.manager.find(qs);

		// now return a result containing only the EPMDocument iterations
		ObjectVector objsToReturn = new ObjectVector();
		// Unwraps each row array into a flat vector of EPMDocument iterations.
		while (qr.hasMoreElements()) {
			Persistable[] objs = (Persistable[]) qr.nextElement();
			objsToReturn.addElement(objs[0]);
		}
		return new QueryResult(objsToReturn);
	}

	@Override
	public QueryResult findCheckedOutIterations(EPMDocumentMaster delMaster) throws WTException {
		QuerySpec qs = new QuerySpec();

		// Append the EPMDoc iteration search condition
		int epmDocIndex = qs.addClassList(EPMDocument.class, true);

		// append the where clause for the EPMDoc iterations to find those corresponding
		// to the input master
		ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier(delMaster);
		SearchCondition sc = new SearchCondition(EPMDocument.class, "masterReference.key", "=", oid);
		qs.appendWhere(sc, new int[] { epmDocIndex, epmDocIndex });

		// append the where clause to specify that the iteration is in state Working
		qs.appendAnd();
		// WORKING is the check-out state, so only working copies of this master match.
		sc = new SearchCondition(EPMDocument.class, "checkoutInfo.state", "=",
				WorkInProgressState.WORKING);

		qs.appendWhere(sc, new int[] { epmDocIndex, epmDocIndex });

		// execute the query
		QueryResult qr = null;
		qr = PersistenceHelper.manager.find(qs);

		// now return a result containing only the EPMDocument iterations
		ObjectVector objsToReturn = new ObjectVector();
		// Rows are arrays even with one class in the query; slot 0 holds the iteration.
		while (qr.hasMoreElements()) {
			Persistable[] objs = (Persistable[]) qr.nextElement();
			objsToReturn.addElement(objs[0]);
		}
		return new QueryResult(objsToReturn);
	}

	@Override
	public Vector collectRenameVetos(WTObject wtObject) throws WTException {
		// Vetoes are collected rather than thrown: each of the three checks runs even if an
		// earlier one failed, and every failure is added to the vector. Any input that is not an
		// EPMDocumentMaster yields an empty vector.
		Vector vetoes = new Vector();
		if (wtObject instanceof EPMDocumentMaster) {
			EPMDocumentMaster master = (EPMDocumentMaster) wtObject;
			EPMDocumentMasterIdentity masterIdentity = null;
			String masterNumber = master.getNumber();
			try {
				// Setting the number back onto the master's identity object makes the identity
				// rules report a veto without changing the number. If fetching the identity object
				// fails, masterIdentity stays null.
				masterIdentity = (EPMDocumentMasterIdentity) master.getIdentificationObject();
				masterIdentity.setNumber(masterNumber);
			} catch (WTPropertyVetoException wtPropertyVetoException) {
				vetoes.addElement(wtPropertyVetoException);
			} catch (WTException wte) {
				vetoes.addElement(wte);
			}
			try {
				// Lack of MODIFY permission on the master is reported as a veto rather than
				// thrown.
				AccessControlHelper.manager.checkAccess(master, AccessPermission.MODIFY);
			} catch (WTException wte) {
				vetoes.addElement(wte);
			}
			try {
				IdentityServiceEvent ise = new IdentityServiceEvent(null, "PRE_CHANGE_IDENTITY",
						master, masterIdentity);
				// The application-level veto is asked about a "modify.property" operation on the
				// master.
				EPMApplicationVeto vetoThis = EPMApplicationVeto.newEPMApplicationVeto();
				vetoThis.vetoOperation(master, "modify.property");
			} catch (WTException wte) {
				vetoes.addElement(wte);
			}
		}
		return vetoes;
	}

	@Override
	public EPMDocumentMaster changeCADName(EPMDocumentMaster master, String name) throws WTException {
		// Wraps one master and its new name in a map for the batch helper and returns the first
		// element of the set it gives back.
		WTKeyedHashMap hashMap = new WTKeyedHashMap(1);
		hashMap.put(master, name);
		WTSet tempSet = EPMCADNameHelper.changeCADName(hashMap);
		return (EPMDocumentMaster) tempSet.persistableIterator().next();
	}

	@Override
	public Vector collectChangeCADNameVetos(EPMDocumentMaster master) throws WTException {
		return EPMCADNameHelper.collectChangeCADNameVetos(master);
	}

	@Override
	public Boolean isCADNameRequired(EPMAuthoringAppType authingAppType) throws WTException {
		// Returns TRUE for every authoring application type; the argument is not consulted.
		return Boolean.TRUE;
	}

	@Override
	public void markAsModified(QueryResult epmDocuments) throws WTException {
		// Always throws; markAsModified(WTCollection) delegates here, so both overloads end in
		// this exception.
		throw new WTException("Unsupported method: markAsModified( QueryResult instances )");
	}

	@Override
	public void removeFromFamily(EPMDocument genericInstance, EPMDocumentMaster instanceMaster) throws WTException {
		throw new WTException(
				"Unsupported method: removeFromFamily( EPMDocument topLevelGeneric, EPMDocumentMaster instanceMaster ");
	}

	@Override
	public WTKeyedMap reviseAll(WTKeyedMap mapOfRevision) throws WTException {
		// Revision is delegated whole to ReviseManagerUtility; the returned map is passed back
		// unchanged.
		return ReviseManagerUtility.reviseAll(mapOfRevision);
	}

	@Override
	public void addToFamily(EPMDocument toplevelGeneric, EPMDocument instance, String instanceContext)
			throws WTException {
		throw new WTException(
				"Unsupported method: addToFamily( EPMDocument genericInst, EPMDocument instance, String asStoredName )");
	}

	@Override
	public EPMDocument makeStandalone(EPMDocument instance) throws WTException {
		// Delegates to the family-table manager with a one-element list and returns the first
		// document of the result, or null if the result is empty.
		EPMDocument returnEPMDocument = null;
		WTArrayList tempList = new WTArrayList();
		tempList.add(instance);

		WTCollection tempColl = EPMFamilyTableHelper.manager.makeStandalone(tempList);
		for (Iterator iterator = tempColl.persistableIterator(); iterator.hasNext();) {
			returnEPMDocument = (EPMDocument) iterator.next();
			break;
		}
		return returnEPMDocument;
	}

	@Override
	public QueryResult checkCompatibility(QueryResult queryResult) throws WTException {
		// Check that family contains at least one EPMFamilyTable - return empty
		// QueryResult otherwise
		QueryResult qr = EPMQueryHelper.filterObjects(queryResult, EPMFamilyTable.class);
		// With no EPMFamilyTable in the input there is nothing to compare, so an empty result is
		// returned.
		if (!qr.hasMoreElements()) {
			return new QueryResult();
		}

		// Collect all EPMFamilyTables that were checked in family into a HashSet
		HashSet ftSet = new HashSet();
		while (qr.hasMoreElements()) {
			EPMFamilyTable ftable = (EPMFamilyTable) qr.nextElement();
			ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier(ftable);
			ftSet.add(oid);
		}
		// The loop above consumed qr; reset rewinds it so it can be passed on for navigation and
		// family lookup.
		qr.reset();

		// Find all EPMFamilyTables in VC Family of checked in EPMFamlyTables, and their
		// containerIds
		QueryResult vcFamily = EPMStructureHelper.service.navigate(qr, EPMContainedIn.class, "containedIn", null, false);
		if (!vcFamily.hasMoreElements()) {
			return new QueryResult();
		}

		// Collect all EPMFamilyTables that are in VC Family of something in list of
		// checked in EPMFamilyTables
		HashSet vcSet = new HashSet();
		HashSet testSet = new HashSet();
		// vcSet gathers the role A side of every containedIn link. testSet keeps only the role A
		// objects whose role B is one of the input tables.
		while (vcFamily.hasMoreElements()) {
			EPMContainedIn containedIn = (EPMContainedIn) vcFamily.nextElement();
			ObjectIdentifier oid = (ObjectIdentifier) containedIn.getRoleAObjectId();
			vcSet.add(oid);
			ObjectIdentifier oid2 = (ObjectIdentifier) containedIn.getRoleBObjectId();
			if (ftSet.contains(oid2)) {
				testSet.add(oid);
			}
		}

		// If every EPMFamilyTable in VC family is in list of checked in EPMFamily -
		// empty QueryResult
		if (vcSet.size() == testSet.size()) {
			return new QueryResult();
		}

		// Find all EPMFamilies of EPMFamilyTables being checked in
		QueryResult epmFamilies = EPMFamily.findFamilies(qr);

		// Collect all families from the QueryResult in an ObjectVector
		ObjectVector result = new ObjectVector();
		// Only families reporting themselves incompatible are returned.
		while (epmFamilies.hasMoreElements()) {
			EPMFamily family = (EPMFamily) epmFamilies.nextElement();
			if (!family.isCompatible()) {
				result.addElement(family);
			}
		}

		// Return the families which are not compatible with EPMFamilyTables that are
		// being checked in
		return new QueryResult(result);
	}

	@Override
	public void deleteObjects(Collection objsToDelete) throws WTException {

		// A null or empty collection is a no-op. Otherwise the WTHashSet removes duplicates, so an
		// object listed twice is deleted once in a single batch call.
		if (objsToDelete != null && objsToDelete.size() != 0) {
			// transfer the list to handle duplicates
			WTHashSet hSet = new WTHashSet(objsToDelete);
			PersistenceHelper.manager.delete(hSet);

		}
	}

	@Override
	public void removeFromFamily(EPMDocument topLevelGenericInstance, WTCollection familyEntries) throws WTException {
		// call the first remove method explicitly for each instance in the list
		for (Iterator iter = familyEntries.persistableIterator(); iter.hasNext();) {

			EPMDocumentMaster thisInstance = (EPMDocumentMaster) iter.next();
			removeFromFamily(topLevelGenericInstance, thisInstance);
		}
		return;
	}

	@Override
	public void addToFamily(WTKeyedMap familyEntries) throws WTException {

		// Each key is a document and each value its FamilyOptions, whose topLevelGeneric and
		// asStoredName feed the single-entry overload. That overload throws, so any non-empty map
		// fails on its first entry.
		for (Iterator instances = familyEntries.wtKeySet().persistableIterator(); instances.hasNext();) {
			EPMDocument thisInstance = (EPMDocument) instances.next();
			FamilyOptions fOpts = (FamilyOptions) familyEntries.get(thisInstance);
			String context = fOpts.asStoredName;
			addToFamily(fOpts.topLevelGeneric, thisInstance, context);
		}
		return;
	}

	@Override
	public void markAsModified(WTCollection epmDocuments) throws WTException {
		// convert to QueryResult
		QueryResult docs = EPMHelper.toQueryResult(epmDocuments);
		markAsModified(docs);
	}

	@Override
	public QueryResult checkoutFamilyTables(Collection models, Collection paramTables, Folder targetFolder)
			throws WTException {
		// Always throws.
		throw new WTException("Unsupported method call");
	}

	@Override
	public WTSet changeCADName(WTKeyedMap documents) throws WTException {
		// Batch CAD name changes go straight to EPMCADNameHelper, whose result set is returned.
		return EPMCADNameHelper.changeCADName(documents);
	}

	@Override
	public WTCollection getCreoAuthoredNonCreoDocuments(WTCollection documentCollection) throws WTException {

		// The result is empty for null or empty input, and objects that are not EPMDocuments are
		// ignored. A document qualifies when it has an authoring application and an authoring
		// version, the application is not PROE, and the version number is at least versionNumber.
		WTCollection filteredCollection = new WTHashSet();

		if (logger.isDebugEnabled()) {
			logger.debug("Incoming collection: " + documentCollection);
		}

		if (documentCollection != null && !documentCollection.isEmpty()) {
			WTCollection epmDocuments = documentCollection.subCollection(EPMDocument.class);
			if (epmDocuments != null && !epmDocuments.isEmpty()) {

				EPMDocument epmDocument = null;
				EPMAuthoringAppType authoringApp = null;

				// Non-inflated collections hold references, so authoring versions are fetched in
				// one query, and the result then holds ObjectReference entries rather than
				// documents.
				if (!CollectionsHelper.isInflated(epmDocuments)) {
					if (logger.isDebugEnabled()) {
						logger.debug("Incoming collection is not inflated.");
					}

					Map epmDocumentToEPMVersionMap = getEPMAuthoringAppVersions(epmDocuments);

					for (Iterator docOIDs = epmDocuments.iterator(); docOIDs.hasNext();) {

						ObjectReference docOID = (ObjectReference) docOIDs.next();

						EPMAuthoringAppVersion authoringAppVersion = (EPMAuthoringAppVersion) epmDocumentToEPMVersionMap
								.get(docOID);

						// authoringApp carries over from the previous document, but a document
						// without a version fails the null check on authoringAppVersion before
						// that stale value can matter.
						if (authoringAppVersion != null) {
							authoringApp = authoringAppVersion.getAuthoringApplication();
						}

						if (logger.isDebugEnabled()) {

							logger.debug("EPMDoc: " + docOID + " | EPMAuthoringApp: " + authoringApp
									+ " | EPMAuthoringAppVersion: " + authoringAppVersion);
						}

						if (authoringApp != null && authoringAppVersion != null && (!authoringApp.equals(PROE))
								&& authoringAppVersion.versionNumber >= versionNumber) {

							if (logger.isDebugEnabled()) {
								logger.debug("    *** Adding :: EPMAuthoringApp: " + authoringApp.getStringValue()
										+ " | versionNumber: " + authoringAppVersion.versionNumber);
							}
							filteredCollection.add(docOID);
						}
					}
				} else {

					// Inflated collections are read straight from the documents, and the documents
					// themselves are added to the result.
					for (Iterator docs = epmDocuments.persistableIterator(); docs.hasNext();) {

						epmDocument = (EPMDocument) docs.next();
						authoringApp = epmDocument.getAuthoringApplication();
						EPMAuthoringAppVersion authoringAppVersion = epmDocument.getAuthoringAppVersion();

						if (logger.isDebugEnabled()) {

							logger.debug("EPMDoc: " + epmDocument + " | EPMAuthoringApp: " + authoringApp
									+ " | EPMAuthoringAppVersion: " + authoringAppVersion);
						}

						if (authoringApp != null && authoringAppVersion != null && (!authoringApp.equals(PROE))
								&& authoringAppVersion.versionNumber >= versionNumber) {

							if (logger.isDebugEnabled()) {
								logger.debug("    *** Adding :: EPMAuthoringApp: " + authoringApp.getStringValue()
										+ " | versionNumber: " + authoringAppVersion.versionNumber);
							}
							filteredCollection.add(epmDocument);
						}
					}
				}
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Returning collection: " + filteredCollection);
		}

		return filteredCollection;
	}

	private Map<ObjectReference, EPMAuthoringAppVersion> getEPMAuthoringAppVersions(WTCollection epmDocuments)
			throws WTException {

		Map<ObjectReference, EPMAuthoringAppVersion> epmDocumentToEPMVersionMap = null;

		// One query joins each input document to its authoring version by reference key id.
		// Documents without a version return no row, so the map lookup yields null for them.
		Query q = new Query("SELECT doc.id, authApp "
				+ " FROM wt.epm.EPMDocument doc, wt.epm.EPMAuthoringAppVersion authApp "
				+ " WHERE doc.authoringAppVersionReference.key.id = authApp.id AND "
				+ " doc.id in (:ids)");
		q.setParam("ids", EPMHelper.wrapWithReferenceIterator(epmDocuments));
		// Keys each result entry by the input reference whose id matched doc.id, so callers can
		// look up by the references they iterate.
		q.mapResultOnParam("ids", "doc.id");

		epmDocumentToEPMVersionMap = q.execute(ObjectReference.class, EPMAuthoringAppVersion.class, "doc.id",
				"authApp");

		return epmDocumentToEPMVersionMap;
	}

	private void removeAllDependencyLinks(EPMDocument parentDocument, String role, Class linkClass) throws WTException {
		// Navigating with false returns the link objects in the given role. Each one is cast to
		// EPMDependencyLink and deleted with its own call.
		QueryResult links = PersistenceHelper.manager.navigate(parentDocument, role, linkClass, false);
		while (links.hasMoreElements()) {
			EPMDependencyLink link = (EPMDependencyLink) links.nextElement();
			PersistenceHelper.manager.delete(link);
		}
	}

	private void processPreDeleteEvent(ManagedBaseline mb) throws WTException {
		// this will get all the configSpecs of EPMDocuments having this baseline.
		QuerySpec configSpecQuerySpec = new QuerySpec(EPMDocConfigSpec.class);
		// Finds every EPMDocConfigSpec whose baseline points at the baseline being deleted,
		// matched by object id.
		configSpecQuerySpec.appendWhere(new SearchCondition(EPMDocConfigSpec.class,
				"baseline.baselineRef.key.id", "=",
				PersistenceHelper.getObjectIdentifier(mb).getId()), new int[] { 0, 0 });

		QueryResult qr = PersistenceHelper.manager.find(configSpecQuerySpec);

		while (qr.hasMoreElements()) {
			EPMDocConfigSpec configSpec = (EPMDocConfigSpec) qr.nextElement();
			// A spec that has its baseline active is removed outright. Otherwise only its baseline
			// is cleared and the spec is updated, so it survives the deletion.
			if (configSpec.isBaselineActive()) {
				PersistenceServerHelper.manager.remove(configSpec);
			} else {
				configSpec.setBaseline(null);
				PersistenceServerHelper.manager.update(configSpec);
			}
		}
	}

	private void processCADNamePostWorkspaceCheckinEvent(WTKeyedMap newDoToLinkedDoMap) throws WTException {

		// only documents without a linked document are kept
		WTSet newDoSet = newDoToLinkedDoMap.wtKeySet();
		WTCollection newDoColl = newDoSet.subCollection(EPMDocument.class);

		WTCollection nsInputColl = new WTHashSet(newDoColl.size());

		for (Iterator iterator = newDoColl.persistableIterator(); iterator.hasNext();) {

			EPMDocument newDo = (EPMDocument) iterator.next();
			if (newDoToLinkedDoMap.get(newDo) == null) { // isNewObject
				nsInputColl.add(newDo);
			}
		}

		if (nsInputColl.isEmpty()) {
			return; // nothing to do, everything is filtered out or collection empty to begin
					// with
		}

		// prepare to add to CADnamespace Entry
		WTSet docMasSet = new WTHashSet();
		// The masters of those documents are added once each, with no workspace reference.
		WTKeyedMap mMap = EPMHelper.indexByMaster(nsInputColl);
		Set masSet = mMap.keySet(); // get documentMasters
		docMasSet.addAll(masSet);

		CADNamespaceManager.add(docMasSet); // update the CADNamespace and return

	}

	private void processCADNamePostStoreEvent(WTCollection docColl) throws WTException {

		// Only documents without a predecessor are processed, so later iterations and revisions do
		// not create namespace entries again.
		WTSet nsInputColl = new WTHashSet(docColl.size());

		// keep only documents without a predecessor
		for (Iterator iterator = docColl.persistableIterator(); iterator.hasNext();) {
			EPMDocument newDo = (EPMDocument) iterator.next();
			if (!VersionControlHelper.hasPredecessor(newDo)) {
				nsInputColl.add(newDo);
			}
		}

		if (nsInputColl.isEmpty()) {
			return; // nothing to do, just return for everyone
		}

		// Documents the workspace service reports as new are split off. Their masters are added
		// per workspace found through their checkpoints. The remaining documents' masters are
		// added without a workspace. For example, with D1, D2 and D3 where D2 is new in workspace
		// W, D2's master goes under W, and the masters of D1 and D3 go to the namespace with no
		// workspace.
		WTSet newObjSet = EPMWorkspaceHelper.manager.getNewObjects(nsInputColl);
		WTSet newDoSet = new WTHashSet(nsInputColl);

		// Split objects into CADNamespace pool composed of new objects and Linked
		// objects to a workspace
		if (!newObjSet.isEmpty()) {
			newDoSet.removeAll(newObjSet);

			// detect any mapping
			WTKeyedMap mapNewMaster = collectMastersByWorkspaceRef(newObjSet, null);
			// A new document mapped to no workspace here is in neither pool, so it gets no
			// namespace entry.
			if (mapNewMaster.size() > 0) {

				for (Iterator iterator = mapNewMaster.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<ObjectReference, WTSet> entry = (Map.Entry<ObjectReference, WTSet>) iterator.next();
					ObjectReference realWSRef = entry.getKey();
					WTSet mSet = entry.getValue();
					CADNamespaceManager.add(mSet, realWSRef);
				}
			}

		}

		// prepare to add to CADnamespace Entry
		WTSet docMasSet = new WTHashSet(newDoSet.size());
		for (Iterator iterator = newDoSet.persistableIterator(); iterator.hasNext();) {
			EPMDocument document = (EPMDocument) iterator.next();
			docMasSet.add((EPMDocumentMaster) document.getMaster());
		}
		if (!docMasSet.isEmpty()) {
			CADNamespaceManager.add(docMasSet); // update the CADNamespace
		}
	}

	private void processCADNameConflictPostStoreEvent(WTCollection targetObjects) throws WTException {

		// retrieve the EPMDocumentMaster from the event collection
		WTCollection docMasterColl = targetObjects.subCollection(EPMDocumentMaster.class, true);
		// Passing false records store-time entries; the pre-delete path passes true for the same
		// two collections.
		CADNameTransactionListener.getTransactionListener().addFilenameEntries(docMasterColl, false);

		// retrieve the EPMCADNamespace from the event collection
		WTCollection namespaceColl = targetObjects.subCollection(EPMCADNamespace.class, true);
		CADNameTransactionListener.getTransactionListener().addCADNamespaceEntries(namespaceColl, false);

	}

	private void processCADNameConflictPreDeleteEvent(WTCollection targetObjects) throws WTException {

		// retrieve the EPMDocumentMaster from the event collection
		WTCollection docMasterColl = targetObjects.subCollection(EPMDocumentMaster.class, true);
		// Same two collections as the post-store path, flagged true.
		CADNameTransactionListener.getTransactionListener().addFilenameEntries(docMasterColl, true);

		// retrieve the EPMCADNamespace from the event collection
		WTCollection namespaceColl = targetObjects.subCollection(EPMCADNamespace.class, true);
		CADNameTransactionListener.getTransactionListener().addCADNamespaceEntries(namespaceColl, true);

	}

	private void processCADNameConflictPreChangeCADName(WTKeyedMap targetObjects) throws WTException {
		// The map form records entries for each master against its pending name.
		CADNameTransactionListener.getTransactionListener().addFilenameEntries(targetObjects);
	}

	private void processEPMDocPostStoreEvent(WTCollection rInputs) throws WTException {
		// Throws message 84 for the first placeholder document not in a personal cabinet, naming
		// the document and its folder; later documents are not checked.
		for (Iterator mIter = rInputs.persistableIterator(); mIter.hasNext();) {
			EPMDocument document = (EPMDocument) mIter.next();
			// No placeholder Epm Documents allowed outside of a personal cabinet
			if (document.isPlaceHolder() && !EPMHelper.inPersonalCabinet(document)) {
				Object[] msgParams = new Object[] { ((WTObject) document).getDisplayIdentity(),
						((WTObject) FolderHelper.service.getFolder((FolderEntry) document)).getDisplayIdentity() };
				throw new WTException(EPMRESOURCE, "84", msgParams);
			}
		}
	}

	private Hashtable getMemberLinks(QueryResult children) throws WTException {
		// Keyed by unique link ID; if two links share an ID, the later one replaces the earlier.
		Hashtable result = new Hashtable();
		while (children.hasMoreElements()) {
			EPMMemberLink child = (EPMMemberLink) children.nextElement();
			result.put(child.getUniqueLinkID(), child);
		}
		return result;
	}

	private void processPostChangeFolderEvent(FolderServiceEvent fse, EPMDocument document) throws WTException {
		// No placeholder Epm Documents allowed outside of a personal cabinet
		if (document.isPlaceHolder() && !EPMHelper.inPersonalCabinet(fse.getDestinationFolder())) {
			Object[] objArray = { ((WTObject) document).getDisplayIdentity(),
					((WTObject) fse.getDestinationFolder()).getDisplayIdentity() };
			throw new WTException(EPMRESOURCE, "85", objArray);
		}
	}

	private void dispatchVetoableEvent(String key, Object[] eventArgs) throws WTException, WTPropertyVetoException {
		// Wraps the key and arguments in a PersistenceManagerEvent and dispatches it through the
		// manager service under that event's own key.
		PersistenceManagerEvent pme = new PersistenceManagerEvent(key, eventArgs);
		String eventKey = pme.getEventKey();
		((ManagerService) getManagerService()).dispatchVetoableEvent(pme, eventKey);
	}

	private void processRemoveShareEvent(Collection removeSharedEvents)
			throws WTException, WTPropertyVetoException {

		// Pass the list on to the CADNamespace Manager
		CADNamespaceManager.clean(removeSharedEvents);

	}

	private void processCADNamePreAddBaselineEvent(WTCollection epmDocuments, EPMWorkspace workspace)
			throws WTException {
		// A null workspace or an empty document set leaves the namespace untouched.
		if ((workspace == null) || epmDocuments.isEmpty()) {
			return; // nothing to do for CADNamespace
		}

		WTCollection nsInputColl = null;
		WTCollection newObjCol = EPMWorkspaceHelper.manager.getNewObjects(epmDocuments);

		// Filter out newly created objects.
		WTSet linkedLinkColl = new WTHashSet(epmDocuments);
		linkedLinkColl.removeAll(newObjCol);
		nsInputColl = linkedLinkColl;

		if (nsInputColl.isEmpty()) {
			return; // nothing to do
		}

		// Collect the master of the input object
		WTSet mastSet = CADNamespaceManager.getDependentMasters(epmDocuments, true);

		// Group by WS ref
		WTKeyedMap mapMasWS = collectMastersByWorkspaceRef(nsInputColl, workspace);
		if (mapMasWS.size() > 0) { // Select objects bound to WS

			for (Iterator iterator = mapMasWS.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<ObjectReference, WTSet> entry = (Map.Entry<ObjectReference, WTSet>) iterator.next();
				ObjectReference realWSRef = entry.getKey();
				WTSet masPool = entry.getValue();

				masPool.addAll(mastSet); // Add Dependents

				// Add to the namespace
				CADNamespaceManager.add(masPool, realWSRef);
			}
		}

	}

	private void validateSharing(Collection sharedEvents) throws WTException {

		// Disallow sharing Epm Documents from one project to another
		for (Iterator iterator = sharedEvents.iterator(); iterator.hasNext();) {
			SharedContainerMap containerMap = (SharedContainerMap) iterator.next();
			Persistable shared = containerMap.getShared();

			// Process EPMDocuments only
			if (shared instanceof EPMDocument) {
				WTContainerRef oldRef = containerMap.getSourceContainerRef();
				WTContainerRef newRef = containerMap.getTargetContainerRef();

				if (EPMContainerHelper.isProject(oldRef) && EPMContainerHelper.isProject(newRef)) {

					throw new WTException(EPMRESOURCE, "118", null);
				}
			}
		}
	}

	private void processPreAddBaselineEvent(SandboxBaseline baseline, WTCollection epmDocuments)
			throws WTException {
		// Documents added while a sandbox check-in is running are skipped. Otherwise the add is
		// handled exactly like a replace.
		boolean inCheckin = EPMEventServiceHelper.isSandboxCheckinInProgress();
		if (inCheckin) {
			return; // Ignore objects added during Sandbox Checkin
		}

		processPreReplaceBaselineEvent(baseline, epmDocuments);
	}

	private void processPreReplaceBaselineEvent(SandboxBaseline baseline, WTCollection objCol) throws WTException {
		// Empty
		WTCollection inputObjCol = new WTArrayList();

		// objCol contains persistables or Sandbox working copies
		for (Iterator iterator = objCol.persistableIterator(); iterator.hasNext();) {
			EPMDocument document = (EPMDocument) iterator.next();
			WTContainerRef docContRef = document.getContainerReference();

			// Only documents whose container lies outside the baseline container's solution are
			// collected, and they are recorded against the baseline's container in one update
			// call.
			if (!EPMContainerHelper.isSameSolution(baseline.getContainerReference(), docContRef)) {
				inputObjCol.add(document);
			}
		}

		if (inputObjCol.size() > 0) {
			WTContainer cont = baseline.getContainer();
			CADNamespaceManager.update(inputObjCol, cont);
		}

	}

	private void processPreSBCheckout(WTValuedMap workingToOrig) throws WTException {
		Map contToDocs = new HashMap();

		// Sort all persistable documents by the container of their original
		for (Iterator iterator = workingToOrig.wtKeySet().persistableIterator(EPMDocument.class, true); iterator
				.hasNext();) {
			EPMDocument document = (EPMDocument) iterator.next();

			WTReference origRef = (WTReference) workingToOrig.get(document);
			EPMDocument orig = (EPMDocument) origRef.getObject();
			// The HashMap is keyed by the container object, so grouping relies on WTContainer
			// equality.
			WTCollection docSet = (WTCollection) contToDocs.get(orig.getContainer());
			if (docSet == null) {
				docSet = new WTArrayList();
				contToDocs.put(orig.getContainer(), docSet);
			}
			docSet.add(document);
		}

		for (Iterator iterator = contToDocs.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<WTContainer, WTCollection> entry = (Map.Entry<WTContainer, WTCollection>) iterator.next();
			WTContainer realCont = entry.getKey();
			WTCollection wcSet = entry.getValue();

			CADNamespaceManager.update(wcSet, realCont);
		}

	}

	private void removeShareForObjectsInProject(WTCollection objsToDelete) throws WTException, WTPropertyVetoException {

		// An empty input returns early; otherwise each element is cast to EPMDocument.
		if (objsToDelete.isEmpty()) {
			return; // nothing to do
		}
		WTKeyedMap sortPSTByContainer = new WTKeyedHashMap();

		// sort by container to perform batch update
		for (Iterator iter = objsToDelete.persistableIterator(); iter.hasNext();) {
			Persistable pst = (Persistable) iter.next();

			// only documents in a project need the remove share
			if (EPMContainerHelper.inProject((EPMDocument) pst)) {
				WTContainerRef cntrRef = ((EPMDocument) pst).getContainerReference();
				WTSet pstSet = (WTSet) sortPSTByContainer.get(cntrRef);

				if (pstSet == null) {
					pstSet = new WTHashSet();
					sortPSTByContainer.put(cntrRef, pstSet);
				}
				pstSet.add(pst);
			}

		}

		if (sortPSTByContainer.size() > 0) { // detect any projects

			for (Iterator iterator = sortPSTByContainer.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<WTContainerRef, WTSet> entry = (Map.Entry<WTContainerRef, WTSet>) iterator.next();
				WTContainerRef project = entry.getKey();
				WTSet pstSet = (WTSet) entry.getValue();
				// The set is copied into a plain ArrayList of persistables for the namespace
				// manager.
				ArrayList pstList = new ArrayList(pstSet.persistableCollection());
				CADNamespaceManager.cleanCADNamespace(pstList, project);
			}
		}

	}

	private WTKeyedMap collectMastersByWorkspaceRef(WTCollection docs, EPMWorkspace cellWorkspace)
			throws WTException {

		// Sort by WS ref
		WTKeyedMap mapMaster = new WTKeyedHashMap();

		// With a workspace given, all masters of the documents go under that one workspace
		// reference. Without one, the grouping comes from the checkpoints the documents belong to.
		if (cellWorkspace != null) { // we received a workspace as part of method call

			WTSet masPool = new WTHashSet();
			ObjectReference realWSRef = ObjectReference.newObjectReference(cellWorkspace);

			WTKeyedMap mMap = EPMHelper.indexByMaster(docs);

			Set masSet = mMap.keySet(); // get documentMasters
			masPool.addAll(masSet);

			mapMaster.put(realWSRef, masPool);

		} else { // attempt to retrieve from any associated checkpoint

			mapMaster = BaselineServiceUtility.getAssociatedWorkspacesAndMasters(docs);

		}

		return mapMaster;
	}

	private void vetoAuthoringAppVersionChanges() throws WTException {
		// Always throws message 166; callers use it to reject any store, modify or delete of an
		// EPMAuthoringAppVersion.
		throw new WTException(EPMRESOURCE, "166", new Object[0]);
	}

	private boolean isRestoreInProgress() throws WTException {

		// A missing MethodContext means no restore; otherwise the mere presence of the key,
		// whatever its value, marks a restore.
		MethodContext ctx = MethodContext.getContext();
		boolean restoreFg = false;

		if (ctx != null) {
			restoreFg = ctx.get("ixb_restore_context_key") != null;
		}
		return restoreFg;
	}

	private boolean isUpgradeInProgress() throws WTException {

		// Same presence test as the restore check, for the upgrade key.
		MethodContext ctx = MethodContext.getContext();
		boolean upgrade = false;

		if (ctx != null) {
			upgrade = ctx.get("epm_upgrade_context_key") != null;
		}
		return upgrade;
	}

	private boolean isMigrationInProgress() throws WTException {

		// Same presence test, for the migration key.
		MethodContext ctx = MethodContext.getContext();
		boolean migration = false;

		if (ctx != null) {
			migration = ctx.get("wt.epm.EPMDocumentManager.WBM_CONTEXT_KEY") != null;
		}
		return migration;
	}
	/**
	 * Block all users that do not have modify access to the latest versions of
	 * this epmdocument master during save of its set attributes.
	 * @param persistables Collection of persistables involved in storing the set attributes. 
	 * @exception PersistenceException
	 * @exception wt.util.WTException
	 */
	private void validateEPMDocumentMasterAccess(WTCollection persistables)
			throws PersistenceException, WTException {
		// Null or empty input returns at once, so modifying no masters never fails.
		if(null == persistables || persistables.isEmpty()) {
			return;
		}
		//find all document masters in input collection
		WTCollection masters=persistables.subCollection(EPMDocumentMaster.class);
		WTCollection collectionOfDocMastersToCheckAccess =new  WTHashSet();
		//for each document master check if attribute container is dirty
		for(Iterator masterEnum = masters.persistableIterator(); masterEnum.hasNext();) {
			EPMDocumentMaster docMaster =  (EPMDocumentMaster)masterEnum.next();
			if(logger.isDebugEnabled()) {
				logger.debug("Document master:"+docMaster+" is getting modified");
			}
			//get attribute container
			AttributeContainer ac = docMaster.getAttributeContainer();
			//if it is not null and attribute container is dirty then add master in to new collection
			if(null != ac &&  ac.isContainerDirty()) {
				collectionOfDocMastersToCheckAccess.add(docMaster);
				if(logger.isDebugEnabled()) {
						logger.debug("attribute container:"+ac+" of master:" +docMaster.getCADName()+" is dirty" );
				}
			}
		}
		if(!collectionOfDocMastersToCheckAccess.isEmpty()) {
			//now get all latest version of revisions of these masters
			QueryResult allVersionQr = VersionControlHelper.service.allVersionsOf(collectionOfDocMastersToCheckAccess, true);
			if(null ==allVersionQr || allVersionQr.size() <= 0) {
				if(logger.isDebugEnabled()) {
					logger.debug("Latest version of revisions does not return any result");
				}
					throw new EPMNonOverrideableConflictException(createMasterNotAccessbleConflictExceptions( collectionOfDocMastersToCheckAccess));
			}
			 
			ObjectVectorIfc  oVector = new  ObjectVector();
				//check for access
			while (allVersionQr.hasMoreElements()) {
					EPMDocument doc = (EPMDocument)allVersionQr.nextElement();
					// Working copies and private working copies are excluded, so access is judged
					// on the other versions only.
					if(WorkInProgressHelper.isWorkingCopy(doc) || WorkInProgressHelper.isPrivateWorkingCopy(doc)) {
						// if it is working copy of private working copy then skip it.
						if(logger.isDebugEnabled()) {
							logger.debug("Latest version:"+doc+" is skipped as its working or private working copy for set attribute of master access check" );
						}
						continue;
					}
					oVector.addElement(doc);
			}
			//after collecting
			if(oVector.isEmpty() ) {
				if(logger.isDebugEnabled()) {
					logger.debug("Latest version of revisions does not return any result after exclusion of private working copy and working copy");
				}
					throw new EPMNonOverrideableConflictException(createMasterNotAccessbleConflictExceptions( collectionOfDocMastersToCheckAccess));
			}
			//if not empty check access on these
			oVector = AccessControlHelper.manager.filterObjects(oVector, AccessPermission.MODIFY);
			//if result is empty throw exeception for all masters
			 if(null == oVector || oVector.isEmpty()) {
				throw new EPMNonOverrideableConflictException(createMasterNotAccessbleConflictExceptions( collectionOfDocMastersToCheckAccess));
			 } else {
				//get the masters of passed enums doc
				WTSet masterOfReturnedDocSet = new WTHashSet();
				Enumeration oEnum = oVector.elements();
				while(oEnum.hasMoreElements()) {
					EPMDocument doc = (EPMDocument)oEnum.nextElement();
					masterOfReturnedDocSet.add(doc.getMaster());
				}
				//now check differenceSet send back exception
				WTSet  differnceSet = new  WTHashSet();
				differnceSet.addAll(collectionOfDocMastersToCheckAccess);
				differnceSet.removeAll(masterOfReturnedDocSet);
				if(differnceSet.size()>0) {
						throw new EPMNonOverrideableConflictException(createMasterNotAccessbleConflictExceptions( differnceSet));
				}
			 }
			
		}
		//else do nothing
		
			
	}

	private Collection createMasterNotAccessbleConflictExceptions(WTCollection objects) throws WTException {

		// Builds one EPMErrorElement per master, using message 407 with the master's display
		// identity; the set becomes the content of the non-overrideable conflict exception.
		Collection overrideableExceptions = new HashSet();
		Object[] params;

		for (Iterator iter = objects.persistableIterator(); iter.hasNext();) {
			EPMDocumentMaster thisEPMDocMaster = (EPMDocumentMaster) iter.next();

			if(logger.isDebugEnabled()) {
				logger.debug("User does not have access to modify latest version of master:"+thisEPMDocMaster);
			}
				params = new Object[] { thisEPMDocMaster.getDisplayIdentity() };
				WTMessage wtMessage = new WTMessage(EPMRESOURCE, "407", params);
				overrideableExceptions.add(new EPMErrorElement(thisEPMDocMaster, wtMessage));

			}

		return overrideableExceptions;
	}

}
