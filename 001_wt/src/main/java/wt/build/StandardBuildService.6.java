package wt.build;

import com.ptc.windchill.option.model.ChoiceMappableChoiceLink;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import wt.epm.workspaces.BaselineServiceUtility;
import wt.epm.workspaces.EPMWorkspaceManagerEvent;
import wt.events.KeyedEvent;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceManagerEvent;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryKey;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTList;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.iba.value.IBAHolder;
import wt.identity.IdentityFactory;
import wt.method.MethodContext;
import wt.occurrence.OccurrenceEvent;
import wt.occurrence.UsesOccurrence;
import wt.occurrence.UsesOccurrenceUserIBAs;
import wt.part.PartUsesOccurrence;
import wt.part.WTPartUsageLink;
import wt.services.ManagerException;
import wt.services.ServiceEventListenerAdapter;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.VersionControlServiceEvent;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewManageable;
import wt.vc.wip.WorkInProgressServiceEvent;

/*****************************************************************************
 *
 * Reference implementation of the Build service
 *
 *
 */

public class StandardBuildService extends StandardManager
        implements BuildService, Serializable
{
    /**************************************************************************
     *
     * Register for build-related events
     *
     */

	protected void performStartupProcess()
        throws ManagerException
    {

        /**********************************************************************
         *
         * Process build source and target events.
         *
         */

        getManagerService().addEventListener(
            new ServiceEventListenerAdapter(getConceptualClassname())
            {
                // This is the first of two PRE_MODIFY listeners; build rules are handled by the
                // second. Steps run in order and the first exception vetoes the whole event, so
                // later checks are not reached. Event targets that are not a WTCollection are
                // ignored.
                public void notifyVetoableMultiObjectEvent(Object objectEvent)
                    throws WTException
                {
                    PersistenceManagerEvent event = (PersistenceManagerEvent) objectEvent;
                    Object target = event.getEventTarget();
                    if (target instanceof WTCollection)
                    {
                        WTCollection targets = (WTCollection) target;
                        WTCollection subTargets = targets.
                                subCollection(BuildHistory.class);
                        WTCollection occurrences = targets.
                                subCollection(BuildableOccurrence.class);

                        // Disallow updates to occurrences of built parts
                        if (occurrences.size() > 0)
                        {
                            // This check runs before the others, so its message is the one
                            // reported when an object also fails a later check.
                            processPreModifyOccurrences(occurrences, event);
                        }

                        // Process buildable objects participating in a build
                        WTCollection buildables = targets.
                                subCollection(BuildableObject.class);
                        if (buildables.size() > 0)
                        {
                            processBuildableObjects(getObjectsParticipatingInBuild(
                                    buildables), event);
                        }

                        // Do not allow build history objects to be updated
                        if (subTargets.size() > 0)
                        {
                            vetoBuildHistoryAction(subTargets);
                        }
                        
                        // Process IBA holders
                        WTCollection holders = targets.
                                subCollection(IBAHolder.class, true);
                        if (holders.size() > 0)
                        {
                            processIBAHolders(holders, event);
                        }
                        
                        // Check the modified links
                        WTCollection choiceMappableChoiceLinks = targets.
                                subCollection(ChoiceMappableChoiceLink.class);
                        if (!choiceMappableChoiceLinks.isEmpty())
                        {
                            processChoiceMappableChoiceLink(choiceMappableChoiceLinks, event);
                        }
                    }
                }
            }, PersistenceManagerEvent.generateEventKey("PRE_MODIFY"));

        getManagerService().addEventListener(
            new ServiceEventListenerAdapter(getConceptualClassname())
            {
                // This is the first of two PRE_DELETE listeners; build rules are handled by a
                // separate one. Buildables are checked before history is vetoed, and sources
                // before targets.
                public void notifyVetoableMultiObjectEvent(Object objectEvent)
                    throws WTException
                {
                    PersistenceManagerEvent event =
                            (PersistenceManagerEvent) objectEvent;
                    Object target = event.getEventTarget();
                    if (target instanceof WTCollection)
                    {
                        WTCollection targets = (WTCollection) target;
                        WTCollection subTargets = targets.
                                subCollection(BuildHistory.class);
                        WTCollection sources = targets.
                                subCollection(BuildSource.class);
                        WTCollection results = targets.
                                subCollection(BuildTarget.class);

                        // Process buildable objects participating in a build
                        WTCollection buildables = targets.
                                subCollection(BuildableObject.class);
                        if (buildables.size() > 0)
                        {
                            processBuildableObjects(getObjectsParticipatingInBuild(
                                    buildables), event);
                        }

                        // Do not allow build history objects to be deleted
                        if (subTargets.size() > 0)
                        {
                            vetoBuildHistoryAction(subTargets);
                        }

                        // Process events on build sources
                        if (sources.size() > 0)
                        {
                            processBuildSourceEvent(sources, event);
                        }

                        // Process events on build targets
                        if (results.size() > 0)
                        {
                            processBuildTargetEvent(results, event);
                        }
                        
                        // Check the deleted links
                        WTCollection choiceMappableChoiceLinks = targets.
                                subCollection(ChoiceMappableChoiceLink.class);
                        if (!choiceMappableChoiceLinks.isEmpty())
                        {
                            processChoiceMappableChoiceLink(choiceMappableChoiceLinks, event);
                        }                        

                    }
                }
            }, PersistenceManagerEvent.generateEventKey("PRE_DELETE"));

        getManagerService().addEventListener(
            new ServiceEventListenerAdapter(getConceptualClassname())
            {
                // Only holders that are UsesOccurrenceUserIBAs are checked on store, while the
                // PRE_MODIFY listener takes every IBAHolder. History is vetoed before rules and
                // buildables are looked at.
                public void notifyVetoableMultiObjectEvent(Object objectEvent)
                    throws WTException
                {
                    PersistenceManagerEvent event = (PersistenceManagerEvent) objectEvent;
                    Object target = event.getEventTarget();
                    if (target instanceof WTCollection)
                    {
                        WTCollection targets = (WTCollection) target;
                        WTCollection rules = targets.subCollection(BuildRule.class);
                        WTCollection subTargets = targets.
                                subCollection(BuildHistory.class);

                        // Process occurrences holding user IBAs
                        WTCollection holders = targets.
                                subCollection(UsesOccurrenceUserIBAs.class, true);
                        if (holders.size() > 0)
                        {
                            processIBAHolders(holders, event);
                        }

                        // Do not allow build history objects to be stored
                        if (subTargets.size() > 0)
                        {
                            vetoBuildHistoryAction(subTargets);
                        }

                        // Process events on build rules
                        if (rules.size() > 0)
                        {
                            processBuildRuleEvents(rules, event);
                        }
                        
                        // Check buildable objects being stored
                        WTCollection choiceTargets = targets.subCollection(BuildableObject.class);
                        if (choiceTargets.size() > 0)
                        {
                            processPreSaveBuildableObjects(choiceTargets, event);
                        }
                       // Check the stored links
                        WTCollection choiceMappableChoiceLinks = targets.
                                subCollection(ChoiceMappableChoiceLink.class);
                        if (!choiceMappableChoiceLinks.isEmpty())
                        {
                            processChoiceMappableChoiceLink(choiceMappableChoiceLinks, event);
                        }
                        
                    }
                }
            }, PersistenceManagerEvent.generateEventKey("PRE_STORE"));

        // Build rules have their own listeners for PRE_MODIFY, PRE_DELETE and POST_DELETE. The
        // same method serves every phase and is given the event.
        getManagerService().addEventListener(
            new ServiceEventListenerAdapter(getConceptualClassname())
            {
                public void notifyVetoableMultiObjectEvent(Object objectEvent)
                    throws WTException
                {
                    PersistenceManagerEvent event = (PersistenceManagerEvent) objectEvent;
                    Object target = event.getEventTarget();
                    if (target instanceof WTCollection)
                    {
                        WTCollection rules = ((WTCollection) target).
                                subCollection(BuildRule.class);
                        if (rules.size() > 0)
                        {
                            processBuildRuleEvents(rules, event);
                        }
                    }
                }
            }, PersistenceManagerEvent.generateEventKey("PRE_MODIFY"));

        getManagerService().addEventListener(
            new ServiceEventListenerAdapter(getConceptualClassname())
            {
                public void notifyVetoableMultiObjectEvent(Object objectEvent)
                    throws WTException
                {
                    Object target = ((PersistenceManagerEvent) objectEvent).
                            getEventTarget();
                    if (target instanceof WTCollection)
                    {
                        WTCollection subTargets = ((WTCollection) target).
                                subCollection(BuildHistory.class);
                        if (subTargets.size() > 0)
                        {
                            // Unlike the PRE_ phases, INSERT passes build histories on to
                            // processBuildHistories instead of vetoing them.
                            processBuildHistories(subTargets);
                        }
                    }
                }
            }, PersistenceManagerEvent.generateEventKey("INSERT"));

        getManagerService().addEventListener(
            new ServiceEventListenerAdapter(getConceptualClassname())
            {
                public void notifyVetoableMultiObjectEvent(Object objectEvent)
                    throws WTException
                {
                    PersistenceManagerEvent event = (PersistenceManagerEvent) objectEvent;
                    Object target = event.getEventTarget();
                    if (target instanceof WTCollection)
                    {
                        WTCollection rules = ((WTCollection) target).
                                subCollection(BuildRule.class);
                        if (rules.size() > 0)
                        {
                            processBuildRuleEvents(rules, event);
                        }
                    }
                }
            }, PersistenceManagerEvent.generateEventKey("PRE_DELETE"));
        
        getManagerService().addEventListener(
                new ServiceEventListenerAdapter(getConceptualClassname())
                {
                    public void notifyVetoableMultiObjectEvent(Object objectEvent)
                        throws WTException
                    {
                        PersistenceManagerEvent event = (PersistenceManagerEvent) objectEvent;
                        Object target = event.getEventTarget();
                        if (target instanceof WTCollection)
                        {
                            WTCollection rules = ((WTCollection) target).
                                    subCollection(BuildRule.class);
                            if (rules.size() > 0)
                            {
                                processBuildRuleEvents(rules, event);
                            }
                        }
                    }
                }, PersistenceManagerEvent.generateEventKey("POST_DELETE"));

        /**********************************************************************
         *
         * Copy build history forward when build targets move to a new
         * iteration.
         *
         */

        getManagerService().addEventListener(
            new ServiceEventListenerAdapter(getConceptualClassname())
            {
                public void notifyVetoableMultiObjectEvent(Object objectEvent)
                    throws WTException
                {
                    Object target = ((VersionControlServiceEvent) objectEvent).
                            getEventTarget();
                    if (target instanceof WTCollection)
                    {
                        WTCollection objects = ((WTCollection) target).
                                subCollection(BuildTarget.class);
                        if (objects.size() > 0)
                        {
                            // History is copied forward only for the BuildTarget members of the
                            // new iterations.
                            copyHistoryForward(objects);
                        }
                    }
                }
            }, VersionControlServiceEvent.generateEventKey("NEW_ITERATION"));


        /**********************************************************************
         *
         * Audit build objects during checkout.
         *
         */

        getManagerService().addEventListener(
            new ServiceEventListenerAdapter(getConceptualClassname())
            {
                public void notifyVetoableMultiObjectEvent(Object objectEvent)
                    throws WTException
                {
                    processWorkInProgressEvent((WorkInProgressServiceEvent) objectEvent);
                }
            }, WorkInProgressServiceEvent.generateEventKey("POST_CHECKOUT"));

        getManagerService().addEventListener(
                new ServiceEventListenerAdapter(getConceptualClassname())
                {
                    public void notifyVetoableMultiObjectEvent(Object object)
                        throws WTException
                    {
                        // Events of any other type are silently ignored here, while the other
                        // work-in-progress listeners cast without checking.
                        if (object instanceof WorkInProgressServiceEvent)
                        {
                            deleteBuildRulesForPreConvert((WorkInProgressServiceEvent) object);
                        }
                    }
                }, WorkInProgressServiceEvent.generateEventKey("PRE_CONVERT_CHECKOUT"));

        getManagerService().addEventListener(
                new ServiceEventListenerAdapter(getConceptualClassname())
                {
                    public void notifyVetoableMultiObjectEvent(Object objectEvent)
                        throws WTException
                    {
                        processWorkInProgressEvent((WorkInProgressServiceEvent) objectEvent);
                    }
                }, WorkInProgressServiceEvent.generateEventKey("POST_CONVERT_CHECKOUT"));

        getManagerService().addEventListener(
                new ServiceEventListenerAdapter(getConceptualClassname())
                {
                    public void notifyVetoableMultiObjectEvent(Object object)
                        throws WTException
                    {
                        WorkInProgressServiceEvent event = (WorkInProgressServiceEvent) object;
                        Object eventTarget = event.getEventTarget();
                        if (eventTarget instanceof WTCollection)
                        {
                            WTCollection myTargets = ((WTCollection) eventTarget).
                                    subCollection(BuildTarget.class);
                            if (myTargets.size() > 0)
                            {
                                // Only the BuildTarget members of the checkout are checked.
                                processBuildTargetForNonLatestCheckout(myTargets,
                                        event);
                            }
                        }
                    }
                }, WorkInProgressServiceEvent.generateEventKey("PRE_CHECKOUT"));

        getManagerService().addEventListener(
            new ServiceEventListenerAdapter(getConceptualClassname())
            {
                @Override
                public void notifyVetoableMultiObjectEvent(Object objectEvent)
                    throws WTException
                {
                    processWorkInProgressEvent((WorkInProgressServiceEvent) objectEvent);
                }
            }, WorkInProgressServiceEvent.generateEventKey("PRE_UNDO_CHECKOUT"));

        /**********************************************************************
         *
         * Audit build objects during checkin and validate dependent build object.
         *
         */

        getManagerService().addEventListener(
            new ServiceEventListenerAdapter(getConceptualClassname())
            {
                public void notifyVetoableMultiObjectEvent(Object objectEvent)
                    throws WTException
                {
                    EPMWorkspaceManagerEvent event = (EPMWorkspaceManagerEvent) objectEvent;

                    // Rules are validated first, so a failing rule vetoes the checkin before
                    // processWorkspaceManagerEvent runs.
                    validateBuildRules(event);

                    processWorkspaceManagerEvent(event);
                }
            }, EPMWorkspaceManagerEvent.generateEventKey("PRE_WORKSPACE_CHECKIN"));

        getManagerService().addEventListener(
            new ServiceEventListenerAdapter(getConceptualClassname())
            {
                public void notifyVetoableMultiObjectEvent(Object objectEvent)
                    throws WTException
                {
                    WorkInProgressServiceEvent event = (WorkInProgressServiceEvent) objectEvent;

                    // While a baseline checkin or move is in progress, rule validation is skipped,
                    // but the work-in-progress processing below still runs.
                    if(!BaselineServiceUtility.isCheckinOrMoveInProgress())
                    {
                        validateBuildRules(event);
                    }

                    processWorkInProgressEvent(event);
                }
            }, WorkInProgressServiceEvent.generateEventKey("PRE_CHECKIN"));

        getManagerService().addEventListener(
            new ServiceEventListenerAdapter(getConceptualClassname())
            {
                public void notifyVetoableMultiObjectEvent(Object objectEvent)
                    throws WTException
                {
                    WorkInProgressServiceEvent event =
                            (WorkInProgressServiceEvent) objectEvent;
                    // Buildability is checked only after checkin has completed.
                    validateBuildability(event);
                }
            }, WorkInProgressServiceEvent.generateEventKey("POST_CHECKIN"));

        /**********************************************************************
         *
         * When copying usages, validate build audits, marking as not built.
         *
         */

        getManagerService().addEventListener(
                new ServiceEventListenerAdapter(getConceptualClassname())
                {
                    public void notifyVetoableMultiObjectEvent(Object objectEvent)
                        throws WTException
                    {
                        // The target of this event must be a WTValuedHashMap from each original
                        // occurrence to its copy. Any other target fails this cast.
                        WTValuedHashMap successfulLinkReplication =
                                (WTValuedHashMap) ((OccurrenceEvent) objectEvent).
                                        getEventTarget();

                        // Inflate parents and children
                        WTArrayList usages = new WTArrayList();
                        // The first pass only gathers the context references of both sides, so a
                        // single inflate call loads them together. The second pass then reads
                        // contexts that are already loaded.
                        Iterator parents = successfulLinkReplication.wtKeySet().
                                persistableIterator();
                        while (parents.hasNext())
                        {
                            UsesOccurrence parent = (UsesOccurrence) parents.next();
                            UsesOccurrence child = (UsesOccurrence) successfulLinkReplication.
                                    getPersistable(parent);

                            if (parent instanceof BuildableOccurrence)
                            {
                                // Inflate contexts
                                usages.add(parent.getContextReference());
                                // Each parent must have a replicated child in the map; a missing
                                // child fails here.
                                usages.add(child.getContextReference());
                            }
                        }
                        usages.inflate();

                        WTHashSet updates = new WTHashSet();
                        parents = successfulLinkReplication.wtKeySet().
                                persistableIterator();
                        while (parents.hasNext())
                        {
                            UsesOccurrence parent = (UsesOccurrence) parents.next();
                            UsesOccurrence child = (UsesOccurrence) successfulLinkReplication.
                                    getPersistable(parent);

                            if (parent instanceof BuildableOccurrence)
                            {
                                // Both contexts are cast to ViewManageable, so they must implement
                                // it.
                                ViewManageable parentContext =
                                        (ViewManageable) parent.getContext();
                                ViewManageable childContext =
                                        (ViewManageable) child.getContext();

                                // Only contexts assigned to a view are compared
                                if (parentContext.getView() != null)
                                {
                                    // Only the parent is marked as not built and queued for
                                    // update; the child copy is left as replicated. A parent whose
                                    // context has no view is never reset.
                                    if (!PersistenceHelper.isEquivalent(ViewHelper.
                                            getView(parentContext),
                                                ViewHelper.getView(childContext)))
                                    {
                                        //Mark as not built!
                                        BuildHelper.markAsBuilt((BuildableOccurrence) parent,
                                                null);
                                        updates.add(parent);
                                    }
                                }
                            }
                        }
                        if (updates.size() > 0)
                        {
                            // All reset parents are saved in one update call. Nothing is written
                            // when no view differed.
                            PersistenceServerHelper.manager.update(updates);
                        }
                    }
                }, OccurrenceEvent.generateEventKey("COPY_USES_OCCURRENCE"));
    }
    
    /**
     * This always throws message "20" from wt.build.buildResource, whatever the collection holds;
     * the objects argument is never read. Every store, modify or delete of a BuildHistory that
     * reaches one of the listeners above is therefore vetoed.
     */
    protected void vetoBuildHistoryAction(WTCollection objects)
            throws WTException
    {
        throw new WTException("wt.build.buildResource",
                "20", null);
    }

    private boolean isBuildInProgress()
    {
        // This is true while the current method context holds this key. Only the presence of the
        // key counts, not its value.
        return MethodContext.getContext().
                containsKey("BuildableObjectKey");
    }

    /**
     * Returns the subset of the objects that are marked as built. Every member must be a
     * BuildableObject, and an empty result lets the caller skip the database read.
     */
    private WTList getBuiltObjects(WTCollection objects)
            throws WTException
    {
        WTList builtObjects = new WTArrayList();
        Iterator iterator = objects.persistableIterator();
        while (iterator.hasNext())
        {
            BuildableObject buildableObject = (BuildableObject) iterator.next();
            if (BuildHelper.isMarkedAsBuilt(buildableObject))
            {
                builtObjects.connect((Persistable) buildableObject, objects);
            }
        }
        return builtObjects;
    }

    /**
     * Maps each object to its persisted copy. Every object must already be stored, since its
     * stored identifier is what gets fetched.
     */
    private WTValuedMap getDatabaseCopies(WTCollection objects)
            throws WTException
    {
        // The map is sized from the input count because it receives one entry per object.
        WTValuedMap databaseCopies = new WTValuedHashMap(
                WTValuedHashMap.getInitialCapacity(objects.size()));
        Iterator iterator = objects.persistableIterator();
        while (iterator.hasNext())
        {
            Persistable object = (Persistable) iterator.next();
            databaseCopies.put(object,
                    object.getPersistInfo().getObjectIdentifier());
        }
        // Inflating the identifiers in one batch turns each value into the state held in the
        // database. The map then pairs each in-memory object with its stored copy, not with
        // itself.
        databaseCopies.wtValues().inflate();
        return databaseCopies;
    }
    
    protected void processPreModifyOccurrences(WTCollection objects,
            KeyedEvent event)
            throws WTException
    {
        // Skip occurrences while a build is in progress
        if (isBuildInProgress())
        {
            return;
        }

        // Display a specific error message when view constraints are
        // violated on built objects
        WTList builtObjects = getBuiltObjects(objects);
        // When nothing is built, return before any database read.
        if (builtObjects.isEmpty())
        {
            return;
        }

        // Fetch database copies of all built objects
        WTValuedMap databaseCopies = getDatabaseCopies(builtObjects);

        // Compare incoming collection with classnamekey in the database
        Iterator iterator = builtObjects.persistableIterator();
        while (iterator.hasNext())
        {
            BuildableOccurrence buildableObject =
                    (BuildableOccurrence) iterator.next();
            BuildableOccurrence databaseCopy = (BuildableOccurrence) databaseCopies.
                    getPersistable(buildableObject);
            // These casts require every built BuildableOccurrence here to be a PartUsesOccurrence;
            // any other kind fails with ClassCastException.
            QueryKey classnamekey =
                    ((PartUsesOccurrence) buildableObject).getLinkReference().
                            getKey();
            QueryKey databaseClassnamekey =
                    ((PartUsesOccurrence) databaseCopy).getLinkReference().
                            getKey();
            // The in-memory occurrence and its database copy point at different usage links. A
            // built occurrence may not change its link, so the update is refused with message
            // "38", naming the occurrence and the parent that uses it.
            if (!databaseClassnamekey.equals(classnamekey))
            {
                WTPartUsageLink link = (WTPartUsageLink)
                        ((PartUsesOccurrence) buildableObject).getLink();
                Object[] args = new Object[]
                {
                    IdentityFactory.getDisplayIdentity(buildableObject),
                    IdentityFactory.getDisplayIdentity(link.getUsedBy())
                };
                throw new WTException("wt.build.buildResource",
                        "38", args);
            }
        }
    }

    /**
     * Only the Iterated members of the sources are expanded to build rules; other sources are
     * passed over.
     */
    protected void processBuildSourceEvent(WTCollection sources, KeyedEvent event)
            throws WTException
    {
        // Expand to build rules
        WTCollection expandedSources = BuildServiceUtility.expand(
                sources.subCollection(Iterated.class, true), BuildRule.class,
                "buildTarget", null, false, true);

        // When no rules are found, return before any delegate is created.
        if (expandedSources.size() == 0)
        {
            return;
        }

        // The array is sized to the collection so that toArray fills it instead of allocating
        // another one.
        BuildRule[] rules = (BuildRule[]) (BuildRule[]) expandedSources.
                toArray(new BuildRule[expandedSources.size()]);
        
        BuildDelegateFactory delegateFactory = new BuildDelegateFactory();

        // Map each delegate to the build rules it is to process
        Map delegateMap = delegateFactory.getBuildSourceEventDelegateMap(rules,
                event);

        for (Iterator iter = delegateMap.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            BuildSourceEventDelegate delegate = (BuildSourceEventDelegate)
                    entry.getKey();
            Object[] rawRules = (Object[]) entry.getValue();
            // The rules are copied one by one because the map value is an Object[]. Casting that
            // array straight to BuildRule[] fails at run time unless it was created as a
            // BuildRule[].
            BuildRule[] sourceRules = new BuildRule[rawRules.length];
            for (int i = 0; i < rawRules.length; i++)
            {
                sourceRules[i] = (BuildRule) rawRules[i];
            }
            // Each delegate receives only the rules mapped to it.
            delegate.processEvent(sourceRules, event);
        }
    }

    /**
     * This works like processBuildSourceEvent but expands through "buildSource", and the whole
     * targets collection is expanded, not just its Iterated members.
     */
    protected void processBuildTargetEvent(WTCollection targets, KeyedEvent event)
            throws WTException
    {
        // Expand to build rules
        WTCollection expandedTargets = BuildServiceUtility.expand(targets,
                BuildRule.class, "buildSource", null, false, true);

        // When no rules are found, return before any delegate is created.
        if (expandedTargets.size() == 0)
        {
            return;
        }

        BuildRule[] rules = (BuildRule[]) (BuildRule[]) expandedTargets.
                toArray(new BuildRule[expandedTargets.size()]);
        
        BuildDelegateFactory delegateFactory = new BuildDelegateFactory();

        // Map each delegate to the build rules it is to process
        Map delegateMap = delegateFactory.getBuildTargetEventDelegateMap(rules,
                event);

        for (Iterator iter = delegateMap.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            BuildTargetEventDelegate delegate = (BuildTargetEventDelegate)
                    entry.getKey();
            Object[] rawRules = (Object[]) entry.getValue();
            // The rules are copied one by one for the same reason as in processBuildSourceEvent:
            // an Object[] cannot be cast directly to BuildRule[].
            BuildRule[] targetRules = new BuildRule[rawRules.length];
            for (int i = 0; i < rawRules.length; i++)
            {
                targetRules[i] = (BuildRule) rawRules[i];
            }
            // Each delegate receives only the rules mapped to it.
            delegate.processEvent(targetRules, event);
        }
    }
}
