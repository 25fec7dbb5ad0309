package wt.epm.structure;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import wt.doc.DocumentMaster;
import wt.epm.EPMApplicationType;
import wt.epm.EPMContextHelper;
import wt.epm.EPMDocConfigSpec;
import wt.epm.EPMDocSubType;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentHelper;
import wt.epm.EPMDocumentMaster;
import wt.epm.conflict.EPMErrorElement;
import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.epm.familytable.EPMNewIterationDataContainer;
import wt.epm.familytable.EPMSepFamilyTable;
import wt.epm.listeners.EPMEventServiceHelper;
import wt.epm.modelitems.ModelItemSubType;
import wt.epm.navigator.CollectItem;
import wt.epm.navigator.Configuration;
import wt.epm.navigator.EPMNavigateHelper;
import wt.epm.navigator.Filter;
import wt.epm.navigator.configuration.PDMConfigRule;
import wt.epm.navigator.configuration.WorkspaceConfiguration;
import wt.epm.navigator.relationship.AssociatedCADDocs;
import wt.epm.navigator.relationship.BuildAssociatedObjects;
import wt.epm.navigator.relationship.BuildHistories;
import wt.epm.navigator.relationship.BuildLinks;
import wt.epm.navigator.relationship.BuildRules;
import wt.epm.navigator.relationship.CADAssociatedParts;
import wt.epm.navigator.relationship.UIRelationships;
import wt.epm.util.EPMNonoverridableConflicts;
import wt.epm.util.EPMResource;
import wt.epm.util.LinkUtilities;
import wt.epm.util.log.EPMLogger;
import wt.epm.workspaces.EPMWorkspace;
import wt.epm.workspaces.EPMWorkspaceHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.SequencePool;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.filter.NavigationCriteria;
import wt.method.MethodContext;
import wt.part.WTPartConfigSpec;
import wt.sandbox.SandboxConfigSpec;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.vc.config.ConfigSpec;
import wt.vc.wip.WorkInProgressHelper;

/**
 * Server-side structure service: navigates build, association and content relationships of EPM
 * objects, and checks EPM links and documents before they are stored or modified.
 */
@SuppressWarnings({"serial", "unchecked", "deprecation"})
public class EPMStandardStructureService extends StandardManager implements EPMStructureService, EPMSrvStructureService, Serializable {

    private static SequencePool epmLinkIDPool;

    private static final EPMLogger logger;

    // build rule types mapped to the navigation filters that select them
    private static Map<EPMStructureService.BuildRuleType, Filter> buildRuleTypeToFilter;

    @Override
    public WTKeyedMap navigateDescribes(WTCollection seedObjects, boolean navigateToOtherSide, EPMWorkspace workspace,
                                            NavigationCriteria criteria, boolean latestOnly)
        throws WTException {
        // Only EPMDocument seeds are navigated. Any other seed type is dropped here.
        WTCollection epmDocuments = seedObjects.subCollection(wt.epm.EPMDocument.class, true);
        if (epmDocuments.isEmpty()) {
            if (logger.isTraceEnabled()) {
                logger.trace("navigateDescribes(): No seed documents. Nothing to do.");
            }
            // Returns the shared empty constant, not a fresh map.
            return CollectionsHelper.EMPTY_KEYED_MAP;
        }
        CADAssociatedParts cadAssocParts = new CADAssociatedParts();
        cadAssocParts.setTypes(CADAssociatedParts.Type.PASSIVE);
        cadAssocParts.setReturnLatestPerVersion(latestOnly);
        // The workspace's part config spec, or null, becomes the search config spec. With no
        // workspace and no criteria, no configuration is set.
        return navigateRelationship(epmDocuments, navigateToOtherSide, workspace, criteria, cadAssocParts,
            (workspace != null) ? workspace.getPartConfigSpec() : null);
    }

    @Override
    public WTKeyedMap navigateContentAndCalculatedAssociations(WTCollection seedObjects)
        throws WTException {
        return
            EPMNavigateHelper.navigate(seedObjects, UIRelationships.newAssociatedCADDocs(false),
                new CollectItem[] {
                    CollectItem.SEED_ID, CollectItem.OTHERSIDE
                }).getResults(new WTKeyedHashMap());
    }

