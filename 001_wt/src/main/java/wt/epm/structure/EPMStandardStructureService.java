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

/**
 * Concrete implementation of the computer aided design structure manager service. This service 
 * provides support for the structure of a computer aided design data element.
 *
 */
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

    public static final String MULTI_COPY_IN_PROGRESS = "wt.epm.structure.EPMStandardStructureService.MULTI_COPY_IN_PROGRESS";
    public static final String COPY_IN_PROGRESS = "wt.epm.structure.EPMStandardStructureService.COPY_IN_PROGRESS";
    public static final String RESTORE_DEP_LINK_IN_PROGRESS = "wt.epm.structure.EPMStandardStructureService.RESTORE_DEP_LINK_IN_PRORESS";
    private static SequencePool epmLinkIDPool = null;
    private static SequencePool epmDerivedRepRuleIDPool = null;
    private  static final String PREFERENCE_CLIENT = "WINDCHILL";
    private static final String BUILD_ATTRIBUTES_TO_PART = "/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToPart";
    private static final String BUILD_ATTRIBUTES_TO_LINK = "/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToLink";
    private static final String BUILD_ATTRIBUTES_TO_MASTER = "/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToMaster";
    private static final String BUILD_ATTRIBUTES_TO_OCCURRENCE = "/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToOccurrence";
    private static final String ATTRIBUTES_DELIMITER = "/wt/epm/build/DefaultType/wt.epm.build.attributesDelimiter";
    private static final String KEY_ID_SEPARATOR = "&&";
    /**
     * These model item subtypes are looked up once, when the class loads, and then shared by every
     * use.
     */
    private static final ModelItemSubType ECAD_BOARD=ModelItemSubType.toModelItemSubType("ECAD_BOARD");
    private static final ModelItemSubType ECAD_SCHEMATIC=ModelItemSubType.toModelItemSubType("ECAD_SCHEMATIC");
    private static final ModelItemSubType ECAD_COMPONENT=ModelItemSubType.toModelItemSubType("ECAD_COMPONENT");
    
    private static final EPMLogger logger = EPMLogger.getLogger(EPMStandardStructureService.class);
    static {
        try { 
            // Both sequence pools are created once, when the class loads. Any failure is rethrown
            // as ExceptionInInitializerError, so the class fails to load and every later use of it
            // fails too, rather than running with a null pool.
            epmLinkIDPool = new SequencePool(EPMLinkSequence.class);
            epmDerivedRepRuleIDPool = new SequencePool(EPMDerivedRepRuleSequence.class);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }


    /**
     * Each build rule type maps to the link filter that selects its links. EnumMap keeps the keys
     * in enum declaration order, and a type with no entry here returns null from get.
     */
    private static Map<BuildRuleType, Filter> buildRuleTypeToFilter  = new EnumMap<>(BuildRuleType.class);
    static {
        buildRuleTypeToFilter.put(BuildRuleType.STRUCTURE, BuildLinks.BUILDS_STRUCTURE);
        // The OWNER, CONTRIBUTING_IMAGE and CONTRIBUTING_CONTENT filters compare the link's
        // buildType attribute with a fixed integer. STRUCTURE and IMAGE reuse the filters already
        // defined in BuildLinks.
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
        super.initialize();
    }

    /**
     * Registers the listeners for the events this service handles.
     * 
     * @exception wt.services.ManagerException if a problem is encountered.
     * @see wt.services.StandardManager#performStartupProcess()
     **/
    protected void performStartupProcess() throws ManagerException {
        getManagerService().addEventListener(
        	    new ServiceEventListenerAdapter(getConceptualClassname()) {
        	        // REMOVE_SHARE and DISABLE_SHARE arrive as multi-object events. SWITCH_SHARE
        	        // is handled below as a single-object event, and all three are passed to
        	        // handleShare.
        	        public void notifyVetoableMultiObjectEvent(Object event)
        	            throws WTException, WTPropertyVetoException {
        	        	// The cast assumes the event is a DataSharingServiceEvent. Any other event
        	        	// type would throw ClassCastException here.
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
        	        public void notifyVetoableMultiObjectEvent(Object event)
        	            throws WTException, WTPropertyVetoException {
        	            SandboxServiceCheckoutEvent sece = (SandboxServiceCheckoutEvent)event;
        	            // The images of the original copies are validated before the sandbox
        	            // checkout goes ahead, so a failure in validation can veto it.
        	            WTValuedMap map = sece.getOriginalCopies();
        	            validateSBCheckedOutImages(map);
        	        }
        	    },
        	    SandboxServiceCheckinEvent.generateEventKey(SandboxServiceCheckoutEvent.class, "PRE_SB_CHECKOUT_EVENT")
        	);

        /**
         * Listen for a post-sb-checkin and process the working copy to checked-in copy map.
         **/
        getManagerService().addEventListener(
        	new ServiceEventListenerAdapter(getConceptualClassname()) {
        	    public void notifyVetoableMultiObjectEvent(Object event)
        	        	throws WTException, WTPropertyVetoException {
              	        SandboxServiceCheckinEvent sce = (SandboxServiceCheckinEvent)event;
              	        // After a sandbox check-in, the handler receives the map from each working
              	        // copy to its checked-in copy.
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
                    // Only DocumentMaster targets are checked. Any other persistable passes
                    // through this pre-delete listener unchecked.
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
        	    public void notifyVetoableMultiObjectEvent(Object event)
        	        	throws WTException {
        	    	PersistenceManagerEvent pme = (PersistenceManagerEvent) event;
        	    	WTValuedMap assignments = (WTValuedMap) pme.getEventTarget();
					// All three steps receive the same assignments map. Duplicate unique link ids
					// are healed last, after the built flag and the dependency link IBAs have been
					// handled.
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
            	        VersionControlServiceEvent vcse = (VersionControlServiceEvent)event;
            	        WTCollection collection = vcse.getTargetCollection();
            	        // A single new-iteration event can hold both documents and separate family
            	        // tables. Each subset goes to its own handler, and an empty subset is
            	        // still passed through.
            	        processNewIterationFamilyTableEvent(collection.subCollection(EPMDocument.class));
            	        processNewFTIterationEvent(collection.subCollection(EPMSepFamilyTable.class));
        	        }
        	    },
        	    VersionControlServiceEvent.generateEventKey("NEW_ITERATION")
        	);

        // Only EPM documents in the target collection are considered for new versions.
        getManagerService().addEventListener(
        	    new ServiceEventListenerAdapter(getConceptualClassname()) {
        	        public void notifyVetoableMultiObjectEvent(Object event)
        	            throws WTException {
            	        VersionControlServiceEvent vcse = (VersionControlServiceEvent)event;
            	        WTCollection collection = vcse.getTargetCollection();
            	        collection = collection.subCollection(EPMDocument.class);
            	        if (!collection.isEmpty()) {
            	        	// The new-version handler is skipped when the event holds no EPM
            	        	// documents.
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
        	            // Only collection targets are processed. Any other kind of target leaves
        	            // this listener without effect.
        	            if(target instanceof WTCollection){
        	            	WTValuedMap workingToFolderMap = wipEvent.getWorkingToFolderMap();
        	            	Folder workingDirectory = null;
        	            	if(workingToFolderMap != null) {
        	            		// Only the first folder value of the map is used to find the
        	            		// workspace. When the event carries no map, workingDirectory stays
        	            		// null and is passed to the workspace lookup as null.
        	            		workingDirectory = (Folder)workingToFolderMap.wtValues().iterator().next();
        	            	}
        	            	// The workspace is resolved once per event and applies only to the
        	            	// separate family tables. Documents are processed without it.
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
                    	// The post-checkout target is cast to a map, so a target of another type
                    	// would throw ClassCastException.
                    	WTValuedMap eventTarget = (WTValuedMap)wipEvent.getEventTarget();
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
            	        if (original instanceof EPMDocument && copy instanceof EPMDocument) {
                	        CopyManagerUtility.processPostCopyEvent((EPMDocument)original,(EPMDocument)copy);
                	        // The flag is cleared only after the post-copy processing has run, so
                	        // that processing still sees the copy as in progress.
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
           	        for (int i = 0; i < cpInfo.length; i++) {
           	        	obj = cpInfo[i].getOriginal();
           	        	if (obj instanceof EPMDocument) {
               	            map.put(cpInfo[i].getOriginal(), cpInfo[i].getCopy());
               	        }
           	        }
           	        // The multi-copy flag is set only if at least one original is an EPM document.
           	        // Validation of saved images then runs over the whole CopyObjectInfo array,
           	        // not just the EPM entries in the map.
           	        if (map.size() > 0) {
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
            	        CopyManagerUtility.processPostMultiCopyEvent(cpInfo);
            	        copyForwardEPMDerivedRepHistory(cpInfo);
            	        // The multi-copy flag is cleared after the derived representation history
            	        // has been copied forward. It is cleared whatever the originals are, even
            	        // though the pre listener sets it only for EPM documents.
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
            	        	// The copy flag is set before the pre-copy processing runs. It is set
            	        	// only when both the original and the copy are EPM documents, and the
            	        	// matching POST_COPY listener clears it under the same test.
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
        	            WTCollection targets = (WTCollection)((PersistenceManagerEvent)event).getEventTarget();
               	        // The contained-in validation sees only the EPMContainedIn links. The
               	        // pre-store processing and the later checks receive every target in the
               	        // event.
               	        if (targets.containsInstance(EPMContainedIn.class)) {
                	        WTCollection containedInCol = 
                	            targets.subCollection(EPMContainedIn.class);
                       	    validatePreStore(containedInCol);
        
               	        }
               	        
                        processPreStore(targets);
                        
                        // This reads the same event target as targets, so the parameter and
                        // feature check sees the full collection.
                        validatePreStoreForParameterAndFeatures((WTCollection)((PersistenceManagerEvent)event).getEventTarget());
                        
                        setReferenceType(targets);
                        
                        // validation for model item associations
                        if (targets.containsInstance(EPMMemberLink.class)) {
                        	// Member link validation is given the whole target collection, and it
                        	// runs only when at least one member link is present.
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
               	        WTCollection changed = (WTCollection)((PersistenceManagerEvent)event).getEventTarget();
               	        
               	        // On modify, the contained-in links are validated first, then all changed
               	        // objects are processed, and then parameter, feature and member link
               	        // checks run.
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
                	
                	// This multi-object pre-delete listener runs separately from the single-object
                	// listener that checks document master deletion.
                	validatePreDelete((WTCollection) ((PersistenceManagerEvent)event).getEventTarget());
                
                	validatePreDeleteOrPreModifyForParameterAndFeatures((WTCollection) ((PersistenceManagerEvent)event).getEventTarget());
               	 
                	WTCollection buildRuleCollection  = (WTCollection) ((PersistenceManagerEvent)event).getEventTarget();
                	// Association links for the build rules are created while the rules still
                	// exist, before the delete goes ahead.
                	if(buildRuleCollection.containsInstance(EPMBuildRule.class)){
                		ArrayList workList = new ArrayList<>();
     	        		WTCollection buildRules = buildRuleCollection.subCollection(EPMBuildRule.class,true);
     					// The build rules are unwrapped into a plain list of persistables for the
     					// utility call.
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
                    // Only a map target produces association links. Any other kind of target is
                    // ignored.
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
                    	// Deletion is skipped for an empty collection and while a sandbox check-in
                    	// is in progress.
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
        	        	// Inserts and updates run the same member link validation over every
        	        	// target in the event.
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
        	        	// This is the same member link validation as the insert listener, applied
        	        	// to updated objects.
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
        	        // This is a second listener on NEW_ITERATION, separate from the family table
        	        // one, and it copies links, parameter values and feature values forward.
        	        public void notifyVetoableMultiObjectEvent(Object event)
        	            throws WTException {
        		        WTCollection affectedObjects = (WTCollection) ((VersionControlServiceEvent)event).getEventTarget();
        				// The links are copied first, then the parameter values, then the feature
        				// values, all over the full affected collection.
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
        // The factory runs initialize before handing out the instance, so callers never get one
        // that has not been initialized.
        EPMStandardStructureService instance = new EPMStandardStructureService();
        instance.initialize();
        return instance;
    }
    
    public QueryResult navigateUses(EPMDocument doc, QuerySpec qs)
      throws WTException {
      // This overload delegates to the three-argument navigateUses with the flag set to true.
      return navigateUses(doc, qs, true);
    }

}
