/*
 * Implements the EPM structure service. At startup it registers listeners that check, fill in or
 * copy forward EPM links, parameter and feature values, build rule association links and
 * derived-representation histories as documents are stored, modified, deleted, checked out,
 * iterated, revised, copied or superseded. The navigation methods name a relationship and hand it
 * to EPMNavigateUtility or EPMNavigateHelper. Shared state sits in two static sequence pools, in
 * MethodContext copy flags and in MethodContext stacks of iteration data containers, which
 * PRE_CHECKOUT pushes and POST_CHECKOUT pops. prepareForSaveAs and createEPMDerivedRepRules
 * validate a whole batch, throw all errors together, then write inside one transaction.
 */
package wt.epm.structure;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import wt.doc.DocumentMaster;
import wt.enterprise.CopyObjectInfo;
import wt.enterprise.EnterpriseServiceEvent;
import wt.enterprise.RevisionControlled;
import wt.epm.EPMDocument;
import wt.epm.build.EPMBuildRule;
import wt.epm.build.EPMDerivedRepRuleSequence;
import wt.epm.familytable.EPMSepFamilyTable;
import wt.epm.listeners.EPMEventServiceHelper;
import wt.epm.modelitems.ModelItemSubType;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.Filter;
import wt.epm.navigator.relationship.BuildLinks;
import wt.epm.util.log.EPMLogger;
import wt.epm.workspaces.BaselineServiceUtility;
import wt.epm.workspaces.EPMWorkspace;
import wt.fc.Persistable;
import wt.fc.PersistenceManagerEvent;
import wt.fc.QueryResult;
import wt.fc.SequencePool;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.folder.Folder;
import wt.inf.sharing.DataSharingServiceEvent;
import wt.locks.Lockable;
import wt.query.QuerySpec;
import wt.sandbox.SandboxServiceCheckinEvent;
import wt.sandbox.SandboxServiceCheckoutEvent;
import wt.services.ManagerException;
import wt.services.ManagerService;
import wt.services.ServiceEventListenerAdapter;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionControlServiceEvent;
import wt.vc.wip.WorkInProgressServiceEvent;
import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.server.IBAModel;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import wt.epm.EPMDocumentMaster;
import wt.epm.build.EPMBuildAttribute;
import wt.epm.familytable.EPMFamilyTable;
import wt.epm.util.EPMSoftTypeServerUtilities;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.iba.definition.AttributeDefinitionReference;
import wt.iba.definition.service.IBADefinitionHelper;
import wt.iba.definition.service.IBADefinitionObjectsFactory;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.part.WTPart;
import wt.pds.StatementSpec;
import wt.preference.PreferenceHelper;
import wt.query.SearchCondition;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.vc.config.ConfigException;
import wt.vc.config.ConfigSpec;
import java.util.List;
import java.util.TreeSet;
import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.build.BuildHelper;
import wt.build.BuildReference;
import wt.build.BuildableLink;
import wt.epm.EPMAuthoringAppType;
import wt.epm.build.EPMBuildHistory;
import wt.epm.build.EPMDerivedRepHistory;
import wt.epm.build.EPMDerivedRepRule;
import wt.epm.modelitems.ModelItem;
import wt.epm.modelitems.ModelItemLink;
import wt.epm.modelitems.ModelItemMaster;
import wt.fc.collections.CollectionsHelper;
import wt.org.WTPrincipal;
import wt.part.QuantityUnit;
import wt.session.SessionHelper;
import wt.vc.VersionControlHelper;
import wt.vc.wip.WorkInProgressHelper;
import java.beans.PropertyVetoException;
import java.util.Collection;
import java.util.Set;
import wt.content.ContentHelper;
import wt.content.ContentHolder;
import wt.content.ContentServerHelper;
import wt.epm.EPMFamily;
import wt.epm.alternaterep.AlternateRepContainerLink;
import wt.epm.attributes.EPMParameterData;
import wt.epm.conflict.EPMErrorElement;
import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.epm.delegate.EPMOperationWrapper;
import wt.epm.familytable.EPMFamilyTableHelper;
import wt.epm.modelitems.ModelItemContainer;
import wt.epm.util.EPMContainerHelper;
import wt.epm.util.EPMHelper;
import wt.epm.util.EPMQueryHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.batch.DeleteBatchSpec;
import wt.fc.collections.WTSet;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.iba.value.DefaultAttributeContainer;
import wt.iba.value.service.IBAValueHelper;
import wt.iba.value.service.MultiObjIBAValueDBService;
import wt.pom.Transaction;
import wt.query.ClassTableExpression;
import wt.session.SessionServerHelper;
import wt.util.WTMessage;
import java.util.Vector;
import wt.epm.familytable.EPMFamilyTableCell;
import wt.epm.familytable.EPMFamilyTableCellContainedInLink;
import wt.epm.familytable.EPMFamilyTableCellDependency;
import wt.epm.navigator.relationship.AssociatedCADDocs;
import wt.fc.BinaryLink;
import wt.fc.BinaryLinkUtilities;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectSetVector;
import wt.filter.NavigationCriteria;
import wt.folder.CabinetBased;
import wt.folder.FolderHelper;
import wt.query.QueryException;
import java.util.Arrays;
import java.util.Stack;
import wt.epm.EPMApplicationType;
import wt.epm.EPMContextHelper;
import wt.epm.EPMDocConfigSpec;
import wt.epm.EPMDocSubType;
import wt.epm.EPMDocumentHelper;
import wt.epm.familytable.EPMNewIterationDataContainer;
import wt.epm.navigator.CollectItem;
import wt.epm.navigator.Configuration;
import wt.epm.navigator.EPMNavigateHelper;
import wt.epm.navigator.configuration.PDMConfigRule;
import wt.epm.navigator.configuration.WorkspaceConfiguration;
import wt.epm.navigator.relationship.BuildAssociatedObjects;
import wt.epm.navigator.relationship.BuildHistories;
import wt.epm.navigator.relationship.BuildRules;
import wt.epm.navigator.relationship.CADAssociatedParts;
import wt.epm.navigator.relationship.UIRelationships;
import wt.epm.util.EPMNonoverridableConflicts;
import wt.epm.util.EPMResource;
import wt.epm.util.LinkUtilities;
import wt.epm.workspaces.EPMWorkspaceHelper;
import wt.method.MethodContext;
import wt.part.WTPartConfigSpec;
import wt.sandbox.SandboxConfigSpec;
import wt.util.WTProperties;
import wt.epm.CADNameNamespaceHelper;
import wt.epm.familytable.EPMNewFTIterationDataContainer;
import wt.epm.workspaces.EPMBaselineHelper;
import wt.fc.QueryKey;
import wt.fc.WTObject;
import wt.fc.WTReference;
import wt.fc.collections.WTList;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerServerHelper;
import wt.sandbox.SandboxHelper;
import wt.vc.Versioned;
import wt.vc.wip.Workable;
import wt.build.BuildSource;
import wt.build.BuildTarget;
import wt.epm.familytable.EPMFeatureContainer;
import wt.epm.familytable.EPMFeatureValue;
import wt.epm.familytable.EPMFeatureValueContainerLink;
import wt.epm.familytable.EPMParameterContainer;
import wt.epm.familytable.EPMParameterValue;
import wt.epm.familytable.EPMParameterValueContainerLink;
import wt.epm.util.EPMLinkModificationException;
import wt.util.LocalizableMessageCollection;
import com.ptc.windchill.option.model.ChoiceMappableChoiceLink;
import wt.epm.modelitems.ModelItemContainedIn;
import wt.epm.query.Query;
import wt.fc.ObjectReference;
import wt.navigation.CADRequest;
import wt.navigation.DTRequest;
import wt.navigation.DependencyHelper;
import wt.navigation.NavigatedGraph;
import wt.navigation.NavigationUnit;
import wt.option.ChoiceMappable;

/**
 * Concrete implementation of the computer aided design structure manager service. This service 
 * provides support for the structure of a computer aided design data element.
 *
 * This service serves both the client and server structure interfaces. Navigation methods pick a
 * Relationship and hand off to EPMNavigateUtility. Build attribute methods read and write
 * EPMBuildAttribute records.
 *
 * Server-side structure service. Each getImages variant returns a map from source document to a
 * list of sets of image documents, one set per build rule, and checks read access on every image
 * returned.
 *
 * This is the default implementation of the {@link wt.epm.structure.EPMStructureService}
 * and the {@link wt.epm.structure.EPMSrvStructureService} interfaces.
 *
 * Server-side structure service: navigates build, association and content relationships of EPM
 * objects, and checks EPM links and documents before they are stored or modified.
 *
 * Server-side structure service for EPM documents: it copies parameter values, feature values and
 * derived-representation histories forward onto new documents, and it validates link collections
 * before they are stored, modified or deleted.
 */
@SuppressWarnings({"serial", "unchecked", "deprecation"})
public class EPMStandardStructureService extends StandardManager implements EPMStructureService, EPMSrvStructureService, Serializable {

	/** The resource bundle name. **/
    private static final String RESOURCE = "wt.epm.structure.structureResource";

    /** The fully qualified name of the class. **/
    private static final String CLASSNAME = EPMStandardStructureService.class.getName();

    /** The fully qualified name of the resource bundle. **/
    private static final String EPMRESOURCE = "wt.epm.util.EPMResource";

    private static final String ATTRIBUTE_CACHE = "wt.epm.attribute_cache";
	  
    /**
     * Type integer indicating that the participating document is a standard document with no
     * links to a containing assembly or contained part.  This document has a "peer to peer" 
     * relationship with any that is linked to it.
     **/
    private static final int STANDARD_DOCUMENT = 0;

    /**
     * Type integer indicating that the participating document is linked to a contained
     * part or assembly.  This document is considered the container.
     **/
    private static final int CONTAINER_DOCUMENT = 1;

    /** 
     * Type integer indicating that the participating document is linked to a containing
     * assembly. This document is considered the contained one.
     **/
    private static final int CONTAINED_DOCUMENT = 2;

    // Key of the MethodContext flag that setMultiCopyInProgress raises in the PRE_MULTI_COPY
    // listener and clears in the POST_MULTI_COPY listener. The setter and isMultiCopyInProgress
    // write the same text as a literal, so the literal and this value must stay identical or
    // readers will not find the flag.
    public static final String MULTI_COPY_IN_PROGRESS = "wt.epm.structure.EPMStandardStructureService.MULTI_COPY_IN_PROGRESS";
    // Key of the single-copy MethodContext flag. The PRE_COPY listener sets it and the POST_COPY
    // listener clears it. setCopyInProgress and isCopyInProgress use a literal with the same text,
    // which must stay identical to this value.
    public static final String COPY_IN_PROGRESS = "wt.epm.structure.EPMStandardStructureService.COPY_IN_PROGRESS";
    // Key of the dependency-link restore flag. Unlike the copy flags, it is kept in the current
    // Transaction's local map, so it lives only as long as that transaction.
    // setRestoreDepLinkInProgress and isRestoreDepLinkInProgress use a literal that must match
    // this value exactly.
    public static final String RESTORE_DEP_LINK_IN_PROGRESS = "wt.epm.structure.EPMStandardStructureService.RESTORE_DEP_LINK_IN_PRORESS";
    // Sequence pool for unique link IDs. getNextEPMLinkSequence draws from it when
    // assignUniqueLinkId numbers EPMDependencyLinks at pre-store. Like the derived rule pool, it
    // is created once by the static block below.
    private static SequencePool epmLinkIDPool = null;
    /**
     * Pool of unique IDs for derived representation rules.
     */
    private static SequencePool epmDerivedRepRuleIDPool = null;
    // Client name passed to every preference lookup in getAttributesToPublish. That method writes
    // this value and the preference paths below as literals, so changing a constant here does not
    // change the lookups.
    private  static final String PREFERENCE_CLIENT = "WINDCHILL";
    // Path of the part attribute preference. For publishedOn 1 the lookup first tries this path
    // plus a slash and the rule's build type, for example the path ending in /3 for build type 3,
    // and falls back to this plain path only when that first lookup returns null.
    private static final String BUILD_ATTRIBUTES_TO_PART = "/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToPart";
    private static final String BUILD_ATTRIBUTES_TO_LINK = "/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToLink";
    private static final String BUILD_ATTRIBUTES_TO_MASTER = "/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToMaster";
    private static final String BUILD_ATTRIBUTES_TO_OCCURRENCE = "/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToOccurrence";
    // Preference whose value is the delimiter set used to split a configured attribute list.
    // StringTokenizer treats every character of the value as a separator, so a value of two
    // characters splits on either one.
    private static final String ATTRIBUTES_DELIMITER = "/wt/epm/build/DefaultType/wt.epm.build.attributesDelimiter";
    // Separator for composite keys. getKey joins two hash codes with it, and the fallback lookup
    // in getEPMMemberLinks joins a master id and a quantity unit with the same literal text.
    private static final String KEY_ID_SEPARATOR = "&&";
    // The three ECAD model item subtypes that
    // navigateBuildLinkSourcesExceptECADModelItemsWithImages uses to drop representation-only
    // build links to board, schematic and component model items.
    private static final ModelItemSubType ECAD_BOARD=ModelItemSubType.toModelItemSubType("ECAD_BOARD");
    private static final ModelItemSubType ECAD_SCHEMATIC=ModelItemSubType.toModelItemSubType("ECAD_SCHEMATIC");
    private static final ModelItemSubType ECAD_COMPONENT=ModelItemSubType.toModelItemSubType("ECAD_COMPONENT");
    