    private static final ModelItemSubType ECAD_BOARD;
    private static final ModelItemSubType ECAD_SCHEMATIC;
    private static final ModelItemSubType ECAD_COMPONENT;

    @Override
    public WTKeyedMap navigateBuildLinkSourcesExceptECADModelItemsWithImages(WTCollection seedObjects) 
      throws WTException {

      // model items without a sub type, or not an ECAD board/schematic/component, or not representation-only links
      Filter f1 = new Filter(BuildLinks.MODEL_ITEM_MASTER, "itemSubType", Filter.Condition.IS_NULL);
      Filter f2 = new Filter(BuildLinks.MODEL_ITEM_MASTER, "itemSubType", Filter.Condition.NOT_IN,
          new ModelItemSubType[] {ECAD_BOARD, ECAD_SCHEMATIC, ECAD_COMPONENT});
      f1 = new Filter(f1, Filter.Condition.OR, f2);
      Filter f3 = Filter.negate(BuildLinks.REPRESENTATION_ONLY);
      // Net effect: a link is dropped only when it is representation-only and its model item is an
      // ECAD board, schematic or component.
      f1 = new Filter(f1, Filter.Condition.OR, f3);
      
      AssociatedCADDocs cadDocs = UIRelationships.newAssociatedCADDocs(true);
      cadDocs.setNavigateViaModelItems(true);
      // Only the ACTIVE type receives the filter.
      cadDocs.filterByType(AssociatedCADDocs.Type.ACTIVE, f1);
      return EPMNavigateHelper.navigate(seedObjects, cadDocs, new CollectItem[] {CollectItem.SEED_ID, CollectItem.OTHERSIDE}).getResults(new WTKeyedHashMap());
      }
    
    private WTKeyedMap navigateBuildRules(WTCollection seedObjects, boolean navigateToOtherSide, EPMWorkspace workspace,
                                          Set<EPMStructureService.BuildRuleType> types, NavigationCriteria criteria,
                                          Class<? extends Persistable> seedClass,
                                          Class<? extends Persistable> otherSideClass,
                                          ConfigSpec searchCS, boolean pdmCS)
        throws WTException {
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
        // Association links never fall back to the PDM config rule, because pdmCS is always false
        // here.
        return navigateBuildRelationship(seedObjects, navigateToOtherSide, workspace, types, criteria, seedClass,
            new BuildAssociatedObjects(seedClass, otherSideClass), searchCS, false);
    }

    private WTKeyedMap navigateBuildRelationship(WTCollection seedObjects, boolean navigateToOtherSide,
                                                     EPMWorkspace workspace, Set<EPMStructureService.BuildRuleType> types,
                                                     NavigationCriteria criteria, Class<? extends Persistable> seedClass,
                                                     wt.epm.navigator.Relationship relationship, ConfigSpec searchCS, boolean pdmCS)
        throws WTException {
       // Seeds not of seedClass are dropped. If none remain, the shared empty map is returned and
       // no relationship is built.
       WTCollection seedSubCollection = seedObjects.subCollection(seedClass, true);
        if (seedSubCollection.isEmpty()) {
            if (logger.isTraceEnabled()) {
                logger.trace("navigateBuildRelationship(): No seeds of type " + seedClass.getName() + ". Nothing to do.");
            }
            return CollectionsHelper.EMPTY_KEYED_MAP;
       }
        // Build rule type filtering must be set before navigation. An empty or unmapped type set
        // leaves every type included.
        setBuildRuleType(relationship, types);
        setConfiguration(relationship, workspace, criteria, searchCS, pdmCS);
        // Each result pairs the seed with either its links or, when navigateToOtherSide is set,
        // the objects on the other side.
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
        BuildLinks buildLinks = new BuildLinks(seedClass, otherSideClass);
        setBuildRuleType(buildLinks, types);
        setConfiguration(buildLinks, workspace, criteria, searchCS, pdmCS);
        // latestOnly returns the latest iteration per version, and ignoreBHForLatest controls
        // whether build history is consulted for it.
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
        return (new BuildRulesFilter(buildLinks, lookupTypes, latest, useAttrs)).filterBuildRules();
    }

    private WTKeyedMap navigateRelationship(WTCollection seedObjects, boolean navigateToOtherSide, EPMWorkspace workspace,
                                                NavigationCriteria criteria, wt.epm.navigator.Relationship relationship, ConfigSpec searchCS)
        throws WTException {
        setConfiguration(relationship, workspace, criteria, searchCS, false);
        return EPMNavigateHelper.navigate(seedObjects, relationship,
            new CollectItem[] {
                CollectItem.SEED,
                (!navigateToOtherSide) ? CollectItem.LINK : CollectItem.OTHERSIDE}).getResults(new WTKeyedHashMap());
    }

    // Precedence is workspace, then navigation criteria, then the PDM rule. searchCS is used only
    // with a workspace. If none apply, the relationship keeps its own configuration.
    private void setConfiguration(wt.epm.navigator.Relationship relationship, EPMWorkspace workspace, NavigationCriteria criteria,
                                      ConfigSpec searchCS, boolean pdmCS)
        throws WTException {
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
        // Types with no filter in buildRuleTypeToFilter are ignored, and the rest are ORed. If
        // types is null, empty or entirely unmapped, no filter is applied.
        Filter filter = null;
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
        if (configSpecs != null && !configSpecs.isEmpty()) {
            SandboxConfigSpec sandboxSpec = getSandboxConfigSpec(configSpecs);
            // Without a sandbox spec, the configuration is built from the criteria alone.
            // Otherwise the sandbox container is passed along.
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
        // The first matching spec in list order wins. Part and document specs count only when
        // their sandbox is active.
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
        // Draws from one static pool shared by every caller in this server.
        return epmLinkIDPool.next();
    }

    protected void validatePreStore(WTCollection links)
        throws WTException {
        ObjectIdentifier[] roleAObjectIds = new ObjectIdentifier[links.size()];
        ObjectIdentifier[] roleBObjectIds = new ObjectIdentifier[links.size()];
        int count = 0;
        // The arrays are sized by links.size(), so the iterator must yield exactly that many
        // links.
        for (Iterator i = links.persistableIterator(); i.hasNext();) {
            EPMContainedIn link = (EPMContainedIn) i.next();
            roleAObjectIds[count] = ((ObjectIdentifier) link.getRoleAObjectId());
            roleBObjectIds[count] = ((ObjectIdentifier) link.getRoleBObjectId());
            count++;
       }
        // In the PROINTRALINKGATEWAY application each link is handled one by one. Entry i of both
        // arrays comes from the same link, so the document and family table stay paired.
        if (EPMApplicationType.toEPMApplicationType("PROINTRALINKGATEWAY").equals(EPMContextHelper.getApplication())) {
            for (int i = 0; i < roleAObjectIds.length; i++) {
                EPMDocument epmDocument = (EPMDocument) PersistenceHelper.manager.refresh(roleAObjectIds[i]);
                EPMSepFamilyTable familyTable = (EPMSepFamilyTable) PersistenceHelper.manager.refresh(roleBObjectIds[i]);
                // Any WTException from preparing the document is swallowed, and the family table
                // is prepared instead. An exception from the family table still propagates.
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
        // Skipped entirely while a sandbox checkout is in progress.
        if (!EPMEventServiceHelper.isSandboxCheckoutInProgress()) {
            // A set, so a role B object shared by several links is prepared only once.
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
        // Role objects are inflated in bulk, together with the masters already in the incoming
        // collection, before the loop reads them link by link.
        WTCollection epmMemberLinks = newOrModifiedLinks.subCollection(EPMMemberLink.class);
        LinkUtilities.inflateRoleObjects(epmMemberLinks, EPMMemberLink.class, "uses",
            newOrModifiedLinks.subCollection(EPMDocumentMaster.class));
        // Sets, so a parent with several instrumented children yields one error, not one per link.
        WTCollection checkoutLinkParents = new WTHashSet(epmMemberLinks.size());
        WTCollection existingParents = new WTHashSet(epmMemberLinks.size());
        for (Iterator i = epmMemberLinks.persistableIterator(); i.hasNext();) {
            EPMMemberLink link = (EPMMemberLink) i.next();
            EPMDocument parent = (EPMDocument) link.getRoleAObject();
            EPMDocumentMaster child = (EPMDocumentMaster) link.getRoleBObject();
            // Only links whose child master is an INSTRUMENTED_ASSEMBLY matter. Every other member
            // link passes this check untouched.
            if (child.getDocSubType() != null &&
                    child.getDocSubType().equals(EPMDocSubType.toEPMDocSubType("INSTRUMENTED_ASSEMBLY"))) {
                // An instrumented assembly nested under another instrumented assembly is allowed
                // and is only logged.
                if ((parent.getDocSubType() != null) &&
                        (parent.getDocSubType().equals(EPMDocSubType.toEPMDocSubType("INSTRUMENTED_ASSEMBLY")))) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Instrumented assembly " + child.getName() + "'s parent is also an instrumented assembly " +
                            parent.getName());
                    }
                    continue;
                }
                // A working copy persisted in this transaction is reported through its original
                // rather than itself. Any other parent is reported as it is.
                if (WorkInProgressHelper.isWorkingCopy(parent) &&
                        PersistenceServerHelper.isPersistedInTransaction(PersistenceHelper.getObjectIdentifier(parent))) {
                    checkoutLinkParents.add(parent);
               } else {
                    existingParents.add(parent);
               }
            }
        }
        // The method returns normally only when no link qualified. Otherwise it always ends by
        // throwing.
        if (checkoutLinkParents.isEmpty() && existingParents.isEmpty()) {
            return;
       }
        Collection errorElements = new ArrayList<>();
        if (!checkoutLinkParents.isEmpty()) {
            // The values of the working-to-original map are the originals, so the error elements
            // name the checked-in objects.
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
        // Both groups carry message 406 and are thrown together as one non-overridable conflict.
        // Only the checkout group is written to the error log.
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
        // Sandbox checkout, sandbox checkin and family revise are exempt from this check.
        if (EPMEventServiceHelper.isSandboxCheckoutInProgress() || EPMDocumentHelper.isEPMFamilyReviseInProgress() ||
                EPMEventServiceHelper.isSandboxCheckinInProgress()) {
            return;
        }
        // Looks at the objects the new versions were derived from, and keeps those
        // EPMWorkspaceHelper reports as new.
        WTSet newIterations = EPMWorkspaceHelper.manager.getNewObjects(
            WorkInProgressHelper.service.derivedFroms(newDocuments).wtValues());
        if ((newIterations != null) && (!newIterations.isEmpty())) {
            // Derived-from objects that are checked out are tolerated. Any left after this removal
            // raise conflict 175 with message 63 for each one.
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
        // Null or empty input is a no-op.
        if ((newNextDocuments == null) || (newNextDocuments.size() <= 0)) {
            return;
       }
        // Derived-from documents are inflated in one call so the loops below do not fetch them one
        // at a time.
        WTValuedMap derivedFromsMap = WorkInProgressHelper.service.derivedFroms(newNextDocuments);
        if (!derivedFromsMap.isEmpty()) {
            derivedFromsMap.wtValues().inflate();
       }
        EPMNewIterationDataContainer dataContainer = null;
        Stack stack = null;
        EPMNewIterationDataContainer cloneNewIterationDataContainer = null;
        // An enclosing operation may push a data container onto this MethodContext stack. Only the
        // top one is used.
        stack = (Stack) MethodContext.getContext().get(EPMNewIterationDataContainer.class);
        if ((stack != null) && (stack.size() > 0)) {
            dataContainer = (EPMNewIterationDataContainer) stack.peek();
       }
        // With no enclosing container, one is built here, seeded with every derived-from document.
        // Each derived-from document is mapped to its new iteration.
        if (dataContainer == null) {
            cloneNewIterationDataContainer = new EPMNewIterationDataContainer(derivedFromsMap.wtValues(), null, -1);
            for (Iterator i = derivedFromsMap.entrySet().iterator(); i.hasNext();) {
                WTValuedMap.WTValuedEntry entry = (WTValuedMap.WTValuedEntry) i.next();
                EPMDocument current = (EPMDocument) entry.getKeyAsPersistable();
                cloneNewIterationDataContainer.setTargetDocument((EPMDocument) entry.getValueAsPersistable(), current);
           }
       } else {
            // With an enclosing container, each new iteration is registered there, keyed by the
            // document it was derived from.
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
        // Only a container created here is asked to copy family tables and variant links. The
        // enclosing container is not asked from this method.
        if ((cloneNewIterationDataContainer != null) && cloneNewIterationDataContainer.isNeedToCopyFamilyTablesOrVariantLinks()) {
            cloneNewIterationDataContainer.copyFamilyTablesWithVariantLinks();
       }
    }
}