    private static final EPMLogger logger = EPMLogger.getLogger(EPMStandardStructureService.class);
    static {
        // Link and derived rule creation need both pools. A failure here is rethrown as
        // ExceptionInInitializerError, so the class fails to load rather than running with null
        // pools that would fail later on the first next() call.
        try { 
            epmLinkIDPool = new SequencePool(EPMLinkSequence.class);
            epmDerivedRepRuleIDPool = new SequencePool(EPMDerivedRepRuleSequence.class);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }


    // Maps each build rule type to the link filter that setBuildRuleType ORs together. STRUCTURE
    // and IMAGE reuse predefined BuildLinks filters, while OWNER, CONTRIBUTING_IMAGE and
    // CONTRIBUTING_CONTENT each match one fixed buildType value on the link. A type with no entry
    // here adds no filter. The map is filled once by the static block and only read afterwards.
    private static Map<BuildRuleType, Filter> buildRuleTypeToFilter  = new EnumMap<>(BuildRuleType.class);
    static {
        buildRuleTypeToFilter.put(BuildRuleType.STRUCTURE, BuildLinks.BUILDS_STRUCTURE);
        buildRuleTypeToFilter.put(BuildRuleType.OWNER, new Filter(ClassAlias.LINK, "buildType", Filter.Condition.EQUAL, Integer.valueOf(7)));
        buildRuleTypeToFilter.put(BuildRuleType.CONTRIBUTING_IMAGE, new Filter(ClassAlias.LINK, "buildType", Filter.Condition.EQUAL, Integer.valueOf(6)));
        buildRuleTypeToFilter.put(BuildRuleType.IMAGE, BuildLinks.REPRESENTATION_ONLY);
        buildRuleTypeToFilter.put(BuildRuleType.CONTRIBUTING_CONTENT, new Filter(ClassAlias.LINK, "buildType", Filter.Condition.EQUAL, Integer.valueOf(2)));
    }

    /**
     * Returns the fully qualified name of the Java class implementation.
     **/
    public String getConceptualClassname() {
        return CLASSNAME;
    }

    /**
     * Initializes this service.
     * @throws WTException
     **/
    protected void initialize() throws WTException {
        // Only StandardManager's initialization runs here. The listeners are registered in
        // performStartupProcess, not in this method.
        super.initialize();
    }

    /**
     * Registers the listeners for the events this service handles.
     * 
     * @exception wt.services.ManagerException if a problem is encountered.
     * @see wt.services.StandardManager#performStartupProcess()
     **/
    protected void performStartupProcess() throws ManagerException {
        // The three data sharing events REMOVE_SHARE, DISABLE_SHARE and SWITCH_SHARE all go to
        // StructureServiceUtility.handleShare. The first two arrive as multi-object vetoable
        // events and SWITCH_SHARE as a single-object vetoable event, so each listener overrides
        // the notify method that matches its event kind; overriding the wrong one would leave the
        // event unhandled.
        getManagerService().addEventListener(
        	    new ServiceEventListenerAdapter(getConceptualClassname()) {
        	        public void notifyVetoableMultiObjectEvent(Object event)
        	            throws WTException, WTPropertyVetoException {
        	        	StructureServiceUtility.handleShare((DataSharingServiceEvent)event);
        	        }
        	    },
        	    DataSharingServiceEvent.generateEventKey(DataSharingServiceEvent.class,"REMOVE_SHARE")
        	);
        
        getManagerService().addEventListener(
        	    new ServiceEventListenerAdapter(getConceptualClassname()) {
        	        public void notifyVetoableMultiObjectEvent(Object event)
        	            throws WTException, WTPropertyVetoException {
                	    StructureServiceUtility.handleShare((DataSharingServiceEvent)event);
        	        }
        	    },
        	    DataSharingServiceEvent.generateEventKey(DataSharingServiceEvent.class,"DISABLE_SHARE")
        	);
        
        getManagerService().addEventListener(
        	    new ServiceEventListenerAdapter(getConceptualClassname()) {
        	        public void notifyVetoableEvent(Object event)
        	            throws WTException, WTPropertyVetoException {
                	    StructureServiceUtility.handleShare((DataSharingServiceEvent)event);
        	        }
        	    },
        	    DataSharingServiceEvent.generateEventKey(DataSharingServiceEvent.class,"SWITCH_SHARE")
        	);

        /**
         * Listen for a pre-checkout by sandbox services and validate the images
         * of the original copies.
         **/
        getManagerService().addEventListener(
        	    new ServiceEventListenerAdapter(getConceptualClassname()) {
        	        // Before a sandbox checkout, the keys of the original-to-copy map are checked.
        	        // validateSBCheckedOutImages throws, which vetoes the checkout, when any of
        	        // these documents fails StructureServiceUtility.validateAllImages, and the
        	        // exception names every failing document.
        	        public void notifyVetoableMultiObjectEvent(Object event)
        	            throws WTException, WTPropertyVetoException {
        	            SandboxServiceCheckoutEvent sece = (SandboxServiceCheckoutEvent)event;
        	            WTValuedMap map = sece.getOriginalCopies();
        	            validateSBCheckedOutImages(map.wtKeySet());
        	        }
        	    },
        	    SandboxServiceCheckinEvent.generateEventKey(SandboxServiceCheckoutEvent.class, "PRE_SB_CHECKOUT_EVENT")
        	);

        /**
         * Listen for a post-sb-checkin and process the working copy to checked-in copy map.
         **/
        getManagerService().addEventListener(
        	new ServiceEventListenerAdapter(getConceptualClassname()) {
        	    // After a sandbox check-in, the working-to-checked-in map drives
        	    // cleanContainedInLinksOnSBCheckin, which removes contained-in links whose two
        	    // ends were checked in together.
        	    public void notifyVetoableMultiObjectEvent(Object event)
        	        	throws WTException, WTPropertyVetoException {
              	        SandboxServiceCheckinEvent sce = (SandboxServiceCheckinEvent)event;
              	        processPostMultiSBCheckinEvent(sce.getWorkingCopyToCheckedInCopyMap());
        	        }
        	},
        	SandboxServiceCheckinEvent.generateEventKey(SandboxServiceCheckinEvent.class,"POST_SB_CHECKIN_EVENT")
        );

        // pre-delete on document masters
        getManagerService().addEventListener(
            new ServiceEventListenerAdapter(getConceptualClassname()) {
                public void notifyVetoableEvent(Object event) 
            	        throws WTException, WTPropertyVetoException {
                    PersistenceManagerEvent pme = (PersistenceManagerEvent)event;
                    Persistable persistable = (Persistable)pme.getEventTarget();
                    // Only document masters are passed on. Other persistables deleted one at a
                    // time are ignored by this listener; multi-object deletes are handled by the
                    // separate PRE_DELETE listener further down.
                    if (persistable instanceof DocumentMaster) {
                    	validateMasterDelete((DocumentMaster)persistable);       
                    }
                }
            },
            PersistenceManagerEvent.generateEventKey("PRE_DELETE")
        );

        /**
         * Listen for copied links: update the built flag, copy forward the IBAs of
         * dependency links and heal duplicate unique link ids.
         **/
        getManagerService().addEventListener(
        	new ServiceEventListenerAdapter(getConceptualClassname()) {
        	    // Copied links arrive as a map pairing one link with its counterpart, and all
        	    // three steps read that same map. Built flags on describe links are cleared where
        	    // the role B objects differ, IBA values of dependency links that carry any are
        	    // copied, and duplicate unique link IDs are healed.
        	    public void notifyVetoableMultiObjectEvent(Object event)
        	        	throws WTException {
        	    	PersistenceManagerEvent pme = (PersistenceManagerEvent) event;
        	    	WTValuedMap assignments = (WTValuedMap) pme.getEventTarget();
					updateBuiltFlag(assignments);
					copyForwardIBAs(assignments, EPMDependencyLink.class);
					EPMStructureHelper.findAndHealDuplicateUniqueLinkId(assignments);
        	    }
        	},
        	PersistenceManagerEvent.generateEventKey("COPY_LINK")
        );
        
        
        /**
         * Listen for version control service new iteration events of documents
         * and family tables.
         **/
        getManagerService().addEventListener(
        	    new ServiceEventListenerAdapter(getConceptualClassname()) {
        	        public void notifyVetoableMultiObjectEvent(Object event)
        	            throws WTException {
            	        // New iterations are split by type. EPMDocuments drive the family table
            	        // and variant link copy, and EPMSepFamilyTables drive the separate family
            	        // table copy. Both handlers return at once on an empty sub collection. A
            	        // second NEW_ITERATION listener, registered last, copies reference links,
            	        // parameter values and feature values.
            	        VersionControlServiceEvent vcse = (VersionControlServiceEvent)event;
            	        WTCollection collection = vcse.getTargetCollection();
            	        processNewIterationFamilyTableEvent(collection.subCollection(EPMDocument.class));
            	        processNewFTIterationEvent(collection.subCollection(EPMSepFamilyTable.class));
        	        }
        	    },
        	    VersionControlServiceEvent.generateEventKey("NEW_ITERATION")
        	);

        getManagerService().addEventListener(
        	    new ServiceEventListenerAdapter(getConceptualClassname()) {
        	        public void notifyVetoableMultiObjectEvent(Object event)
        	            throws WTException {
            	        VersionControlServiceEvent vcse = (VersionControlServiceEvent)event;
            	        WTCollection collection = vcse.getTargetCollection();
            	        collection = collection.subCollection(EPMDocument.class);
            	        // processNewVersionEvent is called only when the revised objects include
            	        // EPMDocuments. For other types this listener does nothing.
            	        if (!collection.isEmpty()) {
            	        	processNewVersionEvent(collection);
            	        }
        	        }
        	    },
        	    VersionControlServiceEvent.generateEventKey("NEW_VERSION")
        	);
  
        getManagerService().addEventListener(
        	    new ServiceEventListenerAdapter(getConceptualClassname()) {
        	        public void notifyVetoableMultiObjectEvent(Object event)
        	            throws WTException {
        	            WorkInProgressServiceEvent wipEvent = (WorkInProgressServiceEvent)event;
        	            Object target = wipEvent.getEventTarget();
        	            // Only collection targets are handled. The workspace comes from the folder
        	            // of the first entry in the working-to-folder map; when there is no map,
        	            // null is passed to getAssociatedWorkspace. Both handlers push check-out
        	            // mode data containers on MethodContext stacks, and the POST_CHECKOUT
        	            // listener below pops them, so the two events must come as a pair.
        	            if(target instanceof WTCollection){
        	            	WTValuedMap workingToFolderMap = wipEvent.getWorkingToFolderMap();
        	            	Folder workingDirectory = null;
        	            	if(workingToFolderMap != null) {
        	            		workingDirectory = (Folder)workingToFolderMap.wtValues().iterator().next();
        	            	}
        	            	EPMWorkspace workspace = BaselineServiceUtility.getAssociatedWorkspace(workingDirectory);
                   	        processPreCheckoutFamilyTableEvent(((WTCollection)target).subCollection(EPMDocument.class,true));
                   	        processPreFTCheckoutEvent(((WTCollection)target).subCollection(EPMSepFamilyTable.class,true), workspace);
        	            } 
        	        }
        	    },
        	    WorkInProgressServiceEvent.generateEventKey("PRE_CHECKOUT")
        	);

        getManagerService().addEventListener(
        	    new ServiceEventListenerAdapter(getConceptualClassname()) {
        	        public void notifyVetoableMultiObjectEvent(Object event)
        	            throws WTException, WTPropertyVetoException {
        	            WorkInProgressServiceEvent wipEvent = (WorkInProgressServiceEvent)event;
                    	WTValuedMap eventTarget = (WTValuedMap)wipEvent.getEventTarget();
                    	// The event target is the original-to-working-copy map.
                    	// processPostMultiCheckoutEvent uses it to finish the family table and
                    	// variant link copies prepared at PRE_CHECKOUT and to add the working
                    	// copies to the workspace.
                    	processPostMultiCheckoutEvent(eventTarget);
        	        }
        	    },
        	    WorkInProgressServiceEvent.generateEventKey("POST_CHECKOUT")
        	);
        

        // Listen for post-copy of a document and clear the copy in progress flag.
        getManagerService().addEventListener(
        	    new ServiceEventListenerAdapter(getConceptualClassname()) {
        	        public void notifyVetoableEvent(Object event)
        	            throws WTException {
            	        EnterpriseServiceEvent ese = (EnterpriseServiceEvent)event;
            	        RevisionControlled original = ese.getOriginal();
            	        RevisionControlled copy = ese.getCopy();
            	        // Only document-to-document copies are processed here. The copy flag
            	        // raised by the PRE_COPY listener is cleared only after CopyManagerUtility
            	        // has handled the post-copy step.
            	        if (original instanceof EPMDocument && copy instanceof EPMDocument) {
                	        CopyManagerUtility.processPostCopyEvent((EPMDocument)original,(EPMDocument)copy);
                	        EPMStandardStructureService.setCopyInProgress(false);
            	        }
        	        }
        	    },
        	    EnterpriseServiceEvent.generateEventKey("POST_COPY")
        	);        
        

        // Listen for pre-multi-copy of documents and validate the saved images
        getManagerService().addEventListener(
        	new ServiceEventListenerAdapter(getConceptualClassname()) {
        	    public void notifyVetoableEvent(Object event)
        	            throws WTException, WTPropertyVetoException {
           	        EnterpriseServiceEvent ese = (EnterpriseServiceEvent)event;
           	        CopyObjectInfo[] cpInfo = ese.getCopyObjectInfo();
           	        WTValuedMap map = new WTValuedHashMap();
           	        Object obj = null;
           	        // Only EPMDocument originals enter the map. When none do, no multi-copy flag
           	        // is set and no image validation runs, so copies of other types pass this
           	        // listener untouched.
           	        for (int i = 0; i < cpInfo.length; i++) {
           	        	obj = cpInfo[i].getOriginal();
           	        	if (obj instanceof EPMDocument) {
               	            map.put(cpInfo[i].getOriginal(), cpInfo[i].getCopy());
               	        }
           	        }
           	        if (map.size() > 0) {
           	        	// The multi-copy flag is set first, so code reached from
           	        	// processPreMultiCopyEvent sees isMultiCopyInProgress as true.
           	        	// validateSavedImages then vetoes the copy by throwing when a derived
           	        	// original has a checked-out image or when copies would replace an image's
           	        	// source. The POST_MULTI_COPY listener clears the flag.
           	        	EPMStandardStructureService.setMultiCopyInProgress(true);
               	        CopyManagerUtility.processPreMultiCopyEvent(map);
               	        validateSavedImages(cpInfo);
           	        }
        	    }
        	},
        	EnterpriseServiceEvent.generateEventKey("PRE_MULTI_COPY")
        );
        
        // Listen for post-multi-copy and copy forward the derived representation history
        getManagerService().addEventListener(
        	    new ServiceEventListenerAdapter(getConceptualClassname()) {
        	        public void notifyVetoableEvent(Object event)
        	            throws WTException, WTPropertyVetoException {
            	        EnterpriseServiceEvent ese = (EnterpriseServiceEvent)event;
            	        CopyObjectInfo[] cpInfo = ese.getCopyObjectInfo();
            	        // Runs for every copy info, not only for documents.
            	        // copyForwardEPMDerivedRepHistory filters down to derived EPMDocument
            	        // originals itself, and the multi-copy flag is cleared last.
            	        CopyManagerUtility.processPostMultiCopyEvent(cpInfo);
            	        copyForwardEPMDerivedRepHistory(cpInfo);
            	        EPMStandardStructureService.setMultiCopyInProgress(false);
        	        } 
        	    },
        	    EnterpriseServiceEvent.generateEventKey("POST_MULTI_COPY")
        	);
        
        // Listen for pre-copy of a document and set the copy in progress flag
        getManagerService().addEventListener(
        	    new ServiceEventListenerAdapter(getConceptualClassname()) {
        	        public void notifyVetoableEvent(Object event)
        	            throws WTException, WTPropertyVetoException {
            	        EnterpriseServiceEvent ese = (EnterpriseServiceEvent)event;
            	        RevisionControlled original = ese.getOriginal();
            	        RevisionControlled copy = ese.getCopy();
            	        if (original instanceof EPMDocument && copy instanceof EPMDocument) {
            	        	// The flag is raised before processPreCopyEvent, so anything that call
            	        	// reaches sees isCopyInProgress as true. The POST_COPY listener clears
            	        	// it.
            	        	EPMStandardStructureService.setCopyInProgress(true);
            	        	CopyManagerUtility.processPreCopyEvent((EPMDocument)original,(EPMDocument)copy);
            	        }
        	        }
            	},
            	EnterpriseServiceEvent.generateEventKey("PRE_COPY")
        	);
 
        getManagerService().addEventListener(
        	    new ServiceEventListenerAdapter(getConceptualClassname()) {
        	        public void notifyVetoableMultiObjectEvent(Object event)
        	            throws WTException, WTPropertyVetoException {
        	            // Pre-store order: contained-in links are validated on their role A
        	            // documents. processPreStore then checks permissions and cross
        	            // organization and cross container links, assigns unique link IDs, sets
        	            // IBA flags and rejects fabricated member links. Parameter and feature
        	            // values are checked next, null reference types are set to UNSET before
        	            // storage, and member links to instrumented assemblies are checked last.
        	            // The first failure throws and vetoes the store.
        	            WTCollection targets = (WTCollection)((PersistenceManagerEvent)event).getEventTarget();
               	        if (targets.containsInstance(EPMContainedIn.class)) {
                	        WTCollection containedInCol = 
                	            targets.subCollection(EPMContainedIn.class);
                       	    validatePreStore(containedInCol);
        
               	        }
               	        
                        processPreStore(targets);
                        
                        validatePreStoreForParameterAndFeatures((WTCollection)((PersistenceManagerEvent)event).getEventTarget());
                        
                        setReferenceType(targets);
                        
                        // validation for model item associations
                        if (targets.containsInstance(EPMMemberLink.class)) {
                        	validatePreModifyOrPreStoreForMemberLinks(targets);
                        }                        
        	        }
        	    },
        	    PersistenceManagerEvent.generateEventKey("PRE_STORE")
        	);

        getManagerService().addEventListener(
        	    new ServiceEventListenerAdapter(getConceptualClassname()) {
        	        public void notifyVetoableMultiObjectEvent(Object event)
        	            throws WTException {
               	        // Pre-modify mirrors PRE_STORE but assigns no unique link IDs and leaves
               	        // reference types alone. Contained-in links are checked on their role B
               	        // objects instead of role A, and any container link of parameter or
               	        // feature values in the batch makes
               	        // validatePreDeleteOrPreModifyForParameterAndFeatures throw.
               	        WTCollection changed = (WTCollection)((PersistenceManagerEvent)event).getEventTarget();
               	        
               	        if (changed.containsInstance(EPMContainedIn.class)) {
                            WTCollection containedInCol = 
                                changed.subCollection(EPMContainedIn.class);
                            validatePreModify(containedInCol);
               	        }

               	        processPreModify(changed);
               	        
               	        validatePreDeleteOrPreModifyForParameterAndFeatures((WTCollection)((PersistenceManagerEvent)event).getEventTarget());
             	        
             	        if (changed.containsInstance(EPMMemberLink.class)) {
                        	validatePreModifyOrPreStoreForMemberLinks(changed);
                        }
        	        }
        	    },
        	    PersistenceManagerEvent.generateEventKey("PRE_MODIFY")
        	);        

        // PRE_DELETE to perform validation prior to delete and to create
        // association links for deleted build rules
        getManagerService().addEventListener(
            new ServiceEventListenerAdapter(getConceptualClassname()) {
                public void notifyVetoableMultiObjectEvent(Object event) 
            	        throws WTException {
                	
                	// Deletion first requires modify rights on the role A objects of reference and
                	// variant links, and it rejects parameter or feature container links outright.
                	// Association links for the build rules being deleted are then created while
                	// those rules still exist in the database.
                	validatePreDelete((WTCollection) ((PersistenceManagerEvent)event).getEventTarget());
                
                	validatePreDeleteOrPreModifyForParameterAndFeatures((WTCollection) ((PersistenceManagerEvent)event).getEventTarget());
               	 
                	WTCollection buildRuleCollection  = (WTCollection) ((PersistenceManagerEvent)event).getEventTarget();
                	if(buildRuleCollection.containsInstance(EPMBuildRule.class)){
                		// The build rules are gathered into a plain list of persistables, the form
                		// StructureServiceUtility.createEPMBuildRuleAssociationLinks takes here.
                		ArrayList workList = new ArrayList<>();
     	        		WTCollection buildRules = buildRuleCollection.subCollection(EPMBuildRule.class,true);
     					workList.addAll(buildRules.persistableCollection());
     					StructureServiceUtility.createEPMBuildRuleAssociationLinks(workList);						
                	}
               	 
                }
            },
            PersistenceManagerEvent.generateEventKey("PRE_DELETE")
        );
  
        // pre supersede event: create the build rule association links
        getManagerService().addEventListener(
            new ServiceEventListenerAdapter(getConceptualClassname()) {
                public void notifyVetoableMultiObjectEvent(Object event) 
            	    throws WTException {
                    VersionControlServiceEvent vcse = 
                        (VersionControlServiceEvent)event; 
                    Object target = vcse.getEventTarget();
                    // Only a map target is handled. createEPMBuildRuleAssociationLinks reads the
                    // parts among its keys, the superseded iterations.
                    if (target instanceof WTValuedMap) {  
                        createEPMBuildRuleAssociationLinks((WTValuedMap) target);
                    }  
                }
            },
            VersionControlServiceEvent.generateEventKey("PRE_SUPERSEDE")
        );
        
        /**
         *  Post supersede: unless a sandbox check-in is in progress, the unwanted
         *  EPMBuildRuleAssociationLinks are deleted.
         */
        getManagerService().addEventListener(
            new ServiceEventListenerAdapter(getConceptualClassname()) {
                public void notifyVetoableMultiObjectEvent(Object event) 
            	    throws WTException {
                    VersionControlServiceEvent vcse = (VersionControlServiceEvent)event; 
                    Object target = vcse.getEventTarget();
                    if (target instanceof WTCollection) {  
                    	WTCollection collection = (WTCollection)target;
                    	// While a sandbox check-in runs, association links are kept. Otherwise the
                    	// unwanted ones for a non-empty collection are deleted after the
                    	// supersede.
                    	if(collection.size() > 0 && !EPMEventServiceHelper.isSandboxCheckinInProgress()){
                    		StructureServiceUtility.deleteUnwantedEPMBuildRuleAssociationLinks(collection);
                		}
                    }  
                }
            },
            VersionControlServiceEvent.generateEventKey("POST_SUPERSEDE")
        );

        /**
         * listen for change in member link data
         */   
        getManagerService().addEventListener(
        	    new ServiceEventListenerAdapter(getConceptualClassname()) {
        	        public void notifyVetoableMultiObjectEvent(Object event)
        	            throws WTException {
        	        	PersistenceManagerEvent pme = (PersistenceManagerEvent) event;
        	        	WTCollection targets = (WTCollection) pme.getEventTarget();
        	        	// Fabricated member links are rejected again at insert time, the same
        	        	// check that processPreStore applies at PRE_STORE.
        	        	validateMemberLinks(targets);
        	        }
        	    },
        	    PersistenceManagerEvent.generateEventKey("INSERT")
        	);

        /**
         * listen for change in member link data
         */   
        getManagerService().addEventListener(
        	    new ServiceEventListenerAdapter(getConceptualClassname()) {
        	        public void notifyVetoableMultiObjectEvent(Object event)
        	            throws WTException {
        	        	PersistenceManagerEvent pme = (PersistenceManagerEvent) event;
        	        	WTCollection targets = (WTCollection) pme.getEventTarget();
        	        	// Updates get the same fabricated member link check as inserts.
        	        	validateMemberLinks(targets);
        	        }
        	    },
        	    PersistenceManagerEvent.generateEventKey("UPDATE")
        	);

        /**
         * listen for new iterations to copy forward links, parameter values
         * and feature values.
         */   
        getManagerService().addEventListener(
        	    new ServiceEventListenerAdapter(getConceptualClassname()) {
        	        public void notifyVetoableMultiObjectEvent(Object event)
        	            throws WTException {
        		        WTCollection affectedObjects = (WTCollection) ((VersionControlServiceEvent)event).getEventTarget();
        				// Reference links, parameter values and feature values are copied, in that
        				// order, from each new iteration's predecessor. Each step looks up the
        				// predecessors itself through derivedFroms, and each writes its own batch.
        				copyForwardLinks(affectedObjects);
        				copyForwardEPMParameterValues(affectedObjects);
        				copyForwardEPMFeatureValues(affectedObjects);
        	        }
        	    },
        	    VersionControlServiceEvent.generateEventKey("NEW_ITERATION")
        );
    }	


    /**
     * Given an event and target Lockable, the service will dispatch to the appropriate 
     * event handler method.
     **/
    protected void dispatchVetoableEvent(String eventType, Lockable target) 
  		throws WTException, WTPropertyVetoException { 
    } 

    /**
     * Add any listeners and do any general handling of other types of events posted 
     * by other services.
     **/
    public void registerEvents(ManagerService managerService) { 
    }
   
    /**
     * Creates and initializes a new service.
     * @throws WTException
     **/
    public static EPMStandardStructureService newEPMStandardStructureService()
        throws WTException {
        // The instance is initialized before it is returned. Listener registration happens in
        // performStartupProcess, not here.
        EPMStandardStructureService instance = new EPMStandardStructureService();
        instance.initialize();
        return instance;
    }
    
    public QueryResult navigateUses(EPMDocument doc, QuerySpec qs)
      throws WTException {
      // Convenience form that passes noFilter true, so the navigation result is not filtered.
      return navigateUses(doc, qs, true);
    }

	/**
	* Navigates relationship of type USES.
	*
	* @param epmPart EPMDocument
	* @return QueryResult of the navigation.
	*/
	public QueryResult navigateUses(EPMDocument epmPart, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.USES;
		// Like the other single-object navigate methods here, this only names the relationship and
		// lets EPMNavigateUtility run the query and apply qs and noFilter.
		return EPMNavigateUtility.navigate(epmPart, relationship, qs, noFilter);
	}

	public WTKeyedMap navigateUses(WTCollection primaryBusinessObjects, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.USES;
		// Collection form: one call covers every input object, and the keyed map result comes from
		// EPMNavigateUtility.
		return EPMNavigateUtility.navigate(primaryBusinessObjects, relationship, qs, noFilter);
	}

	/**
	* Navigates relationship of type USED_BY, without filtering.
	*
	* @param epmM EPMDocumentMaster
	* @return QueryResult of the navigation.
	*/
	public QueryResult navigateUsedBy(EPMDocumentMaster epmM, QuerySpec qs) throws WTException
	{
		// Convenience form that passes noFilter true.
		return navigateUsedBy(epmM, qs, true);
	}

	/**
	* Navigates relationship of type USED_BY.
	*
	* @param epmM EPMDocumentMaster
	* @return QueryResult of the navigation.
	*/
	public QueryResult navigateUsedBy(EPMDocumentMaster epmM, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.USED_BY;
		return EPMNavigateUtility.navigate(epmM, relationship, qs, noFilter);
	}

	public WTKeyedMap navigateUsedBy(WTCollection primaryBusinessObjects, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.USED_BY;
		return EPMNavigateUtility.navigate(primaryBusinessObjects, relationship, qs, noFilter);
	}

   /**
    * Navigates relationship of type USES to iterations selected by the
    * passed ConfigSpec, without filtering.
    * 
    * @param epmM
    *            EPMDocument
    * @param spec query spec applied to the returned query result
    * @param configSpec
    *            ConfigSpec to be used in search conditions
    * @return QueryResult of the navigation.
    */
   public QueryResult navigateUsesToIteration(EPMDocument epmM, QuerySpec spec, ConfigSpec configSpec)
           throws WTException, ConfigException {
       return navigateUsesToIteration(epmM, spec, true, configSpec);
   }

   /**
    * Navigates relationship of type USES to iterations selected by the
    * passed ConfigSpec.
    * 
    * @param epmM
    *            EPMDocument
    * @param spec query spec applied to the returned query result
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec
    *            ConfigSpec to be used in search conditions
    * @return QueryResult of the navigation.
    */
   public QueryResult navigateUsesToIteration(EPMDocument epmM, QuerySpec spec, boolean noFilter, ConfigSpec configSpec)
           throws WTException, ConfigException {

       // The single-document form goes through navigateMasterToIteration with the document's id,
       // while the collection form below uses navigate with the config spec. Both pick iterations
       // through configSpec.
       return EPMNavigateUtility.navigateMasterToIteration(
               EPMNavigateUtility.getId(epmM), Relationship.USES, spec, noFilter, configSpec);
   }

   /**
    * Navigates relationship of type USES to iterations selected by the
    * passed ConfigSpec.
    * 
    * @param primaryBusinessObjects
    *            WTCollection of the objects to navigate from
    * @param spec query spec applied to the returned query result
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec
    *            ConfigSpec to be used in search conditions
    * @return WTKeyedMap of the navigation.
    */
   public WTKeyedMap navigateUsesToIteration(WTCollection primaryBusinessObjects, QuerySpec spec, boolean noFilter,
           ConfigSpec configSpec) throws WTException {
       Relationship relationship = Relationship.USES;
       return EPMNavigateUtility.navigate(
               primaryBusinessObjects, relationship, spec, noFilter, configSpec);
   }

	/**
	* Navigates relationship of type REFERENCES, without filtering.
	*
	* @param epmM EPMDocument
	* @return QueryResult of the navigation.
	*/
	public QueryResult navigateReferences(EPMDocument epmM, QuerySpec qs) throws WTException
	{
		return navigateReferences(epmM, qs, true);
	}

	/**
	* Navigates relationship of type REFERENCES.
	*
	* @param epmM EPMDocument
	* @return QueryResult of the navigation.
	*/
	public QueryResult navigateReferences(EPMDocument epmM, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.REFERENCES;
		return EPMNavigateUtility.navigate(epmM, relationship, qs, noFilter);
	}

	public WTKeyedMap navigateReferences(WTCollection primaryBusinessObjects, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.REFERENCES;
		return EPMNavigateUtility.navigate(primaryBusinessObjects, relationship, qs, noFilter);
	}

	/**
	* Navigates relationship of type REFERENCED_BY, without filtering.
	*
	* @param epmM DocumentMaster
	* @return QueryResult of the navigation.
	*/
	public QueryResult navigateReferencedBy(DocumentMaster epmM, QuerySpec qs) throws WTException
	{
		return navigateReferencedBy(epmM, qs, true);
	}

	/**
	* Navigates relationship of type REFERENCED_BY.
	*
	* @param epmM DocumentMaster
	* @return QueryResult of the navigation.
	*/
	public QueryResult navigateReferencedBy(DocumentMaster epmM, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.REFERENCED_BY;
		// The master is cast to Persistable so that the Persistable overload of
		// EPMNavigateUtility.navigate is chosen.
		return EPMNavigateUtility.navigate((Persistable) epmM, relationship, qs, noFilter);
	}

	public WTKeyedMap navigateReferencedBy(WTCollection primaryBusinessObjects, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.REFERENCED_BY;
		return EPMNavigateUtility.navigate(primaryBusinessObjects, relationship, qs, noFilter);
	}

   /**
    * Navigates relationship of type REFERENCES to iterations selected by the
    * passed ConfigSpec, without filtering.
    * 
    * @param epmM
    *            EPMDocument
    * @param spec query spec applied to the returned query result
    * @param configSpec
    *            ConfigSpec to be used in search conditions
    * @return QueryResult of the navigation.
    */
   public QueryResult navigateReferencesToIteration(EPMDocument epmM, QuerySpec spec, ConfigSpec configSpec)
           throws WTException, ConfigException {
       return navigateReferencesToIteration(epmM, spec, true, configSpec);
   }

   /**
    * Navigates relationship of type REFERENCES to iterations selected by the
    * passed ConfigSpec.
    * 
    * @param epmM
    *            EPMDocument
    * @param spec query spec applied to the returned query result
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec
    *            ConfigSpec to be used in search conditions
    * @return QueryResult of the navigation.
    */
   public QueryResult navigateReferencesToIteration(EPMDocument epmM, QuerySpec spec, boolean noFilter, ConfigSpec configSpec)
           throws WTException, ConfigException {
       Relationship relationship = Relationship.REFERENCES;
       
       return EPMNavigateUtility.navigateMasterToIteration(
               EPMNavigateUtility.getId(epmM), relationship, spec, noFilter, configSpec);
   }

   /**
    * Navigates relationship of type REFERENCES to iterations selected by the
    * passed ConfigSpec.
    * 
    * @param primaryBusinessObjects
    *            WTCollection of the objects to navigate from
    * @param spec query spec applied to the returned query result
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec
    *            ConfigSpec to be used in search conditions
    * @return WTKeyedMap of the navigation.
    */
   public WTKeyedMap navigateReferencesToIteration(WTCollection primaryBusinessObjects, QuerySpec spec,
           boolean noFilter, ConfigSpec configSpec) throws WTException {
       Relationship relationship = Relationship.REFERENCES;
       
       return EPMNavigateUtility.navigate(primaryBusinessObjects, relationship, spec, noFilter, configSpec);
   }

   /**
    * Navigates down "uses" recursively to iteration level, up to the
    * specified depth, without filtering.
    *
    * @param epmM EPMDocument
    * @param configSpec ConfigSpec to be used in search condition
    * @param depth search depth
    * @return EPMRecursiveResultSet returns structures over EPMMemberLink (uses)
    */
   public EPMRecursiveResultSet navigateUsesToIteration(EPMDocument epmM, QuerySpec spec, ConfigSpec configSpec, int depth)
           throws WTException, ConfigException {
       return navigateUsesToIteration(epmM, spec, true, configSpec, depth);
   }

   /**
    * Navigates down "uses" recursively to iteration level, up to the
    * specified depth.
    *
    * @param epmM EPMDocument
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec ConfigSpec to be used in search condition
    * @param depth search depth
    * @return EPMRecursiveResultSet returns structures over EPMMemberLink (uses)
    */
   public EPMRecursiveResultSet navigateUsesToIteration(EPMDocument epmM, QuerySpec spec, boolean noFilter, ConfigSpec configSpec, int depth)
           throws WTException, ConfigException {
       try {
           // Walks EPMMemberLink through its uses role down to depth, starting a fresh Hashtable
           // for each call. A WTPropertyVetoException from the recursion is wrapped as WTException
           // so callers see only the declared exceptions.
           return EPMRecursiveQueryUtility.navigateDownRecursive(epmM, spec, noFilter, configSpec, EPMMemberLink.class, "uses",
                   depth, new Hashtable());
       } catch (WTPropertyVetoException pve) {
           throw new WTException(pve);
       }
   }

   /**
    * Navigates down "references" recursively to iteration level, up to the
    * specified depth, without filtering.
    *
    * @param epmM EPMDocument
    * @param configSpec ConfigSpec to be used in search condition
    * @param depth search depth
    * @return EPMRecursiveResultSet returns structures over EPMReferenceLink (references)
    */
   public EPMRecursiveResultSet navigateReferencesToIteration(EPMDocument epmM, QuerySpec spec, ConfigSpec configSpec, int depth)
           throws WTException, ConfigException {
       return navigateReferencesToIteration(epmM, spec, true, configSpec, depth);
   }

   /**
    * Navigates down "references" recursively to iteration level, up to the
    * specified depth.
    *
    * @param epmM EPMDocument
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec ConfigSpec to be used in search condition
    * @param depth search depth
    * @return EPMRecursiveResultSet returns structures over EPMReferenceLink (references)
    */
   public EPMRecursiveResultSet navigateReferencesToIteration(EPMDocument epmM, QuerySpec spec, boolean noFilter, ConfigSpec configSpec, int depth)
           throws WTException, ConfigException {
       try {
           // Same recursion as navigateUsesToIteration but over EPMReferenceLink and its
           // references role, again with a fresh Hashtable and the veto exception wrapped.
           return EPMRecursiveQueryUtility.navigateDownRecursive(epmM, spec, noFilter, configSpec, EPMReferenceLink.class, "references",
                   depth, new Hashtable());
       } catch (WTPropertyVetoException pve) {
           throw new WTException(pve);
       }
   }

   /**
    * Navigates relationship of type GENERIC.
    * 
    * @param epmM
    *            EPMDocument
    * @param spec query spec applied to the returned query result
    * @param noFilter <code>true</code> disables filtering of the result.
    * @return QueryResult of the navigation.
    */
   public QueryResult navigateGeneric(EPMDocument epmM, QuerySpec spec, boolean noFilter) throws WTException {

       Relationship relationship = Relationship.GENERIC;
       return EPMNavigateUtility.navigate(epmM, relationship, spec, noFilter);
   }

   /**
    * Navigates relationship of type GENERIC.
    * 
    * @param primaryBusinessObjects
    *            WTCollection of the objects to navigate from
    * @param spec query spec applied to the returned query result
    * @param noFilter <code>true</code> disables filtering of the result.
    * @return WTKeyedMap of the navigation.
    */
   public WTKeyedMap navigateGeneric(WTCollection primaryBusinessObjects, QuerySpec spec, boolean noFilter)
           throws WTException {
       Relationship relationship = Relationship.GENERIC;

       return EPMNavigateUtility.navigate(primaryBusinessObjects, relationship, spec, noFilter);
   }

   /**
    * Navigates relationship of type GENERIC to iterations selected by the
    * passed ConfigSpec.
    * 
    * @param epmM
    *            EPMDocument
    * @param spec query spec applied to the returned query result
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec
    *            ConfigSpec to be used in search conditions
    * @return QueryResult of the navigation.
    */
   public QueryResult navigateGenericToIteration(EPMDocument epmM, QuerySpec spec, boolean noFilter, ConfigSpec configSpec)
           throws WTException, ConfigException {

       Relationship relationship = Relationship.GENERIC;

       return EPMNavigateUtility.navigateMasterToIteration(
               EPMNavigateUtility.getId(epmM), relationship, spec, noFilter, configSpec);
   }

   /**
    * Navigates relationship of type GENERIC to iterations selected by the
    * passed ConfigSpec.
    * 
    * @param primaryBusinessObjects
    *            WTCollection of the objects to navigate from
    * @param spec query spec applied to the returned query result
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec
    *            ConfigSpec to be used in search conditions
    * @return WTKeyedMap of the navigation.
    */
   public WTKeyedMap navigateGenericToIteration(WTCollection primaryBusinessObjects, QuerySpec spec, boolean noFilter,
           ConfigSpec configSpec) throws WTException {
       Relationship relationship = Relationship.GENERIC;
       
       return EPMNavigateUtility.navigate(primaryBusinessObjects, relationship, spec, noFilter, configSpec);
   }

	/**
	* Navigates relationship of type VARIANT.
	*
	* @param epmM EPMDocumentMaster
	* @return QueryResult of the navigation.
	*/
	public QueryResult navigateVariant(EPMDocumentMaster epmM, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.VARIANT;
		// VARIANT is navigated starting from a document master rather than an iteration.
		return EPMNavigateUtility.navigate(epmM, relationship, qs, noFilter);
	}

	public WTKeyedMap navigateVariant(WTCollection primaryBusinessObjects, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.VARIANT;
		return EPMNavigateUtility.navigate(primaryBusinessObjects, relationship, qs, noFilter);
	}

	/**
	* Navigates relationship of type CONTAINS.
	*
	* @param table EPMFamilyTable
	* @return QueryResult of the navigation.
	*/
	public QueryResult navigateContains(EPMFamilyTable table, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.CONTAINS;
		return EPMNavigateUtility.navigate(table, relationship, qs, noFilter);
	}

	public WTKeyedMap navigateContains(WTCollection primaryBusinessObjects, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.CONTAINS;
		return EPMNavigateUtility.navigate(primaryBusinessObjects, relationship, qs, noFilter);
	}

   /**
    * Navigates relationship of type CONTAINS to iterations selected by the
    * passed ConfigSpec.
    * 
    * @param table
    *            EPMFamilyTable
    * @param spec query spec applied to the returned query result
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec
    *            ConfigSpec to be used in search conditions
    * @return QueryResult of the navigation.
    */
   public QueryResult navigateContains(EPMFamilyTable table, QuerySpec spec, boolean noFilter, ConfigSpec configSpec)
           throws WTException, ConfigException {
		// With a config spec, CONTAINS is navigated with navigateToIteration from the table's id,
		// not with navigateMasterToIteration as the document overloads do.
		return EPMNavigateUtility.navigateToIteration(EPMNavigateUtility.getId(table), Relationship.CONTAINS, spec,
				noFilter, configSpec);
	}
	/**
	* Navigates relationship of type CONTAINED_IN.
	*
	* @param table EPMDocument
	* @return QueryResult of the navigation.
	*/
	public QueryResult navigateContainedIn(EPMDocument table, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.CONTAINED_IN;
		return EPMNavigateUtility.navigate(table, relationship, qs, noFilter);
	}

	public WTKeyedMap navigateContainedIn(WTCollection primaryBusinessObjects, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.CONTAINED_IN;
		return EPMNavigateUtility.navigate(primaryBusinessObjects, relationship, qs, noFilter);
	}

   /**
    * Navigates relationship of type CONTAINED_IN to iterations selected by the
    * passed ConfigSpec.
    * 
    * @param epmM
    *            EPMDocument
    * @param spec query spec applied to the returned query result
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec
    *            ConfigSpec to be used in search conditions
    * @return QueryResult of the navigation.
    */
   public QueryResult navigateContainedIn(EPMDocument epmM, QuerySpec spec, boolean noFilter, ConfigSpec configSpec)
           throws WTException, ConfigException {
       // This overload navigates CONTAINED_IN_OLD, not the CONTAINED_IN relationship used by the
       // overload without a config spec.
       return EPMNavigateUtility.navigateToIteration(EPMNavigateUtility.getId(epmM), Relationship.CONTAINED_IN_OLD,
               spec, noFilter, configSpec);
   }

	/**
	* Searches all instances of the class passed in by linkClass whose
	* role A or role B is the given object.
	*
	* @param roleObject RoleObject of relationship
	* @param linkClass Class of particular relationship
	*/
	public QueryResult navigateBothRoles(EPMDocument roleObject, Class linkClass) throws WTException
	{
		QuerySpec qs = new QuerySpec(linkClass);

		// The id is read from the persist info, so roleObject must already be persistent.
		Long id = (Long) roleObject.getPersistInfo().getObjectIdentifier().getId();

		// The two conditions are joined with OR, so a link is returned when the document sits on
		// either side. Both conditions apply to class index 0, the link class, which is the only
		// class in the query.
		qs.appendWhere(new SearchCondition(linkClass, "roleAObjectRef.key.id", "=", id), new int[]{0, -1});
		qs.appendOr();
		qs.appendWhere(new SearchCondition(linkClass, "roleBObjectRef.key.id", "=", id), new int[]{0, -1});

		// No config spec or filtering is applied here; every matching link of linkClass is
		// returned.
		return (QueryResult)PersistenceHelper.manager.find((StatementSpec)qs);

	}

	/** Navigates a given link class and role.
	*
	* @param primaryBusinessObjects the input business objects.
	* @param linkClass the link class to be navigated on.
	* @param role the role to be navigated to.
	* @param qs a QuerySpec to be applied to the resulting set
	* @param noFilter <code>true</code> disables filtering of the result.
	* @return the QueryResult.
	* @exception WTException if method was unable to complete its work for any reason.
	*/
	public QueryResult navigate(QueryResult primaryBusinessObjects, Class linkClass, String role, QuerySpec qs, boolean noFilter)
	throws WTException
	{
		Relationship relationship = new Relationship(linkClass,role);
		// The query result's vector is wrapped in a WTArrayList, and the QueryResultProcessor
		// turns the navigation back into a QueryResult. The final false asks for plain navigation,
		// while the expand methods pass true.
		return (QueryResult)EPMNavigateUtility.navigate(new WTArrayList(primaryBusinessObjects.getObjectVectorIfc().getVector()), relationship,qs,new EPMNavigateUtility.QueryResultProcessor(noFilter),false);
	}

	/**
    * Navigates query result that is the result of query for master to query
    * result composed of Iterations
    * 
    * @param primaryBusinessObjects the input business objects
    * @param linkClass the link class of the master-iteration relationship
    * @param qs a QuerySpec to be applied to the resulting set
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec config spec to be used for iteration query
    * @return the QueryResult.
    * @exception WTException if method was unable to complete its work for any
    *                reason.
    */
	public QueryResult navigateMasterToIteration(QueryResult primaryBusinessObjects, Class linkClass, QuerySpec qs, boolean noFilter, ConfigSpec configSpec)
	throws WTException
	{

	// The inputs are reduced to masters first, and the relationship always navigates to
	// roleBObject of linkClass.
	EPMDocumentMaster[] ids = EPMNavigateUtility.getIds(primaryBusinessObjects);
			
			return EPMNavigateUtility.navigateMasterToIteration(ids,
				new Relationship(linkClass,"roleBObject"), qs, noFilter,configSpec);
	}

	/** Navigates the given link class and role from the objects of the query
	* result to iterations.
	*
	* @param primaryBusinessObjects the input business objects
	* @param linkClass the link class of the relationship
	* @param role the role to be navigated to
	* @param qs a QuerySpec to be applied to the resulting set
	* @param noFilter <code>true</code> disables filtering of the result.
	* @param configSpec config spec to be used for iteration query
	* @return the QueryResult.
	* @exception WTException if method was unable to complete its work for any
	*                reason.
	*/
	public QueryResult navigateToIteration(QueryResult primaryBusinessObjects, Class linkClass, String role, QuerySpec qs, boolean noFilter, ConfigSpec configSpec)
	throws WTException
	{
		EPMDocumentMaster[] ids = EPMNavigateUtility.getIds(primaryBusinessObjects);
		// Same as navigateMasterToIteration, except that the caller names the role.
		return EPMNavigateUtility.navigateToIteration(ids, new Relationship(linkClass,role), qs,noFilter,configSpec);
	}

	/**
	* Navigates the given link class and role for each object of the collection.
	*
	* @exception WTException Throws if search query can't be executed
	* @param noFilter <code>true</code> disables filtering of the result.
	*/
	public WTKeyedMap navigate(WTCollection collection, Class linkClass, String role, QuerySpec qs, boolean noFilter)
	throws WTException
	{
		Relationship relationship = new Relationship(linkClass,role);
		// Generic collection navigation: the link class and role are combined into an ad hoc
		// Relationship.
		return EPMNavigateUtility.navigate(collection, relationship, qs,noFilter);
	}

	/** Sets build attributes to publish for build rules in given map on
    * the place specified by publishedOn. Only rules whose attributes type
    * for publishedOn is user defined are accepted.
    * 
    * @param ruleToDefinitions
    *            - map of rules (key) and lists of attribute definition paths
    *            (value)
    * @param publishedOn
    *            - where on to publish attributes
    * @param removeCurrentOnes
    *            - when <code>false</code>, attributes currently defined on
    *            publishedOn for the given rules are deleted first
    * @exception WTException
    *                thrown by Windchill
    * @exception WTPropertyVetoException
    *                thrown by Windchill
    */
	public void setAttributesToPublish( WTKeyedMap ruleToDefinitions, int publishedOn, boolean removeCurrentOnes )
	throws WTException, WTPropertyVetoException
	{
		// Steps: reject the whole call unless every rule uses user defined attributes for
		// publishedOn, optionally delete the existing build attributes, resolve each distinct IBA
		// path once, then save one EPMBuildAttribute per rule and path. When the first step fails
		// nothing is deleted or written.
		try {

			WTHashSet unsupportedRules = new WTHashSet();
			{
				Iterator iterator = ruleToDefinitions.wtKeySet().persistableIterator();
				while (iterator.hasNext())
				{
					EPMBuildRule buildRule = (EPMBuildRule) iterator.next();
					// 3: user defined attributes
					if (buildRule.getAttributes(publishedOn) != 3)
					{
						// Offending rules are only collected here and reported together by the
						// single exception below, so no rule is changed when any rule is not user
						// defined.
						unsupportedRules.add(buildRule);
					}
				}
			}
			if (unsupportedRules.size() > 0)
			{
				throw new WTException( "EPMBuilDRule type is not USER_DEFINED" );
			}

			if (!removeCurrentOnes)
			{
				QuerySpec querySpec = new QuerySpec( EPMBuildAttribute.class );

				// The delete targets attributes that have this publishedOn and whose rule
				// reference id is one of the map's keys, passed as an IN list built from the key
				// set's ids.
				SearchCondition searchCondition1 = new SearchCondition( EPMBuildAttribute.class, "publishedOn", "=", publishedOn );
				querySpec.appendWhere(searchCondition1, new int[] { 0 });
				querySpec.appendAnd();
				SearchCondition searchCondition = new SearchCondition(
						EPMBuildAttribute.class,
						"ruleReference.key.id",
						ruleToDefinitions.wtKeySet().toArray( new long[ruleToDefinitions.wtKeySet().size()] ));
			querySpec.appendWhere( searchCondition, new int[]{ 0 } );

				QueryResult qr = PersistenceHelper.manager.find((StatementSpec)querySpec);
				// The delete is skipped only when nothing matched; all matches go in one delete
				// call.
				if (qr.size()>0)
				{
					WTHashSet oldAttributes = new WTHashSet(qr.getObjectVectorIfc().getVector());
					PersistenceHelper.manager.delete(oldAttributes);
				}

			}


			HashMap references = new HashMap();
			{
				// The map values must be ArrayLists of attribute definition paths. Each distinct
				// path is resolved once and cached, so three rules listing the same path cost one
				// getAttributeDefDefaultViewByPath call.
				Iterator iterator = ruleToDefinitions.values().iterator();
				while(iterator.hasNext())
				{
					ArrayList ar = (ArrayList)iterator.next();
					for (int i = 0; i < ar.size(); ++i)
					{
						String iba = (String) ar.get(i);
						if (references.get(iba)==null)
						{
							AttributeDefinitionReference ref =
									IBADefinitionObjectsFactory.newAttributeDefinitionReference(IBADefinitionHelper.service.getAttributeDefDefaultViewByPath(iba));
							references.put(iba, ref);
						}
					}
				}
			}


			WTHashSet attributes = new WTHashSet();
			Iterator iterator = ruleToDefinitions.wtKeySet().persistableIterator();
			while (iterator.hasNext())
			{
				EPMBuildRule buildRule = (EPMBuildRule) iterator.next();
				ArrayList iba = (ArrayList)ruleToDefinitions.get(buildRule);
				// A rule whose value is null gets no attributes. Otherwise each path yields one
				// new EPMBuildAttribute that links the rule, the cached definition reference and
				// publishedOn.
				if (iba != null)
				{
					for (int i = 0, size = iba.size(); i < size; ++i)
					{
						EPMBuildAttribute attr = EPMBuildAttribute.newEPMBuildAttribute(buildRule, (AttributeDefinitionReference) references.get((String)iba.get(i)), publishedOn);
						attributes.add(attr);
					}
				}
			}
			// All new attributes are saved in one call, and only when there is at least one.
			if (attributes.size()>0)
				PersistenceHelper.manager.save(attributes);
		}
		catch (RemoteException e)
		{
			// The IBA definition service may throw RemoteException; it is wrapped so callers see
			// only WTException.
			throw new WTException(e);
		}
	}

	/** Retrieves collections of build attributes that should be published for
     * provided build rules on the place specified by publishedOn.
     * 
     * @param buildRules
     *            - EPMBuildRules which define attributes to publish
     * @param publishedOn
     *            - where on to publish attributes
     * 
     * @return map of rules to lists of attributes that should be published
     * @exception WTException
     *                - thrown by Windchill
     */
	public WTKeyedMap getAttributesToPublish(WTCollection buildRules, int publishedOn)
	throws WTException
	{
		WTValuedMap input = new WTValuedHashMap();
		{
			// Each rule's build source becomes the map value, so the other overload takes the
			// attribute type from the source's soft type.
			Iterator iterator = buildRules.persistableIterator();
			while (iterator.hasNext())
			{
				EPMBuildRule buildRule = (EPMBuildRule) iterator.next();
				input.put(buildRule, buildRule.getBuildSource());
			}
		}
		return getAttributesToPublish(input, publishedOn);
	}


    /**
     * Retrieves collections of build attributes that should be published for
     * provided build rules on the place specified by publishedOn.
	 *
     * @param buildRules
     *            - Map of rules (key) and build sources (values). Keys must be
     *            EPMBuildRule objects; values must be typed objects whose type
     *            defines the available attributes
	 *
     * @return map of rules to lists of attributes that should be published
     * @exception WTException
     *                thrown by Windchill
     */
	public WTKeyedMap getAttributesToPublish(WTValuedMap buildRules, int publishedOn)
	throws WTException
	{
		if (logger.isTraceEnabled()) logger.trace("Entering getAttributesToPublish");
		if (logger.isDebugEnabled()) logger.debug("rules = " + buildRules + " publishedOn = " + publishedOn);
		ArrayList doNotPublishAttributesRules = new ArrayList();
		ArrayList publishAllAttributesRules = new ArrayList();
		ArrayList publishDefaultAttributesRules = new ArrayList();
		ArrayList publishUserDefinedAttributesRules = new ArrayList();
		{
			Iterator iterator = buildRules.wtKeySet().persistableIterator();
			while (iterator.hasNext())
			{
				EPMBuildRule buildRule = (EPMBuildRule) iterator.next();
				// Rules without the build attributes role are skipped and do not appear in the
				// output at all. The rest are sorted by their attribute mode for publishedOn; a
				// mode outside 0 to 3 is dropped the same way.
				if (!buildRule.isBuildAttributesRole())
					continue;
				switch (buildRule.getAttributes(publishedOn))
				{
					case 0: // publish all
						publishAllAttributesRules.add(buildRule);
						break;
					case 1: // do not publish
						doNotPublishAttributesRules.add(buildRule);
						break;
					case 2: // publish default
						publishDefaultAttributesRules.add(buildRule);
						break;
					case 3: // user defined
						publishUserDefinedAttributesRules.add(buildRule);
						break;
					default:
						break;
				}
			}
		}
		if (logger.isDebugEnabled())
		{
			logger.debug("doNotPublishAttributes = " + doNotPublishAttributesRules);
			logger.debug("publishAllAttributes = " + publishAllAttributesRules);
			logger.debug("publishDefaultAttributes = " + publishDefaultAttributesRules);
			logger.debug("publishUserDefinedAttributes = " + publishUserDefinedAttributesRules);
		}

		// Do-not-publish rules map to an empty list, so callers see the rule with nothing to
		// publish instead of a missing key.
		WTKeyedHashMap output = new WTKeyedHashMap();
		//process DO_NOT_PUBLISH rules
		for (int i=0, size=doNotPublishAttributesRules.size();i<size; ++i)
			output.put((EPMBuildRule) doNotPublishAttributesRules.get(i), new ArrayList());
		//process PUBLISH_ALL rules
		for (int i=0, size=publishAllAttributesRules.size();i<size; ++i)
		{
			EPMBuildRule buildRule = (EPMBuildRule) publishAllAttributesRules.get(i);
			ArrayList tmp = new ArrayList();
			// Publish-all rules list every soft schema attribute of the type of the rule's map
			// value, by trimmed external id. A type without attributes gives an empty list.
			AttributeTypeIdentifier[] attributes = EPMSoftTypeServerUtilities.getSoftSchemaAttributes(((Typed) buildRules.getPersistable(buildRule)).getTypeDefinitionReference());
			if (attributes != null)
				for (int j=0;j<attributes.length;++j)
					tmp.add(EPMSoftTypeServerUtilities.getExternalHid(attributes[j]).trim());
			output.put(buildRule, tmp);
		}


		//process PUBLISH_DEFAULT rules
		if (publishDefaultAttributesRules.size() > 0)
		{
			// get values for preference
			for (int i=0, size=publishDefaultAttributesRules.size(); i<size; ++i)
			{
				EPMBuildRule buildRule = (EPMBuildRule) publishDefaultAttributesRules.get(i);
				// The rule's build target, cast to WTPart, supplies the container whose
				// preferences are read. For publishedOn 4 the container of its master is used
				// instead.
				WTPart buildSource = (WTPart) buildRule.getBuildTarget();
				String attributesToPublish = null;
				WTContainerRef containerRef = null;
				WTPart part = null;
				// 4: published on master
				if (publishedOn == 4)
				{
					containerRef = ((WTContained)buildSource.getMaster()).getContainerReference();
				}
				else
					containerRef = ((WTContained)buildSource).getContainerReference();
				ArrayList attributes = new ArrayList();
				switch (publishedOn)
				{
					case 1: // part
						{
						Integer buildType = buildRule.getBuildType();
							// For parts, the preference for the rule's build type, the part path
							// plus the build type, wins. The general part preference is read only
							// when that one is null.
							attributesToPublish = (String) PreferenceHelper.service.getValue(containerRef,
									"/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToPart/"+
									buildType.toString(),"WINDCHILL", null);
						if (attributesToPublish == null)
						{
							attributesToPublish = (String) PreferenceHelper.service.getValue(containerRef,
									"/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToPart",
									"WINDCHILL", null);
						}
						}
						break;
					case 2: // link
						attributesToPublish = (String) PreferenceHelper.service.getValue(containerRef,
								"/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToLink","WINDCHILL", null);
						break;
					case 3: // occurrence
						attributesToPublish = (String) PreferenceHelper.service.getValue(containerRef,
								"/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToOccurrence","WINDCHILL", null);
						break;
					case 4: // master
						attributesToPublish = (String) PreferenceHelper.service.getValue(containerRef,
								"/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToMaster","WINDCHILL", null);
						break;
					default:
						break;
				}
				// The delimiter preference is read from the same container as the attribute list.
				String delimeter = (String) PreferenceHelper.service.getValue(containerRef,
						"/wt/epm/build/DefaultType/wt.epm.build.attributesDelimiter", "WINDCHILL", null);
				if (logger.isDebugEnabled()) logger.debug("rule = " + buildRule + " attributeNames = " + attributesToPublish);
				// A null or blank preference leaves the list empty, though the rule is still put
				// in the output.
				if (attributesToPublish != null && !"".equals(attributesToPublish.trim()))
				{
					// The names the type defines are gathered first. A value of * selects all of
					// them. Otherwise the value is split on the delimiter and a name is kept only
					// if the type defines it: with delimiter comma, value A, B,X and type
					// attributes A and B, the list becomes A then B.
					TypeDefinitionReference typeRef = ((Typed) buildRules.getPersistable(buildRule)).getTypeDefinitionReference();
					HashSet attrBANames = new HashSet();
					AttributeTypeIdentifier[] ids = EPMSoftTypeServerUtilities.getSoftSchemaAttributes(typeRef);
					if (ids != null)
						for (int j=0;j<ids.length;++j)
							attrBANames.add(EPMSoftTypeServerUtilities.getExternalHid(ids[j]).trim());
					//adding all attributes
					if (attributesToPublish.equals("*"))
					{
						attributes.addAll(attrBANames);
					}
					else
					{
						for (StringTokenizer tokenizer = new StringTokenizer(attributesToPublish,delimeter); tokenizer
								.hasMoreTokens();)
						{
							String attributeName = tokenizer.nextToken().trim();
							if (attrBANames.contains(attributeName))
								attributes.add(attributeName);
						}
					}
				}
				output.put(buildRule, attributes);
			}
		}

		//process PUBLISH_USER_DEFINED rules
		if (publishUserDefinedAttributesRules.size() > 0)
		{
			// Each rule is paired with itself, so getPersistable can turn an attribute's rule
			// reference back into the rule object.
			WTValuedHashMap tmp = new WTValuedHashMap();
			for (int i=0, size=publishUserDefinedAttributesRules.size(); i<size; ++i)
			{
				EPMBuildRule buildRule = (EPMBuildRule) publishUserDefinedAttributesRules.get(i);
				tmp.put(buildRule, buildRule);
			}
			QuerySpec querySpec = new QuerySpec( EPMBuildAttribute.class );
			SearchCondition searchCondition1 = new SearchCondition(EPMBuildAttribute.class, "publishedOn", "=", publishedOn );
			querySpec.appendWhere(searchCondition1, new int[] { 0 });
			querySpec.appendAnd();
			// Stored attributes for publishedOn are read for all user defined rules in one query;
			// the IN list comes from the ids of the map values.
			SearchCondition searchCondition = new SearchCondition(
					EPMBuildAttribute.class,
					"ruleReference.key.id",
					tmp.wtValues().toArray( new long[tmp.wtValues().size()] ));
			querySpec.appendWhere( searchCondition, new int[]{ 0 } );

			QueryResult qr = PersistenceHelper.manager.find((StatementSpec)querySpec);
			if (qr.size()>0)
			{
				while (qr.hasMoreElements())
				{
					EPMBuildAttribute attribute = (EPMBuildAttribute) qr.nextElement();
					EPMBuildRule rule = (EPMBuildRule) tmp.getPersistable(attribute.getRuleReference());
					ArrayList s = (ArrayList) output.get(rule);
					// A rule gets its list with its first stored attribute. A user defined rule
					// with no stored attributes is therefore absent from the output, unlike
					// do-not-publish rules, which get an empty list.
					if (s == null)
					{
						s = new ArrayList();
						output.put(rule,s);
					}
					// The attribute's definition is turned into its trimmed external id, the same
					// form the other modes return.
					s.add(IBAModel.getExternalHid(attribute.getDefinition()).trim());
				}
			}
		}
		if (logger.isTraceEnabled()) logger.trace("Leaving getAttributesToPublish with result = " + output);
		return output;
	}
	
	@Override
	public WTKeyedMap getImages(WTCollection inputCol,boolean onlyDirect) throws WTException
	{
		// No authoring application limit is applied.
		return getImages(inputCol,onlyDirect,null);
	}
	
	public WTKeyedMap getImages(WTCollection inputCol,boolean onlyDirect, EPMAuthoringAppType appLimitation) throws WTException
    {
		WTKeyedMap map = new WTKeyedHashMap();
		if(inputCol.size()>0)
		{
			QuerySpec subQs = null;
			// With a limit, a sub query keeps only histories whose built document's master has
			// that authoring application.
			if(appLimitation != null)
			{
				subQs = new QuerySpec(EPMDocument.class);
				subQs.appendWhere(new SearchCondition(EPMDocument.class,"master>authoringApplication","=",appLimitation.toString()));
			}
			// Derived-representation histories are collected by navigating from the inputs to the
			// built role. Empty input skips every query and only the empty access check runs.
			WTHashSet lastColls = (WTHashSet)EPMSrvStructureHelper.service.expand(inputCol, EPMDerivedRepHistory.class, "built", subQs,new NavigateCollectors.LinksObjects(new WTHashSet()));
			/**
			 * This is a filter to save only the most recent version of the built target.
			 */
			HashMap newColl = new HashMap();
			Iterator i = lastColls.persistableIterator();
			while(i.hasNext())
			{
				EPMDerivedRepHistory histOb = (EPMDerivedRepHistory)i.next();
				EPMDocument key = (EPMDocument)histOb.getBuilt();
				
				EPMDocument key2 = (EPMDocument)histOb.getBuiltBy();
				// Histories are grouped by the built and built-by branch ids joined as text, so
				// branches 12 and 345 give the key 12345. Within a group, the history whose built
				// iteration has the higher iteration series replaces the earlier one, so one image
				// iteration remains per source and image branch.
				Long idA = key.getBranchIdentifier();
				Long idB = key2.getBranchIdentifier();
				EPMDerivedRepHistory val = (EPMDerivedRepHistory)newColl.get(""+idA+idB);
				EPMDocument prevKey = null ;
				if(val == null)
					newColl.put(""+idA+idB,histOb);
				else
				{
					prevKey = (EPMDocument)val.getBuilt();
				}
				if(prevKey != null && prevKey.getIterationIdentifier().getSeries().lessThan(key.getIterationIdentifier().getSeries()) )
				{
					newColl.put(""+idA+idB,histOb);
				}
				
			}

			/**
			 * Here we reduce the collection to the most recent history encountered.
			 */
			WTKeyedHashMap	result = new WTKeyedHashMap(newColl.values().size(),2);
			// The chosen histories are re-keyed by their built document, one history per image.
			Iterator resultColls = newColl.values().iterator();
			while(resultColls.hasNext())
			{
				EPMDerivedRepHistory histOb = (EPMDerivedRepHistory)resultColls.next();		  
				EPMDocument key = (EPMDocument)histOb.getBuilt();
				result.put(key,histOb);
			}
			/**
			 * If an image (epmDoc) is a working copy, the original copy is removed when it is checked out
			 * by the current principal, otherwise the working copy itself is removed.
			 */
		
			WTPrincipal wtp =  SessionHelper.manager.getPrincipal();
			// For an image that is a working copy: when the current principal holds the checkout,
			// the original copy's entry is dropped so the working copy shows; otherwise the
			// working copy's own entry is dropped.
			resultColls = newColl.values().iterator();
			while(resultColls.hasNext())
			{
				EPMDerivedRepHistory histOb = (EPMDerivedRepHistory)resultColls.next();
				EPMDocument key = (EPMDocument)histOb.getBuilt();
				if(WorkInProgressHelper.isWorkingCopy(key))
				{
					if(WorkInProgressHelper.isCheckedOut(key,wtp))
					{
						result.remove((EPMDocument)WorkInProgressHelper.service.originalCopyOf(key));
					}
					else
					{
						result.remove(key);
					}
				}
			}


			/**
			 * result is the relation(set) of authoring-doc and derived doc
			 * Here we reorder and build a nested map for return
			 */
			WTKeyedMap finalresult = new WTKeyedHashMap();
			resultColls=result.values().iterator();
			while(resultColls.hasNext())
			{
				EPMDerivedRepHistory histOb = (EPMDerivedRepHistory)resultColls.next();
				// With onlyDirect, indirect histories are left out here, after the working copy
				// pruning.
				if(onlyDirect && ! histOb.isDirect())
				continue;
				// For each source document, images are grouped into sets by build rule ID.
				HashMap buildByHash = (HashMap) finalresult.get((EPMDocument)histOb.getBuiltBy());
				if(buildByHash == null)
				{
					buildByHash = new HashMap();
					finalresult.put((EPMDocument)histOb.getBuiltBy(),buildByHash);
				}
				WTHashSet temp = (WTHashSet) buildByHash.get(histOb.getBuildRuleID());
				if(temp == null)
				{
					
					temp =new WTHashSet();
					buildByHash.put(histOb.getBuildRuleID(),temp);
				}
				temp.add((EPMDocument)histOb.getBuilt());
			}
			
			/**
			 * final transform the map to a final result
			 */
			Iterator keySet = finalresult.wtKeySet().persistableIterator();
			while(keySet.hasNext())
			{
				EPMDocument key =(EPMDocument)keySet.next();
				HashMap buildByHash = (HashMap) finalresult.get(key);
				ArrayList values=new  ArrayList();
				// The sets are listed in ascending rule ID order through a TreeSet, so rule IDs 9
				// and 4 give the list with the set for 4 first and the set for 9 second.
				TreeSet ts = new TreeSet(buildByHash.keySet());
				Iterator isk = ts.iterator();
				while(isk.hasNext())
					values.add(buildByHash.get(isk.next()));
				map.put(key,values);
			}
		}
		/**
		 * Access check
		 */
		WTHashSet checkColl = new WTHashSet();
		Iterator keySet = map.wtKeySet().persistableIterator();
		while(keySet.hasNext())
		{
			EPMDocument key =(EPMDocument)keySet.next();
			List docVec = (List)map.get(key);
			for(int i=0;i<docVec.size();i++)
			{
				checkColl.addAll((WTHashSet)docVec.get(i));
			}
		}
		// READ access is checked on every image in the result in one call; with no images the set
		// is empty. The map is returned only after this check.
		AccessControlHelper.manager.checkAccess(checkColl,AccessPermission.READ);
		return map;
     }//end getImages
 
    @Override
    public WTKeyedMap getImages(WTCollection inputCol,boolean onlyDirect, boolean includeHangingItems) throws WTException
    {
    	// Starts from the history-based result. Hanging items are added only when requested.
    	WTKeyedMap map = getImages(inputCol, onlyDirect);
    	if(includeHangingItems == false)
    		return map;
    	
		WTHashSet checkColl = new WTHashSet();
		// The candidates are input documents with no images so far, kept only when their refreshed
		// state is the latest iteration. When none remain, the map from the first pass is only
		// access checked.
		Iterator it = inputCol.subCollection(EPMDocument.class, true).persistableIterator();
		while(it.hasNext())
		{
			EPMDocument doc = (EPMDocument)it.next();
			if(map.get(doc)==null)
				checkColl.add(doc);
		}
		CollectionsHelper.manager.refresh(checkColl);
		WTHashSet comColl = new WTHashSet();
		it= checkColl.persistableIterator();
		while(it.hasNext())
		{
			EPMDocument tmp = (EPMDocument)it.next();
			if(VersionControlHelper.isLatestIteration(tmp))
				comColl.add(tmp);
		}
		
		if(comColl.size()>0){
			// Build rules are expanded from the whole input collection, not just the candidates,
			// to the buildTarget role.
			WTHashSet lastColls = (WTHashSet)EPMSrvStructureHelper.service.expand(inputCol, EPMDerivedRepRule.class,"buildTarget",null, new NavigateCollectors.LinksObjects(new WTHashSet()));
			if(lastColls.size()>0)
			{
				WTPrincipal wtp =  SessionHelper.manager.getPrincipal();
				it  = lastColls.persistableIterator();
				while(it.hasNext())
				{
					EPMDerivedRepRule tmp = (EPMDerivedRepRule)it.next();
					EPMDocument key =(EPMDocument)tmp.getBuildTarget();
					// A rule target that is not a working copy but is checked out by the current
					// principal is dropped in favor of its working copy. A working copy that the
					// principal has not checked out is dropped. Other rules stay.
					if(!WorkInProgressHelper.isWorkingCopy(key)&& WorkInProgressHelper.isCheckedOut(key,wtp))
					{
						it.remove();
						continue;
					}
					else if(WorkInProgressHelper.isWorkingCopy(key)&& !WorkInProgressHelper.isCheckedOut(key,wtp))
					{
						it.remove();
					}
				}
			}
			
			WTKeyedMap finalresult = new WTKeyedHashMap();
			it  = lastColls.persistableIterator();
			while(it.hasNext())
			{
				EPMDerivedRepRule histOb =(EPMDerivedRepRule)it.next();
				// Grouping mirrors the first pass, but by rule source and rule unique ID.
				if(onlyDirect && ! histOb.isDirect())
				continue;
				
				EPMDocument buildBy = (EPMDocument) histOb.getBuildSource();
				HashMap buildByHash = (HashMap) finalresult.get(buildBy);
				if(buildByHash == null)
				{
					buildByHash = new HashMap();
					finalresult.put(buildBy,buildByHash);
				}
				WTHashSet temp = (WTHashSet) buildByHash.get(histOb.getUniqueID());
				if(temp == null)
				{
					temp =new WTHashSet();
					buildByHash.put(histOb.getUniqueID(),temp);
				}
				temp.add((EPMDocument)histOb.getBuildTarget());
			}
			
			it  = finalresult.wtKeySet().persistableIterator();
			while(it.hasNext())
			{
				EPMDocument key =(EPMDocument)it.next();
				HashMap buildByHash = (HashMap) finalresult.get(key);
				ArrayList values=new  ArrayList();
				TreeSet ts = new TreeSet(buildByHash.keySet());
				Iterator isk = ts.iterator();
				while(isk.hasNext())
				values.add(buildByHash.get(isk.next()));
				// map.put replaces any entry the first pass made for the same source document, so
				// for such a source the rule-based lists win.
				map.put(key,values);
			}
		}
		/**
		 * Access check
		 */
		WTHashSet accessColl = new WTHashSet();
		Iterator keySet = map.wtKeySet().persistableIterator();
		while(keySet.hasNext())
		{
			EPMDocument key =(EPMDocument)keySet.next();
			List docVec = (List)map.get(key);
			for(int i=0;i<docVec.size();i++)
			{
				accessColl.addAll((WTHashSet)docVec.get(i));
			}
		}
    	
		// READ access is checked on every image, from either pass, before the map is returned.
		AccessControlHelper.manager.checkAccess(accessColl,AccessPermission.READ);
		return map;
    }//get images

	@Override
	public WTKeyedMap getEPMMemberLinks (WTCollection partArray) throws WTException
    {
        WTKeyedHashMap map = new WTKeyedHashMap();
        Hashtable targetPartTable = new Hashtable();
        WTHashSet targetPartCollection = new WTHashSet();
        Iterator buildableLinkIterator = partArray.persistableIterator();
        while (buildableLinkIterator.hasNext())
        {
            BuildableLink buildableLink = (BuildableLink)buildableLinkIterator.next();
            // Only links marked as built take part. Each is indexed by the key of its role A id
            // and source build reference, and its role A part is collected when that key is new; a
            // later link with the same key replaces the earlier one in the table.
            if (!BuildHelper.isMarkedAsBuilt(buildableLink))
                continue;
            BuildReference buildReference = buildableLink.getSourceIdentification();
            Object tmp = targetPartTable.put(getKey(buildableLink.getRoleAObjectId(), buildReference), buildableLink);
           if (tmp == null) {
              targetPartCollection.add(buildableLink.getRoleAObjectRef());
          }
        }
        if (!targetPartTable.isEmpty())
        {
            // The parts are inflated, then their build histories are read by navigating to
            // builtBy.
            targetPartCollection.inflate();
            WTHashSet buildHistCollection = (WTHashSet)EPMSrvStructureHelper.service.expand(targetPartCollection, EPMBuildHistory.class, "builtBy", null, new NavigateCollectors.Links(new WTHashSet()));
            WTValuedHashMap buildHistMap = new WTValuedHashMap();
            Iterator buildHistIterator = buildHistCollection.persistableIterator();
            while (buildHistIterator.hasNext())
            {
                EPMBuildHistory buildHist = (EPMBuildHistory)buildHistIterator.next();
                // Only histories in the build structure role are kept. Each maps its role A
                // object, and for a document also its root model item if any, to the history.
                if (buildHist.isBuildStructureRole())
                {
                    buildHistMap.put(buildHist.getRoleAObject(), buildHist);
                    // The root model item of an EPM document maps to the same build history.
                    if (buildHist.getRoleAObject() instanceof EPMDocument) {
                        ModelItem modelItem = ((EPMDocument)buildHist.getRoleAObject()).getRootItem();
                        if (modelItem != null) {
                            buildHistMap.put(modelItem, buildHist);
                        }
                    }
                }
            }
            if (!buildHistMap.wtKeySet().subCollection(EPMDocument.class, true).isEmpty()) {
                WTCollection epmDocuments = buildHistMap.wtKeySet().subCollection(EPMDocument.class, true);
                QuerySpec querySpec = new QuerySpec(EPMMemberLink.class);
                // Suppressed and substitute member links are excluded from the uses expansion.
                querySpec.appendWhere(new SearchCondition(EPMMemberLink.class, "suppressed", "FALSE"), 0);  // suppressed is false
                querySpec.appendAnd();
                querySpec.appendWhere(new SearchCondition(EPMMemberLink.class, "substitute", "FALSE"), 0);  // substitute is false

                WTHashSet memberLinks = (WTHashSet)EPMSrvStructureHelper.service.expand(epmDocuments, EPMMemberLink.class, "uses", querySpec, new NavigateCollectors.Links(new WTHashSet()));
                Iterator memberLinksIterator = memberLinks.persistableIterator();
                while (memberLinksIterator.hasNext())
                {
                    EPMMemberLink memberLink = (EPMMemberLink)memberLinksIterator.next();
                    BuildableLink buildableLink = null;
                    EPMDocument leftSide = memberLink.getUsedBy();
                    EPMDocumentMaster rightSide = (EPMDocumentMaster)memberLink.getUses();
                    EPMBuildHistory buildHistory = (EPMBuildHistory)buildHistMap.getPersistable( leftSide );
                    WTPart left = (WTPart)buildHistory.getRoleBObject();
                    double qtyAmount = memberLink.getQuantity().getAmount();

                    String id = null;
                    boolean defaultQty = false;
                    // The build reference id depends on the quantity: exactly 1 each uses the
                    // child master's object id, anything else uses the link's unique link ID. The
                    // reference names the rule as the EPMBuildRule class name, a colon and the
                    // history's rule ID.
                    if ((qtyAmount == 1.0) && (memberLink.getQuantity().getUnit().equals(QuantityUnit.EA)))
                        defaultQty = true;
                    if (defaultQty) {
                        id = "" + PersistenceHelper.getObjectIdentifier(rightSide).getId();
                    } else {
                        id = ""+memberLink.getUniqueLinkID();
                    }
                    BuildReference br = BuildReference.newBuildReference(EPMBuildRule.class.getName() + ":" + buildHistory.getBuildRuleID(), id);
                    buildableLink = (BuildableLink)targetPartTable.get(getKey(PersistenceHelper.getObjectIdentifier(buildHistory.getRoleBObject()), br));
                    // When that key finds nothing, a second form is tried: the master id alone for
                    // unit each, or the master id, && and the unit otherwise. Quantity 2 each with
                    // unique ID 99 tries 99 and then a master id such as 5001; quantity 1.5 in
                    // another unit tries 99 and then 5001&& plus that unit.
                    if (buildableLink == null)
                    {
                        if (memberLink.getQuantity().getUnit().equals(QuantityUnit.EA))
                        {
                            id = "" + PersistenceHelper.getObjectIdentifier(rightSide).getId();
                            br = BuildReference.newBuildReference(EPMBuildRule.class.getName() + ":" + buildHistory.getBuildRuleID(), id);
                            buildableLink = (BuildableLink)targetPartTable.get(getKey(PersistenceHelper.getObjectIdentifier(buildHistory.getRoleBObject()), br));
                        }
                        else
                        {
                            id = "" + PersistenceHelper.getObjectIdentifier(rightSide).getId() + "&&" + memberLink.getQuantity().getUnit();
                            br = BuildReference.newBuildReference(EPMBuildRule.class.getName() + ":" + buildHistory.getBuildRuleID(), id);
                            buildableLink = (BuildableLink)targetPartTable.get(getKey(PersistenceHelper.getObjectIdentifier(buildHistory.getRoleBObject()), br));
                        }
                    }
                    if (buildableLink != null)
                    {
                        // Each matched buildable link collects every member link that maps to it.
                        WTHashSet targetSet = (WTHashSet)map.get(buildableLink);
                        if (targetSet == null)
                        {
                            targetSet = new WTHashSet();
                            map.put(buildableLink, targetSet);
                        }
                        targetSet.add(memberLink);
                    }
                }
            }
            // Model item links are handled the same way, from the model item keys plus the root
            // items of the mapped documents, navigating to childMaster. Unlike member links, they
            // get no fallback key.
            if (!buildHistMap.wtKeySet().subCollection(ModelItem.class, true).isEmpty()) {
                WTHashSet modelItems = new WTHashSet(buildHistMap.wtKeySet().subCollection(ModelItem.class, true));
                Iterator epmDocIter = buildHistMap.wtKeySet().persistableIterator(EPMDocument.class, true);
                while (epmDocIter.hasNext()) {
                    EPMDocument tempDoc = (EPMDocument)epmDocIter.next();
                    if (tempDoc.getRootItem() != null) {
                        // Add Root Items
                        modelItems.add(tempDoc.getRootItem());
                    }
                }

                WTHashSet memberLinks = (WTHashSet)EPMSrvStructureHelper.service.expand(modelItems, ModelItemLink.class, "childMaster", null, new NavigateCollectors.Links(new WTHashSet()));
                Iterator memberLinksIterator = memberLinks.persistableIterator();
                while (memberLinksIterator.hasNext())
                {
                    ModelItemLink memberLink = (ModelItemLink)memberLinksIterator.next();
                    BuildableLink buildableLink = null;
                    ModelItem leftSide = memberLink.getParent();
                    ModelItemMaster rightSide = (ModelItemMaster)memberLink.getChildMaster();
                    EPMBuildHistory buildHistory = (EPMBuildHistory)buildHistMap.getPersistable( leftSide );
                    WTPart left = (WTPart)buildHistory.getRoleBObject();
                    double qtyAmount = memberLink.getQuantity().getAmount();

                    String id = null;
                    boolean defaultQty = false;
                    if ((qtyAmount == 1.0) && (memberLink.getQuantity().getUnit().equals(QuantityUnit.EA)))
                        defaultQty = true;
                    if (defaultQty) {
                        id = "" + PersistenceHelper.getObjectIdentifier(rightSide).getId();
                    } else {
                        id = ""+memberLink.getUniqueId();
                    }
                    BuildReference br = BuildReference.newBuildReference(EPMBuildRule.class.getName() + ":" + buildHistory.getBuildRuleID(), id);
                    buildableLink = (BuildableLink)targetPartTable.get(getKey(PersistenceHelper.getObjectIdentifier(buildHistory.getRoleBObject()), br));

                    if (buildableLink != null)
                    {
                        WTHashSet targetSet = (WTHashSet)map.get(buildableLink);
                        if (targetSet == null)
                        {
                            targetSet = new WTHashSet();
                            map.put(buildableLink, targetSet);
                        }
                        targetSet.add(memberLink);
                    }
                }
            }
        }
        return map;
    }


   /**
    * Prepares the copied EPM documents of a save as operation.
    *
    * @param objects The objects to cleanup before copying.
    * @param set The related objects
    * @return the copy infos updated with the prepared copies
    */
   @Override
   public Collection<CopyObjectInfo> prepareForSaveAs(Collection<CopyObjectInfo> objects,
         WTCollection set) throws WTException
   {

      Collection<CopyObjectInfo> refreshedInfos;
      Transaction transaction = null;
      Object resultsVariable = null;
      WTCollection copies = new WTHashSet();
      long starttiming = logger.starttiming("Started execution of prepareForSaveAs....");
      try
      {

         // Everything up to the commit runs in one transaction. Any thrown conflict leaves
         // transaction non-null, and the finally block rolls it back, so nothing this method
         // writes before the commit remains after a failure.
         transaction = new Transaction();
         transaction.start();
         if (logger.isDebugEnabled())
         {
            logger.debug("Inside method prepareForSaveAs...");
         }
         // Used to update CopyObjectInfo object after blue-print ...
         WTKeyedMap copyInfos = new WTKeyedHashMap();
         // If one or more set is a family table ...
         WTCollection fTableDocs = new WTHashSet();
         WTValuedHashMap originalToFTAssociatedCopy = null;
        
         Collection epmErrors = new ArrayList();
         Object errorContainer = null;
         EPMWorkspace workspace = null;
         Object principal = null; 
         Object source = null;
         Object rule = null;
         boolean hasFamilyTableOriginal = false;
         WTContainerRef containerRef = null;
         EPMDocument aCopy = null; 
         for (CopyObjectInfo objectInfo : objects)
         {
            EPMDocument aCopyDoc = (EPMDocument) objectInfo.getCopy();
            // Every copy is indexed to its info, but only persistent copies are validated and
            // added to copies; non-persistent copies are not touched by the later steps.
            copyInfos.put(aCopyDoc, objectInfo); 
            if (PersistenceHelper.isPersistent(aCopyDoc))
            {
               EPMDocument aOriginalDoc = (EPMDocument) objectInfo.getOriginal();

               if (logger.isTraceEnabled())
               {
                  logger.trace(
                        "Check if AuthoringApplication/DocType/DocSubType are same for original:"
                              + aOriginalDoc.getDisplayIdentity() + " and copy :"
                              + aCopyDoc.getDisplayIdentity());
               }
               // Authoring application, document type and subtype must match between original and
               // copy. The type checks treat two nulls as equal and one null as a mismatch. Each
               // mismatch adds its own error so all are reported together.
               if (!aOriginalDoc.getAuthoringApplication().equals(
                     aCopyDoc.getAuthoringApplication()))
               {
                  epmErrors.add(new EPMErrorElement(aCopyDoc, new WTMessage(
                        "wt.epm.util.EPMResource", "286",
                        new Object[] { aOriginalDoc.getDisplayIdentity(),
                              aCopyDoc.getDisplayIdentity() })));

               }
               if ((aOriginalDoc.getDocType() == null && aCopyDoc.getDocType() != null)
                     || (aOriginalDoc.getDocType() != null && aCopyDoc
                           .getDocType() == null)
                     || ((aOriginalDoc.getDocType() != null || aCopyDoc.getDocType() != null) && !aOriginalDoc
                           .getDocType().equals(aCopyDoc.getDocType())))
               {
                  epmErrors.add(new EPMErrorElement(aCopyDoc, new WTMessage(
                        "wt.epm.util.EPMResource",
                        "285", new Object[] {
                              aOriginalDoc.getDisplayIdentity(),
                              aCopyDoc.getDisplayIdentity() })));
               }

               if ((aOriginalDoc.getDocSubType() == null && aCopyDoc.getDocSubType() != null)
                     || (aOriginalDoc.getDocSubType() != null && aCopyDoc
                           .getDocSubType() == null)
                     || ((aOriginalDoc.getDocSubType() != null || aCopyDoc
                           .getDocSubType() != null) && !aOriginalDoc.getDocSubType()
                           .equals(aCopyDoc.getDocSubType())))
               {
                  epmErrors.add(new EPMErrorElement(aCopyDoc, new WTMessage(
                        "wt.epm.util.EPMResource", "284",
                        new Object[] { aOriginalDoc.getDisplayIdentity(),
                              aCopyDoc.getDisplayIdentity() })));
               }

               // Check if they are in the same container and if so if it is a
               // project or pdml
               if (logger.isTraceEnabled())
               {
                  logger.trace("Check if container is valid for copy of original:"
                        + aOriginalDoc.getDisplayIdentity()
                        + " and copy :"
                        + aCopyDoc.getDisplayIdentity());
               }
               // The first persistent copy sets the reference container. A later copy is an error
               // when the reference is a project and the copy's container passes
               // isPDMLinkContainer or is another project, or when the reference passes
               // isPDMLinkContainer and the copy is in a project.
               WTContainerRef copyContainer = aCopyDoc.getContainerReference();
               if (null == containerRef)
               {
                  containerRef = copyContainer;
                  aCopy = aCopyDoc;
               }
               else
               {
                  if (EPMContainerHelper.isProject(containerRef))
                  {
                     if (EPMContainerHelper.isPDMLinkContainer(copyContainer))
                     {
                        createContainerMismatchError(aCopy, aCopyDoc, "395", epmErrors);
                        logger.error("Container mismatch between copies: " + aCopy.getDisplayIdentity() + " and " +aCopyDoc.getDisplayIdentity());
                     }
                     else if (!copyContainer.equals(containerRef))
                     {
                        createContainerMismatchError(aCopy, aCopyDoc, "396", epmErrors);                       
                        logger.error("Multiple project containers not supported for copies: " + aCopy.getDisplayIdentity() +" and "+aCopyDoc.getDisplayIdentity());
                     }
                  }
                  else if (EPMContainerHelper.isPDMLinkContainer(containerRef)) 
                  {
                	 //the first copy is in a PDMLink container and this copy is in a project
                     if (EPMContainerHelper.isProject(copyContainer))
                     {
                        createContainerMismatchError(aCopy, aCopyDoc, "395", epmErrors);
                        logger.error("Container mismatch between copies: " + aCopy.getDisplayIdentity() + " and "+ aCopyDoc.getDisplayIdentity());
                     }
                  }
               }
            
            // Get all the sets/family tables and what they map to
               copies.add(aCopyDoc);
               int familyTableStatus = aCopyDoc.getFamilyTableStatus();
               // A copy with a nonzero family table status is collected, and the workspace is
               // looked up once, from the first such copy.
               if (familyTableStatus != 0)
               {
                  if (null == workspace)
                  {
                     if (logger.isTraceEnabled())
                     {
                        logger.trace("Call to BaselineServiceUtility.getAssociatedWorkspace()");
                     }
                     workspace = BaselineServiceUtility.getAssociatedWorkspace(aCopyDoc);
                     if (logger.isTraceEnabled())
                     {
                        logger.trace("Workspace fetched by BaselineServiceUtility.getAssociatedWorkspace() :"+ (workspace == null ? null : workspace.getName()));
                     }
                  }
                  fTableDocs.add(aCopyDoc);
                  // both the copy and the original belong to family tables
                  if (aOriginalDoc.getFamilyTableStatus() != 0)
                  {
                     hasFamilyTableOriginal = true;
                     // When both sides are in family tables their statuses must match. The error
                     // names the original when its status is 3, otherwise the copy.
                     if (aOriginalDoc.getFamilyTableStatus() != familyTableStatus)
                     {
                        EPMDocument errorDocument = ((aOriginalDoc.getFamilyTableStatus() == 3) ? aOriginalDoc : aCopyDoc); 
                        epmErrors.add(new EPMErrorElement(errorDocument, new WTMessage(
                              "wt.epm.util.EPMResource", "313", new Object[] {
                                    aOriginalDoc.getDisplayIdentity(),
                                    aCopyDoc.getDisplayIdentity() })));
                     }
                  }
                  if (null == originalToFTAssociatedCopy)
                  {
                     originalToFTAssociatedCopy = new WTValuedHashMap();
                  }
                  // Original-to-copy pairs are kept whenever either side has a family table
                  // status; the family checks below use this map.
                  originalToFTAssociatedCopy.put(aOriginalDoc, aCopyDoc);
               }
               // only the original belongs to a family table
               else if (aOriginalDoc.getFamilyTableStatus() != 0)
               {
                  if (null == originalToFTAssociatedCopy)
                  {
                     originalToFTAssociatedCopy = new WTValuedHashMap();
                  }
                  originalToFTAssociatedCopy.put(aOriginalDoc, aCopyDoc);
               }
            } // End if for document under save as is persistent
         } // end for loop for CopyObjectInfo
         if(logger.isDebugEnabled())
         {
            logger.debug("Fetching assemblies with annotated member link.");
         }
         // Assemblies with annotated member links cannot be saved as; one error is added for each
         // document found.
         Set<Persistable> copyHavingMemberLink = getAssembliesWithAnnotatedMemberLink(copies);
         
         if(logger.isDebugEnabled())
         {
            logger.debug("Assemblies with annotated member link :"+copyHavingMemberLink.size());
         }
         for (Persistable epmDoc : copyHavingMemberLink)
         {
            Object [] args = {((EPMDocument)epmDoc).getDisplayIdentity()};
             WTMessage eMessage = new WTMessage("wt.epm.util.EPMResource", "307", args);
             epmErrors.add(new EPMErrorElement(epmDoc, eMessage));
         }
         // Prelim checks before making set/family tables standalone ...
         if (!epmErrors.isEmpty())
         {
            // Nothing has been written yet, so a failure here leaves every family table and link
            // as it was.
            throw new EPMNonOverrideableConflictException(epmErrors);
         }
         if (fTableDocs.size() > 0)
         {
            /*
             * get all family tables associated with fTableDocs. If the source set is also associated to a family table, get it.
             */
            WTCollection familyTableMembers = null;
            // When an original was in a family table, the originals and copies of all family pairs
            // are searched too, so both families can be compared.
            if(hasFamilyTableOriginal)
            {
               familyTableMembers = new WTHashSet(fTableDocs);
               familyTableMembers.addAll(originalToFTAssociatedCopy.wtKeySet());
               familyTableMembers.addAll(originalToFTAssociatedCopy.wtValues());
            }
            else
            {
               familyTableMembers = fTableDocs;
            }
            QueryResult allFTableEPMDocs = EPMHelper.toQueryResult(familyTableMembers);
            QueryResult families = null;
            // Without a workspace, families are found with access enforcement switched off and the
            // previous setting restored in finally. With a workspace, they come from the
            // workspace.
            if (null == workspace)
            {
               // not under baseline control...
               boolean enforce = true;
               try
               {
                  enforce = SessionServerHelper.manager.setAccessEnforced(false);
                  if (logger.isDebugEnabled())
                  {
                     logger.debug("Call to EPMFamily.findFamilies() started...");
                  }
                  families = EPMFamily.findFamilies(allFTableEPMDocs, true, false);
                  if (logger.isDebugEnabled())
                  {
                     logger.debug("Call to EPMFamily.findFamilies() executed...");
                  }
               }
               finally
               {
                  SessionServerHelper.manager.setAccessEnforced(enforce);
               }
            }
            else
            {
               try
               {
                 if (logger.isDebugEnabled())
                  {
                     logger.debug("Call to CopyManagerUtility.getFamilyTablesFromWorkspace() ");
                  }
                  families = CopyManagerUtility.getFamilyTablesFromWorkspace(allFTableEPMDocs, workspace);
                  if (logger.isDebugEnabled())
                  {
                     logger.debug("Call to CopyManagerUtility.getFamilyTablesFromWorkspace() executed..");
                  }
               }
               catch (WTPropertyVetoException e)
               {
                  throw new WTException(e);
               }
            }
            WTArrayList familyMembers = null;
            WTKeyedHashMap EPMDocToFamilyMap = new wt.fc.collections.WTKeyedHashMap();
            while (families.hasMoreElements())
            {
               EPMFamily aFamily = (EPMFamily) families.nextElement();
               // A family whose first member is a copy and which is incomplete must pass
               // checkPartialFamilyTableCopyAllowed before the partial copy goes on.
               if (fTableDocs.contains((EPMDocument) aFamily.getFamilyMembers().iterator()
                     .next()) && !aFamily.isComplete())
               {
                  familyMembers = new WTArrayList();
                  familyMembers.addAll(aFamily.getFamilyMembers());
                  if (logger.isTraceEnabled())
                  {
                     logger.trace("Call to EPMOperationWrapper.checkPartialFamilyTableCopyAllowed() ...");
                  }
                  EPMOperationWrapper.checkPartialFamilyTableCopyAllowed(familyMembers);
                  if (logger.isTraceEnabled())
                  {
                     logger.trace("Call to EPMOperationWrapper.checkPartialFamilyTableCopyAllowed() executed...");
                  }
               }
               // Each family member is mapped to its family for the completeness checks.
               if (hasFamilyTableOriginal)
               {
                  EPMDocument aMember = null;
                  Collection familyEPM = aFamily.getFamilyMembers();
                  for (Object aFamilyMember : familyEPM)
                  {
                     aMember = (EPMDocument) aFamilyMember;
                     EPMDocToFamilyMap.put(aMember, aFamily);
                  }
               }
            }
            if(hasFamilyTableOriginal)
            {
               // The loop above has consumed the family query result;
               // checkFTCompletenessAndInstanceCount resets it before reading it again.
               checkFTCompletenessAndInstanceCount(families, EPMDocToFamilyMap, originalToFTAssociatedCopy, epmErrors);

               checkFTStructureCompatibility(originalToFTAssociatedCopy, epmErrors);
            }
           
            if (!epmErrors.isEmpty())
            {
               throw new EPMNonOverrideableConflictException(epmErrors);
            }

            // The related objects passed in set are made standalone together with the family table
            // copies.
            if (set != null)
            {
               fTableDocs.addAll(set);
            }
            if (logger.isDebugEnabled())
            {
               logger.debug("Call to EPMFamilyTableHelper.manager.makeStandalone()");
            }
            WTCollection standAloneCopyDocs = EPMFamilyTableHelper.manager.makeStandalone(fTableDocs);
            if (logger.isDebugEnabled())
            {
               logger.debug("Call to EPMFamilyTableHelper.manager.makeStandalone() executed.. :"+standAloneCopyDocs.size());
            }
            // Objects returned by makeStandalone replace matching entries in copies through
            // connectAll, so the later steps work on the returned instances.
            if (standAloneCopyDocs != null && standAloneCopyDocs.size() > 0)
            {
               // if makeStandalone returns any new objects that were not
               // connected in the beginning but need to be -> connect.
               copies.connectAll(standAloneCopyDocs, false);
            }
         }
         WTSet standaloneSet = new WTHashSet();
         //Begin fetching all uses-navigate links ...
         if (logger.isDebugEnabled())
         {
            logger.debug("Call to EPMNavigateUtility.navigate() to navigate memberlinks...");
        
         }
         // Uses and reference links of the copies are gathered, unfiltered, into standaloneSet and
         // deleted together with the other links further down.
         WTKeyedMap aUsesAssociationMap = navigateUses(copies, null, false);
         if (logger.isDebugEnabled())
         {
            logger.debug("Call to EPMNavigateUtility.navigate() to navigate memberlinks executed ... :" + aUsesAssociationMap.size());
         }
         Collection aLinkCollection = aUsesAssociationMap.values();
         for (Object aUsesAssociation : aLinkCollection)
         {
            standaloneSet.addAll((WTSet) aUsesAssociation);
         }
         
         if (logger.isDebugEnabled())
         {
            logger.debug("Call to EPMNavigateUtility.navigate() to navigate reference links ..");
         }
         // Begin fetching all reference-navigate links ...
         WTKeyedMap aReferencesAssociationMap = navigateReferences(copies, null, false);
         if (logger.isDebugEnabled())
         {
            logger.debug("Call to EPMNavigateUtility.navigate() to navigate reference links executed :.."+aReferencesAssociationMap.size());
         }
         Collection aReferenceLinkColl = aReferencesAssociationMap.values();
         for (Object aReference : aReferenceLinkColl)
         {
            standaloneSet.addAll((WTSet) aReference);
         }
         
         //Fetching all representationLinks
         if (logger.isDebugEnabled())
         {
            logger.debug("Querying db to fetch AlternateRepContainerLinks");
         }
         Collection representationLink = queryRepresentationLink(copies);
         if (logger.isDebugEnabled())
         {
            logger.debug("AlternateRepContainerLinks fetched..");
         }
         WTSet repLinks = new WTHashSet(representationLink);
         Iterator iter = repLinks.persistableIterator();
         while (iter.hasNext())
         {
         	AlternateRepContainerLink alternateRepDocumentLink = (AlternateRepContainerLink) iter.next();
            
			// For alternate representation links, both the contained object and the link itself
			// are deleted.
			standaloneSet.add(alternateRepDocumentLink.getContains());
         }
         standaloneSet.addAll(repLinks);

         // Begin fetching all Choicelinks ...
         if (logger.isDebugEnabled())
         {
            logger.debug("Fetching Choice links ");
         }
         Collection choiceLinks = getChoiceLinks(copies);
         if (logger.isDebugEnabled())
         {
            logger.debug("Choice links fetched " + choiceLinks.size());
         }
         // getChoiceLinks returns null only for null input, so in practice this check tests for an
         // empty list.
         if (choiceLinks != null && choiceLinks.size() > 0)
         {
            standaloneSet.addAll(choiceLinks);
         }
         // Clear the root items of the model item containers and collect their containment links
      
         Map modelItemContainedInMap = queryModlItemContainedIn(copies);
         
         if (modelItemContainedInMap != null && !modelItemContainedInMap.keySet().isEmpty())
         {
            if(logger.isDebugEnabled())
            {
               logger.debug("Cleaning up ModelItemContainedIns :: "+ modelItemContainedInMap.size()+ "\n"+modelItemContainedInMap);
            }
            // The map keys are document references. connectAll swaps in the copy instances, whose
            // root item is cleared and saved before their contained-in links are deleted with the
            // rest.
            WTCollection switchContainers = new WTArrayList(modelItemContainedInMap.keySet());
            switchContainers.connectAll(copies);
            Iterator iterator = switchContainers.persistableIterator();
            while(iterator.hasNext())
            {
               ModelItemContainer con = (ModelItemContainer) iterator.next();
               try
               {
                  con.setRootItem(null);
               }
               catch (WTPropertyVetoException e)
               {
                  throw new WTException(e);
               }
            }
            PersistenceHelper.manager.save(switchContainers);
            for (Map.Entry entry : (Set<Map.Entry>) modelItemContainedInMap.entrySet())
            {
               Collection mics = (Collection) entry.getValue();
               standaloneSet.addAll(mics);
            }
         }
         if (logger.isDebugEnabled())
         {
            logger.debug("Deleting all links :"+ standaloneSet.size());
         }
         // A single delete removes the uses, reference, representation and choice links, the
         // contained objects, and the contained-in links collected above.
         if (standaloneSet.size() > 0)
         {
            // Delete all links fetched above ...
            PersistenceHelper.manager.delete(standaloneSet);
         }
         if (logger.isDebugEnabled())
         {
            logger.debug("All links deleted:");
         }
         // Refresh the attribute containers of copies that have none loaded
         
         {
            WTCollection attributeHolders = new WTArrayList();
            // The copies are also numbered from 1 into copyEPMDocumentsMap, which getContents
            // loads further down.
            Map<Integer, EPMDocument> copyEPMDocumentsMap = new HashMap<Integer, EPMDocument>();
            int count = 1;
            for (Iterator it = copies.persistableIterator(); it.hasNext();)
            {
               EPMDocument newCopiedDoc = (EPMDocument) it.next();
               // Copies without an attribute container get one through refreshAttributeContainer
               // before file based attributes are removed.
               if (newCopiedDoc.getAttributeContainer() == null)
               {
                  attributeHolders.add(newCopiedDoc);
               }
               copyEPMDocumentsMap.put(count, newCopiedDoc);
               count++;
            }
            try
            {
               if (!attributeHolders.isEmpty())
               {
                  if (logger.isDebugEnabled())
                  {
                     logger.debug("Refreshing attribute containers:"+attributeHolders.size());
                  }
                  IBAValueHelper.service.refreshAttributeContainer(attributeHolders);
                  if (logger.isDebugEnabled())
                  {
                     logger.debug("Attribute containers refreshed:"+attributeHolders.size());
                  }
               }
            }
            catch (RemoteException e)
            {
               throw new WTException(e);
            }
            WTCollection token = new WTArrayList(copies.size());
            Map<Long, Set<String>> softTypebuiltinAttributeMap = new HashMap<Long, Set<String>>();
            DefaultAttributeContainer attrContainer = null;
            Set<String> builtInAttributes = null;
            // Delete the values of the file based attributes from the copies
            if(logger.isDebugEnabled())
            {
               logger.debug("deleting file based attributes");
            }
            for (Iterator attrItr = copies.persistableIterator(); attrItr.hasNext();)
            {
               EPMDocument copy = (EPMDocument) attrItr.next();
               attrContainer = (DefaultAttributeContainer) copy.getAttributeContainer();
               // File based attribute names are looked up once per type branch id and cached, so
               // ten copies of one type cause a single lookup.
               builtInAttributes = softTypebuiltinAttributeMap.get(copy.getTypeDefinitionReference()
                     .getKey().getBranchId());
               if (builtInAttributes == null)
               {
                  builtInAttributes = EPMSoftTypeServerUtilities.getFileBasedAttributes(copy
                        .getTypeDefinitionReference());
                  softTypebuiltinAttributeMap.put(copy.getTypeDefinitionReference().getKey()
                        .getBranchId(), builtInAttributes);
               }
               AttributeDefDefaultView[] attrDefs = attrContainer.getAttributeDefinitions();
               for (int j = 0; j < attrDefs.length; j++)
               {
                  if (builtInAttributes.contains(attrDefs[j].getName()))
                     attrContainer.deleteAttributeValues(attrDefs[j]);
               }
               // Only copies whose container changed are updated, in one MultiObjIBAValueDBService
               // call, and the returned objects replace those in copies.
               if (attrContainer.isContainerDirty())
               {
                  token.add(copy);
               }
            }

            // Delete all EPMParameterData of the copies
            DeleteBatchSpec deleteSpec = new DeleteBatchSpec();
            try
            {
               // A batch delete removes every EPMParameterData whose IBA holder is one of the
               // copies, without loading the rows.
               deleteSpec.setTarget(new ClassTableExpression(EPMParameterData.class));
               deleteSpec.setWhere(EPMQueryHelper.buildExpression(EPMParameterData.class,
                     "theIBAHolderReference.key.id", EPMQueryHelper.extractIds(copies)));
               if (logger.isTraceEnabled())
               {
                  logger.trace("Query to delete EPMParameterData : "+deleteSpec);
               }
            }
            catch (WTPropertyVetoException wpv)
            {
               throw new WTException(wpv);
            }
            PersistenceServerHelper.manager.execute(deleteSpec);
            if (logger.isDebugEnabled())
            {
               logger.debug("EPMParameterData deleted");
            }
            Object result = null;
            if (!token.isEmpty())
            {
               MultiObjIBAValueDBService multiAV = new MultiObjIBAValueDBService();
               if(logger.isDebugEnabled())
               {
                  logger.debug("Updating Attribute Containers");
               }
               result = multiAV.updateAttributeContainer(token);
               if(logger.isDebugEnabled())
               {
                  logger.debug("Attribute Containers updates :"+((WTCollection)result).size());
               }
               copies.connectAll((WTCollection) result, false);
            }
            try
            {
               // Contents of all copies are loaded, then every content item of every copy is
               // deleted in one call.
               ContentHelper.service.getContents(copyEPMDocumentsMap);
               WTSet contentSet = new WTHashSet();
               Iterator iterator = copies.persistableIterator();
               while (iterator.hasNext())
               {
                  contentSet.addAll(ContentHelper
                        .getContentListAll((ContentHolder) iterator.next()));
               }
               if(logger.isDebugEnabled())
               {
                  logger.debug("Deleting Contents :"+contentSet.size());
               }
               ContentServerHelper.service.deleteContent(contentSet);
               if(logger.isDebugEnabled())
               {
                  logger.debug("Contents deleted:");
               }
            }
            catch (PropertyVetoException pe)
            {
               throw new WTException(pe);
            }
         }
        
         refreshedInfos = new HashSet<CopyObjectInfo>();
         EPMDocument copiedEpmDoc = null;
         
         // Each info whose copy is still in copies is pointed at the current instance, which may
         // be one returned by makeStandalone or by the attribute update.
         for (Iterator it = copies.persistableIterator(); it.hasNext();)
         {
            copiedEpmDoc = (EPMDocument) it.next();
            CopyObjectInfo info = (CopyObjectInfo) copyInfos.get(copiedEpmDoc);
            if (info != null)
            {
               try
               {
                  info.setCopy(copiedEpmDoc);
                  refreshedInfos.add(info);
               }
               catch(WTPropertyVetoException wpv)
               {
                  throw new WTException(wpv);
               }
            }
         }
         if (logger.isDebugEnabled())
         {
            logger.debug("Validation for replace of image.");
         }
         // Image and source validation uses the persistent copies only. Histories inside this set
         // are grouped by rule ID into the documents they built.
         WTHashSet srcParts = new WTHashSet();
         Collection<CopyObjectInfo> copyDocs = objects;
         for (CopyObjectInfo aCopyInfo : copyDocs)
         {
            EPMDocument eDoc = (wt.epm.EPMDocument) aCopyInfo.getCopy();
            if (PersistenceHelper.isPersistent(eDoc))
            {
               srcParts.add(eDoc);
            }
         }
         WTHashSet derivedRepHistories = StructureServiceUtility.getDerivedRepHistoriesInSet(srcParts);
         HashMap buildIdToBuilts = new HashMap();
         Collection builtParts = null;
         for (Iterator historyIter = derivedRepHistories.persistableIterator(EPMDerivedRepHistory.class, true); historyIter.hasNext();)
         {
            EPMDerivedRepHistory aHistory = (EPMDerivedRepHistory )historyIter.next();
            builtParts = (WTHashSet)buildIdToBuilts.get(aHistory.getBuildRuleID());
            if (null == builtParts)
            {
               builtParts = new WTHashSet();
               buildIdToBuilts.put(aHistory.getBuildRuleID(), builtParts);
            }
            builtParts.add(aHistory.getBuilt());
         }
         WTHashSet allBuiltParts = new WTHashSet();
         for (Iterator idIter = buildIdToBuilts.entrySet().iterator(); idIter.hasNext();)
         {
            Map.Entry idEntry = (Map.Entry)idIter.next();
            allBuiltParts.addAll((Collection)idEntry.getValue());
         }
         WTHashSet outOfCopy = new WTHashSet(allBuiltParts);
         // Images outside the copy set are errors. Example: rule 1 built A and B, rule 2 built C,
         // and the copies are A and C. B is outside; the good sources start as A and C, rule 2's
         // set holding only C is wholly inside and removed, leaving A, so the message lists B and
         // A.
         outOfCopy.removeAll(srcParts);
         if (!outOfCopy.isEmpty())
         {
            //i have represented something that should not be published to the destination container
            WTHashSet goodSources = new WTHashSet(allBuiltParts);
            goodSources.removeAll(outOfCopy);
            //take out all the sources for a given source replacement
            for (Iterator idIter = buildIdToBuilts.entrySet().iterator(); idIter.hasNext();)
            {
               Map.Entry aBuildEntry = (Map.Entry)idIter.next();
               Collection coll = (Collection)aBuildEntry.getValue();
               if (goodSources.containsAll(coll))
               {
                  goodSources.removeAll(coll);
               }
            }
            List outOfCopyStrings = new ArrayList(outOfCopy.size());
            Iterator outOfCopyIter = outOfCopy.persistableIterator();
            while (outOfCopyIter.hasNext())
            {
               EPMDocument badPart = (EPMDocument) outOfCopyIter.next();
               outOfCopyStrings.add(badPart.getDisplayIdentity().toString());
            }
            List goodSourcesStrings = new ArrayList(goodSources.size());
            Iterator goodSourcesIter = goodSources.persistableIterator();
            while (goodSourcesIter.hasNext())
            {
               EPMDocument goodPart = (EPMDocument) goodSourcesIter.next();
               goodSourcesStrings.add(goodPart.getDisplayIdentity().toString());
            }
            Object[] errStringData = new Object[] {outOfCopyStrings, goodSourcesStrings};
            WTMessage eMessage = new WTMessage("wt.epm.util.EPMResource", "328", errStringData);
            epmErrors.add(new EPMErrorElement(goodSources, eMessage));
         }
         WTHashSet linksAndRules = new WTHashSet();
         // Histories and the rules reached through buildSource form the set removed at the end.
         linksAndRules.addAll(derivedRepHistories);
         //get all rules where the document is the source
         linksAndRules.addAll((WTCollection)EPMSrvStructureHelper.service.expand(srcParts, EPMDerivedRepRule.class, "buildSource", null, new NavigateCollectors.Links(new WTHashSet())));
        
         //get all rules where the document is the target
         if (logger.isDebugEnabled())
         {
            logger.debug("Validation for replace of source.");
         }
         // For each copy, the rules reached through buildTarget are compared with that set. A copy
         // is bad when any of its rules is missing from it.
         WTKeyedHashMap target2Rules = (WTKeyedHashMap)EPMSrvStructureHelper.service.expand(srcParts, EPMDerivedRepRule.class, "buildTarget", null, new NavigateCollectors.Links(new WTKeyedHashMap(srcParts.size(), 2), false));
                  
         EPMDerivedRepRule aRule = null;
         WTCollection badParts = new WTHashSet();
         for (Iterator it = target2Rules.wtKeySet().persistableIterator(); it.hasNext();)
         {
             EPMDocument aDoc = (EPMDocument)it.next();
             Object target = target2Rules.get(aDoc);
             if ((target != null && (((WTCollection)target).size() > 0)))
             {
                aRule = (EPMDerivedRepRule)((WTCollection)target).persistableIterator().next();
                if (!linksAndRules.containsAll((WTCollection)target))
                {
                   badParts.add(aDoc);
                }
             }
         }
         if (!badParts.isEmpty())
         {
            List badPartStrings = new ArrayList(badParts.size());
            EPMDocument badPart = null;
            Iterator badPartsIter = badParts.persistableIterator();
            while (badPartsIter.hasNext())
            {
               badPart = (EPMDocument) badPartsIter.next();
               badPartStrings.add(badPart.getDisplayIdentity().toString());
            }
            // The error element carries the last bad copy iterated, and the message uses that
            // copy's container.
            Object[] errStringData = new Object[] {badPartStrings, badPart.getContainer().getDisplayIdentity()};
            WTMessage eMessage = new WTMessage("wt.epm.util.EPMResource", "329", errStringData);
            epmErrors.add(new EPMErrorElement(badPart, eMessage));
         }
         if (!epmErrors.isEmpty())
         {
            throw new EPMNonOverrideableConflictException(epmErrors);
         }
         //passed the gauntlet, time to delete links and rules
         if (logger.isDebugEnabled())
         {
            logger.debug("Deleting all Links & Rules :", linksAndRules.size());
         }
         if (linksAndRules.size() > 0)
         {
            // Only after every check passes are the histories and rules removed, through the
            // server helper, inside the same transaction.
            PersistenceServerHelper.manager.remove(linksAndRules);
            if (logger.isDebugEnabled())
            {
               logger.debug("All Links & Rules Deleted:");
            }
         }

         // Setting transaction to null marks success, so the finally block does not roll back.
         transaction.commit();
         transaction = null;
      }
      finally
      {
         if (transaction != null)
         {
            transaction.rollback();
         }
      }
      if(logger.isDebugEnabled())
      {
         logger.debug("Refreshing Copy objects...");
      }
      // Copies are refreshed after the commit, so the returned infos hold the committed state.
      refreshCopyObjects(copies, refreshedInfos);
      if(logger.isDebugEnabled())
      {
         logger.debug("Copy objects refreshed...");
      }
      logger.elapsedTime("Time spent in execution of prepareForSaveAs", starttiming);
      if(logger.isDebugEnabled())
      {
         logger.debug("Exiting method prepareForSaveAs...");
      }
      return refreshedInfos;
   }

/**
 * Creates one EPM message (WTMessage) for a containers mismatch error between two documents
 *                  and adds it to the errors collection.
 **/
    private void createContainerMismatchError(EPMDocument fromDoc,
                                              EPMDocument toDoc,
                                              String  rightResourceKey,
                                              Collection errors)
    {
        // Both documents go into one error element, so the conflict is reported against the pair;
        // rightResourceKey picks the message.
        WTCollection objs = new WTHashSet();
        objs.add(fromDoc);
        objs.add(toDoc);
        EPMErrorElement err = new EPMErrorElement(objs,new WTMessage("wt.epm.util.EPMResource", rightResourceKey,
                                                                     new Object[] { fromDoc.getDisplayIdentity() , toDoc.getDisplayIdentity()  } ) );
        errors.add(err);
    }

    private void refreshCopyObjects(WTCollection copyObjects, Collection<CopyObjectInfo> copyInfos) throws WTException
    {
        // All copies are refreshed in one call and matched back to their infos by object
        // identifier. Infos whose copy is not in the refreshed set keep their current copy.
        WTCollection newCopyObjects = CollectionsHelper.manager.refresh(copyObjects);

        Map<ObjectIdentifier, RevisionControlled> copyObjectsMap = new HashMap<ObjectIdentifier, RevisionControlled>();
        for (Iterator itr = newCopyObjects.persistableIterator(); itr.hasNext();)
        {
            RevisionControlled obj = (RevisionControlled) itr.next();
            copyObjectsMap.put((ObjectIdentifier)PersistenceHelper.getObjectIdentifier(obj), obj);
        }

        try
        {
            for (CopyObjectInfo copyInfo : copyInfos)
            {
                ObjectIdentifier oid = (ObjectIdentifier)PersistenceHelper.getObjectIdentifier(copyInfo.getCopy());
                if (copyObjectsMap.containsKey(oid))
                {
                    copyInfo.setCopy(copyObjectsMap.get(oid));
                }
            }
        }
        catch (WTPropertyVetoException wpve)
        {
            throw new WTException(wpve);
        }
    }

    public WTCollection createEPMDerivedRepRules(WTValuedMap source2Images) throws WTException {
        if (logger.isTraceEnabled())
            logger.trace("Entering createEPMDerivedRepRules with source2Images = " + source2Images);

        WTSet newRulesAndHistories = new WTHashSet();

        // Null or empty input returns an empty set without any check.
        if (source2Images != null && !source2Images.isEmpty()) {

            WTSet sourceSet = source2Images.wtKeySet();
            WTCollection targetCollection = source2Images.wtValues();

            // Collecting errors. This avoids having to process the same data multiple times
            // to get all errors.
            Collection errorElements = new ArrayList();

            WTCollection dataLocked1 = new WTHashSet();
            for (Iterator itr = sourceSet.persistableIterator(); itr.hasNext();) {
                EPMDocument doc = (EPMDocument) itr.next();
                // Sources that are checked out or in a personal cabinet are collected and reported
                // in one error naming all of them. Targets get the same check with their own
                // message.
                if (WorkInProgressHelper.isCheckedOut(doc) || FolderHelper.inPersonalCabinet((CabinetBased) doc)) {
                    dataLocked1.add(doc);
                }
            }
            if (!dataLocked1.isEmpty()) {
                List<String> ids = new ArrayList<String>(dataLocked1.size());
                for (Iterator itr = dataLocked1.persistableIterator(); itr.hasNext();) {
                    ids.add(((EPMDocument) itr.next()).getDisplayIdentity().toString());
                }
                Object args[] = {ids};
                WTMessage msg = new WTMessage("wt.epm.util.EPMResource", "332", args);
                errorElements.add(new EPMErrorElement(sourceSet, msg));
            }

            WTCollection dataLocked2 = new WTHashSet();
            for (Iterator itr = targetCollection.persistableIterator(); itr.hasNext();) {
                EPMDocument doc = (EPMDocument) itr.next();
                if (WorkInProgressHelper.isCheckedOut(doc) || FolderHelper.inPersonalCabinet((CabinetBased) doc)) {
                    dataLocked2.add(doc);
                }
            }
            if (!dataLocked2.isEmpty()) {
                List<String> ids = new ArrayList<String>(dataLocked1.size());
                for (Iterator itr = dataLocked2.persistableIterator(); itr.hasNext();) {
                    ids.add(((EPMDocument) itr.next()).getDisplayIdentity().toString());
                }
                Object args[] = {ids};
                WTMessage msg = new WTMessage("wt.epm.util.EPMResource", "333", args);
                errorElements.add(new EPMErrorElement(targetCollection, msg));
            }

            // Check that any target is not already a build target or build source
            WTCollection contender = (WTCollection) EPMSrvStructureHelper.service.expand(targetCollection, EPMDerivedRepHistory.class, "builtBy", null, new NavigateCollectors.Links(new WTHashSet()));
            // Targets are offenders when they already appear in a derived-representation history
            // reached through builtBy or in a rule reached through buildSource. All gathered
            // errors are thrown together before any access check or write.
            WTCollection offenders = new WTHashSet();
            if (contender.size() > 0) {
                for (Iterator itr = contender.persistableIterator(); itr.hasNext();) {
                    offenders.add(((EPMDerivedRepHistory) itr.next()).getBuilt());
                }
            }

            contender = (WTCollection) EPMSrvStructureHelper.service.expand(targetCollection, EPMDerivedRepRule.class, "buildSource", null,
                    new NavigateCollectors.Links(new WTHashSet()));
            if (contender.size() > 0) {
                for (Iterator itr = contender.persistableIterator(); itr.hasNext();) {
                    offenders.add(((EPMDerivedRepRule) itr.next()).getBuildTarget());
                }
            }

            if (!offenders.isEmpty()) {
                List<String> ids = new ArrayList<String>(offenders.size());
                for (Iterator itr = offenders.persistableIterator(); itr.hasNext();) {
                    ids.add(((EPMDocument) itr.next()).getDisplayIdentity().toString());
                }
                Object args[] = {ids};
                WTMessage msg = new WTMessage("wt.epm.util.EPMResource", "334", args);
                errorElements.add(new EPMErrorElement(targetCollection, msg));
            }
            if (!errorElements.isEmpty()) {
                throw new EPMNonOverrideableConflictException(errorElements);
            }

            // Read access is required on the sources and modify access on the targets, whose
            // derived flag may be set below.
            AccessControlHelper.manager.checkAccess(sourceSet, AccessPermission.READ);
            AccessControlHelper.manager.checkAccess(targetCollection, AccessPermission.MODIFY);

            WTHashSet derivedObjects = new WTHashSet();
            for (Iterator itr = source2Images.wtKeySet().persistableIterator(); itr.hasNext();) {

                EPMDocument source = (EPMDocument) itr.next();
                EPMDocument built = (EPMDocument) source2Images.getPersistable(source);

                // Each pair gets a new direct rule with a fresh unique ID from the pool and a
                // matching history that records the source's CAD name. A pair with a null side is
                // skipped.
                if (null != source && null != built) {

                    EPMDerivedRepRule rr = EPMDerivedRepRule.newEPMDerivedRepRule(source, built, true);
                    try {
                        rr.setUniqueID(epmDerivedRepRuleIDPool.next());
                    } catch (WTPropertyVetoException e) {
                        throw new WTException(e);
                    }

                    EPMDerivedRepHistory rh = EPMDerivedRepHistory.newEPMDerivedRepHistory(source, built, rr.getUniqueID(), true, source.getCADName());

                    newRulesAndHistories.add(rr);
                    newRulesAndHistories.add(rh);

                    // Targets not yet marked derived are marked and queued for update; already
                    // derived targets are not written.
                    if(!built.isDerived()){
                        try{
                            built.setDerived(true);
                        }catch (WTPropertyVetoException wtve){
                            throw new WTException(wtve);
                        }
                        derivedObjects.add(built);
                    }
                }
            }

            Transaction trx = null;
            try {
                // Rules, histories and derived flags are written together in one transaction,
                // which is rolled back in finally unless the commit succeeded.
                trx = new Transaction();
                trx.start();

                if(newRulesAndHistories.size() > 0)
                    PersistenceServerHelper.manager.insert(newRulesAndHistories);

                if(!derivedObjects.isEmpty())
                    PersistenceServerHelper.manager.update(derivedObjects);

                trx.commit();
                trx = null;
            } finally {
                if(trx != null) trx.rollback();
            }

            if (logger.isDebugEnabled())
                logger.debug("newRulesAndHistories = " + newRulesAndHistories);

        }
        return newRulesAndHistories;
    }

    /*
     * Finds annotated EPMMemberLinks whose roleA is one of the given EPMDocuments or whose roleB is the master
     * of one of them, and collects the documents involved.
     */

    private Set<Persistable>  getAssembliesWithAnnotatedMemberLink(WTCollection roleA) throws WTException {


        // Masters map back to the input documents; when two documents share one master, the last
        // one wins.
        WTKeyedMap master2Doc = new WTKeyedHashMap();
        for (Iterator itr = roleA.persistableIterator(); itr.hasNext();) {
            EPMDocument epmDoc = (EPMDocument) itr.next();
            master2Doc.put(epmDoc.getMaster(), epmDoc);
        }

        Set<Persistable> uniqueObjects = new HashSet<Persistable>();
        try{
            QuerySpec qs = new QuerySpec(EPMMemberLink.class);

            // Annotated member links are found whose role A is an input document or whose role B
            // is the master of one. The OR is wrapped in parentheses so the annotated condition
            // applies to both branches.
            SearchCondition sc = new SearchCondition(EPMMemberLink.class, "annotated", "TRUE");
            qs.appendWhere(sc, new int[]{0});
            qs.appendAnd();

            qs.appendOpenParen();
            qs.appendWhere(EPMQueryHelper.buildExpression(EPMMemberLink.class, "roleAObjectRef.key.id",
                    EPMQueryHelper.extractIds(roleA)),
                    new int[]{0});
            qs.appendOr();
            qs.appendWhere(EPMQueryHelper.buildExpression(EPMMemberLink.class, "roleBObjectRef.key.id",
                    EPMQueryHelper.extractIds(master2Doc.wtKeySet())),
                    new int[]{0});
            qs.appendCloseParen();

            QueryResult qr = PersistenceHelper.manager.find(qs);
            while(qr.hasMoreElements()){
                EPMMemberLink memberLink = (EPMMemberLink) qr.nextElement();
                EPMDocumentMaster master = (EPMDocumentMaster) memberLink.getRoleBObject();
                Persistable part = (Persistable) memberLink.getRoleAObject();
                Persistable parent = (Persistable) master2Doc.get(master);


                // The document of the used master is reported when it is an input, otherwise the
                // using document. The using document is also reported when it is itself an input,
                // so a link between two inputs reports both.
                if (parent != null){
                    uniqueObjects.add(parent);
                }else{
                    uniqueObjects.add(part);
                }

                if (master2Doc.containsValue(part)){
                    uniqueObjects.add(part);
                }
                if (logger.isTraceEnabled())
                    logger.trace("annotated member link : "+ memberLink);
            }
        }catch(QueryException qe){
            throw new WTException(qe);
        }
        return uniqueObjects;
    }

    /**
     * Similar to {@link wt.epm.structure.EPMStructureService#navigate(WTCollection, Class, String, QuerySpec, EPMStructureService.NavigateResultProcessor) navigate}, but
     * returns result in a {@link wt.fc.QueryResult QueryResult} instead of a {@link NavigateCollectors.ClassifiedResult ClassifiedResult}.
     * No processing is provided and only a single-level traversal ("expanded navigation") is supported.
     * <p>
     * The QueryResult contains a vector of arrays.
     * Each array in the vector contains two Persistable objects, the first being a link object
     * (e.g., x.y.z.SomeObjectLink), the second being the far (traversed) object
     * (e.g., a x.y.z,SomeObject).  If necessary, the caller can increase efficiency by ignoring the second object
     * and taking only the first (current) object.
     * <p>
     * There are no guarantees as to type correctness since very few restrictions of type are
     * enforced at the time that relationships are modeled. It is suggested that the caller use a try construct
     * around instantiated object methods and implement necessary error processing.
     *
     * <p>
     * The result arrays are a "naked set" and are not "sensitive to changes".

     *
     * @param relToDependents the collection of objects to be traversed
     * @param toRelationshipClass the class of the link in the relationship
     * @param roleName the role of the objects to be traversed (the "dependents")
     * @param spec a filtering criteria to be applied to the traversal. Null means no filtering.
     * @return a QueryResult containing both the selected objects and their corresponding links.
     */
    @SuppressWarnings("rawtypes")
    public QueryResult expand(QueryResult relToDependents,
                              Class toRelationshipClass,
                              String roleName,
                              QuerySpec spec)
    throws WTException
    {
        List paths =
        (List) EPMNavigateUtility.navigate(
               new WTArrayList(relToDependents.getObjectVectorIfc().getVector()),
               new Relationship(toRelationshipClass, roleName),
               spec,
               new NavigateCollectors.LinksObjects(new ArrayList()),
               true
       );

      // Each link becomes a two-element array holding the link and its object in the navigated
      // role, wrapped as a QueryResult.
      Vector objs = new Vector(paths.size());
      for (Iterator pi = paths.iterator(); pi.hasNext();) {
         BinaryLink l = (BinaryLink) pi.next();
         objs.add(new Persistable[]{l, (Persistable) BinaryLinkUtilities.getRoleObject(l, roleName)});
      }

      return new QueryResult(new ObjectSetVector(objs));

    }

   public QueryResult expand(QueryResult qrNavigate, Class relClass, String role, QuerySpec qspec, boolean expandUpdate) throws WTException {
      // Expansion variant that returns a QueryResult. expandUpdate is passed to
      // QueryResultProcessor in the slot where the navigate methods pass noFilter.
      return (QueryResult) EPMNavigateUtility.navigate(new WTArrayList(qrNavigate.getObjectVectorIfc().getVector()),new Relationship(relClass, role),qspec, new EPMNavigateUtility.QueryResultProcessor(expandUpdate), true);
   }

    public EPMContainedIn copyContainedInLink(EPMContainedIn originalLink,
                                                 EPMDocument newDocument,
                                                 EPMFamilyTable newFamilyTable)
    throws WTException
    {
        Transaction trx = null;
        try {
            // The link copy, its cells and the final save run in one transaction, which is rolled
            // back in finally on any failure.
            trx = new Transaction();
            trx.start();
            EPMContainedIn newLink = (EPMContainedIn) PersistenceServerHelper.manager.copyLink(originalLink, newFamilyTable, "containedIn", newDocument);

            // Every family table cell linked to the original contained-in link is recreated on the
            // new link. Dependency cells also keep their unique id, suppressed flag and child
            // name.
            QueryResult qr = PersistenceHelper.manager.navigate(originalLink,
                                                                "cell",
                                                                EPMFamilyTableCellContainedInLink.class, true);
            while(qr.hasMoreElements()) {
                EPMFamilyTableCell originalCell = (EPMFamilyTableCell) qr.nextElement();
                EPMFamilyTableCell newCell = null;
                if (originalCell instanceof wt.epm.familytable.EPMFamilyTableCellDependency) {
                    wt.epm.familytable.EPMFamilyTableCellDependency originalDependency = (wt.epm.familytable.EPMFamilyTableCellDependency) originalCell;
                    EPMFamilyTableCellDependency newDependency = EPMFamilyTableCellDependency.newEPMFamilyTableCellDependency(originalDependency.isInherited(),
                                    originalDependency.isDefinedHere(),
                                    originalCell.getColumn(),
                                    newLink);
                    try {
                        newDependency.setUniqueId(originalDependency.getUniqueId());
                        newDependency.setSuppressed(originalDependency.isSuppressed());
                        newDependency.setChildName(originalDependency.getChildName());
                        newCell = newDependency;
                    } catch (WTPropertyVetoException e) {
                        throw new WTException(e);
                    }
                } else {
                    newCell = EPMFamilyTableCell.newEPMFamilyTableCell(originalCell.isInherited(),
                                                                       originalCell.isDefinedHere(),
                                                                       originalCell.getColumn(),
                                                                       newLink);
                }
                newCell =  (EPMFamilyTableCell) PersistenceHelper.manager.save(newCell);
            }
            // The new link is saved after its cells, and the saved instance is returned.
            newLink= (EPMContainedIn) PersistenceHelper.manager.save(newLink);
            trx.commit();
            trx = null;
            return newLink;
        } finally {
            if(trx != null) trx.rollback();
        }
    }


   /**
    * Given an input vector of persistable objects, navigate the specified relationship,
    * optionally filter the traversed objects using the specified criteria and
    * process the result(s) using the specified processor.
    * <p>
    *
    * @param roots the collection of objects to be traverse
    * @param toParentsRelationshipClass the class of the link in the relationship
    * @param fromParentRole the role of the objects to be traversed
    * @param spec a filtering criteria to be applied to the traversal. Null means no filtering.
    * @param processor the NavigateResultProcessor performing whatever operations are required on the result
    */

@SuppressWarnings("rawtypes")
    public Object navigate (WTCollection roots,
                            Class        toParentsRelationshipClass,
                            String       fromParentRole,
                            QuerySpec    spec,
                            NavigateResultProcessor processor)
    throws WTException {

      // false marks plain navigation; the expand method below passes true for an expansion.
      Object result =
       EPMNavigateUtility.navigate(
           roots,
           new Relationship(toParentsRelationshipClass, fromParentRole),
           spec,
           processor,
           false);

      return result;
    }


   /**
    * Similar to {@link wt.epm.structure.EPMStructureService#navigate(WTCollection, Class, String, QuerySpec, EPMStructureService.NavigateResultProcessor) navigate},
    * but the traversal is done as an expansion.
    * <p>
    *
    * @param roots the collection of objects to be traverse
    * @param toParentsRelationshipClass the class of the link in the relationship
    * @param fromParentRole the role of the objects to be traversed
    * @param spec a filtering criteria to be applied to the traversal. Null means no filtering.
    * @param processor the NavigateResultProcessor performing whatever operations are required on the result
    */

    @SuppressWarnings("rawtypes")
    public Object expand(WTCollection roots,
                         Class          toParentsRelationshipClass,
                         String         fromParentRole,
                         QuerySpec      spec,
                         NavigateResultProcessor processor)
    throws WTException {

      Object result =
       EPMNavigateUtility.navigate(
           roots,
           new Relationship(toParentsRelationshipClass, fromParentRole),
           spec,
           processor,
           true);

      return result;
    }


    /**
    * Navigates to the build rule sources of the given objects, for all build rule types.
    *
    * @param   wdc the objects to navigate from.
    * @param   fromMaster if true indicates that navigation is via the master.
    */
   public WTKeyedMap navigateBuildRuleSources(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace, NavigationCriteria criteria) throws WTException {
      // All build rule types, passed as a null set, and no latest-only query.
      return navigateBuildRuleSources(wdc, fromMaster, workspace, null, criteria, false);
    }

   public WTKeyedMap navigateBuildRuleTargets(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace, NavigationCriteria criteria) throws WTException {
      return navigateBuildRuleTargets(wdc, fromMaster, workspace, null, criteria, false);
   }

   public WTKeyedMap navigateBuildRuleSources(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace, NavigationCriteria criteria, boolean queryLatestOnly)
           throws WTException {

      // The latest-only flag only affects filtering: the unfiltered navigation runs first, then
      // filterBuildRules gets queryLatestOnly and useAttrs true for sources. Empty results skip
      // the filter.
      WTKeyedMap buildRuleSources = navigateBuildRuleSources(wdc, fromMaster, workspace, criteria);

      if (logger.isTraceEnabled())
         logger.trace("navigateBuildRuleSources(): buildRuleSources: " + buildRuleSources);

      if (buildRuleSources.isEmpty()) {
         if (logger.isTraceEnabled())
            logger.trace("navigateBuildRuleSources(): buildRuleSources is empty. No filtering required.");
         return buildRuleSources;
      } else {
         WTKeyedMap filteredResult = filterBuildRules(buildRuleSources, fromMaster, queryLatestOnly, true);

         if (logger.isTraceEnabled())
            logger.trace("navigateBuildRuleSources(): filteredBuildRuleSources: " + filteredResult);

         return filteredResult;
      }
   }

   public WTKeyedMap navigateBuildRuleTargets(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace, NavigationCriteria criteria, boolean queryLatestOnly)
           throws WTException {

      WTKeyedMap buildRuleTargets = navigateBuildRuleTargets(wdc, fromMaster, workspace, criteria);

      if (logger.isTraceEnabled())
         logger.trace("navigateBuildRuleTargets(): buildRuleTargets: " + buildRuleTargets);

      if (buildRuleTargets.isEmpty()) {
         if (logger.isTraceEnabled())
            logger.trace("navigateBuildRuleTargets(): buildRuleTargets is empty. No filtering required.");
         return buildRuleTargets;
      } else {
         // Targets are filtered with useAttrs false.
         WTKeyedMap filteredResult = filterBuildRules(buildRuleTargets, fromMaster, queryLatestOnly, false);

         if (logger.isTraceEnabled())
            logger.trace("navigateBuildRuleTargets(): filteredBuildRuleTargets: " + filteredResult);

         return filteredResult;
      }
   }


   public WTKeyedMap navigateBuildRuleSources(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace,
                                              Set<BuildRuleType> buildRuleTypes, NavigationCriteria criteria, boolean queryLatestOnly) throws WTException {

      // Sources start from parts and reach documents, using the workspace's document config spec
      // when there is a workspace. queryLatestOnly is passed as pdmCS, so with no workspace and no
      // criteria it applies a PDMConfigRule configuration.
      WTKeyedMap buildRuleSources = navigateBuildRules(wdc, fromMaster, workspace, buildRuleTypes, criteria, WTPart.class, EPMDocument.class,
              workspace != null ? workspace.getDocConfigSpec() : null, queryLatestOnly);

      return buildRuleSources;
   }

   public WTKeyedMap navigateBuildRuleTargets(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace,
                                              Set<BuildRuleType> buildRuleTypes, NavigationCriteria criteria, boolean queryLatestOnly) throws WTException {

      // Targets start from documents and reach parts, using the workspace's part config spec.
      WTKeyedMap buildRuleTargets = navigateBuildRules(wdc, fromMaster, workspace, buildRuleTypes, criteria, EPMDocument.class, WTPart.class,
                                                       workspace != null ? workspace.getPartConfigSpec() : null, queryLatestOnly);
      return buildRuleTargets;
   }

   public WTKeyedMap navigateBuildHistorySources(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace,
         Set<BuildRuleType> buildRuleTypes, NavigationCriteria criteria) throws WTException {

      // Build history sources never use the PDM rule configuration; the targets method passes
      // queryLatestOnly for it.
      WTKeyedMap buildHistorySources = navigateBuildHistories(wdc, fromMaster, workspace, buildRuleTypes, criteria,
            WTPart.class, EPMDocument.class, workspace != null ? workspace.getDocConfigSpec() : null, false);

      return buildHistorySources;
   }

   public WTKeyedMap navigateBuildHistoryTargets(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace,
         Set<BuildRuleType> buildRuleTypes, NavigationCriteria criteria, boolean queryLatestOnly) throws WTException {

      WTKeyedMap buildHistoryTargets = navigateBuildHistories(wdc, fromMaster, workspace, buildRuleTypes, criteria,
            EPMDocument.class, WTPart.class, workspace != null ? workspace.getPartConfigSpec() : null,
                                                              queryLatestOnly);

      return buildHistoryTargets;
   }

   public WTKeyedMap navigateBuildRuleAssociationLinkSources(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace,
                                          Set<BuildRuleType> buildRuleTypes, NavigationCriteria criteria) throws WTException {

      // Association links never use the PDM rule configuration.
      WTKeyedMap buildRuleAssociationLinkSources = navigateBuildRuleAssociationLinks(wdc, fromMaster, workspace, buildRuleTypes, criteria,
              WTPart.class, EPMDocument.class, workspace != null ? workspace.getDocConfigSpec() : null);
      return buildRuleAssociationLinkSources;
   }

   public WTKeyedMap navigateBuildRuleAssociationLinkTargets(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace,
                                          Set<BuildRuleType> buildRuleTypes, NavigationCriteria criteria) throws WTException {

      WTKeyedMap buildRuleAssociationLinkTargets = navigateBuildRuleAssociationLinks(wdc, fromMaster, workspace, buildRuleTypes, criteria,
              EPMDocument.class, WTPart.class, workspace != null ? workspace.getPartConfigSpec() : null);
      return buildRuleAssociationLinkTargets;
   }

   public WTKeyedMap navigateBuildLinkSources(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace,
                                              Set<BuildRuleType> buildRuleTypes, NavigationCriteria criteria,
                                              boolean includeBuildRuleTargets, boolean includeBuildHistoryTargets,
                                              boolean includeBuildRuleAssociationLinkTargets) throws WTException {

      // The arguments are positional: includeBuildRuleTargets becomes ignoreBHForLatest,
      // includeBuildHistoryTargets becomes latestOnly, and includeBuildRuleAssociationLinkTargets
      // becomes pdmCS of navigateBuildLinks.
      WTKeyedMap buildLinkSources = navigateBuildLinks(wdc, fromMaster, workspace, buildRuleTypes, criteria,
              includeBuildRuleTargets, includeBuildHistoryTargets, WTPart.class, EPMDocument.class,
              workspace != null ? workspace.getDocConfigSpec() : null, includeBuildRuleAssociationLinkTargets);

      return buildLinkSources;
   }

   public WTKeyedMap navigateBuildLinkTargets(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace,
                                              Set<BuildRuleType> buildRuleTypes, NavigationCriteria criteria,
                                              boolean includeBuildRuleSources, boolean includeBuildHistorySources,
                                              boolean includeBuildRuleAssociationLinkSources) throws WTException {

      // Same positional mapping as navigateBuildLinkSources, but seeded from documents and
      // configured with the part config spec.
      WTKeyedMap buildLinkSources = navigateBuildLinks(wdc, fromMaster, workspace, buildRuleTypes, criteria,
              includeBuildRuleSources, includeBuildHistorySources, EPMDocument.class, WTPart.class,
              workspace != null ? workspace.getPartConfigSpec() : null, includeBuildRuleAssociationLinkSources);
      return buildLinkSources;
   }

   public WTKeyedMap navigateDescribedBy(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace,
                                         NavigationCriteria criteria, boolean findLatest) throws WTException {

      // Only WTParts seed this navigation; without any, the shared empty keyed map is returned.
      // Passive associated CAD documents are navigated, with findLatest controlling latest per
      // version.
      WTCollection partCollection = wdc.subCollection(WTPart.class, true);
      if (partCollection.isEmpty()) {
         if (logger.isTraceEnabled()) {
            logger.trace("navigateDescribedBy(): No seed parts. Nothing to do.");
         }
         return CollectionsHelper.EMPTY_KEYED_MAP;
      }

      AssociatedCADDocs relationship = new AssociatedCADDocs();
      relationship.setTypes(AssociatedCADDocs.Type.PASSIVE);
      relationship.setReturnLatestPerVersion(findLatest);

      WTKeyedMap result = navigateRelationship(partCollection, fromMaster, workspace, criteria, relationship,
              workspace != null ? workspace.getDocConfigSpec() : null);
      return result;
   }

    @Override
    public WTKeyedMap navigateDescribes(WTCollection seedObjects, boolean navigateToOtherSide, EPMWorkspace workspace,
                                            NavigationCriteria criteria, boolean latestOnly)
        throws WTException {
        // Mirror of navigateDescribedBy: from documents to passive associated parts, using the
        // part config spec.
        WTCollection epmDocuments = seedObjects.subCollection(wt.epm.EPMDocument.class, true);
        if (epmDocuments.isEmpty()) {
            if (logger.isTraceEnabled()) {
                logger.trace("navigateDescribes(): No seed documents. Nothing to do.");
            }
            return CollectionsHelper.EMPTY_KEYED_MAP;
        }
        CADAssociatedParts cadAssocParts = new CADAssociatedParts();
        cadAssocParts.setTypes(CADAssociatedParts.Type.PASSIVE);
        cadAssocParts.setReturnLatestPerVersion(latestOnly);
        return navigateRelationship(epmDocuments, navigateToOtherSide, workspace, criteria, cadAssocParts,
            (workspace != null) ? workspace.getPartConfigSpec() : null);
    }

    @Override
    public WTKeyedMap navigateContentAndCalculatedAssociations(WTCollection seedObjects)
        throws WTException {
        // Collects seed id and other side for the relationship from
        // UIRelationships.newAssociatedCADDocs(false); no configuration is set.
        return
            EPMNavigateHelper.navigate(seedObjects, UIRelationships.newAssociatedCADDocs(false),
                new CollectItem[] {
                    CollectItem.SEED_ID, CollectItem.OTHERSIDE
                }).getResults(new WTKeyedHashMap());
    }

    @Override
    public WTKeyedMap navigateBuildLinkSourcesExceptECADModelItemsWithImages(WTCollection seedObjects) 
      throws WTException {

      // model items without a sub type, or not an ECAD board/schematic/component, or not representation-only links
      Filter f1 = new Filter(BuildLinks.MODEL_ITEM_MASTER, "itemSubType", Filter.Condition.IS_NULL);
      Filter f2 = new Filter(BuildLinks.MODEL_ITEM_MASTER, "itemSubType", Filter.Condition.NOT_IN,
          new ModelItemSubType[] {ECAD_BOARD, ECAD_SCHEMATIC, ECAD_COMPONENT});
      // Combined, the filter drops only representation-only links to ECAD board, schematic or
      // component model items. It applies to active associations reached through model items.
      f1 = new Filter(f1, Filter.Condition.OR, f2);
      Filter f3 = Filter.negate(BuildLinks.REPRESENTATION_ONLY);
      f1 = new Filter(f1, Filter.Condition.OR, f3);
      
      AssociatedCADDocs cadDocs = UIRelationships.newAssociatedCADDocs(true);
      cadDocs.setNavigateViaModelItems(true);
      cadDocs.filterByType(AssociatedCADDocs.Type.ACTIVE, f1);
      return EPMNavigateHelper.navigate(seedObjects, cadDocs, new CollectItem[] {CollectItem.SEED_ID, CollectItem.OTHERSIDE}).getResults(new WTKeyedHashMap());
      }
    
    private WTKeyedMap navigateBuildRules(WTCollection seedObjects, boolean navigateToOtherSide, EPMWorkspace workspace,
                                          Set<EPMStructureService.BuildRuleType> types, NavigationCriteria criteria,
                                          Class<? extends Persistable> seedClass,
                                          Class<? extends Persistable> otherSideClass,
                                          ConfigSpec searchCS, boolean pdmCS)
        throws WTException {
        // Each private navigate helper only picks the relationship class;
        // navigateBuildRelationship does the rest.
        return navigateBuildRelationship(seedObjects, navigateToOtherSide, workspace, types, criteria, seedClass,
            new BuildRules(seedClass, otherSideClass), searchCS, pdmCS);
    }

    private WTKeyedMap navigateBuildHistories(WTCollection seedObjects, boolean navigateToOtherSide,
                                                  EPMWorkspace workspace, Set<EPMStructureService.BuildRuleType> types,
                                                  NavigationCriteria criteria, Class<? extends Persistable> seedClass,
                                                  Class<? extends Persistable> otherSideClass,
                                                  ConfigSpec searchCS, boolean pdmCS)
        throws WTException {
        return navigateBuildRelationship(seedObjects, navigateToOtherSide, workspace, types, criteria, seedClass,
            new BuildHistories(seedClass, otherSideClass), searchCS, pdmCS);
    }

    private WTKeyedMap navigateBuildRuleAssociationLinks(WTCollection seedObjects, boolean navigateToOtherSide,
                                                             EPMWorkspace workspace, Set<EPMStructureService.BuildRuleType> types,
                                                             NavigationCriteria criteria, Class<? extends Persistable> seedClass,
                                                             Class<? extends Persistable> otherSideClass,
                                                             ConfigSpec searchCS) throws WTException {
        return navigateBuildRelationship(seedObjects, navigateToOtherSide, workspace, types, criteria, seedClass,
            new BuildAssociatedObjects(seedClass, otherSideClass), searchCS, false);
    }

    private WTKeyedMap navigateBuildRelationship(WTCollection seedObjects, boolean navigateToOtherSide,
                                                     EPMWorkspace workspace, Set<EPMStructureService.BuildRuleType> types,
                                                     NavigationCriteria criteria, Class<? extends Persistable> seedClass,
                                                     wt.epm.navigator.Relationship relationship, ConfigSpec searchCS, boolean pdmCS)
        throws WTException {
       // Only seeds of seedClass are navigated; with none, the shared empty keyed map is returned
       // without a query. The result maps seeds to links, or to objects on the other side when
       // navigateToOtherSide is true.
       WTCollection seedSubCollection = seedObjects.subCollection(seedClass, true);
        if (seedSubCollection.isEmpty()) {
            if (logger.isTraceEnabled()) {
                logger.trace("navigateBuildRelationship(): No seeds of type " + seedClass.getName() + ". Nothing to do.");
            }
            return CollectionsHelper.EMPTY_KEYED_MAP;
       }
        setBuildRuleType(relationship, types);
        setConfiguration(relationship, workspace, criteria, searchCS, pdmCS);
        return EPMNavigateHelper.navigate(seedSubCollection, relationship,
            new CollectItem[] {
                CollectItem.SEED,
                (!navigateToOtherSide) ? CollectItem.LINK : CollectItem.OTHERSIDE}).getResults(new WTKeyedHashMap());
    }

    private WTKeyedMap navigateBuildLinks(WTCollection seedObjects, boolean navigateToOtherSide,
                                              EPMWorkspace workspace, Set<EPMStructureService.BuildRuleType> types,
                                              NavigationCriteria criteria, boolean ignoreBHForLatest,
                                              boolean latestOnly, Class<? extends Persistable> seedClass,
                                              Class<? extends Persistable> otherSideClass,
                                              ConfigSpec searchCS, boolean pdmCS)
        throws WTException {
        WTCollection seedSubCollection = seedObjects.subCollection(seedClass, true);
        if (seedSubCollection.isEmpty()) {
            if (logger.isTraceEnabled()) {
                logger.trace("navigateBuildLinks(): No seeds of type " + seedClass.getName() + ". Nothing to do.");
            }
            return CollectionsHelper.EMPTY_KEYED_MAP;
       }
        // Build links also honor latest per version and whether build histories are ignored when
        // finding the latest.
        BuildLinks buildLinks = new BuildLinks(seedClass, otherSideClass);
        setBuildRuleType(buildLinks, types);
        setConfiguration(buildLinks, workspace, criteria, searchCS, pdmCS);
        buildLinks.setReturnLatestPerVersion(latestOnly);
        buildLinks.setIgnoreBuildHistoryForLatest(ignoreBHForLatest);
        return EPMNavigateHelper.navigate(seedSubCollection, buildLinks,
            new CollectItem[] {
                CollectItem.SEED,
                (!navigateToOtherSide) ? CollectItem.LINK : CollectItem.OTHERSIDE}).getResults(new WTKeyedHashMap());
    }

    /**
     * Method used to filter the build rules of the given map.
     */
    private WTKeyedMap filterBuildRules(WTKeyedMap buildLinks, boolean lookupTypes, boolean latest, boolean useAttrs)
        throws WTException {
        // BuildRulesFilter does the work; lookupTypes receives the caller's fromMaster flag.
        return (new BuildRulesFilter(buildLinks, lookupTypes, latest, useAttrs)).filterBuildRules();
    }

    private WTKeyedMap navigateRelationship(WTCollection seedObjects, boolean navigateToOtherSide, EPMWorkspace workspace,
                                                NavigationCriteria criteria, wt.epm.navigator.Relationship relationship, ConfigSpec searchCS)
        throws WTException {
        // No build rule type filter and no PDM rule are applied here.
        setConfiguration(relationship, workspace, criteria, searchCS, false);
        return EPMNavigateHelper.navigate(seedObjects, relationship,
            new CollectItem[] {
                CollectItem.SEED,
                (!navigateToOtherSide) ? CollectItem.LINK : CollectItem.OTHERSIDE}).getResults(new WTKeyedHashMap());
    }

    private void setConfiguration(wt.epm.navigator.Relationship relationship, EPMWorkspace workspace, NavigationCriteria criteria,
                                      ConfigSpec searchCS, boolean pdmCS)
        throws WTException {
        // Precedence: a workspace wins, then navigation criteria, then the PDM rule when pdmCS is
        // true. With none of these, the relationship keeps its own configuration.
        if (workspace != null) {
            relationship.setConfiguration(new WorkspaceConfiguration(workspace, searchCS));
       } else if (criteria != null) {
            relationship.setConfiguration(constructConfiguration(criteria));
       } else if (pdmCS) {
            relationship.setConfiguration(new Configuration(new PDMConfigRule()));
       }
    }

    /**
     * Method used to set build rule types to navigate.
     */
    private void setBuildRuleType(wt.epm.navigator.Relationship relationship, Set<EPMStructureService.BuildRuleType> types) {
        Filter filter = null;
        // Filters of the requested types are ORed, so STRUCTURE and IMAGE give BUILDS_STRUCTURE OR
        // REPRESENTATION_ONLY. A null or empty set, or types without a filter, leave the
        // relationship unfiltered.
        if (types != null && !types.isEmpty()) {
            for (Iterator<EPMStructureService.BuildRuleType> i = types.iterator(); i.hasNext();) {
                EPMStructureService.BuildRuleType type = i.next();
                Filter current = buildRuleTypeToFilter.get(type);
                if (current == null) {
                    continue;
                } else if (filter == null) {
                    filter = current;
               } else {
                    filter = new Filter(filter, Filter.Condition.OR, current);
               }
            }
        }
        if (filter != null) {
            relationship.filterBy(filter);
        }
    }

    private Configuration constructConfiguration(NavigationCriteria criteria)
        throws WTException {
        List configSpecs = criteria.getConfigSpecs();
        // When a sandbox config is found among the criteria's config specs, the configuration is
        // scoped to that sandbox's container.
        if (configSpecs != null && !configSpecs.isEmpty()) {
            SandboxConfigSpec sandboxSpec = getSandboxConfigSpec(configSpecs);
            if (sandboxSpec == null) {
                return new Configuration(criteria);
            } else {
                return new Configuration(criteria, sandboxSpec.getSandboxContainer());
           }
        } else {
            return new Configuration(criteria);
       }
    }

    /**
     * Method used to find a sandbox config spec among config specs in navigation criteria.
     */
    private SandboxConfigSpec getSandboxConfigSpec(List<ConfigSpec> configSpecs) {
        // The first spec that is a sandbox spec, or a part or document spec with an active
        // sandbox, decides; null when none matches.
        for (Iterator<ConfigSpec> i = configSpecs.iterator(); i.hasNext();) {
            ConfigSpec spec = i.next();
            if (spec instanceof SandboxConfigSpec) {
                return ((SandboxConfigSpec) spec);
            } else if (spec instanceof WTPartConfigSpec && ((WTPartConfigSpec) spec).isSandboxActive()) {
                return ((WTPartConfigSpec) spec).getSandbox();
            } else if (spec instanceof EPMDocConfigSpec && ((EPMDocConfigSpec) spec).isSandboxActive()) {
                return ((EPMDocConfigSpec) spec).getSandboxConfig();
            }
        }
        return null;
    }

    public static long getNextEPMLinkSequence()
        throws WTException {
        // Draws the next value from the link ID pool for EPMDependencyLink unique IDs.
        return epmLinkIDPool.next();
    }

    protected void validatePreStore(WTCollection links)
        throws WTException {
        // Role ids go into parallel arrays, so index i pairs a link's document with its family
        // table.
        ObjectIdentifier[] roleAObjectIds = new ObjectIdentifier[links.size()];
        ObjectIdentifier[] roleBObjectIds = new ObjectIdentifier[links.size()];
        int count = 0;
        for (Iterator i = links.persistableIterator(); i.hasNext();) {
            EPMContainedIn link = (EPMContainedIn) i.next();
            roleAObjectIds[count] = ((ObjectIdentifier) link.getRoleAObjectId());
            roleBObjectIds[count] = ((ObjectIdentifier) link.getRoleBObjectId());
            count++;
       }
        // When the current application equals the application type named by this string, each pair
        // is refreshed and the document is prepared for modification, falling back to the family
        // table when the document is refused. Otherwise all role A documents are prepared at once,
        // except during a non-latest checkout or when MethodContext holds the restore key.
        if (EPMApplicationType.toEPMApplicationType("PROINTRALINKGATEWAY").equals(EPMContextHelper.getApplication())) {
            for (int i = 0; i < roleAObjectIds.length; i++) {
                EPMDocument epmDocument = (EPMDocument) PersistenceHelper.manager.refresh(roleAObjectIds[i]);
                EPMSepFamilyTable familyTable = (EPMSepFamilyTable) PersistenceHelper.manager.refresh(roleBObjectIds[i]);
                try {
                    PersistenceHelper.manager.prepareForModification(epmDocument);
               } catch (WTException ex) {
                    PersistenceHelper.manager.prepareForModification(familyTable);
               }
            }
       } else if ((!EPMWorkspaceHelper.isNonlatestCheckoutInProgress()) && ((MethodContext.getContext() == null) || (MethodContext.getContext().get("ixb_restore_context_key") == null))) {
            WTArrayList list = new WTArrayList(Arrays.asList(roleAObjectIds));
            PersistenceHelper.manager.prepareForModification(list);
       }
    }

    protected void validatePreModify(WTCollection links)
        throws WTException {
        // Skipped while a sandbox checkout runs; otherwise the role B objects of the links must be
        // modifiable.
        if (!EPMEventServiceHelper.isSandboxCheckoutInProgress()) {
            WTCollection seedIds = new WTHashSet();
            int count = 0;
            for (Iterator i = links.persistableIterator(); i.hasNext();) {
                EPMContainedIn link = (EPMContainedIn) i.next();
                seedIds.add((ObjectIdentifier) link.getRoleBObjectId());
                count++;
            }
            PersistenceHelper.manager.prepareForModification(seedIds);
        }
    }

    private void validatePreModifyOrPreStoreForMemberLinks(WTCollection newOrModifiedLinks)
        throws WTException {
        WTCollection epmMemberLinks = newOrModifiedLinks.subCollection(EPMMemberLink.class);
        // The used masters are inflated, reusing any masters already in the batch, so their
        // subtype can be read.
        LinkUtilities.inflateRoleObjects(epmMemberLinks, EPMMemberLink.class, "uses",
            newOrModifiedLinks.subCollection(EPMDocumentMaster.class));
        WTCollection checkoutLinkParents = new WTHashSet(epmMemberLinks.size());
        WTCollection existingParents = new WTHashSet(epmMemberLinks.size());
        for (Iterator i = epmMemberLinks.persistableIterator(); i.hasNext();) {
            EPMMemberLink link = (EPMMemberLink) i.next();
            EPMDocument parent = (EPMDocument) link.getRoleAObject();
            EPMDocumentMaster child = (EPMDocumentMaster) link.getRoleBObject();
            // Only links whose child is an instrumented assembly matter, and they are allowed when
            // the parent is one too. Any other parent is an error: a working copy created in this
            // transaction is reported against its original, other parents against themselves.
            if (child.getDocSubType() != null &&
                    child.getDocSubType().equals(EPMDocSubType.toEPMDocSubType("INSTRUMENTED_ASSEMBLY"))) {
                if ((parent.getDocSubType() != null) &&
                        (parent.getDocSubType().equals(EPMDocSubType.toEPMDocSubType("INSTRUMENTED_ASSEMBLY")))) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Instrumented assembly " + child.getName() + "'s parent is also an instrumented assembly " +
                            parent.getName());
                    }
                    continue;
                }
                if (WorkInProgressHelper.isWorkingCopy(parent) &&
                        PersistenceServerHelper.isPersistedInTransaction(PersistenceHelper.getObjectIdentifier(parent))) {
                    checkoutLinkParents.add(parent);
               } else {
                    existingParents.add(parent);
               }
            }
        }
        if (checkoutLinkParents.isEmpty() && existingParents.isEmpty()) {
            return;
       }
        Collection errorElements = new ArrayList<>();
        if (!checkoutLinkParents.isEmpty()) {
            Set checkins = WorkInProgressHelper.service.getWorkingToOriginalMap(checkoutLinkParents).entrySet();
            for (Iterator i = checkins.iterator(); i.hasNext();) {
                WTValuedMap.WTValuedEntry entry = (WTValuedMap.WTValuedEntry) i.next();
                WTMessage message = new WTMessage("wt.epm.util.EPMResource", "406", null);
                EPMErrorElement element = new EPMErrorElement(entry.getValueAsPersistable(), message);
                errorElements.add(element);
                logger.error("Reverse build failed : " + element.getMsgString());
           }
       }
        if (!existingParents.isEmpty()) {
            Iterator i = existingParents.persistableIterator();
            for (; i.hasNext(); ) {
                WTMessage message =
                    new WTMessage("wt.epm.util.EPMResource", "406", null);
                errorElements.add(new EPMErrorElement((Persistable) i.next(), message));
           }
        }
        // Reached only with at least one offender, so this line always throws.
        throw new EPMNonOverrideableConflictException(errorElements);
    }

    protected void validateMasterDelete(DocumentMaster documentMaster)
        throws WTException {
        Object localProperties = null;
        try {
            if (Boolean.parseBoolean(WTProperties.getLocalProperties().getProperty("wt.epm.validate.delete"))) {
                return;
           }
       } catch (Exception e) {
            throw new WTException(e);
       }
    }

    private void processNewVersionEvent(WTCollection newDocuments)
        throws WTException {
        // No check is made during a sandbox checkout or check-in, or during a family revise.
        if (EPMEventServiceHelper.isSandboxCheckoutInProgress() || EPMDocumentHelper.isEPMFamilyReviseInProgress() ||
                EPMEventServiceHelper.isSandboxCheckinInProgress()) {
            return;
        }
        // Predecessors of the new versions that are new in the workspace and not checked out make
        // the revision fail with one conflict exception naming them.
        WTSet newIterations = EPMWorkspaceHelper.manager.getNewObjects(
            WorkInProgressHelper.service.derivedFroms(newDocuments).wtValues());
        if ((newIterations != null) && (!newIterations.isEmpty())) {
            newIterations.removeAll(WorkInProgressHelper.getCheckedOut(newIterations));
            if (!newIterations.isEmpty()) {
                EPMNonoverridableConflicts conflicts = new EPMNonoverridableConflicts(
                    EPMResource.class.getName(), "175", WTException.class);
                conflicts.addErrors(newIterations, new WTMessage(EPMResource.class.getName(), "63", null));
                conflicts.throwException();
           }
       }
    }

    private void processNewIterationFamilyTableEvent(WTCollection newNextDocuments)
        throws WTException {
        if ((newNextDocuments == null) || (newNextDocuments.size() <= 0)) {
            return;
       }
        // Predecessors are inflated before the data containers use them.
        WTValuedMap derivedFromsMap = WorkInProgressHelper.service.derivedFroms(newNextDocuments);
        if (!derivedFromsMap.isEmpty()) {
            derivedFromsMap.wtValues().inflate();
       }
        EPMNewIterationDataContainer dataContainer = null;
        Stack stack = null;
        EPMNewIterationDataContainer cloneNewIterationDataContainer = null;
        // A data container may already be open on the MethodContext stack for this class. Without
        // one, a temporary container over the predecessors pairs each with its new iteration. With
        // one, each pair is registered there, and pairs it rejects go into a temporary container
        // instead.
        stack = (Stack) MethodContext.getContext().get(EPMNewIterationDataContainer.class);
        if ((stack != null) && (stack.size() > 0)) {
            dataContainer = (EPMNewIterationDataContainer) stack.peek();
       }
        if (dataContainer == null) {
            cloneNewIterationDataContainer = new EPMNewIterationDataContainer(derivedFromsMap.wtValues(), null, -1);
            for (Iterator i = derivedFromsMap.entrySet().iterator(); i.hasNext();) {
                WTValuedMap.WTValuedEntry entry = (WTValuedMap.WTValuedEntry) i.next();
                EPMDocument current = (EPMDocument) entry.getKeyAsPersistable();
                cloneNewIterationDataContainer.setTargetDocument((EPMDocument) entry.getValueAsPersistable(), current);
           }
       } else {
            for (Iterator i = newNextDocuments.persistableIterator(); i.hasNext();) {
                EPMDocument next = (EPMDocument) i.next();
                EPMDocument nextDerivedFrom = (EPMDocument) derivedFromsMap.getPersistable(next);
                try {
              // set next in outer new iteration data container
                    dataContainer.setTargetDocument(nextDerivedFrom, next);
               } catch (WTException we) {
                    if (cloneNewIterationDataContainer == null) {
                  // documents the outer data container rejects go into a container of their own
                        cloneNewIterationDataContainer = new EPMNewIterationDataContainer(null, null, -1);
                  }
                    cloneNewIterationDataContainer.addDocument(nextDerivedFrom);
                    cloneNewIterationDataContainer.setTargetDocument(nextDerivedFrom, next);
               }
           }
       }
        // Only a temporary container copies family tables and variant links here; an open
        // container on the stack is not told to copy.
        if ((cloneNewIterationDataContainer != null) && cloneNewIterationDataContainer.isNeedToCopyFamilyTablesOrVariantLinks()) {
            cloneNewIterationDataContainer.copyFamilyTablesWithVariantLinks();
       }
    }

    /**
     * Handles the creation of new family table iterations. If there is no EPMNewFTIterationDataContainer
     * on top of the stack, a temporary EPMNewFTIterationDataContainer is created which copies the family
     * tables; otherwise the targets are registered with the container on top of the stack.
     *
     * @param pendingEventWorkables EPMSepFamilyTable(s) pending for handling
     * @throws WTException
     */
    private void processNewFTIterationEvent(WTCollection pendingEventWorkables) throws WTException
    {
        if (pendingEventWorkables == null || pendingEventWorkables.size() <= 0)
            return;

        // Same pattern as processNewIterationFamilyTableEvent, but for separate family tables and
        // their own container class on the stack.
        WTValuedMap derivedMap = WorkInProgressHelper.service.derivedFroms(pendingEventWorkables);

        if (!derivedMap.isEmpty())
            derivedMap.wtValues().inflate();

        EPMNewFTIterationDataContainer currentWorkableDataContainer = null;
        EPMNewFTIterationDataContainer tempWorkableDataContainer = null;
        Stack stack = (Stack) MethodContext.getContext().get(EPMNewFTIterationDataContainer.class);
        if (stack != null && stack.size() > 0)
            currentWorkableDataContainer = (EPMNewFTIterationDataContainer) stack.peek();

        if (currentWorkableDataContainer == null)
        {
            tempWorkableDataContainer = new EPMNewFTIterationDataContainer(derivedMap.wtValues(), null, -1);

            for (WTValuedMap.WTValuedEntry entry : (Set<WTValuedMap.WTValuedEntry>) (Set) derivedMap.entrySet())
            {
                tempWorkableDataContainer.setTargetFamilyTable((EPMSepFamilyTable) entry.getValueAsPersistable(), (EPMSepFamilyTable) entry.getKeyAsPersistable());
            }
        }
        else
        {
            for (Iterator iterator = pendingEventWorkables.persistableIterator(EPMSepFamilyTable.class, true); iterator.hasNext();)
            {
                EPMSepFamilyTable target = (EPMSepFamilyTable) iterator.next();
                EPMSepFamilyTable original = (EPMSepFamilyTable) derivedMap.getPersistable(target);
                try
                {
                    currentWorkableDataContainer.setTargetFamilyTable(original, target);
                }
                catch (WTException wte)
                {
                    if (tempWorkableDataContainer == null)
                        tempWorkableDataContainer = new EPMNewFTIterationDataContainer(null, null, -1);
                    tempWorkableDataContainer.addOriginalFamilyTable(original);
                    tempWorkableDataContainer.setTargetFamilyTable(original, target);
                }
            }
        }

        if (tempWorkableDataContainer != null && tempWorkableDataContainer.isNeedToCopyFamilyTables())
            tempWorkableDataContainer.copyFamilyTables();
    }

    /**
     * Handles the pre check-out event for EPMDocuments. Pushes a new check-out mode
     * EPMNewIterationDataContainer onto the stack unless one is already on top, and throws
     * if it reports family table conflicts.
     *
     * @param pendingEventWorkables workables being checked out
     * @throws WTException
     */
    private void processPreCheckoutFamilyTableEvent(WTCollection pendingEventWorkables) throws WTException
    {
        long starttiming = logger.starttiming("Start processing pre checkout FT event....");
        if (pendingEventWorkables != null && pendingEventWorkables.size() > 0)
        {
            Iterator iterator = pendingEventWorkables.persistableIterator(EPMDocument.class, true);
            if (iterator.hasNext())
            {
                Workable workable = (Workable) iterator.next();
                if (workable == null)
                    return;

                EPMNewIterationDataContainer currentWorkableDataContainer = null;
                // A new check-out mode 0 container is pushed unless one is already on top. A
                // missing stack is created, and the stack is put back into MethodContext only
                // after the conflict check passes.
                Stack stack = (Stack) MethodContext.getContext().get(EPMNewIterationDataContainer.class);
                if (stack != null)
                {
                    if (stack.size() > 0)
                        currentWorkableDataContainer = (EPMNewIterationDataContainer) stack.peek();
                }
                else
                {
                    stack = new Stack<>();
                }

                if (currentWorkableDataContainer == null || currentWorkableDataContainer.getMode() != 0)
                {
                    // Only the first EPMDocument is used, to find the workspace.
                    EPMWorkspace workspace = BaselineServiceUtility.getAssociatedWorkspace(workable);
                    currentWorkableDataContainer = new EPMNewIterationDataContainer(workspace, pendingEventWorkables, null, 0);
                    stack.push(currentWorkableDataContainer);
                }

                // Family table conflicts reported by the container veto the checkout by throwing.
                if (currentWorkableDataContainer.isFamilyTableConflicts())
                {
                    EPMNonoverridableConflicts conflicts = currentWorkableDataContainer.getConflicts();
                    if (conflicts.isConflicts())
                        conflicts.throwException();
                }
                MethodContext.getContext().put(EPMNewIterationDataContainer.class, stack);
            }
        }
        logger.elapsedTime("Finished processing pre checkout FT event.", starttiming);
    }

    /**
     * Handles the pre check-out event for family tables. Pushes a new check-out mode
     * EPMNewFTIterationDataContainer onto the stack unless one is already on top, and throws
     * if it reports family table conflicts.
     *
     * @param pendingEventWorkables family tables being checked out
     * @param workspace the workspace of the check-out
     * @throws WTException
     */
    private void processPreFTCheckoutEvent(WTCollection pendingEventWorkables, EPMWorkspace workspace) throws WTException
    {
        long starttiming = logger.starttiming("Start processing pre FT checkout event....");
        if (pendingEventWorkables != null && pendingEventWorkables.size() > 0)
        {
            pendingEventWorkables.persistableIterator(EPMSepFamilyTable.class, true);
            EPMNewFTIterationDataContainer currentWorkableDataContainer = null;
            Stack stack = (Stack) MethodContext.getContext().get(EPMNewFTIterationDataContainer.class);
            if (stack != null)
            {
                if (stack.size() > 0)
                    currentWorkableDataContainer = (EPMNewFTIterationDataContainer) stack.peek();
            }
            else
            {
                stack = new Stack<>();
            }

            // Same rule as for documents: a mode 0 container is pushed unless one is on top, and
            // the workspace comes from the PRE_CHECKOUT listener.
            if (currentWorkableDataContainer == null || currentWorkableDataContainer.getMode() != 0)
            {
                currentWorkableDataContainer = new EPMNewFTIterationDataContainer(workspace, pendingEventWorkables, null, 0);
                stack.push(currentWorkableDataContainer);
            }

            if (currentWorkableDataContainer.isFamilyTableConflicts())
            {
                EPMNonoverridableConflicts conflicts = currentWorkableDataContainer.getConflicts();
                if (conflicts.isConflicts())
                    conflicts.throwException();
            }
            MethodContext.getContext().put(EPMNewFTIterationDataContainer.class, stack);
        }
        logger.elapsedTime("Finished processing pre FT checkout event.", starttiming);
    }

    /**
     * Handles the post check-out event. Copies family tables and variant links through the
     * containers on top of the stacks, pops them and adds the working copies (and the family
     * tables to be added) to the associated workspace.
     *
     * @param originalToWorkingMap originals mapped to their working copies
     * @throws WTException
     * @throws WTPropertyVetoException
     */
    private void processPostMultiCheckoutEvent(WTValuedMap originalToWorkingMap) throws WTException, WTPropertyVetoException
    {
        // A null or empty map returns at once.
        if (originalToWorkingMap == null || originalToWorkingMap.isEmpty())
            return;

        EPMWorkspace workspace = null;
        EPMNewIterationDataContainer docDataContainer = null;
        EPMNewFTIterationDataContainer ftDataContainer = null;
        Stack docStack = null;

        if (originalToWorkingMap.wtValues().containsInstance(EPMSepFamilyTable.class))
        {
            // The family table container on top must be in check-out mode and is popped right
            // away. If it still needs targets, each family table original and working pair is
            // registered before the copy.
            Stack ftStack = (Stack) MethodContext.getContext().get(EPMNewFTIterationDataContainer.class);
            if (ftStack != null && !ftStack.isEmpty())
            {
                ftDataContainer = (EPMNewFTIterationDataContainer) ftStack.peek();
                if (ftDataContainer == null || ftDataContainer.getMode() != 0)
                    throw new WTException("POST CHECKOUT EPMNewIterationDataContainer not on top of stack");
                ftStack.pop();

                if (ftDataContainer.isNeedToCopyFamilyTables())
                {
                    if (!ftDataContainer.isReadyToCopyFamilyTables())
                    {
                        for (WTValuedMap.WTValuedEntry entry : (Set<WTValuedMap.WTValuedEntry>) (Set) originalToWorkingMap.entrySet())
                        {
                            Persistable original = entry.getKeyAsPersistable();
                            Persistable working = entry.getValueAsPersistable();
                            if (working instanceof EPMSepFamilyTable && original instanceof EPMSepFamilyTable)
                                ftDataContainer.setTargetFamilyTable((EPMSepFamilyTable) original, (EPMSepFamilyTable) working);
                        }
                    }
                    ftDataContainer.copyFamilyTables();
                }
            }
        }

        if (originalToWorkingMap.wtValues().containsInstance(EPMDocument.class))
        {
            // The document container is only peeked here and popped at the end, because
            // getFTsToAddToWS is read after the copy.
            docStack = (Stack) MethodContext.getContext().get(EPMNewIterationDataContainer.class);
            if (docStack != null && !docStack.isEmpty())
            {
                docDataContainer = (EPMNewIterationDataContainer) docStack.peek();
                if (docDataContainer == null || docDataContainer.getMode() != 0)
                    throw new WTException("POST CHECKOUT EPMNewIterationDataContainer not on top of stack");

                if (docDataContainer.isNeedToCopyFamilyTablesOrVariantLinks())
                {
                    if (!docDataContainer.isReadyToCopyFamilyTables())
                    {
                        for (WTValuedMap.WTValuedEntry entry : (Set<WTValuedMap.WTValuedEntry>) (Set) originalToWorkingMap.entrySet())
                        {
                            Persistable original = entry.getKeyAsPersistable();
                            Persistable working = entry.getValueAsPersistable();
                            if (working instanceof EPMDocument && original instanceof EPMDocument)
                                docDataContainer.setTargetDocument((EPMDocument) original, (EPMDocument) working);
                        }
                    }
                    docDataContainer.copyFamilyTablesWithVariantLinks();
                }
            }
        }

        // Workspace order: the family table container's, then the document container's, otherwise
        // the workspace of the first working copy.
        if (ftDataContainer != null)
            workspace = ftDataContainer.getWorkspace();

        if (workspace == null)
        {
            if (docDataContainer != null)
            {
                workspace = docDataContainer.getWorkspace();
            }
            else
            {
                Iterator iterator = originalToWorkingMap.wtValues().persistableIterator();
                if (iterator.hasNext())
                    workspace = BaselineServiceUtility.getAssociatedWorkspace((Workable) iterator.next());
            }
        }

        if (workspace != null)
        {
            // Working copies, plus the family tables the document container says belong in the
            // workspace, are added to the workspace in one call.
            Vector workingCopies = EPMHelper.toVector(originalToWorkingMap.wtValues());
            if (docDataContainer != null)
            {
                WTCollection ftsToAddToWS = docDataContainer.getFTsToAddToWS();
                if (ftsToAddToWS != null && !ftsToAddToWS.isEmpty())
                    workingCopies.addAll(ftsToAddToWS.persistableCollection());
            }
            EPMBaselineHelper.service.add(workspace, workingCopies);
        }

        if (docStack != null && !docStack.isEmpty())
            docStack.pop();
    }

    /**
     * Handles POST SB Check-in Multiple event by removing the affected contained in links.
     *
     * @param sandboxedToOriginalMap : ALL documents from the work will be checked in irrespective of
     *                               if any of their contained in the children was checked in or not
     * @throws WTException
     */
    private void processPostMultiSBCheckinEvent(Map sandboxedToOriginalMap)
    throws WTException
    {
        cleanContainedInLinksOnSBCheckin(sandboxedToOriginalMap);
    }

    /**
     * Removes the contained-in links between a checked-in document from the map's keys and an
     * object from the map's values.
     *
     * @param sandboxedToOriginalMap
     * @throws WTException
     */
    private void cleanContainedInLinksOnSBCheckin(Map sandboxedToOriginalMap)
    throws WTException
    {
        Set<ObjectIdentifier> checkedInWorkingOIDs = new HashSet<ObjectIdentifier>();
        Set<EPMDocument> checkedInOriginals = new HashSet<EPMDocument>();
        // Entries hold references. Keys whose object is an EPMDocument give the documents to
        // inspect, and the object ids of their values form the set of checked-in ids.
        for (Object entryAsObject : sandboxedToOriginalMap.entrySet())
        {
            Map.Entry originalToDerivedEntry = (Map.Entry) entryAsObject;
            Versioned checkedInOriginal = (Versioned) ((WTReference) originalToDerivedEntry.getKey()).getObject();
            if (checkedInOriginal instanceof EPMDocument)
            {
                WTReference checkedInSandboxReference = (WTReference) originalToDerivedEntry.getValue();
                Versioned checkedInSandbox = (Versioned) checkedInSandboxReference.getObject();
                checkedInWorkingOIDs.add(PersistenceHelper.getObjectIdentifier(checkedInSandbox));
                checkedInOriginals.add((EPMDocument) checkedInOriginal);
            }
        }

        for (EPMDocument checkedInOriginal : checkedInOriginals)
        {
            // Contained-in links on either side of each document are read. The far end is role B
            // when the document is role A, and role A otherwise. A link is removed when that far
            // end is in the set, for example document A linked to B where B was a map value.
            QueryResult queryResult = EPMStructureHelper.service.navigateBothRoles(checkedInOriginal, EPMContainedIn.class);
            while (queryResult.hasMoreElements())
            {
                EPMContainedIn parentChild = (EPMContainedIn) queryResult.nextElement();
                QueryKey childOID = null;
                if (BinaryLinkUtilities.isRoleAObject(parentChild, checkedInOriginal))
                    childOID = BinaryLinkUtilities.getRoleBObjectId(parentChild);
                else
                    childOID = BinaryLinkUtilities.getRoleAObjectId(parentChild);

                if (checkedInWorkingOIDs.contains(childOID))
                    PersistenceServerHelper.manager.remove(parentChild);
            }
        }
    }

    /**
     * check whether the given document is inactive or not in current client
     *
     * @param document
     * @return true -- if the document is inactive
     * @throws WTException
     */
    private boolean isInActive(EPMDocument document) throws WTException
    {
        boolean isInactive = true;
        if (!document.isLatestIteration())
            return isInactive;

        if (WorkInProgressHelper.isCheckedOut(document, SessionHelper.manager.getPrincipal()) && !WorkInProgressHelper.isWorkingCopy(document))
            return isInactive;

        if (SandboxHelper.isCheckedOutToSandbox(document))
            return isInactive;

        if (SandboxHelper.isObjectHidden(document))
            return isInactive;

        return false;
    }

    private static void setMultiCopyInProgress(boolean flag)
    {
        // The flag lives in MethodContext, so it is visible only within the current method
        // context. Clearing removes the key, and isMultiCopyInProgress then reads false.
        if (flag)
            MethodContext.getContext().put("wt.epm.structure.EPMStandardStructureService.MULTI_COPY_IN_PROGRESS", Boolean.TRUE);
        else
            MethodContext.getContext().remove("wt.epm.structure.EPMStandardStructureService.MULTI_COPY_IN_PROGRESS");

    }

    public static boolean isMultiCopyInProgress()
    {
        Boolean isMultiCopy = (Boolean) MethodContext.getContext().get("wt.epm.structure.EPMStandardStructureService.MULTI_COPY_IN_PROGRESS");
        return isMultiCopy != null ? isMultiCopy.booleanValue() : false;
    }

    private static void setCopyInProgress(boolean flag)
    {
        if (flag)
            MethodContext.getContext().put("wt.epm.structure.EPMStandardStructureService.COPY_IN_PROGRESS", Boolean.TRUE);
        else
            MethodContext.getContext().remove("wt.epm.structure.EPMStandardStructureService.COPY_IN_PROGRESS");

    }

    public static boolean isCopyInProgress()
    {
        Boolean isCopy = (Boolean) MethodContext.getContext().get("wt.epm.structure.EPMStandardStructureService.COPY_IN_PROGRESS");
        return isCopy != null ? isCopy.booleanValue() : false;
    }

    public static void setRestoreDepLinkInProgress() throws WTException
    {
        // Without a current transaction nothing is recorded; otherwise the flag ends with the
        // transaction.
        Transaction transaction = Transaction.getCurrentTransaction();
        if (transaction != null)
            transaction.getLocalMap().put("wt.epm.structure.EPMStandardStructureService.RESTORE_DEP_LINK_IN_PRORESS", Boolean.TRUE);
    }

    public static boolean isRestoreDepLinkInProgress() throws WTException
    {
        // Reads false outside a transaction or when the key is absent.
        if (Transaction.getCurrentTransaction() == null)
            return false;

        Boolean isRestoreDepLinkInProgress = (Boolean) Transaction.getInContext("wt.epm.structure.EPMStandardStructureService.RESTORE_DEP_LINK_IN_PRORESS", false, false);
        return isRestoreDepLinkInProgress != null ? isRestoreDepLinkInProgress.booleanValue() : false;
    }

    /**
     * Prepares the source object of each link of the given classes in the
     * collection for modification.
     */
    private void checkPermissions(WTCollection com, Class classes[]) throws WTException
    {
        // Nothing happens unless the batch holds one of the classes. Otherwise the role A objects
        // of all such links are prepared for modification in one call.
        if (!EPMHelper.containsInstance(com, classes))
            return;
        WTSet set = new WTHashSet();
        for (int i = 0; i < classes.length; i++)
            set.addAll(LinkUtilities.getRoleObjects(com, classes[i], "roleAObject"));

        PersistenceHelper.manager.prepareForModification(set);
    }

    /**
     * Checks for cross container links in the input collection and throws a
     * WTException for invalid links.
     */
    private void checkForCrossContainerLinks(WTCollection com, Class classes[]) throws WTException
    {
        if (!EPMHelper.containsInstance(com, classes))
            return;
        // Links are inflated so their role objects can be read. The first link whose role A and
        // role B containers may not be linked throws, naming the link class and both containers.
        com.inflate();
        for (int i = 0; i < classes.length; i++)
        {
            Iterator iterator = com.persistableIterator(classes[i], true);
            while (iterator.hasNext())
            {
                BinaryLink binarylink = (BinaryLink) iterator.next();
                if (!EPMContainerHelper.canCreateLink(((WTContained) binarylink.getRoleAObject()).getContainerReference(),
                        ((WTContained) binarylink.getRoleBObject()).getContainerReference()))
                {
                    WTContainer wtcontainer = WTContainerServerHelper.getContainer((WTContained) binarylink.getRoleAObject(), true);
                    WTContainer wtcontainer2 = WTContainerServerHelper.getContainer((WTContained) binarylink.getRoleBObject(), true);
                    Object obj[] = {binarylink.getConceptualClassname(), wtcontainer.getDisplayIdentity(), wtcontainer2.getDisplayIdentity()};
                    throw new WTException("wt.epm.util.EPMResource", "98", obj);
                }
            }

        }

    }

    /**
     * Assigns a new sequence number to each EPMDependencyLink in the collection.
     */
    private void assignUniqueLinkId(WTCollection col) throws WTException
    {
        if (!col.containsInstance(EPMDependencyLink.class))
            return;

        // During a dependency link restore the existing IDs are kept.
        if (isRestoreDepLinkInProgress())
            return;

        try
        {
            // Each dependency link gets the next pool value, replacing any ID it had.
            Iterator iter = col.persistableIterator(EPMDependencyLink.class, true);
            while (iter.hasNext())
            {
                ((EPMDependencyLink) iter.next()).setUniqueLinkID(getNextEPMLinkSequence());
            }
        }
        catch (WTPropertyVetoException e)
        {
            throw new WTException(e);
        }
    }

    /**
     * Sets hasIBAValues flag on EPMDependencyLink objects.
     */
    private void setHasIBAValuesFlag(WTCollection col) throws WTException
    {
        if (!col.containsInstance(EPMDependencyLink.class))
            return;

        for (Iterator iter = col.persistableIterator(EPMDependencyLink.class, true); iter.hasNext();)
        {
            EPMDependencyLink link = (EPMDependencyLink) iter.next();

            // hasIBAValues is true only when the link has a dirty attribute container. New links
            // always get the flag, true or false; persistent links are set only when dirty, so a
            // clean modify leaves an existing flag as it is.
            boolean hasIBAValues = link.getAttributeContainer() != null && link.getAttributeContainer().isContainerDirty();

            // persistent links only get the flag set when their IBA values are dirty
            if (hasIBAValues || !PersistenceHelper.isPersistent(link))
            {
                if (link instanceof EPMMemberLink)
                {
                    ((EPMMemberLink) link).setHasIBAValues(hasIBAValues);
                }
                else
                {
                    ((EPMReferenceLink) link).setHasIBAValues(hasIBAValues);
                }
            }
        }
    }

    private void processPreStore(WTCollection col) throws WTException
    {
        // Checks run in this order and the first failure throws: modify rights on reference and
        // variant link sources, cross organization links, cross container links, then unique IDs
        // (skipped during migration), IBA flags and fabricated member links.
        checkPermissions(col, new Class[]{EPMReferenceLink.class, EPMVariantLink.class});

        CADNameNamespaceHelper.validateCrossOrganizationLinks(col);

        checkForCrossContainerLinks(col, new Class[]{EPMDependencyLink.class, // EPMMemberLink extends EPMDependencyLink
                EPMVariantLink.class, EPMDescribeLink.class});

        if (!isMigrationInProgress())
            assignUniqueLinkId(col);

        setHasIBAValuesFlag(col);
        validateMemberLinks(col);
    }

    private void processPreModify(WTCollection col) throws WTException
    {
        // Like processPreStore, but without unique ID assignment.
        checkPermissions(col, new Class[]{EPMReferenceLink.class, EPMVariantLink.class});

        CADNameNamespaceHelper.validateCrossOrganizationLinks(col);

        checkForCrossContainerLinks(col, new Class[]{EPMDependencyLink.class, EPMVariantLink.class, EPMDescribeLink.class});

        setHasIBAValuesFlag(col);
        validateMemberLinks(col);
    }

    private void validatePreDelete(WTCollection col) throws WTException
    {
        // Deleting reference or variant links needs modify rights on their role A objects.
        checkPermissions(col, new Class[]{EPMReferenceLink.class, EPMVariantLink.class});
    }

    private void copyForwardLinks(WTCollection pWtcol) throws WTException
    {
        // Only REFERENCES links are copied forward, from each new document's predecessor.
        WTCollection wtcol = pWtcol.subCollection(EPMDocument.class, true);

        WTValuedMap wtvaluedmap = WorkInProgressHelper.service.derivedFroms(wtcol);
        if (!wtvaluedmap.isEmpty())
        {
            Relationship[] rels = new Relationship[]{Relationship.REFERENCES};

            for (int i = 0; i < rels.length; i++)
            {
                copyForward(wtvaluedmap, rels[i]);
            }
        }
    }

    private void copyForward(WTValuedMap valuedMap, Relationship rel) throws WTException
    {
        // Links are navigated from the predecessors and keyed by them. Each is duplicated, the
        // relationship's role on the copy is pointed at the new iteration, and copyLink stores all
        // duplicates in one call keyed by their source links.
        WTKeyedMap map = (WTKeyedMap) EPMNavigateUtility.navigate(valuedMap.wtValues(), rel, null, new NavigateCollectors.Links(new WTKeyedHashMap(), false), true);
        if (map.size() == 0)
            return;

        WTValuedHashMap mapToCopyLink = new WTValuedHashMap();
        for (WTValuedMap.WTValuedEntry entry : (Set<WTValuedMap.WTValuedEntry>) (Set) valuedMap.entrySet())
        {
            WTSet set = (WTSet) map.get((Object) entry.getValue());
            if (set != null)
            {
                for (Iterator iterator1 = set.persistableIterator(); iterator1.hasNext();)
                {
                    BinaryLink binarylink = (BinaryLink) iterator1.next();
                    BinaryLink link = (BinaryLink) ((WTObject) binarylink).duplicate();
                    rel.getRole().setObject(link, entry.getKeyAsPersistable());

                    mapToCopyLink.put(binarylink, link);
                }
            }
        }

        PersistenceServerHelper.manager.copyLink(mapToCopyLink);

    }

    private void copyForwardIBAs(WTValuedMap pMap, Class pResultClass) throws WTException
    {
        // Pairs are reversed: the map's value becomes the key of the IBA copy map and the map's
        // key its value. Dependency links without IBA values are skipped.
        if (!pMap.wtKeySet().containsInstance(pResultClass))
            return;
        WTValuedMap valuedmap = new WTValuedHashMap(pMap.size());

        for (Iterator iter = pMap.wtKeySet().persistableIterator(pResultClass, true); iter.hasNext();)
        {
            BinaryLink link = (BinaryLink) iter.next();

            // bypass copying IBAs on EPMDependencyLinks without IBAValues
            if (link instanceof EPMDependencyLink && !((EPMDependencyLink) link).isHasIBAValues())
            {
                continue;
            }

            valuedmap.put(pMap.getPersistable(link), link);
        }

        try
        {
            IBAValueHelper.service.copyAttributes(valuedmap, false);
        }
        catch (RemoteException r)
        {
            throw new WTException(r);
        }
    }

    protected void updateBuiltFlag(WTValuedMap pMap) throws WTException
    {
        if (!pMap.wtKeySet().containsInstance(EPMDescribeLink.class))
            return;
        WTList modifiedDescribesLinksList = new WTArrayList();

        for (Iterator iterator = pMap.wtKeySet().persistableIterator(EPMDescribeLink.class, true); iterator.hasNext();)
        {
            EPMDescribeLink epmdescribelink = (EPMDescribeLink) iterator.next();
            EPMDescribeLink toclone = (EPMDescribeLink) pMap.getPersistable(epmdescribelink);
            // When the two describe links have different role B references, the built flag on the
            // map's value link is cleared. All cleared links are updated in one call.
            if (!epmdescribelink.getRoleBObjectRef().equals(toclone.getRoleBObjectRef()))
            {
                if (toclone.isBuiltFlag())
                {
                    try
                    {
                        toclone.setBuiltFlag(false);
                        modifiedDescribesLinksList.add(toclone);
                    }
                    catch (Exception e)
                    {
                        throw new WTException(e);
                    }
                }
            }
        }
        if (modifiedDescribesLinksList.size() > 0)
            PersistenceServerHelper.manager.update(modifiedDescribesLinksList);
    }

    /**
     * Copies the parameter values of the documents that the given documents were derived
     * from onto the given documents. (The same operation on EPMFeatureValue objects is
     * done by 'copyForwardEPMFeatureValues'.)
     */
    private void copyForwardEPMParameterValues(WTCollection paramWTCollection)
            throws WTException {
        try {
            WTCollection epmDocumentsWTCollection =
                    paramWTCollection.subCollection(EPMDocument.class, true);
            // Parameter value container links of the predecessors are expanded. Each parameter
            // value is duplicated, given the new iteration as container and inserted in one batch;
            // with no predecessors nothing is inserted.
            WTValuedMap valuedMap =
                    WorkInProgressHelper.service.derivedFroms(epmDocumentsWTCollection);
            if (!(valuedMap.isEmpty())) {
                WTKeyedMap linkMap = (WTKeyedMap) EPMSrvStructureHelper.service.expand(
                        valuedMap.wtValues(), EPMParameterValueContainerLink.class,
                        "roleBObject", null,
                        new NavigateCollectors.LinksObjects(new WTKeyedHashMap(), false));
                WTArrayList arrayList = new WTArrayList();
                for (Iterator iterator = valuedMap.entrySet().iterator(); iterator.hasNext(); ) {
                    WTValuedMap.WTValuedEntry entry = (WTValuedMap.WTValuedEntry) iterator.next();
                    WTSet links = (WTSet) linkMap.get((Object) entry.getValue());
                    if (links != null) {
                        for (Iterator linkIterator = links.persistableIterator();
                             linkIterator.hasNext(); ) {
                            EPMParameterValue epmParameterValue = (EPMParameterValue)
                                    ((EPMParameterValueContainerLink) linkIterator.next()).
                                            getParameterValue();
                            EPMParameterValue newEPMParameterValue =
                                    (EPMParameterValue) ((WTObject) epmParameterValue).duplicate();
                            newEPMParameterValue.setContainer(
                                    (EPMParameterContainer) entry.getKeyAsPersistable());
                            arrayList.add(newEPMParameterValue);
                        }
                    }
                }
                PersistenceServerHelper.manager.insert(arrayList);
            }
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }

    /**
     * Copies the feature values of the documents that the given documents were derived
     * from onto the given documents. (The same operation on EPMParameterValue objects is
     * done by 'copyForwardEPMParameterValues'.)
     */
    private void copyForwardEPMFeatureValues(WTCollection paramWTCollection)
            throws WTException {
        try {
            WTCollection epmDocumentsWTCollection =
                    paramWTCollection.subCollection(EPMDocument.class, true);
            // Same steps as copyForwardEPMParameterValues, for feature values and their container
            // links.
            WTValuedMap valuedMap =
                    WorkInProgressHelper.service.derivedFroms(epmDocumentsWTCollection);
            if (!(valuedMap.isEmpty())) {
                WTKeyedMap linkMap = (WTKeyedMap) EPMSrvStructureHelper.service.expand(
                        valuedMap.wtValues(), EPMFeatureValueContainerLink.class,
                        "roleBObject", null,
                        new NavigateCollectors.LinksObjects(new WTKeyedHashMap(), false));
                WTArrayList arrayList = new WTArrayList();
                for (Iterator iterator = valuedMap.entrySet().iterator(); iterator.hasNext(); ) {
                    WTValuedMap.WTValuedEntry entry = (WTValuedMap.WTValuedEntry) iterator.next();
                    WTSet links = (WTSet) linkMap.get((Object) entry.getValue());
                    if (links != null) {
                        Iterator linkIterator = links.persistableIterator();
                        while (linkIterator.hasNext()) {
                            EPMFeatureValue epmFeatureValue =
                                    (EPMFeatureValue) ((EPMFeatureValueContainerLink) linkIterator.next()).
                                            getFeatureValue();
                            EPMFeatureValue newEPMFeatureValue =
                                    (EPMFeatureValue) ((WTObject) epmFeatureValue).duplicate();
                            newEPMFeatureValue.setContainer(
                                    (EPMFeatureContainer) entry.getKeyAsPersistable());
                            arrayList.add(newEPMFeatureValue);
                        }
                    }
                }
                PersistenceServerHelper.manager.insert(arrayList);
            }
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }

    /**
     * The method checks if the user has permissions for all the
     * EPMFeatureValue and EPMParameterValue objects in the input collection by
     * preparing the containing objects for modification.
     */
    private void checkPermissionsForParamsAndFeatures(WTCollection objectsToBeChecked)
            throws WTException {
        // Container references of all parameter and feature values are prepared for modification
        // together; other objects in the batch are ignored.
        WTSet containerSet = new WTHashSet();
        for (Iterator iterator = objectsToBeChecked.persistableIterator();
             iterator.hasNext(); ) {
            Object object = iterator.next();
            if (object instanceof EPMParameterValue) {
                containerSet.add(((EPMParameterValue) object).getContainerReference());
            } else if (object instanceof EPMFeatureValue) {
                containerSet.add(((EPMFeatureValue) object).getContainerReference());
            }
        }
        if (containerSet.size() > 0) {
            PersistenceHelper.manager.prepareForModification(containerSet);
        }
    }

    /**
     * The method validates the input collection before store for permission to all
     * the objects of type EPMFeatureValue and EPMParameterValue.
     */
    private void validatePreStoreForParameterAndFeatures(
            WTCollection objectsToBeValidated) throws WTException {
        if (objectsToBeValidated.size() == 0)
            return;
        if ((objectsToBeValidated.containsInstance(EPMParameterValue.class))
                || (objectsToBeValidated.containsInstance(EPMFeatureValue.class))) {
            checkPermissionsForParamsAndFeatures(objectsToBeValidated);
        }
    }

    /**
     * The method validates the input collection before delete or modify for
     * permission to all the objects of type EPMFeatureValue and EPMParameterValue.
     * Collection may contain also object of type EPMFeatureValueContainerLink
     * or EPMParameterValueContainerLink , Delete and Modify operation for this
     * type of object is not allowed.
     */
    private void validatePreDeleteOrPreModifyForParameterAndFeatures(
            WTCollection objectsToBeValidated) throws WTException {
        if (objectsToBeValidated.size() == 0)
            return;
        // Container links of feature or parameter values may never be modified or deleted; either
        // type in the batch throws before any permission check.
        if (objectsToBeValidated.containsInstance(EPMFeatureValueContainerLink.class)) {
            throw new EPMLinkModificationException("wt.epm.util.EPMResource",
                    "18",
                    new Object[]{EPMFeatureValueContainerLink.class});
        }
        if (objectsToBeValidated.containsInstance(EPMParameterValueContainerLink.class)) {
            throw new EPMLinkModificationException("wt.epm.util.EPMResource",
                    "18",
                    new Object[]{EPMParameterValueContainerLink.class});
        }
        if ((objectsToBeValidated.containsInstance(EPMParameterValue.class))
                || (objectsToBeValidated.containsInstance(EPMFeatureValue.class))) {
            checkPermissionsForParamsAndFeatures(objectsToBeValidated);
        }
    }

    /**
     * If a reference link in the collection has a null reference type, set the reference type
     * to UNSET.  Log a stack trace and the affected links if warnings are enabled.
     */
    private void setReferenceType(WTCollection paramWTCollection)
            throws WTException, WTPropertyVetoException {

        if (!paramWTCollection.containsInstance(EPMReferenceLink.class))
            return;
        List unknowns = new ArrayList();

        for (Iterator iterator = paramWTCollection.persistableIterator(EPMReferenceLink.class, true); iterator.hasNext(); ) {
            EPMReferenceLink referenceLink = (EPMReferenceLink) iterator.next();
            // A null type becomes UNSET on the link before it is stored.
            if (referenceLink.getReferenceType() == null) {
                referenceLink.setReferenceType(EPMReferenceType.toEPMReferenceType("UNSET"));
                unknowns.add(PersistenceHelper.getObjectIdentifier(referenceLink));
            }
        }
        // With warnings enabled, a stack trace is printed to show the caller, and each affected
        // link identifier is logged.
        if (unknowns.size() > 0 && logger.isWarnEnabled()) {
            new Exception("Reference Type is not set").printStackTrace();
            for (Iterator iterator = unknowns.iterator(); iterator.hasNext(); ) {
                logger.warn("No reference type on " + iterator.next());
            }
        }
    }

    /**
     * The object of this method is to validate a set of documents that they all have checked-in
     * images. The user cannot make any document derived that is checked-out.
     */
    private void validateSBCheckedOutImages(WTSet docs) throws WTException, WTPropertyVetoException {
        // All documents failing validateAllImages are named together in one exception.
        WTCollection invalidDocs = StructureServiceUtility.validateAllImages(docs);
        if (invalidDocs.size() > 0) {
            List bad = new ArrayList();
            for (Iterator invalid = invalidDocs.persistableIterator(); invalid.hasNext(); )
                bad.add(((EPMDocument) invalid.next()).getDisplayIdentity());
            throw new WTException("wt.epm.util.EPMResource",
                    "326",
                    new Object[]{new LocalizableMessageCollection(bad)});
        }
    }

    /**
     * The object of this method is to validate a set of saved as, copied or derived documents
     * that they have checked-in images.  We cannot allow a derived EPMDocument that comes from
     * copying a document with a checked-out image to become valid.
     */
    private void validateSavedImages(CopyObjectInfo[] infos) throws WTException, WTPropertyVetoException {
        if (infos == null) return;
        WTHashSet copies = new WTHashSet();
        EPMDocument doc = null;
        // Only derived EPMDocument originals are checked; with none, the method returns.
        for (int i = 0; i < infos.length; i++) {
            if ((infos[i].getOriginal()) instanceof EPMDocument) {
                doc = (EPMDocument) infos[i].getOriginal();
                if (doc.isDerived()) {
                    copies.add(doc);
                }
            }
        }
        if (copies.isEmpty())
            return;
        // First check: no image in the histories of these originals may be checked out. Second
        // check: copies must not replace the source of an image, reported per image.
        WTHashSet allHistories = StructureServiceUtility.getDerivedRepHistoriesInSet(copies);
        //check that the derived image is not a checked out image.
        WTCollection invalidDocs = StructureServiceUtility.validateAllImagesInHistories(copies, allHistories);

        if (invalidDocs.size() > 0) {
            List bad = new ArrayList();
            for (Iterator invalid = invalidDocs.persistableIterator(); invalid.hasNext(); ) {
                bad.add(((EPMDocument) invalid.next()).getDisplayIdentity());
            }
            throw new WTException("wt.epm.util.EPMResource",
                    "230",
                    new Object[]{new LocalizableMessageCollection(bad)});
        }

        //map of target documents to the copied documents that replace their sources
        WTKeyedMap outOfDateImages = validateOutOfDateImages(infos, allHistories);
        // An empty result means no copy replaces an image's source, so the copy may go on.
        if (outOfDateImages == null || outOfDateImages.size() <= 0)
            return;

        //one error element per out-of-date target document
        Collection errorElements = new ArrayList();
        WTCollection sources = null;
        WTMessage message = null;
        EPMDocument doc1 = null;
        for (Iterator iterator = outOfDateImages.wtKeySet().persistableIterator(); iterator.hasNext(); ) {
            doc1 = (EPMDocument) iterator.next();
            sources = (WTCollection) outOfDateImages.get(doc1);
            List bad = new ArrayList();
            for (Iterator invalid = sources.persistableIterator(); invalid.hasNext(); ) {
                bad.add(((EPMDocument) invalid.next()).getDisplayIdentity());
            }
            message = new WTMessage("wt.epm.util.EPMResource",
                    "368",
                    new Object[]{new LocalizableMessageCollection(bad)});

            errorElements.add(new EPMErrorElement(doc1, message));
        }
        throw new EPMNonOverrideableConflictException(errorElements);
    }

    /**
     * Groups the copied documents by their original (the original of a working copy, otherwise
     * the document itself). For each history whose source is such an original, the copies other
     * than the source itself are added to the entry of the history's target in the returned map.
     */
    private WTKeyedMap validateOutOfDateImages(CopyObjectInfo[] infos, WTCollection allHistories)
            throws WTException {
        WTHashSet set = new WTHashSet();
        WTHashSet workingCopies = new WTHashSet();
        for (int i = 0; i < infos.length; i++) {
            if ((infos[i].getOriginal()) instanceof EPMDocument) {
                EPMDocument doc = (EPMDocument) infos[i].getOriginal();
                set.add(doc);
                if (WorkInProgressHelper.isWorkingCopy(doc)) {
                    workingCopies.add(doc);
                }
            }
        }
        WTValuedMap original2WorkingMap = new WTValuedHashMap(workingCopies.size());
        if (!workingCopies.isEmpty()) {
            // For a document that is a key of the map returned by getWorkingToOriginalMap, the
            // mapped value becomes its group key; other documents group under themselves.
            // Originals O and its working copy W both group under O, so a history built by O maps
            // its image to W.
            original2WorkingMap = WorkInProgressHelper.service.getWorkingToOriginalMap(workingCopies);
        }

        WTKeyedMap original2CopyMap = new WTKeyedHashMap(set.size(), 2);

        EPMDocument original;
        for (Iterator iterator = set.persistableIterator(); iterator.hasNext(); ) {
            original = (EPMDocument) iterator.next();
            EPMDocument workingCopy = null;
            if (original2WorkingMap.containsKey(original)) {
                workingCopy = (EPMDocument) original2WorkingMap.getPersistable(original);
            }
            WTHashSet copySet = (WTHashSet) original2CopyMap.get(workingCopy == null ? original : workingCopy);
            if (copySet == null) {
                copySet = new WTHashSet();
                original2CopyMap.put(workingCopy == null ? original : workingCopy, copySet);
            }
            copySet.add(original);

        }

        WTKeyedMap object = new WTKeyedHashMap();

        EPMDerivedRepHistory aHistory;
        WTCollection substitutedSources = null;

        for (Iterator iterator = allHistories.persistableIterator(); iterator.hasNext(); ) {
            aHistory = (EPMDerivedRepHistory) iterator.next();
            BuildSource anOutOfDateSource = (BuildSource) aHistory.getBuiltBy();
            BuildTarget result = (BuildTarget) aHistory.getBuilt();

            // Copies other than the source itself are recorded against the image; a group holding
            // only the source adds nothing.
            if (original2CopyMap.containsKey(anOutOfDateSource)) {
                WTHashSet sources2 = (WTHashSet) original2CopyMap.get(anOutOfDateSource);
                sources2 = new WTHashSet(sources2);
                sources2.remove(anOutOfDateSource);
                if (sources2.isEmpty()) {
                    continue;
                }
                substitutedSources = (WTCollection) object.get(result);
                if (substitutedSources == null) {
                    substitutedSources = new WTHashSet();
                    object.put(result, substitutedSources);
                }
                substitutedSources.addAll(sources2);
            }
        }
        return object;
    }

    private void copyForwardEPMDerivedRepHistory(CopyObjectInfo[] infos) throws WTException, WTPropertyVetoException {
        if (infos == null) return;

        WTValuedHashMap copies = new WTValuedHashMap();
        WTHashSet originals = new WTHashSet();
        EPMDocument doc = null;
        for (int i = 0; i < infos.length; i++) {
            if ((infos[i].getOriginal()) instanceof EPMDocument) {
                doc = (EPMDocument) infos[i].getOriginal();
                // All EPMDocument originals map to their copies, but only derived ones seed the
                // history search.
                if (doc.isDerived()) {
                    originals.add(doc);
                }
                copies.put(doc, infos[i].getCopy());
            }
        }
        if (originals.size() <= 0)
            return;

        WTHashSet allHistories = (WTHashSet) EPMSrvStructureHelper.service.expand(
                originals, EPMDerivedRepHistory.class, "builtBy", null,
                new NavigateCollectors.LinksObjects(new WTHashSet()));
        LinkUtilities.inflateRoleObjects(allHistories, EPMDerivedRepHistory.class, "roleBObject", originals);
        HashMap idMap = new HashMap();
        if (allHistories.size() > 0) {
            WTHashSet newSet = new WTHashSet();
            WTHashSet newRules = new WTHashSet();
            //calculate the new workable histories.
            EPMDerivedRepHistory aHistory;
            for (Iterator iterator = allHistories.persistableIterator(); iterator.hasNext(); ) {
                aHistory = (EPMDerivedRepHistory) iterator.next();
                EPMDocument newTarget = (EPMDocument) copies.getPersistable(aHistory.getBuilt());
                EPMDocument newSource = (EPMDocument) copies.getPersistable(aHistory.getBuiltBy());
                if (newSource == null) {
                    newSource = (EPMDocument) aHistory.getBuiltBy();
                }
                Long originalRuleID = aHistory.getBuildRuleID();
                // Histories that share an original rule ID share one new ID, so two histories of
                // rule 40 both get the same fresh pool value. A history whose source was not
                // copied keeps the original source document.
                if (idMap.get(originalRuleID) == null) {
                    idMap.put(originalRuleID, epmDerivedRepRuleIDPool.next());
                }

                boolean directDerived = aHistory.isDirect();

                EPMDerivedRepRule aRule = EPMDerivedRepRule.newEPMDerivedRepRule(
                        newSource, newTarget, directDerived);
                Long ruleID = (Long) idMap.get(originalRuleID);
                try {
                    aRule.setUniqueID(ruleID);
                } catch (WTPropertyVetoException e) {
                    throw new WTException(e);
                }
                newRules.add(aRule);
                EPMDerivedRepHistory newHistory =
                        EPMDerivedRepHistory.newEPMDerivedRepHistory(newSource, newTarget, ruleID.longValue(), directDerived,
                                aHistory.getAsStoredName());

                newSet.add(newHistory);
            }
            if (newRules.size() > 0) {
                // Rules are inserted before histories.
                PersistenceServerHelper.manager.insert(newRules);
            }
            if (newSet.size() > 0) {
                PersistenceServerHelper.manager.insert(newSet);
            }
        }
    }

    /**
     * Builds a key from the hash codes of a query key and a build reference.
     */
    private String getKey(QueryKey qkey, BuildReference ref) {
        // The key joins the query key's and the reference's hash codes, so hash codes 12345 and
        // 678 give 12345&&678. getEPMMemberLinks builds and looks up keys only through this
        // method.
        long lkey = qkey.hashCode();
        return "" + lkey + "&&" + ref.hashCode();
    }

    /**
     * Throws an exception if any member link in the collection is fabricated.
     */
    private void validateMemberLinks(WTCollection linkset) throws WTException {
        if (!linkset.containsInstance(EPMMemberLink.class)) return;

        EPMMemberLink link;
        int i = 0;
        for (Iterator linkIterator = linkset.persistableIterator(EPMMemberLink.class, true);
             linkIterator.hasNext(); ) {
            link = (EPMMemberLink) linkIterator.next();
            // The first fabricated member link throws, and the rest are not examined.
            if (link.isFabricated()) {
                throw new WTException("wt.epm.util.EPMResource", "293", new Object[]{});
            }
        }

    }

    /**
     * For each family, takes the first member that maps to a linked document (both with a family
     * table status) and checks that both families are complete, have the same number of instances
     * and that every member maps into the linked family. Adds one error element per failing family.
     */
    private void checkFTCompletenessAndInstanceCount(
            QueryResult epmFamilies, WTKeyedMap docReferences, WTValuedHashMap allHisReferences,
            Collection errorElements) throws WTException {
        if (epmFamilies == null) {
            return;
        }
        EPMDocument documentKey = null;
        EPMDocument target;
        EPMFamily ftFamily = null;
        EPMFamily linkedFamily = null;
        WTMessage message;
        EPMSepFamilyTable linkedTable;
        // The result may already have been read, so it is reset first.
        epmFamilies.reset();
        while (epmFamilies.hasMoreElements()) {
            EPMFamily family = (EPMFamily) epmFamilies.nextElement();
            Iterator iterator = family.getFamilyMembers().iterator();
            while (iterator.hasNext()) {
                target = (EPMDocument) iterator.next();
                // Only members that have a copy, with both sides in family tables, are compared.
                // The first such member decides for the whole family, ending with break.
                documentKey = (EPMDocument) allHisReferences.getPersistable(target);
                if (documentKey == null) continue;
                if (target.getFamilyTableStatus() == 0) continue;
                if (documentKey.getFamilyTableStatus() == 0) continue;
                linkedFamily = (EPMFamily) docReferences.get(documentKey);
                boolean fail = false;
                // When both families are complete, instance counts must match, and then every
                // member's copy must belong to the linked family; the first mismatch adds one
                // error naming the family table. Either family being incomplete gives its own
                // error.
                if (family.isComplete() && linkedFamily.isComplete()) {
                    if (family.getInstances().size() != linkedFamily.getInstances().size()) {
                        errorElements.add(new EPMErrorElement(documentKey,
                                new WTMessage("wt.epm.util.EPMResource",
                                        "296",
                                        new Object[]{target.getDisplayIdentity(),
                                                documentKey.getDisplayIdentity()})
                        ));
                    } else {
                        Iterator familyIterator = family.getFamilyMembers().iterator();
                        while (familyIterator.hasNext() && !fail) {
                            EPMDocument member = (EPMDocument) allHisReferences.getPersistable(
                                    (EPMDocument) familyIterator.next());
                            if ((member == null) || (docReferences.get(member) == null) ||
                                    (!(docReferences.get(member)).equals(linkedFamily))) {
                                errorElements.add(new EPMErrorElement(
                                        documentKey,
                                        new WTMessage("wt.epm.util.EPMResource",
                                                "299",
                                                new Object[]{target.getDisplayIdentity(),
                                                        documentKey.getDisplayIdentity(),
                                                        ((EPMSepFamilyTable) family.getFamilyTable()).getName()})));
                                fail = true;
                            }
                        }
                    }

                } else {
                    errorElements.add(new EPMErrorElement(documentKey,
                            new WTMessage("wt.epm.util.EPMResource",
                                    "297",
                                    new Object[]{target.getDisplayIdentity(),
                                            documentKey.getDisplayIdentity()})
                    ));
                }
                break;

            }

        }
    }

    /**
     * While a build is in process, creates build rule association links for the build rules
     * of the superseded parts whose build source documents are not working copies.
     * @throws WTException
     */
    private void createEPMBuildRuleAssociationLinks(WTValuedMap supersededIterations) throws WTException {
        // Access enforcement is switched off for the whole method and restored in finally.
        boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);

        try {

            if (logger.isTraceEnabled()) {
                logger.trace("Entering createEPMBuildRuleAssociationLinks with supersededIterations = " + supersededIterations);
            }


            // Nothing happens unless a build is in process, nor during a check-in or move.
            if (BuildHelper.isBuildInProcess()) {
                //nothing to do while a check-in or move is in progress
                if (BaselineServiceUtility.isCheckinOrMoveInProgress()) {
                    return;
                }
                WTCollection parts = supersededIterations.wtKeySet().subCollection(WTPart.class,
                        true);
                if (logger.isDebugEnabled()) {
                    logger.debug("parts = " + parts);
                }
                if (parts.size() > 0) {

                    WTHashSet sourceParts = new WTHashSet(parts.size(), 2);
                    sourceParts.addAll(parts);
                    // Rules are gathered per superseded part. connectAll makes the keys the same
                    // instances as the input parts, and the rules' role B objects are inflated
                    // from them.
                    WTKeyedHashMap sourcesAndRules = (WTKeyedHashMap) EPMSrvStructureHelper.service.expand(
                            sourceParts, EPMBuildRule.class, "buildSource", null,
                            new NavigateCollectors.LinksObjects(new WTKeyedHashMap(sourceParts.size(), 2), false)
                    );

                    sourcesAndRules.wtKeySet().connectAll(sourceParts, false);

                    WTHashSet rules = new WTHashSet();
                    for (Iterator iterator = sourcesAndRules.wtKeySet().persistableIterator(WTPart.class, true); iterator.hasNext(); ) {
                        rules.addAll((WTCollection) sourcesAndRules.get((WTPart) iterator.next()));
                    }
                    LinkUtilities.inflateRoleObjects(rules, EPMBuildRule.class, "roleBObject", parts);
                    ArrayList associationLinkToBeCreated = new ArrayList();
                    //Map of index to EPMDocuments and Index to part
                    HashMap epmdocumentMap = new HashMap();
                    HashMap partMap = new HashMap();

                    for (Iterator iterator = sourcesAndRules.wtKeySet().persistableIterator(WTPart.class, true); iterator.hasNext(); ) {
                        WTPart part = (WTPart) iterator.next();
                        WTCollection partRules = (WTCollection) sourcesAndRules.get(part);
                        if (logger.isDebugEnabled()) {
                            logger.debug("part = " + part + " rules = " + partRules);
                        }
                        EPMBuildRule rule = null;
                        for (Iterator iter = partRules.persistableIterator(); iter.hasNext(); ) {
                            rule = (EPMBuildRule) iter.next();
                            EPMDocument epmDocumentOfBuildRuleSource =
                                    (EPMDocument) rule.getBuildSource();
                            if (logger.isDebugEnabled()) {
                                logger.debug("rule = " + rule + " doc = " + epmDocumentOfBuildRuleSource);
                            }
                            // Rules whose source document is a working copy get no association
                            // link. Kept rules are numbered from 1 in list order, and the same
                            // index maps to the rule's document and part, so the second kept rule
                            // has index 2.
                            if (WorkInProgressHelper.isWorkingCopy(epmDocumentOfBuildRuleSource)) continue;
                            associationLinkToBeCreated.add(rule);
                            Integer indexObject = associationLinkToBeCreated.size();
                            epmdocumentMap.put(indexObject, epmDocumentOfBuildRuleSource);
                            partMap.put(indexObject, part);
                        }
                    }
                    if (associationLinkToBeCreated.size() > 0) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("creating associationLinks ");
                        }

                        StructureServiceUtility.createEPMBuildRuleAssociationLinks(associationLinkToBeCreated, epmdocumentMap, partMap);
                    }
                }

            }

            if (logger.isTraceEnabled()) {
                logger.trace("Leaving createEPMBuildRuleAssociationLinks");
            }
        } finally {
            //Restore the previous access enforcement
            SessionServerHelper.manager.setAccessEnforced(enforce);
        }

    }

    /**
     * Compares the first tier of the FT structure between original modules and their copies
     *
     * @param module2module Map of original module to its copied module
     * @param errorsColl    collection for error elements
     **/
    private void checkFTStructureCompatibility(WTValuedHashMap module2module, Collection errorsColl) throws WTException {
        if (module2module == null || module2module.isEmpty())
            return;

        // 1. Compute 1st Tier Structure for origModuleSet and copied module
        WTKeyedMap origMaster2FTDocMasters = navigateGeneric(module2module.wtKeySet(), null, true);
        // navigateGeneric runs unfiltered on the originals and on the copies.
        WTKeyedMap copyModMaster2FTDocMasters = navigateGeneric(module2module.wtValues(), null, true);

        // 2. Cache the CAD name of the copy for each original module
        Map copy2copyFT = new HashMap();
        for (Iterator it = module2module.wtKeySet().persistableIterator(); it.hasNext(); ) {
            EPMDocument origMod = (EPMDocument) it.next();
            EPMDocument copyMod = (EPMDocument) module2module.getPersistable(origMod);
            // Original CAD names map to copy CAD names, so the copy of an original's generic can
            // be found by name.
            copy2copyFT.put(origMod.getCADName(), copyMod.getCADName());
        }

        if (logger.isDebugEnabled()) logger.debug("  Orig2copy :  " + module2module);
        // 3. check forward (orignalHasFt, but copiedModDoesnt and vice-versa)
        for (Iterator it = module2module.wtKeySet().persistableIterator(); it.hasNext(); ) {
            EPMDocument origMod = (EPMDocument) it.next();
            EPMDocument copyMod = (EPMDocument) module2module.getPersistable(origMod);
            // 3.1 check whether origModule has FT structure and copied Module doesnt
            //      and vice versa
            if ((origMaster2FTDocMasters.containsKey(origMod) && !copyModMaster2FTDocMasters.containsKey(copyMod)) ||
                    (!origMaster2FTDocMasters.containsKey(origMod) && copyModMaster2FTDocMasters.containsKey(copyMod))) {
                // Only one of the pair having a generic is an error.
                errorsColl.add(new EPMErrorElement(copyMod, new WTMessage("wt.epm.util.EPMResource", "314",
                        new Object[]{origMod.getDisplayIdentity(), copyMod.getDisplayIdentity()})));
            } else {
                // 3.2 check whether each of the orignal doc and copied doc have same ft
                WTSet origFTSet = (WTSet) origMaster2FTDocMasters.get(origMod);
                WTSet copyFTSet = (WTSet) copyModMaster2FTDocMasters.get(copyMod);
                if ((origFTSet != null) && (copyFTSet != null)) {
                    EPMDocumentMaster genericOfOrigDoc =
                            (EPMDocumentMaster) origFTSet.persistableIterator().next();
                    EPMDocumentMaster genericOfTargetDoc =
                            (EPMDocumentMaster) copyFTSet.persistableIterator().next();
                    // check whether the nameOfCopyOfOrigGen matches the NameOf GenOfTarget
                    String nameOfCopyOfOrigGen = (String) copy2copyFT.get(genericOfOrigDoc.getCADName());
                    if (logger.isDebugEnabled()) {
                        logger.debug(" origDoc =" + origMod.getCADName());
                        logger.debug(" targetDoc =" + copyMod.getCADName());
                        logger.debug(" genericOfOrig =" + genericOfOrigDoc.getCADName());
                        logger.debug(" genericOfTarget =" + genericOfTargetDoc.getCADName());
                        if (nameOfCopyOfOrigGen != null) {
                            logger.debug(" nameOfCopyOfOrigGen =" + nameOfCopyOfOrigGen);
                        } else {
                            logger.debug(" nameOfCopyOfOrigGen is NULL");
                        }
                    }
                    if ((nameOfCopyOfOrigGen != null) && (!(nameOfCopyOfOrigGen.equals(genericOfTargetDoc.getCADName())))) {
                        errorsColl.add(new EPMErrorElement(copyMod, new WTMessage("wt.epm.util.EPMResource", "314",
                                new Object[]{origMod.getDisplayIdentity(), copyMod.getDisplayIdentity()})));
                    }
                } else if ((origFTSet != null && copyFTSet == null) || (origFTSet == null && copyFTSet != null)) {
                    errorsColl.add(new EPMErrorElement(copyMod, new WTMessage("wt.epm.util.EPMResource", "314",
                            new Object[]{origMod.getDisplayIdentity(), copyMod.getDisplayIdentity()})));
                }
            }
        }

    }

    /**
     * Gets the parent set of the input set.
     *
     * @param children     Input set.
     * @param helper       Dependency helper holding the navigated structure.
     * @param source       Root EPMDocument.
     * @param orderedList  Ordered dependants; parents found here are removed from it.
     */
    private WTSet getParents(WTSet children, DependencyHelper helper, EPMDocument source, WTList orderedList)
            throws WTException {
        WTSet parents = new WTHashSet();
        Iterator iterator = children.persistableIterator();
        NavigationUnit parentUnits[];
        for (; iterator.hasNext(); ) {
            EPMDocument child = (EPMDocument) iterator.next();
            parentUnits = helper.getParents(child);
            int len = parentUnits.length;
            for (int i = 0; i < len; i++) {
                Persistable persistable = parentUnits[i].getStartNode();
                // Parents other than the seed that are EPMDocuments are kept. A parent already in
                // orderedList is removed, so adding it back later puts it after its children.
                if ((persistable instanceof EPMDocument) && !persistable.equals(source)) {
                    if (orderedList.contains(persistable))
                        orderedList.remove(persistable);
                    parents.add(persistable);
                }
            }

        }

        return parents;
    }

    /**
     * Checks and gets the list of dependants to create images.
     *
     * @param seedDoc      Causal part.
     * @param navCriteria  Navigation config specs for filtering(<code>NavigationCriteria</code>).
     * @param authApp      Authoring application type.
     * @return             List of documents without images.
     *
     */
    @Override
    public WTList checkImagesForDependantDocs(EPMDocument seedDoc, NavigationCriteria navCriteria, EPMAuthoringAppType authApp)
            throws WTException {
        if (logger.isDebugEnabled())
            logger.debug("Entering checkImagesForDependantDocs");
        if (logger.isTraceEnabled()) {
            logger.trace("seedDoc = " + seedDoc + " config specs = " + navCriteria.getConfigSpecs() +
                    " filters = " + navCriteria.getFilters() + " authApp = " + authApp);
        }
        // The seed, the criteria and the authoring application are all required.
        if (seedDoc == null)
            throw new WTException("seedDoc is null");
        if (navCriteria == null)
            throw new WTException("config-specs are not specified");
        if (authApp == null)
            throw new WTException("Authoring application is not specified");

        // Fire the query to figure out dependants for the object(s)
        WTCollection seeds = new WTHashSet();
        seeds.add(seedDoc);

        // Build request.
        CADRequest request = new CADRequest(seeds, navCriteria, null, -1,
                DTRequest.DependencyTracing.REQUIRED);
        // Dependency tracing covers member links only.
        request.setLinks(CADRequest.Links.MEMBER_LINKS);

        // Creates a helper using the request just created
        DependencyHelper helper = new DependencyHelper(request);
        NavigatedGraph collectedGraphs[] = helper.getCollectedNavigatedGraphs();

        WTSet parentSet = new WTHashSet(); // Leaf documents of the structure
        WTList orderedDependants = new WTArrayList();
        NavigatedGraph graphs[] = collectedGraphs;
        for (int i = 0, j = graphs.length; i < j; i++) {
            Persistable endNode = graphs[i].getEndNode();
            // Leaves are end nodes that are documents and not parents within the graph.
            if ((endNode instanceof EPMDocument) && !helper.isParent(endNode)) {
                parentSet.add(endNode);
            }
        }

        orderedDependants.addAll(parentSet);
        WTSet parents = null;
        WTSet childSet = parentSet;
        // Walk up the structure level by level until no more parents are found
        do {
            // Levels are walked up from the leaves until no parent is found, and the seed is never
            // added. A document reached at several levels ends at its highest position, after all
            // of its children.
            parents = getParents(childSet, helper, seedDoc, orderedDependants);
            orderedDependants.addAll(parents);
            childSet = parents;
        } while (!parents.isEmpty());

        if (logger.isTraceEnabled()) {
            logger.trace("ordered dependants = " + orderedDependants);
        }
        WTList toBeCheckedDeps = new WTArrayList(orderedDependants);

        // Drop the dependants that already have images.
        WTKeyedMap sourceVsImages = getImages(toBeCheckedDeps, true, authApp);
        if (logger.isTraceEnabled()) {
            logger.trace("sourceVsImages = " + sourceVsImages);
        }
        // Documents that have a direct image for authApp are dropped; getImages also checks read
        // access on those images.
        toBeCheckedDeps.removeAll(sourceVsImages.wtKeySet());
        if (logger.isTraceEnabled()) {
            logger.trace("retList = " + toBeCheckedDeps);
        }
        if (logger.isDebugEnabled())
            logger.debug("Exiting checkImagesForDependantDocs");
        return toBeCheckedDeps;
    }

    @Override
    public WTKeyedMap canCreateImage(WTCollection objLst)
            throws WTException {
        if (objLst == null || objLst.isEmpty())
            return CollectionsHelper.EMPTY_KEYED_MAP;
        // Cannot create image for checkedout or new objects
        WTKeyedMap knMap = new WTKeyedHashMap(WTKeyedHashMap.getInitialCapacity(objLst.size()));
        WTSet newobjs = EPMWorkspaceHelper.manager.getNewObjects(objLst);
        for (Iterator itr = objLst.persistableIterator(); itr.hasNext(); ) {
            EPMDocument per = (EPMDocument) itr.next();
            // Working copies and objects new in the workspace cannot get an image, and every other
            // document maps to TRUE. Each element must be an EPMDocument.
            if (WorkInProgressHelper.isWorkingCopy(per)) {
                knMap.put(per, Boolean.FALSE);
            } else if (newobjs.contains(per)) {
                knMap.put(per, Boolean.FALSE);
            } else {
                knMap.put(per, Boolean.TRUE);
            }
        }
        return knMap;
    }

    /**
     * Gets the choice links.
     *
     * @param choiceIds Choice mappable objects.
     * @return Collection of choice links.
     */
    private Collection<ChoiceMappableChoiceLink> getChoiceLinks(Collection<ChoiceMappable> choiceIds)
            throws WTException {
        // Null input gives null.
        if (choiceIds == null)
            return null;
        Collection<ChoiceMappableChoiceLink> links = new ArrayList<ChoiceMappableChoiceLink>();
        long[] oids = EPMQueryHelper.extractIds(choiceIds);
        QuerySpec qSpec = new QuerySpec();
        // The query selects the link class, so each row is an array whose first element is the
        // link.
        int i = qSpec.appendClassList(ChoiceMappableChoiceLink.class, true);
        qSpec.appendWhere(new SearchCondition(ChoiceMappableChoiceLink.class, "roleAObjectRef.key.id", oids), new int[]{i});
        QueryResult qr = PersistenceHelper.manager.find((StatementSpec) qSpec);
        while (qr.hasMoreElements()) {
            Persistable[] obj = (Persistable[]) qr.nextElement();
            links.add((ChoiceMappableChoiceLink) obj[0]);
        }
        return links;
    }


    /**
     * query Representation Links
     * returns a collection of AlternateRepContainerLink for given list of input EPMDocument
     *
     * @param containerIds List of EPMDocument
     * @return Collection of AlternateRepContainerLink
     * @throws WTException
     */
    private Collection queryRepresentationLink(WTCollection containerIds)
            throws WTException {

        long[] oids = EPMQueryHelper.extractIds(containerIds);
        // Alternate representation links whose role A document id is in the list.
        Query query = new Query(
                " select l " +
                        " from   wt.epm.alternaterep.AlternateRepContainerLink l, " +
                        "        wt.epm.EPMDocument d " +
                        " where  l.aid=d.id and " +
                        "   d.id in (:ids)");

        query.setParam("ids", new Object[]{oids});
        return query.executeList("l");
    }


    private boolean isMigrationInProgress() throws WTException {
        // A MethodContext key signals migration; processPreStore then keeps existing link IDs.
        if ((MethodContext.getContext() != null) &&
                (MethodContext.getContext().get("wt.epm.EPMDocumentManager.WBM_CONTEXT_KEY") != null)) {
            return true;
        }
        return false;
    }

    /**
     * bulk based query model item relations
     *
     * @param containerIds List of EPMDocument
     * @return Map of EPMDocument reference and Collection of ModelItemContainedIn (model item lists)
     * @throws WTException
     */

    private Map<ObjectReference, Collection<ModelItemContainedIn>> queryModlItemContainedIn(WTCollection containerIds) throws WTException {

        Query query = new Query("SELECT link, link.aid " +
                " FROM wt.epm.modelitems.ModelItemContainedIn link " +
                " WHERE link.aid IN (:containers) ");

        query.setParam("containers", containerIds);
        // Rows are grouped by role A id, and each group becomes one map entry keyed by an
        // EPMDocument reference built from that id.
        Map queryResult = query.executeNoDistinct(
                java.lang.Number.class,
                ModelItemContainedIn.class,
                "link.aid",
                "link");
        Map<ObjectReference, Collection<ModelItemContainedIn>> finalMap = new HashMap<ObjectReference, Collection<ModelItemContainedIn>>();
        for (Iterator<Map.Entry> it = queryResult.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = it.next();
            finalMap.put(ObjectReference.newObjectReference(
                            new ObjectIdentifier(EPMDocument.class, ((Number) entry.getKey()).longValue())),
                    (Collection) entry.getValue());
        }
        return finalMap;
    }

}
