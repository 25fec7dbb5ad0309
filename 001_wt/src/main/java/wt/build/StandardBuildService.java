/*
 * Turns build rules, links from a build source to a build target, into built targets and keeps the
 * per-call bookkeeping that delegates use while they build. getTargetsToBuildForSources and
 * getRulesToBeBuiltForTargets narrow sources, targets and rules through delegates obtained from
 * BuildDelegateFactory. buildTarget then creates new iterations for targets that do not support a
 * local build and calls build, all inside one transaction. build puts ten lookup tables into the
 * current MethodContext under "StandardBuildService." keys and lets each BuildDelegate build,
 * while the link and occurrence methods here read and update those tables. The tables are removed
 * when build finishes, and a "BuildableObjectKey" context entry tells several event handlers
 * registered in performStartupProcess to skip their checks during the service's own writes.
 */
package wt.build;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import wt.epm.util.log.EPMLogger;
import wt.fc.ObjectVector;
import wt.fc.ObjectVectorIfc;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTValuedMap;
import wt.introspection.LinkInfo;
import wt.introspection.WTIntrospector;
import wt.method.MethodContext;
import wt.occurrence.OccurrenceableLink;
import wt.occurrence.UsesOccurrence;
import wt.occurrence.UsesOccurrenceContext;
import wt.part.PartUsesOccurrence;
import wt.part.WTPartHelper;
import wt.services.StandardManager;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;
import wt.vc.config.ConfigSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.conflict.MessageServerHelper;
import wt.epm.util.EPMContainerHelper;
import wt.epm.util.EPMHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.folder.FolderHelper;
import wt.identity.IdentityFactory;
import wt.inf.container.WTContained;
import wt.pom.Transaction;
import wt.session.SessionServerHelper;
import wt.util.LocalizableMessageCollection;
import wt.util.WTMessage;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import java.util.Collection;
import java.util.Set;
import wt.enterprise.Master;
import wt.fc.collections.WTArrayList;
import wt.iba.value.IBAHolder;
import wt.introspection.ClassInfo;
import wt.pds.DatabaseInfoUtilities;
import wt.vc.Versioned;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;
import java.util.Hashtable;
import wt.enterprise.RevisionControlled;
import wt.fc.ObjectIdentifier;
import java.util.Enumeration;
import java.util.ListIterator;
import com.ptc.windchill.option.model.ChoiceMappableChoiceLink;
import wt.epm.workspaces.BaselineServiceUtility;
import wt.epm.workspaces.EPMWorkspaceManagerEvent;
import wt.events.KeyedEvent;
import wt.fc.PersistenceManagerEvent;
import wt.fc.QueryKey;
import wt.fc.collections.WTList;
import wt.occurrence.OccurrenceEvent;
import wt.occurrence.UsesOccurrenceUserIBAs;
import wt.part.WTPartUsageLink;
import wt.services.ManagerException;
import wt.services.ServiceEventListenerAdapter;
import wt.vc.VersionControlServiceEvent;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewManageable;
import wt.vc.wip.WorkInProgressServiceEvent;
import wt.epm.build.EPMBuildHistory;
import wt.epm.conflict.EPMErrorElement;
import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.epm.structure.EPMSrvStructureHelper;
import wt.epm.structure.NavigateCollectors;
import wt.epm.util.EPMQueryHelper;
import wt.fc.WTObject;
import wt.fc.WTReference;
import wt.fc.collections.WTKeyedMap;
import wt.folder.CabinetBased;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.vc.views.View;
import java.util.HashSet;
import java.util.Random;
import wt.fc.BinaryLink;
import wt.occurrence.OccurrenceHelper;
import wt.query.OrderBy;
import java.rmi.RemoteException;
import wt.iba.value.service.IBAValueHelper;
import wt.option.ChoiceMappable;
import wt.session.SessionHelper;
import wt.vc.wip.WorkInProgressState;

/**
 * Build service whose occurrence queries read per-request caches held in the MethodContext, keyed
 * by persisted object id, rather than querying the database.
 *
 * Build service that turns build rules into built targets. Rule selection, iteration of targets
 * and the build itself all run inside one transaction per call.
 *
 * A StandardBuildService has methods to trigger the build process
 * for build sources by transferring the build sources to build targets
 * according to the build rule for each requested build source.
 *
 * Build service whose bookkeeping lives in tables held in the current MethodContext under the
 * "StandardBuildService.*" keys. The methods here read and update those tables but never create
 * them, so each table must already be in the context; a missing one ends in a
 * NullPointerException.
 *
 * This service keeps no link or occurrence state in its fields. All its caches live in the current
 * MethodContext under "StandardBuildService." keys, so they last only for that context.
 *
 * Reference implementation of the Build service
 *
 * Build service that carries build histories forward to new versions, validates build rules
 * against work-in-progress changes and routes build events to delegates.
 *
 * StandardBuildService serves as an implementation class of the BuildService
 * interface.
 *
 * @see BuildService
 * @see BuildResolverDelegate
 * @see BuildRule
 */
public class StandardBuildService extends StandardManager implements BuildService, Serializable
{

	/**
	 * Handles to resource bundles.
	 **/
	private static final String RESOURCE = "wt.build.buildResource";
	
	/**
	 * The fully-qualified class name for this implementation.
	 **/	
	private static final String CLASSNAME = StandardBuildService.class.getName();
	
	/**
	 * Same string that getKey writes literally between the two hash codes of a built-links key;
	 * nothing else in this class reads the constant.
	 */
	public static final String KEY_ID_SEPARATOR = "&&";
	
    /**
     * Context key under which getTargetsToBuildForSources publishes the locked iterations of
     * targets that are latest and not checked out. The value lives only while pare-target
     * delegates run; the finally block of that step removes it again.
     */
    public static final String ITERATION_ON_BRANCH_CHECKEDOUT = "StandardBuildService.IterationOnBranchCheckedOut";

	/*****
	 * ---------------------------------------------------------
	 * The following constant strings identify the names of the attributes
	 * in the method server context.
	 **/
	private static final String BUILTCACHE = "StandardBuildService.BuiltCache";
	/**
	 * BuiltLinksCache: Hashtable from a getKey string (parent object id hash plus build reference
	 * hash) to a WTHashSet of links marked as built. build seeds it from stored links;
	 * cacheAsBuildableLink, updateBuiltReference, deleteLinks and cacheAsNonBuildableLink keep it
	 * current.
	 */
	private static final String BUILTLINKSCACHE = "StandardBuildService.BuiltLinksCache";
	/**
	 * Hashtable keyed by the parent id followed directly by the child id as decimal text, e.g.
	 * parent 12 and child 345 give "12345", mapping to a WTHashSet of built links between that
	 * pair. getBuiltLinks reads it.
	 */
	private static final String BUILTLINKSCACHE_PARENT2CHILD = "StandardBuildService"
			+ ".BuiltLinksCacheParent2Child";
	/**
	 * Hashtable with the same parent-plus-child key, holding an ObjectVector of links that are not
	 * marked as built but take part in the build; getCandidateLinks and getUnusedBuildableLinks
	 * read it.
	 */
	private static final String OTHERBUILDABLELINKSCACHE = "StandardBuildService"
			+ ".OtherBuildableLinksCache";
	/**
	 * Hashtable with the same parent-plus-child key, holding an ObjectVector of links that a
	 * ParticipateInBuildDelegate rejected or that were stored as non-buildable.
	 */
	private static final String OTHERNONBUILDABLELINKSCACHE = "StandardBuildService"
			+ ".OtherNonBuildableLinksCache";
	/**
	 * HashMap from a link id (Long) to an ObjectVector of occurrences of that link that carry no
	 * application tag and take part in the build; the candidate-occurrence methods read it.
	 */
	private static final String OTHERBUILDABLEOCCSCACHE = "StandardBuildService"
			+ ".OtherBuildableOccsCache";
	/**
	 * HashMap from a link id (Long) to a WTHashSet of untagged occurrences that a
	 * ParticipateInBuildDelegate rejected.
	 */
	private static final String OTHERNONBUILDABLEOCCSCACHE = "StandardBuildService"
			+ ".OtherNonBuildableOccsCache";
	/**
	 * HashMap from the text of the context id followed by the occurrence name to the occurrence;
	 * build uses it to spot two occurrences under one context sharing a name before saving.
	 */
	private static final String OCCNAMESSCACHE = "StandardBuildService.OccNamesCache";
	/**
	 * WTKeyedHashMap from an occurrence to an Object[] holding the occurrence and its data;
	 * saveUsesOccurrenceAndData fills it and build saves every entry at its end.
	 */
	private static final String OCCURRENCESTOSAVE = "StandardBuildService"
			+ ".OccurrencesToSave";
	/**
	 * WTKeyedMap from an occurrence to its data collection; build seeds it from OccurrenceHelper
	 * only when there are targets to load structure for, and saveUsesOccurrenceAndData replaces
	 * entries.
	 */
	private static final String USESOCCURRENCESDATA = "StandardBuildService"
			+ ".UsesOccurrencesData";
    
    /**
     * Trace level records entry to and exit from most methods, debug level records the
     * intermediate collections; every call is guarded so the message strings are only built when
     * that level is enabled.
     */
    private static final EPMLogger logger = EPMLogger
            .getLogger(StandardBuildService.class);
    
    /**
     * The fully qualified class name; performStartupProcess passes it to each
     * ServiceEventListenerAdapter it registers.
     */
    public String getConceptualClassname()
	{
		return CLASSNAME;
	}
    
    /**
     * Factory used in place of the constructor so that initialize() has run before the instance
     * serves any call.
     */
    public static StandardBuildService newStandardBuildService()
			throws WTException
	{
		StandardBuildService instance = new StandardBuildService();
		instance.initialize();
		return instance;
	}
    
	/**
	 * Single-source entry point. The path is this method, the ConfigSpec overload, the array
	 * overload, buildTargetsForSource(WTCollection, ConfigSpec) and finally the four-argument
	 * collection form with an empty "build if not already built" set.
	 */
	@Override
	public QueryResult buildTargetsForSource(BuildSource buildSource)
	throws WTException, NoRulesToBuildException
	{
		// The null check raises resource key "0" with the argument name as its only parameter;
		// every null check in this class uses that same pattern.
		if(buildSource == null)
		{
			Object obj[] = {"source"};
            throw new WTException(RESOURCE, "0", obj);  
		}
		
		return buildTargetsForSource(buildSource, null);
	}
	

	/**
	 * Wraps the one source in an array; unlike the one-argument overload this form does not check
	 * for null itself.
	 */
	@Override
	public QueryResult buildTargetsForSource(BuildSource buildSource,
			ConfigSpec cspec) throws WTException, NoRulesToBuildException 
	{		
		return buildTargetsForSource(new BuildSource[] { buildSource }, cspec);
	}

	/**
	 * Single-target entry point that checks for null and then builds with no ConfigSpec.
	 */
	@Override
	public BuildTarget buildTarget(BuildTarget buildTarget)
			throws WTException, NoRulesToBuildException 
	{
		if(buildTarget == null)
		{
			Object obj[] = {"target"};
	        throw new WTException(RESOURCE, "0", obj);
		}
		
		return buildTarget(buildTarget, null);
	}

	@Override
	public BuildTarget buildTarget(BuildTarget buildTarget, ConfigSpec cspec)
			throws WTException, NoRulesToBuildException 
	{
		// The array overload returns one result per input in input order, so the first element is
		// the result for this target: either its newly built iteration or the target itself when
		// it was not iterated.
		return (BuildTarget) buildTarget(new BuildTarget[] { buildTarget }, cspec).nextElement();
	}

	/**
	 * Creates an unsaved link of linkClass between roleA and roleB by calling the class's static
	 * factory method reflectively, records buildSource as its build reference and, when
	 * WTPartHelper names a valid usage link type for roleA, sets that type.
	 */
	@Override
	public BuildableLink newBuildableLink(Class linkClass, BuildTarget roleA, Persistable roleB, BuildReference buildSource) throws WTException {
		
	      if(linkClass == null)
	        {
	            Object obj[] = {"linkClass"};
	            throw new WTException(RESOURCE, "0", obj);
	        }
	        if(roleA == null)
	        {
	            Object obj[] = {"buildTargetRoleObject"};
	            throw new WTException(RESOURCE, "0", obj);
	        }
	        if(roleB == null)
	        {
	            Object obj[] = {"persistableRoleObject"};
	            throw new WTException(RESOURCE, "0", obj);
	        }
	        if(buildSource == null)
	        {
	            Object obj[] = {"buildReference"};
	            throw new WTException(RESOURCE, "0", obj);
	        }
	        Object master = null;
	        Object mastr = null;
	        // Introspection supplies the declared valid classes of both roles, which form the
	        // parameter types of the factory lookup; a factory declared with other parameter types
	        // is not found.
	        LinkInfo info = WTIntrospector.getLinkInfo(linkClass);
	        Class classes[] = { info.getRoleA().getValidClass(),
	                        info.getRoleB().getValidClass() };
	        Object objs[] = { roleA, roleB };
	        Method method;
	        try
	        {
	            // The factory name is "new" plus the simple class name, so a class named
	            // x.y.FooLink must declare static newFooLink(RoleAClass, RoleBClass). A missing
	            // method or a security refusal is rethrown as WTException.
	            method = linkClass.getMethod("new"
	                            + WTStringUtilities.tail(linkClass.getName(), '.'), classes);
	        }
	        catch(NoSuchMethodException nse)
	        {
	            throw new WTException(nse);
	        }
	        catch(SecurityException se)
	        {
	            throw new WTException(se);
	        }
	        BuildableLink link;
	        try
	        {
	            // The receiver is null because the factory is static; access, argument and
	            // invocation failures are each wrapped in WTException, and the result must be a
	            // BuildableLink or the cast fails.
	            link = (BuildableLink) method.invoke(null, objs);
	        }
	        catch(IllegalAccessException e)
	        {
	            throw new WTException(e);
	        }
	        catch(IllegalArgumentException e)
	        {
	            throw new WTException(e);
	        }
	        catch(InvocationTargetException e)
	        {
	            throw new WTException(e);
	        }
	        try
	        {
	            link.setSourceIdentification(buildSource);
	            // The type is applied only when a usage link type exists for roleA, and it
	            // requires the link to implement Typed; a veto from either setter is wrapped in
	            // WTException.
	            TypeDefinitionReference tdRef = WTPartHelper.service.getValidUsageLinkType(roleA);
	            if(tdRef != null)
	                ((Typed) link).setTypeDefinitionReference(tdRef);
	        }
	        catch(WTPropertyVetoException e)
	        {
	            throw new WTException(e);
	        }
	        return link;
	}
	
	/**
	 * Same checks and the same reflective creation as the four-argument overload, returning a new
	 * unsaved link with its build reference and optional type set.
	 */
	@Override
	public BuildableLink newBuildableLink(Class linkClass, BuildTarget roleA, Persistable roleB, BuildReference buildSource, boolean failIfDoesNotExist) throws WTException {
				
	         if(linkClass == null)
	        {
	            Object obj[] = {"linkClass"};
	            throw new WTException(RESOURCE, "0", obj);
	        }
	        if(roleA == null)
	        {
	            Object obj[] = {"buildTargetRoleObject"};
	            throw new WTException(RESOURCE, "0", obj);
	        }
	        if(roleB == null)
	        {
	            Object obj[] = {"persistableRoleObject"};
	            throw new WTException(RESOURCE, "0", obj);
	        }
	        if(buildSource == null)
	        {
	            Object obj[] = {"buildReference"};
	            throw new WTException(RESOURCE, "0", obj);
	        }
	        Object master = null;
	        Object mastr = null;
	        // Roles are resolved from the link class's introspection data exactly as in the other
	        // overload.
	        LinkInfo info = WTIntrospector.getLinkInfo(linkClass);
	        Class classes[] = { info.getRoleA().getValidClass(),
	                        info.getRoleB().getValidClass() };
	        Object objs[] = { roleA, roleB };
	        Method method;
	        try
	        {
	            method = linkClass.getMethod("new"
	                            + WTStringUtilities.tail(linkClass.getName(), '.'), classes);
	        }
	        catch(NoSuchMethodException nse)
	        {
	            throw new WTException(nse);
	        }
	        catch(SecurityException se)
	        {
	            throw new WTException(se);
	        }
	        BuildableLink link;
	        try
	        {
	            link = (BuildableLink) method.invoke(null, objs);
	        }
	        catch(IllegalAccessException e)
	        {
	            throw new WTException(e);
	        }
	        catch(IllegalArgumentException e)
	        {
	            throw new WTException(e);
	        }
	        catch(InvocationTargetException e)
	        {
	            throw new WTException(e);
	        }
	        try
	        {
	            link.setSourceIdentification(buildSource);
	            TypeDefinitionReference tdRef = WTPartHelper.service.getValidUsageLinkType(roleA);
	            if(tdRef != null)
	                ((Typed) link).setTypeDefinitionReference(tdRef);
	        }
	        catch(WTPropertyVetoException e)
	        {
	            throw new WTException(e);
	        }
	        return link;
	}
	
	/**
	 * The factory chooses one delegate from the target class, and that delegate computes the
	 * result from the inputs.
	 */
	@Override
	public QueryResult getTargetsForSources(QueryResult inputs,	Class targetClass) throws WTException {
		return (new BuildDelegateFactory()).getTargetsForSourcesDelegate(targetClass)
				.getTargetsForSources(inputs, targetClass);
	}

	/**
	 * Flags the object's build reference as built by the application. getBuiltQuantity and
	 * getBuiltOccurrenceCount count only flagged objects, deleteUnwantedOccurrences deletes
	 * unflagged built occurrences, and getUnusedBuildableLinks reports unflagged built links, so
	 * flagging an object keeps it.
	 */
	@Override
	public void markAsNeeded(BuildableObject needed) throws WTException {
		needed.getSourceIdentification().setBuiltByApplication(true);		
	}

	/**
	 * Reads the candidate list of this link from OtherBuildableOccsCache, so the call is only
	 * meaningful while build has that table in the context.
	 */
	@Override
	public QueryResult getCandidateOccurrences(OccurrenceableLink buildLink) throws WTException {
		if (logger.isTraceEnabled()) {
            logger.trace("Entering getCandidateOccurrences with link = " + buildLink);
        }
		ObjectVector candidates = new ObjectVector();
		// A link that is not yet saved has no id and no cached occurrences, so the result is an
		// empty QueryResult.
		if(PersistenceHelper.isPersistent(buildLink))
		{
			Long id = PersistenceHelper.getObjectIdentifier(buildLink).getId();
			ObjectVectorIfc otherBuildableOccs = (ObjectVectorIfc) ((HashMap) MethodContext.getContext()
					.get(OTHERBUILDABLEOCCSCACHE)).get(id);
			// No entry for the link means it has no untagged occurrences taking part in this
			// build, and the result is empty.
			if(otherBuildableOccs != null)
			{
				for(Iterator itr = otherBuildableOccs.getVector().listIterator(); itr.hasNext();)
				{
					BuildableOccurrence occurrence = (BuildableOccurrence) itr.next();
					// only occurrences not yet marked as built are candidates
					if(!BuildHelper.isMarkedAsBuilt(occurrence))
					{
						candidates.addElement(occurrence);
					}
				}
			}
		}
		if (logger.isTraceEnabled()) {
            logger.trace("Leaving getCandidateOccurrences with candidateOccurrences " + candidates.getVector());
        }
		return new QueryResult(candidates);
	}

	@Override
	public double getToBeBuiltQuantity(OccurrenceableLink buildLink) throws WTException {
		if (logger.isTraceEnabled()) {
            logger.trace("Entering getToBeBuiltQuantity with link = " + buildLink);
        }
        // Sums over the candidate occurrences: a PartUsesOccurrence adds its quantity amount, any
        // other occurrence adds 1. Two part occurrences of 2.0 and 1.5 plus one other occurrence
        // give 4.5.
        double quantity = 0.0;
        QueryResult qr = getCandidateOccurrences(buildLink);
        while(qr.hasMoreElements())
        {
            BuildableOccurrence needBuildOccurrence = (BuildableOccurrence) qr.nextElement();
            if(needBuildOccurrence instanceof PartUsesOccurrence)
            {
            	PartUsesOccurrence mblueo = (PartUsesOccurrence) needBuildOccurrence;
                quantity += mblueo.getQuantity().getAmount();
            } else
            {
                quantity++;
            }
        }
        if (logger.isTraceEnabled()) {
            logger.trace("Leaving getToBeBuiltQuantity with qty " + quantity);
        }
        return quantity;
	}

	/**
	 * Looks up the link's entry in OtherNonBuildableOccsCache; a link that is not saved, or one
	 * without an entry, yields an empty set.
	 */
	@Override
	public WTCollection getNonBuildableOccurrences(OccurrenceableLink buildLink) throws WTException {
		
		if (logger.isTraceEnabled()) {
            logger.trace("Entering getNonBuildableOccurrences with link = " + buildLink);
        }
		
		WTCollection occurrences = null;
		if(PersistenceHelper.isPersistent(buildLink)) {
			Long id = PersistenceHelper.getObjectIdentifier(buildLink).getId();
			occurrences = (WTCollection)((HashMap)MethodContext.getContext().get(OTHERNONBUILDABLEOCCSCACHE)).get(id);
		}
				
		if (logger.isTraceEnabled()) {
            logger.trace("Leaving getNonBuildableOccurrences with occurrences "
                                    + occurrences);
        }
		
		// Returns a new WTHashSet filled from the cached occurrences, so adding to or removing
		// from the result does not change the cache.
		return occurrences == null ? new WTHashSet() : new WTHashSet(occurrences);
	}

	/**
	 * Applies the same rule as getToBeBuiltQuantity to the non-buildable occurrences: the quantity
	 * amount for a PartUsesOccurrence, otherwise 1 each.
	 */
	@Override
	public double getNonBuildableQuantity(OccurrenceableLink buildLink) throws WTException {
		if (logger.isTraceEnabled()) {
            logger.trace("Entering getNonBuildableQuantity with link = " + buildLink);
        }
        double quantity = 0.0;
        WTCollection occurrences = getNonBuildableOccurrences(buildLink);
        for(Iterator itr = occurrences.persistableIterator(); itr.hasNext();)
        {
            BuildableOccurrence needBuildOccurrence = (BuildableOccurrence) itr.next();
            if(needBuildOccurrence instanceof PartUsesOccurrence)
            {
                PartUsesOccurrence mblueo = (PartUsesOccurrence) needBuildOccurrence;
                quantity += mblueo.getQuantity().getAmount();
            } else
            {
                quantity++;
            }
        }
        if (logger.isTraceEnabled()) {
            logger.trace("Leaving getNonBuildableQuantity with qty = " + quantity);
        }
        return quantity;
	}

	/**
	 * The count is the number of rejected occurrences, with no quantity weighting.
	 */
	@Override
	public long getNonBuiltOccurrenceCount(OccurrenceableLink buildLink) throws WTException {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering getNonBuiltOccurrenceCount with link = " + buildLink);
        }
        WTCollection occurrences = getNonBuildableOccurrences(buildLink);
        long count = occurrences.size();
        if (logger.isTraceEnabled()) {
            logger.trace("Leaving getNonBuiltOccurrenceCount with " + count);
        }
        return count;
	}

	/**
	 * Collects the occurrences built under the link's role A context and keeps those that belong
	 * to this link.
	 */
	@Override
	public WTCollection getBuiltOccurrences(OccurrenceableLink buildLink) throws WTException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getBuiltOccurrences with link = " + buildLink);
        }
        WTHashSet occurrences = new WTHashSet();
        // The role A object must be a UsesOccurrenceContext and must have an entry in BuiltCache
        // for anything to be found.
        QueryResult qrBoccs = getBuiltOccurrences((UsesOccurrenceContext) buildLink.getRoleAObject());

        while(qrBoccs.hasMoreElements())
        {
            UsesOccurrence builtOccurrence = (UsesOccurrence) qrBoccs.nextElement();
            if (logger.isDebugEnabled()) {
                logger.debug("uo =  " + builtOccurrence + " link = " + builtOccurrence.getLink());
            }

            // Occurrences with no link are skipped. A saved occurrence is matched to the link by
            // persistent identity (isEquivalent); an unsaved one is matched with equals.
            if(builtOccurrence.getLink() != null)
            {
                if(PersistenceHelper.isPersistent(builtOccurrence))
                {
                    if(PersistenceHelper.isEquivalent(buildLink, builtOccurrence.getLink()))
                    {
                        occurrences.add(builtOccurrence);
                    }
                } else
                {
                    if(builtOccurrence.getLink().equals(buildLink))
                    {
                        occurrences.add(builtOccurrence);
                    }
                }
            }
        }
        if (logger.isTraceEnabled()) {
            logger.trace("Leaving  getBuiltOccurrences with " + occurrences);
        }
        return occurrences;
	}

	/**
	 * Only occurrences whose build reference is flagged built by the application contribute: a
	 * PartUsesOccurrence adds its quantity amount and any other occurrence adds 1.
	 */
	@Override
	public double getBuiltQuantity(OccurrenceableLink buildLink) throws WTException {
		 if (logger.isTraceEnabled()) {
	            logger.trace("Entering getBuiltQuantity with link = " + buildLink);
	        }
        WTCollection occurrences = getBuiltOccurrences(buildLink);
        double quantity = 0.0;
        for(Iterator itr = occurrences.persistableIterator(); itr.hasNext();)
        {
            BuildableObject link = (BuildableObject) itr.next();
            // An unflagged occurrence is one build loaded as already built but that no delegate
            // has flagged again; deleteUnwantedOccurrences removes such occurrences later.
            if(link.getSourceIdentification().isBuiltByApplication())
            {
                if(link instanceof PartUsesOccurrence)
                {
                    PartUsesOccurrence occurrence = (PartUsesOccurrence) link;
                    quantity += occurrence.getQuantity().getAmount();
                } else
                {
                    quantity++;
                }
            }
        }

        if (logger.isTraceEnabled()) {
            logger.trace("Leaving  getBuiltQuantity with qty = " + quantity);
        }
        return quantity;
	}

	/**
	 * Counts the built occurrences of the link that are flagged built by the application, one per
	 * occurrence regardless of quantity.
	 */
	@Override
	public long getBuiltOccurrenceCount(OccurrenceableLink buildLink) throws WTException {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering getBuiltOccurrenceCount with link = " + buildLink);
        }
        WTCollection occurrences = getBuiltOccurrences(buildLink);
        long count = 0;
        for(Iterator itr = occurrences.persistableIterator(); itr.hasNext();)
        {
            BuildableObject link = (BuildableObject) itr.next();
            if(link.getSourceIdentification().isBuiltByApplication())
                count++;
        }
        if (logger.isTraceEnabled()) {
            logger.trace("Leaving  getBuiltOccurrenceCount with count = " + count);
        }
        return count;
	}

	/**
	 * BuiltCache maps a context id (Long) to the occurrences built under that context. The context
	 * must be saved so it has an id, and the table must be in the context or the cast and lookup
	 * fail.
	 */
	@Override
	public QueryResult getBuiltOccurrences(UsesOccurrenceContext buildTarget) throws WTException {
		if (logger.isTraceEnabled()) {
            logger.trace("Entering getBuiltOccurrences with buildTarget = "
                                    + buildTarget);
        }
        HashMap builtOccurrences = (HashMap) MethodContext.getContext().get(BUILTCACHE);

        Vector result = new Vector();
        // The long id is autoboxed to Long so that it matches the keys build and
        // saveUsesOccurrenceAndData put in.
        WTCollection built =(WTCollection)builtOccurrences.get(PersistenceHelper.getObjectIdentifier(buildTarget).getId());
        if(built != null)
        {
            for(Iterator iterator = built.persistableIterator(); iterator.hasNext();)
            {
                result.addElement((UsesOccurrence) iterator.next());
            }
        }
        
        if (logger.isTraceEnabled())
        {
            logger.trace("Leaving getBuiltOccurrences with result = " + result);
        }
        return new QueryResult(new ObjectVector(result));
	}

	/**
	 * Returns the first built occurrence of the link whose build reference equals buildSource, or
	 * null when none matches; if several match, the set's iteration order decides which is
	 * returned.
	 */
	@Override
	public BuildableOccurrence getBuiltOccurrence(OccurrenceableLink buildLink,
			BuildReference buildSource) throws WTException {
		if (logger.isTraceEnabled()) {
            logger.trace("Entering getBuiltOccurrence with link = " + buildLink
                                    + " buildReference = " + buildSource);
        }
        BuildableOccurrence builtOccurrence = null;
        WTCollection occurrences = getBuiltOccurrences(buildLink);
        for(Iterator iterator = occurrences.persistableIterator(); iterator.hasNext();)
        {
            BuildableOccurrence occ = (BuildableOccurrence) iterator.next();
            if(occ.getSourceIdentification().equals(buildSource))
            {
                builtOccurrence = occ;
                break;
            }
        }

        if (logger.isTraceEnabled()) {
            logger.trace("Leaving getBuiltOccurrence with builtOccurrence = "
                                    + builtOccurrence);
        }
        return builtOccurrence;
	}
	
	
	
	 /**
	  * Treats every given target as "always build", with an empty "build if not already built"
	  * set.
	  */
	 @Override
	    public WTValuedMap buildTarget(WTCollection buildTargets, ConfigSpec cSpec)
	            throws WTException, NoRulesToBuildException
	    {
	        if(buildTargets == null)
	        {
	            Object obj[] = {"targets"};
	            throw new WTException(RESOURCE, "0", obj);
	        }
	        return buildTarget(buildTargets, new WTHashSet(), cSpec);
	}


	/**
	 * Static rule selection for a build by targets. It returns {List of BuildRule, WTCollection of
	 * all requested targets, WTSet of targets whose delegates reject a local build}; buildTarget
	 * creates new iterations only for the third element. It throws NoRulesToBuildException when no
	 * rule survives.
	 */
	public static Object[] getRulesToBeBuiltForTargets(WTCollection alwaysBuildObjs, WTCollection buildIfNotAlreadyBuiltObjs, boolean showErrorMsg) throws WTException, NoRulesToBuildException {

		BuildDelegateFactory delegateFactory = new BuildDelegateFactory();

		List buildRules = new ArrayList();
		WTCollection targets = new WTHashSet();
		WTMessage ignoredTargetsMessage = null;
		WTMessage ruleSameSolutionMessage = null;

		// Initialize a collections to hold extra targets for which builds will be executed
		WTHashSet extraTargets = new WTHashSet();
		List buildRulesIgnoredMessages = new ArrayList();

		// Only the BuildTarget members of either input are considered; the two inputs are merged
		// into one set here and told apart again per delegate further down.
		if (alwaysBuildObjs != null) {
			targets.connectAll(alwaysBuildObjs.subCollection(BuildTarget.class, true));
		}
		if (buildIfNotAlreadyBuiltObjs != null) {
			targets.connectAll(buildIfNotAlreadyBuiltObjs.subCollection(BuildTarget.class, true));
		}

		if (logger.isDebugEnabled()) {
			logger.debug("targets = " + targets);
		}

		// The factory groups targets by their BuildTargetDelegate as delegate mapped to an
		// Object[] of targets; every target a delegate filters out is dropped before access is
		// checked.
		Map delegateMap = delegateFactory.getBuildTargetDelegateMap((BuildTarget[])targets.toArray(new BuildTarget[0]));

		for (Iterator mapIterator = delegateMap.entrySet().iterator(); mapIterator.hasNext();) {
			Map.Entry entry = (Map.Entry)mapIterator.next();
			BuildTargetDelegate delegate = (BuildTargetDelegate)entry.getKey();
			Object[] delegateTargets = (Object[])entry.getValue();
			targets.removeAll(delegate.filterBuildTargets(new WTHashSet(Arrays.asList(delegateTargets))));
		}
		if (logger.isDebugEnabled()) {
			logger.debug("targets = " + targets);
		}

		// Modify permission is checked on every remaining target before any delegate validation or
		// rule lookup.
		AccessControlHelper.manager.checkAccess(targets, AccessPermission.MODIFY);
		Iterator targetIterator = targets.persistableIterator();

		// Each validate delegate may throw to stop the whole call; none of them returns a verdict.
		while(targetIterator.hasNext()) {
			BuildTarget target = (BuildTarget)targetIterator.next();
			ValidateTargetForBuildDelegate[] buildDelegate = delegateFactory.getValidateTargetForBuildDelegates(target);
			for (int i = 0; i < buildDelegate.length; i++) {
				buildDelegate[i].validateTargetForBuild(target);
			}
		}

		WTHashSet targetsHavingRules = new WTHashSet();
		WTCollection delegateRules = new WTHashSet();
		// The delegate map is computed again because targets shrank above. A target found in both
		// inputs is treated as "always build".
		delegateMap = delegateFactory.getBuildTargetDelegateMap((BuildTarget[])targets.toArray(new BuildTarget[0]));
		for (Iterator mapIterator = delegateMap.entrySet().iterator(); mapIterator.hasNext();) {
			Map.Entry entry = (Map.Entry)mapIterator.next();
			BuildTargetDelegate delegate = (BuildTargetDelegate)entry.getKey();
			Object[] delegateTargets = (Object[])entry.getValue();
			WTHashSet alwaysBuildDelegateTargets = new WTHashSet();
			WTHashSet buildIfNotAlreadyBuiltDelegateTargets = new WTHashSet();
			for (int i = 0; i < delegateTargets.length; i++) {
				BuildTarget target = (BuildTarget)delegateTargets[i];
				if (alwaysBuildObjs != null && alwaysBuildObjs.contains(target)) {
					alwaysBuildDelegateTargets.add(target);
				} else if (buildIfNotAlreadyBuiltObjs != null && buildIfNotAlreadyBuiltObjs.contains(target)) {
					buildIfNotAlreadyBuiltDelegateTargets.add(target);
				}
			}
			// Besides rules, the delegate may add extra targets and messages about ignored rules
			// into the two collections passed in.
			delegateRules.addAll(delegate.getRulesToBeBuildForTargets(alwaysBuildDelegateTargets, buildIfNotAlreadyBuiltDelegateTargets, true, extraTargets, buildRulesIgnoredMessages));
		}

		// Targets that have at least one rule, plus the extra targets, are recorded here so the
		// no-rules message later lists only targets with neither.
		for (Iterator rulesIterator = delegateRules.persistableIterator(); rulesIterator.hasNext(); ) {
			BuildRule rule = (BuildRule)rulesIterator.next();
			targetsHavingRules.add(rule.getBuildTarget());
		}

		targetsHavingRules.addAll(extraTargets);
		WTHashSet targetInOtherSolution = new WTHashSet();

		WTHashSet eligibleSources = new WTHashSet();

		// A rule whose source and target are both WTContained but sit in different solutions does
		// not make its source eligible and marks its target. A source with one same-solution rule
		// and one cross-solution rule is still eligible.
		for (Iterator rulesIterator = delegateRules.persistableIterator(); rulesIterator.hasNext(); ) {
			BuildRule buildRule = (BuildRule)rulesIterator.next();
			BuildSource source = buildRule.getBuildSource();
			BuildTarget target = buildRule.getBuildTarget();
			if (source instanceof WTContained
					&& target instanceof WTContained
					&& !EPMContainerHelper.isSameSolution(((WTContained)source).getContainerReference(), ((WTContained)target).getContainerReference())) {
				targetInOtherSolution.add(target);
			}else if (!eligibleSources.contains(source)) {
				eligibleSources.add(source);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("sources = " + eligibleSources);
		}

		// Message key 58 carries the display identifiers of the cross-solution targets; it is only
		// used if no rules remain.
		if (!targetInOtherSolution.isEmpty()) {
			Object[] errArgs = {new LocalizableMessageCollection(Arrays.asList(IdentityFactory.getDisplayIdentifiers(targetInOtherSolution)))};
			ruleSameSolutionMessage = new WTMessage("wt.build.buildResource", "58", errArgs);
		}

		// A source is kept only when at least one PareSourceDelegate says so; a source with no
		// pare delegates is dropped. Each delegate receives a fresh QueryResult over all eligible
		// sources.
		ObjectVector buildSourceVector = new ObjectVector();
		for (Iterator sourceIterator = eligibleSources.persistableIterator(); sourceIterator.hasNext(); ) {
			BuildSource pSource = (BuildSource)sourceIterator.next();
			PareSourceDelegate[] pareSourceDelegates = delegateFactory.getPareSourceDelegates(pSource);
			boolean buildReferencedSource = false;
			for (int i = 0; i < pareSourceDelegates.length; i++) {
				QueryResult qResult = new QueryResult(new ObjectVector(new Vector(eligibleSources)));
				if (pareSourceDelegates[i].keepSource(pSource, qResult)) {
					buildReferencedSource = true;
				}
			}
			if (buildReferencedSource) {
				buildSourceVector.addElement(pSource);
			}
		}
		WTHashSet sourceSet = new WTHashSet(buildSourceVector.getVector());

		if (logger.isDebugEnabled()) {
			logger.debug("sources = " + sourceSet);
		}

		// Filter the source collection if the source object is not ready to build
		WTCollection filterSourcesColl = new WTHashSet();
		// Source delegates name the sources that are not ready to build; those are removed from
		// sourceSet.
		delegateMap = delegateFactory.getBuildSourceDelegateMap((BuildSource[])sourceSet.toArray(new BuildSource[0]));
		for (Iterator mapIterator = delegateMap.entrySet().iterator(); mapIterator.hasNext();) {
			Map.Entry entry = (Map.Entry)mapIterator.next();
			BuildSourceDelegate delegate = (BuildSourceDelegate)entry.getKey();
			Object[] delegateSourceObjects = (Object[])entry.getValue();
			filterSourcesColl.addAll(delegate.filterBuildSources(new WTHashSet(Arrays.asList(delegateSourceObjects))));
		}
		if (!filterSourcesColl.isEmpty()) {
			sourceSet.removeAll(filterSourcesColl);
			// Create a WTMessage with list of all the targets which are not built because the associated sources are not ready to build
			WTHashSet ignoredTargets = new WTHashSet();
			// Each target that has a rule from a rejected source is listed in message key 45,
			// shown as an info message only when showErrorMsg is true.
			for (Iterator rulesIterator = delegateRules.persistableIterator(); rulesIterator.hasNext(); ) {
				BuildRule rule = (BuildRule)rulesIterator.next();
				if (filterSourcesColl.contains(rule.getBuildSource())) {
					ignoredTargets.add(rule.getBuildTarget());
				}
			}
			Object[] errArgs = {new LocalizableMessageCollection(Arrays.asList(IdentityFactory.getDisplayIdentifiers(ignoredTargets)))};
			ignoredTargetsMessage = new WTMessage("wt.build.buildResource", "45", errArgs);
			if (showErrorMsg) {
				MessageServerHelper.addInfoMessage(ignoredTargetsMessage, null);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("ignoring target to be built from unverified sources = " + ignoredTargets);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("sources = " + sourceSet);
		}
		// Rules are gathered per target delegate, then each delegate filters its own rules against
		// the sources that survived the steps above; the survivors form the result list.
		delegateMap = delegateFactory.getBuildTargetDelegateMap((BuildTarget[])targets.toArray(new BuildTarget[0]));
		for (Iterator mapIterator = delegateMap.entrySet().iterator(); mapIterator.hasNext();) {
			Map.Entry entry = (Map.Entry)mapIterator.next();
			BuildTargetDelegate delegate = (BuildTargetDelegate)entry.getKey();
			Object[] delegateTargets = (Object[])entry.getValue();
			WTCollection targetRules = new WTHashSet();
			if (delegateTargets != null) {
				WTHashSet delegateTargetSet = new WTHashSet();
				delegateTargetSet.addAll(Arrays.asList(delegateTargets));
				for (Iterator rulesIterator = delegateRules.persistableIterator(); rulesIterator.hasNext(); ) {
					BuildRule rule = (BuildRule)rulesIterator.next();
					if (delegateTargetSet.contains(rule.getBuildTarget())) {
						targetRules.add(rule);
					}
				}
			}
			if (!targetRules.isEmpty()) {
				for (Iterator i = delegate.filterBuildRules(targetRules, sourceSet).persistableIterator(); i.hasNext();) {
					buildRules.add(i.next());
				}
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("rules = " + buildRules);
		}
		// With no rule left, the exception carries, in order: key 59 for targets that never had a
		// rule, key 45 for targets of rejected sources, key 58 for cross-solution targets, then
		// the delegates' ignored-rule messages. The array is null when there are none.
		if (buildRules.size() < 1) {
			List targetsWithoutRules = new ArrayList();
			for (Iterator targetsIterator = targets.persistableIterator(); targetsIterator.hasNext(); ) {
				BuildTarget target = (BuildTarget)targetsIterator.next();
				if (!targetsHavingRules.contains(target)) {
					targetsWithoutRules.add(IdentityFactory.getDisplayIdentity(target));
				}
			}
			WTMessage targetsWithoutRulesWTMessage = null;
			if (!targetsWithoutRules.isEmpty()) {
				Object[] errArgs = {new LocalizableMessageCollection(targetsWithoutRules)};
				targetsWithoutRulesWTMessage = new WTMessage("wt.build.buildResource", "59", errArgs);
			}
			List buildMessages = new ArrayList();
			if (targetsWithoutRulesWTMessage != null) {
				buildMessages.add(targetsWithoutRulesWTMessage);
			}
			if (ignoredTargetsMessage != null) {
				buildMessages.add(ignoredTargetsMessage);
			}
			if (ruleSameSolutionMessage != null) {
				buildMessages.add(ruleSameSolutionMessage);
			}
			if (!buildRulesIgnoredMessages.isEmpty()) {
				buildMessages.addAll(buildRulesIgnoredMessages);
			}
			// An empty message list becomes null rather than an empty array.
			Object[] nestedLevelobjs = buildMessages.isEmpty() ? null : buildMessages.toArray(new Object[0]);
			throw new NoRulesToBuildException(nestedLevelobjs);
		}

		// Read permission is required on every source of the surviving rules and on the rules
		// themselves; either check failing raises key 7.
		WTHashSet rCollSources = new WTHashSet();
		for (Iterator i = buildRules.iterator(); i.hasNext(); ) {
			BuildRule rule = (BuildRule)i.next();
			rCollSources.add(rule.getBuildSource());
		}
		if (!AccessControlHelper.manager.hasAccess(rCollSources, AccessPermission.READ)) {
			throw new WTException("wt.build.buildResource", "7", null);
		}
		if (!AccessControlHelper.manager.hasAccess(buildRules, AccessPermission.READ)) {
			throw new WTException("wt.build.buildResource", "7", null);
		}

		// localBuildRequiredForTarget - The set of BuildTargets that support local build
		// targetsSet - The set of BuildTargets whose delegates don't support local build
		WTSet localBuildRequiredForTarget = new WTHashSet();
		// Each target is classified once, on its first rule; sources of later rules with an
		// equivalent target are added to the same check.
		WTSet targetsSet = new WTHashSet();

		for(int i = 0; i < buildRules.size(); i++) {
			BuildRule rule = (BuildRule)buildRules.get(i);
			BuildTarget target = rule.getBuildTarget();
			// A target already in either set was handled with all its sources when its first rule
			// came up.
			if (targetsSet.contains(target) || localBuildRequiredForTarget.contains(target)) {
				continue;
			}
			ArrayList sources = new ArrayList();
			sources.add(rule.getBuildSource());
			// The scan starts after i, so all earlier rules for this target were already skipped
			// at their own turn and sources are gathered only once per target.
			for(int j = i + 1; j < buildRules.size(); j++) {
				BuildRule nextRule = (BuildRule)buildRules.get(j);
				if(PersistenceHelper.isEquivalent(target, nextRule.getBuildTarget())) {
					sources.add(nextRule.getBuildSource());
				}
			}
			boolean localBuildRequired = false;

			// Every source of the target is validated, and a local build is required when any
			// SourceRequiresLocalBuildDelegate of any source says so.
			for(int k = 0; k < sources.size(); k++) {
				BuildSource source = (BuildSource)sources.get(k);
				ValidateSourceForBuildDelegate[] delegates = delegateFactory.getValidateSourceForBuildDelegates(source);
				for (int l = 0; l < delegates.length ; l++) {
					delegates[l].validateSourceForBuild(source);
				}

				SourceRequiresLocalBuildDelegate[] localDelegates = delegateFactory.getSourceRequiresLocalBuildDelegates(source);
				for (int m = 0; m < localDelegates.length; m++) {
					localBuildRequired = localBuildRequired || localDelegates[m].localBuildRequired(source);
				}
			}

			//Check here whether target support local build
			boolean targetSupportsLocalBuild = true;
			// A target delegate signals lack of local build support by throwing. Example: target T
			// has sources S1 and S2, and only S2 requires a local build; if T's delegate throws,
			// the exception propagates. If neither source required it, T goes to targetsSet and
			// gets a new iteration.
			try {
				TargetSupportsLocalBuildDelegate[] targetDelegates = delegateFactory.getTargetSupportsLocalBuildDelegates(target);
				for (int n = 0; n < targetDelegates.length ; n++) {
					targetDelegates[n].validateTargetForLocalBuild(target);
				}
			}
			catch (WTException e) {
				if (localBuildRequired) {
					throw e;
				}
				targetSupportsLocalBuild = false;
			}
			if (targetSupportsLocalBuild) {
				localBuildRequiredForTarget.add(target);
			}
			else {
				targetsSet.add(target);
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("localBuildRequiredForTarget = " + localBuildRequiredForTarget);
			logger.debug("targetsSet = " + targetsSet);
		}
		// Index 0 is the rule list, 1 all requested targets, 2 the targets to iterate; buildTarget
		// and getRulesToBeBuiltForSources read them by these positions.
		Object[] resultsArray = {buildRules, targets, targetsSet};
		return resultsArray;
	}

	/**
	 * Builds with no resolver delegates.
	 */
	@Override
	public WTValuedMap buildTarget(WTCollection alwaysBuildObjs, WTCollection buildIfNotAlreadyBuiltObjs, ConfigSpec configSpec) throws WTException, NoRulesToBuildException {
		return buildTarget(alwaysBuildObjs, buildIfNotAlreadyBuiltObjs, null, configSpec);
	}

	/**
	 * Main build entry by targets. Rules are chosen first, outside the transaction; then the
	 * pre-build event, new iterations for non-local targets, build, master update and the
	 * post-build event all run in one transaction that is rolled back on any exception.
	 */
	@Override
	public WTValuedMap buildTarget(WTCollection alwaysBuildObjs, WTCollection buildIfNotAlreadyBuiltObjs, BuildResolverDelegate[] buildResolverDelegate, ConfigSpec configSpec) throws WTException, NoRulesToBuildException {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering buildTarget with alwaysBuild = " + alwaysBuildObjs + " buildIfNotAlreadyBuilt = " + buildIfNotAlreadyBuiltObjs + "buildResolverDelegate = "+Arrays.toString(buildResolverDelegate)+" configSpec = " + configSpec);
		}

		List buildRules = null;
		Transaction txn = null;
		WTValuedMap returnMap = null;

		try {
			WTKeyedHashMap additionalAttribute = new WTKeyedHashMap();
			// showErrorMsg is true, so "not ready" sources are reported to the user as info
			// messages.
			Object[] returnObjs = getRulesToBeBuiltForTargets(alwaysBuildObjs, buildIfNotAlreadyBuiltObjs, true);
			buildRules = (List)returnObjs[0];
			WTCollection targets = (WTCollection)returnObjs[1];
			WTSet targetsSet = (WTSet)returnObjs[2];

			// The result map is sized to the requested targets and keyed with the same key mask as
			// that collection.
			returnMap = new WTValuedHashMap(targets.size(), targets.getKeyMask(), 1);

			// TRANSACTION BEGINS
			txn = new Transaction();
			// From here on, any exception leaves txn non-null and the finally block rolls back.
			txn.start();

			// The pre-build event is vetoable; a listener that throws aborts the build inside the
			// transaction.
			dispatchPreBuildServiceEvent(buildRules, configSpec);

			// Only targets whose delegates rejected a local build get a new iteration before
			// building; locally built targets are built as they are.
			if (targetsSet.size() > 0) {
				try {
					if (logger.isDebugEnabled()) {
						logger.debug("iterating targets = " + targetsSet);
					}

					// newIterations maps each old target to an unsaved new iteration, and the
					// folder map gives each old target's folder.
					WTValuedMap iteratorMap = VersionControlHelper.service.newIterations(targetsSet);
					WTValuedMap folderedToFolderMap = FolderHelper.service.getFolderedToFolderMap(targetsSet);
					// assign the folders of the new iterations before superseding
					if (folderedToFolderMap.size() > 0) {
						// Each new iteration is given the folder of the iteration it came from,
						// and all locations are assigned in one call before supersede.
						Iterator it = iteratorMap.entrySet().iterator();
						WTValuedMap setFolderMap = new WTValuedHashMap();
						while (it.hasNext()) {
							Map.Entry entry = (Map.Entry)it.next();
							Iterated source = (Iterated)((WTValuedMap.WTValuedEntry)entry).getKeyAsPersistable();
							Iterated target = (Iterated)((WTValuedMap.WTValuedEntry)entry).getValueAsPersistable();
							// Targets without a folder entry keep no explicit location here.
							Object folderObj = folderedToFolderMap.get(source);
							if (folderObj != null) {
								setFolderMap.put(target, folderObj);
							}
						}
						// Locations are assigned in one bulk call for all new iterations.
						FolderHelper.service.assignLocations(setFolderMap);
					}

					WTValuedMap resultMap = null;
					try {
						// The marker makes isBuildInProgress true for listeners fired by
						// supersede, so their checks are skipped; it is removed in finally so it
						// never outlives the call.
						MethodContext.getContext().put("BuildableObjectKey", "BuildableObjectKey");
						resultMap = VersionControlHelper.service.supersede(iteratorMap);
					} finally {
						MethodContext.getContext().remove("BuildableObjectKey");
					}

					// Each superseding iteration is stored with the create stamp of the iteration
					// it replaces as its additional attribute.
					WTKeyedHashMap additionalAttributes = new WTKeyedHashMap();
					WTSet targetsSet1 = new WTHashSet();
					Iterator rMapIterator = resultMap.entrySet().iterator();
					while (rMapIterator.hasNext()) {
						Map.Entry entry = (Map.Entry)rMapIterator.next();
						Iterated source = (Iterated)((WTValuedMap.WTValuedEntry)entry).getKeyAsPersistable();
						Iterated target = (Iterated)((WTValuedMap.WTValuedEntry)entry).getValueAsPersistable();
						// The map key is the new iteration and the value is the old iteration's
						// create stamp.
						additionalAttributes.put(target, PersistenceHelper.getCreateStamp(source));
						targetsSet1.add(target);
					}

					// Access enforcement is turned off only for the store, and the previous
					// setting, not a fixed true, is restored in finally.
					boolean oldValue = SessionServerHelper.manager.setAccessEnforced(false);
					try {
						MethodContext.getContext().put("BuildableObjectKey", "BuildableObjectKey");
						// The store runs under the build marker so handlers skip their checks for
						// these writes.
						PersistenceServerHelper.store(targetsSet1, additionalAttributes, null);
					} finally {
						MethodContext.getContext().remove("BuildableObjectKey");
						SessionServerHelper.manager.setAccessEnforced(oldValue);
					}
					if (logger.isDebugEnabled()) {
						logger.debug("targetsSet = " + targetsSet1);
					}

					//here we are updating all the rules with the the newly created iteration
					for (int i = 0; i < buildRules.size(); i++) {
						// Rules still point at the old iterations; each one whose target was
						// superseded is pointed at the new iteration so that build writes into it.
						BuildRule rule = (BuildRule)buildRules.get(i);
						Object target = resultMap.getPersistable(rule.getBuildTarget());
						if (target != null) {
							rule.setBuildTarget((BuildTarget)target);
						}
					}
				} catch (WTPropertyVetoException pVException) {
					throw new WTException(pVException);
				}
			}

			// build the targets from the rules
			WTCollection targetCollect = build(new WTHashSet(buildRules), buildResolverDelegate, configSpec, additionalAttribute);
			if (logger.isDebugEnabled()) {
				logger.debug("resultTargets = " + targetCollect);
			}
			// build returned the targets it built. Iterated results are indexed by branch
			// identifier, so an input target maps to its new iteration on the same branch even
			// though they are different objects; other results are indexed by object id.
			HashMap tempMapIterated = new HashMap();
			HashMap tempMapNonIterated = new HashMap();
			Iterator tempTargetsIterator = targetCollect.persistableIterator();
			while (tempTargetsIterator.hasNext()) {
				Object tempObject = tempTargetsIterator.next();
				// Any result that is not Iterated is expected to be a BuildTarget, as the cast in
				// the else branch requires.
				if (tempObject instanceof Iterated) {
					tempMapIterated.put(VersionControlHelper.getBranchIdentifier((Iterated)tempObject), tempObject);
				} else {
					tempMapNonIterated.put(PersistenceHelper.getObjectIdentifier((BuildTarget)tempObject).getId(), tempObject);
				}
			}

			if (logger.isDebugEnabled()) {
				logger.debug("iteratedObjHash = " + tempMapIterated);
				logger.debug("nonIteratedObjHash = " + tempMapNonIterated);
			}
			// Every requested target gets an entry, including targets that had no rule built.
			Iterator returnIterator = targets.persistableIterator();
			while (returnIterator.hasNext()) {
				Object value = returnIterator.next();
				Object tempObject = null;
				if (value instanceof Iterated) {
					tempObject = tempMapIterated.get(VersionControlHelper.getBranchIdentifier((Iterated)value));
				} else {
					tempObject = tempMapNonIterated.get(PersistenceHelper.getObjectIdentifier((BuildTarget)value).getId());
				}
				// A target with no built counterpart maps to itself, so callers can always read a
				// value.
				if (tempObject == null) { //a target object was not iterated
					returnMap.put(value, value);
				} else {
					returnMap.put(value, tempObject);
				}
			}

			// connect targets to their masters
			WTHashSet connectSet = new WTHashSet();
			// The built values are gathered into one set so buildTargetMasters can look up their
			// masters' rules.
			connectSet.connectAll(returnMap.wtValues(), true);
			// The masters of the built targets are updated in the same transaction as the build.
			buildTargetMasters(connectSet);
			// The post-build event carries the target-to-source reference map that build filled
			// while removing and adding build histories.
			dispatchPostBuildServiceEvent(returnMap.wtValues(), configSpec, additionalAttribute);

			// COMMIT TRANSACTION
			txn.commit();
			// Clearing txn after commit keeps the finally block from rolling back a committed
			// transaction.
			txn = null;
		} finally {
			// Any exception thrown before commit lands here with txn still set.
			if (txn != null){
				txn.rollback();
			}
		}

		if (logger.isTraceEnabled()) {
			logger.trace("leaving buildTarget with result = " + returnMap);
		}
		return returnMap;
	}

	/**
	 * Builds with no resolver delegates.
	 */
	@Override
	public QueryResult buildTargetsForSource(WTCollection alwaysBuildObjs, WTCollection buildIfNotAlreadyBuiltObjs, ConfigSpec configSpec) throws WTException, NoRulesToBuildException {
		return buildTargetsForSource(alwaysBuildObjs, buildIfNotAlreadyBuiltObjs, null, configSpec);
	}

	/**
	 * Source-driven build: the inputs are turned into the two target groups first, and buildTarget
	 * runs only when at least one group is non-empty; otherwise the result is an empty
	 * QueryResult.
	 */
	@Override
	public QueryResult buildTargetsForSource(WTCollection alwaysBuildObjs, WTCollection buildIfNotAlreadyBuiltObjs, BuildResolverDelegate[] buildResolverDelegate, ConfigSpec configSpec) throws WTException, NoRulesToBuildException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering buildTargetsForSource with alwaysBuildObjs = " + alwaysBuildObjs + " buildIfNotAlreadyBuiltObjs = " + buildIfNotAlreadyBuiltObjs + " buildResolverDelegate = "+Arrays.toString(buildResolverDelegate)+" and configSpec = " + configSpec);
		}
		// true lets the target computation send info messages about rejected sources.
		WTCollection coll[] = getTargetsToBuildForSources(alwaysBuildObjs, buildIfNotAlreadyBuiltObjs, true);
		WTCollection alwaysBuild = coll[0];
		WTCollection buildIfNotAlreadyBuilt = coll[1];
		QueryResult qResult = new QueryResult();
		// getTargetsToBuildForSources throws when nothing can be built, so empty groups here mean
		// every candidate was pared or filtered without error.
		if (!alwaysBuild.isEmpty() || !buildIfNotAlreadyBuilt.isEmpty()) {
			WTValuedMap returnMap = null;
			returnMap = buildTarget(alwaysBuild, buildIfNotAlreadyBuilt, buildResolverDelegate, configSpec);
			qResult = EPMHelper.toQueryResult(returnMap.wtValues());
		}
		if (logger.isTraceEnabled()) {
			logger.trace("leaving buildTargetsForSource with result = " + new WTHashSet(qResult));
		}
		return qResult;
	}

    /**
     * Splits mixed inputs into targets to always build and targets to build only if not already
     * built. Targets given directly pass through after delegate filtering; sources are expanded
     * through their rules, and each reached target lands in the first group when reached from a
     * source of the first input. Throws NoRulesToBuildException when nothing can be built.
     */
    private static WTCollection[] getTargetsToBuildForSources (WTCollection sources,
            WTCollection otherSources, boolean sendInfoMessages) throws WTException {

        // A new factory is created per call; no delegate state is kept between calls.
        BuildDelegateFactory bdf = new BuildDelegateFactory();

        WTHashSet finalBuildTargets = new WTHashSet();

        // Targets named directly in the inputs form the initial groups.
        if (sources != null && ! sources.isEmpty()) {
            finalBuildTargets.addAll(sources.subCollection(BuildTarget.class,true));
        }

        WTHashSet buildTargetsIfNotAlreadyBuildSet = new WTHashSet();

        if (otherSources != null && ! otherSources.isEmpty()) {
            buildTargetsIfNotAlreadyBuildSet.addAll(otherSources.subCollection(BuildTarget.class,true));
        }

        // Targets filtered out by their delegate are removed from both groups.
        if (! finalBuildTargets.isEmpty() || ! buildTargetsIfNotAlreadyBuildSet.isEmpty()) {

            WTHashSet allBuildTargetsSet = new WTHashSet();
            allBuildTargetsSet.connectAll(finalBuildTargets);
            allBuildTargetsSet.connectAll(buildTargetsIfNotAlreadyBuildSet);

            // The delegate map groups the union of both groups as delegate mapped to an Object[]
            // of targets.
            Map m = bdf.getBuildTargetDelegateMap((BuildTarget[])
                allBuildTargetsSet.toArray(new BuildTarget[0]));

            Set s = m.entrySet();
            Iterator iterator = s.iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                BuildTargetDelegate delegate = (BuildTargetDelegate) entry.getKey();
                Object[] a = (Object[]) entry.getValue();
                WTSet v =  new WTHashSet(Arrays.asList(a));
                WTCollection w = delegate.filterBuildTargets(v);
                // The delegate's rejected targets are removed from whichever group holds them.
                finalBuildTargets.removeAll(w);
                buildTargetsIfNotAlreadyBuildSet.removeAll(w);
            }
        }

        // Messages returned by source delegates about skipped rules; they are added to the
        // exception when nothing can be built.
        ArrayList skippedPTCRs = new ArrayList();

        WTMessage msg2 = null;

        WTMessage msg3 = null;

        // filteredRules collects every rule returned by the source delegates; most later steps
        // work from it.
        WTCollection filteredRules = new WTHashSet();

        // Sources rejected by their delegates; they count as "having rules" when the no-rules
        // message is built, so they are not reported twice.
        WTCollection ignoredSourcesFromDelegate = new WTHashSet();

        WTHashSet finalSources = new WTHashSet();

        // Source members of each input form the source groups.
        if (sources!=null) {
            finalSources.addAll(sources.subCollection(BuildSource.class,true));
        }

        WTHashSet sourcesIfNotAlreadyBuiltSet = new WTHashSet();

        if (otherSources!=null) {
            sourcesIfNotAlreadyBuiltSet.addAll(otherSources.subCollection(BuildSource.class,true));
        }

        // Source delegates may reject sources that are not ready, removing them from both source
        // groups.
        if (! finalSources.isEmpty() || ! sourcesIfNotAlreadyBuiltSet.isEmpty()) {

            WTHashSet allSources = new WTHashSet();
            allSources.addAll(finalSources);
            allSources.addAll(sourcesIfNotAlreadyBuiltSet);

            Map m = bdf.getBuildSourceDelegateMap((BuildSource[]) allSources.toArray(new BuildSource[0]));

            Set s = m.entrySet();
            Iterator iterator = s.iterator();

            // step 1) collect the sources the installed build delegates reject
            //
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                BuildSourceDelegate delegate = (BuildSourceDelegate) entry.getKey();
                Object[] a = (Object[]) entry.getValue();
                WTSet v =  new WTHashSet(Arrays.asList(a));
                // The delegate returns the sources to reject.
                WTCollection w = delegate.filterBuildSources(v);
                ignoredSourcesFromDelegate.addAll(w);
            }

            if (! ignoredSourcesFromDelegate.isEmpty()) {
                // reduce the existing source collections by the ones the BuildDelegate have rejected
                sourcesIfNotAlreadyBuiltSet.removeAll(ignoredSourcesFromDelegate);
                // Rejected sources are removed from both groups before any rule lookup.
                finalSources.removeAll(ignoredSourcesFromDelegate);

                Object[] o = {new LocalizableMessageCollection(Arrays.asList(
                                IdentityFactory.getDisplayIdentifiers(ignoredSourcesFromDelegate)))};

                // Message key 44 carries the display identifiers of the rejected sources; it is
                // sent at once only when sendInfoMessages is true and is always kept for the
                // exception.
                msg3 = new WTMessage("wt.build.buildResource",
                                "44", o);

                // Sending depends only on the flag; msg3 is kept either way.
                if (sendInfoMessages) {
                    MessageServerHelper.addInfoMessage(msg3, null);
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("ignoring unverified sources = " + ignoredSourcesFromDelegate);
                }
            }
        }

        // step 2) get build rules from all user supplied sources
        //
        WTHashSet sourcesWithoutRules = new WTHashSet();

        // Rules are looked up per source delegate with each source classified as always or
        // if-not-built; a source in both inputs is treated as always.
        if (! finalSources.isEmpty() || ! sourcesIfNotAlreadyBuiltSet.isEmpty()) {

            WTHashSet allSourcesSet = new WTHashSet();
            allSourcesSet.addAll(finalSources);
            allSourcesSet.addAll(sourcesIfNotAlreadyBuiltSet);

            Map m = bdf.getBuildSourceDelegateMap((BuildSource[]) allSourcesSet.toArray(new BuildSource[0]));

            Set s = m.entrySet();
            Iterator iterator = s.iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                BuildSourceDelegate delegate = (BuildSourceDelegate) entry.getKey();
                Object[] a = (Object[]) entry.getValue();

                WTHashSet alwaysBuildSources = new WTHashSet();
                WTHashSet buildIfNotBuiltSources = new WTHashSet();

                // Only sources of this delegate are sorted into the two groups.
                for (int i=0;i<a.length;i++) {
                    BuildSource src = (BuildSource) a[i];

                    // A source listed in both inputs is classified as "always build".
                    if (finalSources.contains(src)) {
                        alwaysBuildSources.add(src);
                    } else if ( sourcesIfNotAlreadyBuiltSet.contains(src)) {
                        buildIfNotBuiltSources.add(src);
                    }
                }

                // The delegate adds sources without rules into sourcesWithoutRules and skip
                // messages into skippedPTCRs.
                WTCollection ptcrs =
                        delegate.getRulesToBeBuildForSources(alwaysBuildSources, buildIfNotBuiltSources, true, sourcesWithoutRules, skippedPTCRs);

                filteredRules.addAll(ptcrs);
            }
        }

        // Targets reached through rules; filled in step 4 and narrowed by paring and access
        // checks.
        WTHashSet buildTargetsToBuild = new WTHashSet();

        // step 3) Test whether local BuildSources should trigger a local build
        //         and validate sources
        HashMap buildLocallyMap = new HashMap(filteredRules.size());

        // step 3.1) get the build sources from the rules
        WTHashSet sourceSet = new WTHashSet();

        // Distinct sources of all returned rules.
        for (Iterator i = filteredRules.persistableIterator(); i.hasNext();) {
             sourceSet.add(((BuildRule) i.next()).getBuildSource());
        }

        if (logger.isDebugEnabled()) {
            logger.debug("filteredSources = " + sourceSet);
        }

        // step 3.2) call SourceDelegates
        for (Iterator i=sourceSet.persistableIterator(); i.hasNext();) {

            // Each source is validated and asked once whether it requires a local build; the
            // answer is stored under its object id.
            BuildSource source = (BuildSource) i.next();

            //EXTENSION POINT: VALIDATE SOURCES: validateSourceForBuild
            ValidateSourceForBuildDelegate[] delegates =
                    bdf.getValidateSourceForBuildDelegates(source);

            for (int k = 0; k < delegates.length; k++) {
                delegates[k].validateSourceForBuild(source);
            }

            // ask all registered delegates if they require
            // a local build for this source
            SourceRequiresLocalBuildDelegate[] sourceRequiresLocalBuildDelegates =
                bdf.getSourceRequiresLocalBuildDelegates (source);

            // Any one delegate requiring a local build is enough, and later delegates are not
            // asked once the value is true because of short-circuit evaluation.
            boolean buildSourceNeedsLocalBuild = false;
            for (int dcount = 0; dcount < sourceRequiresLocalBuildDelegates.length; dcount++) {
                buildSourceNeedsLocalBuild = buildSourceNeedsLocalBuild ||
                sourceRequiresLocalBuildDelegates[dcount].localBuildRequired(source);
            }

            // Sources and targets share this map, keyed by object id, with Boolean values.
            buildLocallyMap.put( PersistenceHelper.getObjectIdentifier(source).getId(), Boolean.valueOf(buildSourceNeedsLocalBuild) );
        }

        if (logger.isDebugEnabled()) {
            logger.debug("buildLocally = " + buildLocallyMap);
        }

        // step 4) Create simplified rule map to compute buildTargets latter
        //         and notify about sources that are no longer part their
        //         source's solution
        // compute targetSourceMap
        WTHashSet outOfSolutionBuildSourcesSet = new WTHashSet();

        // Maps each target to its sources. A rule whose WTContained source and target sit in
        // different solutions adds only its source to the out-of-solution set, and its target is
        // not built through that rule.
        WTKeyedHashMap targetSourceMap = new WTKeyedHashMap();
        for (Iterator i = filteredRules.persistableIterator(); i.hasNext();) {

            BuildRule rule2 = (BuildRule) i.next();

            BuildSource buildSource = rule2.getBuildSource();

            BuildTarget buildTarget = rule2.getBuildTarget();

            // Both sides must be WTContained for the solution comparison; other rules always take
            // the else branch.
            if (
                  ( (buildSource instanceof WTContained) && (buildTarget instanceof WTContained) ) &&
                  ( ! EPMContainerHelper.isSameSolution(((WTContained) buildSource).getContainerReference(), ((WTContained) buildTarget).getContainerReference())) ) {
                    outOfSolutionBuildSourcesSet.add(buildSource);

            } else {
                  // The first time a target is seen, it gets a source set and joins the targets to
                  // build.
                  WTCollection buildSourceSet = (WTCollection) targetSourceMap.get(buildTarget);
                  if (buildSourceSet==null) {
                      buildSourceSet = new WTHashSet();
                      targetSourceMap.put(buildTarget, buildSourceSet);
                      buildTargetsToBuild.add(buildTarget);
                  }
                  buildSourceSet.add(buildSource);
            }
        }

        // Message key 58 carries the display identifiers of the out-of-solution sources and is
        // only used if nothing can be built.
        if (!outOfSolutionBuildSourcesSet.isEmpty()) {
            Object[] o = {new LocalizableMessageCollection(Arrays.asList(
                IdentityFactory.getDisplayIdentifiers(outOfSolutionBuildSourcesSet)))};

            msg2 = new WTMessage("wt.build.buildResource",
                "58", o);
        }

        // step 5) fix "build local" boolean for target if one source
        //         has it set to true
        for (Iterator i=buildTargetsToBuild.persistableIterator(BuildTarget.class, true); i.hasNext();) {

            // A target needs a local build when any of its sources does. Example: target T with
            // sources S1 (false) and S2 (true) gets true; with both false it gets false.
            BuildTarget target = (BuildTarget) i.next();

            // Every source of a target in buildTargetsToBuild was stored in step 3, so the map
            // lookup below finds a value.
            boolean targetSupportsLocalBuild = false;
            for (Iterator j = ((WTCollection) targetSourceMap.get(target)).persistableIterator(BuildSource.class, true); j.hasNext();) {
                if ( ((Boolean) buildLocallyMap.get( PersistenceHelper.getObjectIdentifier( (BuildSource) j.next()).getId() )).booleanValue()) {
                    targetSupportsLocalBuild = true;
                    break;
                }
            }
            // The target's verdict is stored under its own id and read again in step 9.
            buildLocallyMap.put( PersistenceHelper.getObjectIdentifier(target).getId() , Boolean.valueOf(targetSupportsLocalBuild) );
        }

        if (logger.isDebugEnabled()) {
             logger.debug("buildLocally = " + buildLocallyMap);
            logger.debug("targetsToBuild = " + buildTargetsToBuild);
        }

        // step 6) if no build rule is found to trigger

        if (buildTargetsToBuild.size()<1 && finalBuildTargets.isEmpty() && buildTargetsIfNotAlreadyBuildSet.isEmpty()) {

            // Nothing can be built only when no rule reached a target and no target was given
            // directly. Inputs that neither had rules nor were rejected are listed under key 59.
            WTHashSet sourcesWithRules = new WTHashSet();

            for (Iterator i = filteredRules.persistableIterator(); i.hasNext();) {
                sourcesWithRules.add(((BuildRule) i.next()).getBuildSource());
            }

            // consider the sources rejected by the delegates
            sourcesWithRules.addAll(ignoredSourcesFromDelegate);

            /* consider the sources reported as without rules */
            sourcesWithRules.addAll(sourcesWithoutRules);

            // Both inputs are scanned, so every given source lacking rules is listed.
            WTHashSet inputSourcesSet = new WTHashSet();

            if (sources!=null) {
                inputSourcesSet.addAll(sources);
            }

            if (otherSources!=null) {
                inputSourcesSet.addAll(otherSources);
            }

            // A display identity is collected for each input that is not a source with rules, not
            // rejected by a delegate and not reported as without rules by a delegate.
            List errorStrings = new ArrayList();
            for (Iterator i = inputSourcesSet.persistableIterator(); i.hasNext();) {

                BuildSource bui = (BuildSource) i.next();

                // Sources accounted for in any of those ways are not listed again.
                if (sourcesWithRules.contains(bui)) {
                    continue;
                }

                errorStrings.add(IdentityFactory.getDisplayIdentity(bui));
            }

            WTMessage msg1 = null;
            if (! errorStrings.isEmpty()) {

                Object[] o = {new LocalizableMessageCollection(errorStrings)};

                msg1 = new WTMessage("wt.build.buildResource",
                            "59", o);
            }

            ArrayList messages = new ArrayList();

            if (msg1 != null) {
                messages.add(msg1);
            }

            if (msg3 != null) {
                messages.add(msg3);
            }

            if (msg2 != null) {
                messages.add(msg2);
            }

            if (skippedPTCRs != null && ! skippedPTCRs.isEmpty()) {
                messages.addAll(skippedPTCRs);
            }

            // Messages appear in the order key 59, key 44, key 58, then delegate skip messages;
            // the array is null when there are none.
            throw new NoRulesToBuildException (messages.isEmpty() ? null : messages.toArray());
        }

        // make the locked iterations of the targets that are not checked out
        // available in the MethodContext while the targets are pared
        WTHashSet notCheckedOutTargets = new WTHashSet();

        // Targets that are the latest iteration and not checked out are gathered; every target
        // must be Iterated and Workable for these casts.
        for (Iterator i = buildTargetsToBuild.persistableIterator(); i.hasNext();) {

            BuildTarget target = (BuildTarget) i.next();

            // Only such targets can have another iteration on their branch locked by someone else.
            if (VersionControlHelper.isLatestIteration((Iterated) target) &&
               (! WorkInProgressHelper.isCheckedOut((Workable) target))) {
                notCheckedOutTargets.add(target);
            }
        }

        // The locked iterations are published under ITERATION_ON_BRANCH_CHECKEDOUT only when there
        // is at least one such target, and the finally block removes the key under the same
        // condition.
        if (notCheckedOutTargets.size() > 0) {
            // getLocked returns the locked iterations for the given targets.
            WTCollection alreadyCheckedOutTargets = WorkInProgressHelper.service.getLocked(notCheckedOutTargets);
            MethodContext.getContext().put("StandardBuildService.IterationOnBranchCheckedOut",
                alreadyCheckedOutTargets);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("notCheckedOutTargets = " + notCheckedOutTargets);
        }

        // step 7) pare buildTargetsToBuild
        //         drop every target no pare delegate wants to keep
        //
        try {

            // A target survives paring only when at least one PareTargetDelegate keeps it; a
            // target with no pare delegates is dropped.
            WTHashSet pareTargets = new WTHashSet();

            // All delegates receive the same QueryResult over the whole pre-pare target set.
            QueryResult buildTargets = EPMHelper.toQueryResult(buildTargetsToBuild);

            for (Iterator i=buildTargetsToBuild.persistableIterator(); i.hasNext();) {

                BuildTarget target = (BuildTarget) i.next();

                // Any single delegate voting to keep wins.
                boolean keepTarget = false;

                PareTargetDelegate[] delegates = bdf.getPareTargetDelegates(target);

                for (int j = 0; j < delegates.length; j++) {
                    if (delegates[j].keepTarget(target, buildTargets)) {
                        keepTarget = true;
                    }
                }

                // Targets to drop are collected first and removed after the loop, so the set is
                // not changed while it is being iterated.
                if (! keepTarget) {
                    pareTargets.add(target);
                }
            }

            // Pared targets are removed after the loop.
            for (Iterator i = pareTargets.persistableIterator(); i.hasNext();) {
                buildTargetsToBuild.remove((BuildTarget) i.next());
            }
        } finally {
            // The key is removed whenever it was put, even when a delegate threw.
            if (notCheckedOutTargets.size() > 0) {
                MethodContext.getContext().remove("StandardBuildService.IterationOnBranchCheckedOut");
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("targetsToBuild = " + buildTargetsToBuild);
        }

        // step 8) check for modify access
        //
        boolean canAccessAll = AccessControlHelper.manager.hasAccess(buildTargetsToBuild, AccessPermission.MODIFY);

        // When some targets lack modify permission, the permitted ones are removed so
        // buildTargetsToBuild holds only the denied ones, and the sources of rules into those
        // targets are reported under key 42.
        if (! canAccessAll) {
            // filterObjects returns the permitted targets; removing them leaves the denied ones.
            QueryResult allowedQR = AccessControlHelper.manager.filterObjects(EPMHelper.toQueryResult(buildTargetsToBuild), AccessPermission.MODIFY);
            while (allowedQR.hasMoreElements()) {
                buildTargetsToBuild.remove((BuildTarget) allowedQR.nextElement());
            }

            // Sources are reported rather than targets, since the user asked to build from
            // sources.
            WTHashSet deniedSources = new WTHashSet();

            for (Iterator i=filteredRules.persistableIterator(); i.hasNext();) {

                BuildRule rule = (BuildRule) i.next();

                BuildSource srcToBuild = rule.getBuildSource();

                BuildTarget targetToModify = rule.getBuildTarget();

                // Example: rules S1 to T1 and S2 to T2 with only T2 denied give message key 42
                // with S2's display identifier.
                if (buildTargetsToBuild.contains(targetToModify)) {
                    deniedSources.add(srcToBuild);
                }
            }

            Object[] o = {new LocalizableMessageCollection(Arrays.asList(
                IdentityFactory.getDisplayIdentifiers(deniedSources)))};

            // The error is thrown whenever any target is denied, so the build does not run for the
            // permitted targets either.
            throw new WTException("wt.build.buildResource",
                "42", o);
        }

        // steps 9) Call Target delegates
        //
        for (Iterator i=buildTargetsToBuild.persistableIterator(); i.hasNext();) {

            // Targets are validated, and those whose local-build verdict from step 5 is true must
            // also pass local-build validation; any delegate may throw.
            BuildTarget target = (BuildTarget) i.next();

            ValidateTargetForBuildDelegate[] delegates =
                    bdf.getValidateTargetForBuildDelegates(target);

            for (int j = 0; j < delegates.length; j++) {
                delegates[j].validateTargetForBuild(target);
            }

            // Every remaining target got a verdict in step 5, so the lookup finds a value.
            boolean performLocalBuild =
                ((Boolean) buildLocallyMap.get(
                    PersistenceHelper.getObjectIdentifier(target).getId())).booleanValue();

            // Targets not needing a local build skip this validation.
            if (performLocalBuild) {

                    TargetSupportsLocalBuildDelegate[] delegates2 = bdf.getTargetSupportsLocalBuildDelegates(target);
                    for (int j = 0; j < delegates2.length; j++) {
                        delegates2[j].validateTargetForLocalBuild(target);
                    }
            }
        }

        // Split the reached targets: a target reached by a rule from a source of the first input
        // goes to the always group, any other to the if-not-built group. Directly given targets
        // already in a group stay there.
        if (buildTargetsToBuild.size() > 0) {

            // Collects the targets of rules whose source came from the first input.
            WTCollection finalSourcesSet = new WTHashSet();

            // Only sources of the first input can promote their targets to the always group.
            if (sources!=null && ! sources.isEmpty()) {

                WTHashSet finalBuildSources = new WTHashSet();
                finalBuildSources.addAll(sources.subCollection(BuildSource.class,true));

                if (! finalBuildSources.isEmpty()) {

                    Map m = bdf.getBuildSourceDelegateMap(
                        (BuildSource[]) finalBuildSources.toArray(new BuildSource[0]));

                    Set s = m.entrySet();
                    Iterator iterator = s.iterator();

                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        BuildSourceDelegate delegate = (BuildSourceDelegate) entry.getKey();
                        Object[] a = (Object[]) entry.getValue();

                        // The delegate picks, from filteredRules, the rules belonging to its
                        // sources.
                        WTCollection rules = delegate.getBuildRuleForSources(
                            new WTHashSet(Arrays.asList(a)), filteredRules);

                        for (Iterator it = rules.persistableIterator(); it.hasNext();) {
                            finalSourcesSet.add(((BuildRule) it.next()).getBuildTarget());
                        }
                    }
                }
            }

            // Targets dropped by paring or access checks are skipped because they are no longer in
            // buildTargetsToBuild.
            for (Iterator i = filteredRules.persistableIterator(); i.hasNext();) {

                BuildTarget target = ((BuildRule) i.next()).getBuildTarget();

                // A target reached from both inputs goes to the always group only.
                if (buildTargetsToBuild.contains(target)) {
                    if (finalSourcesSet.contains(target)) {
                        finalBuildTargets.add(target);
                    } else {
                        buildTargetsIfNotAlreadyBuildSet.add(target);
                    }
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("alwaysBuildTargets = " + finalBuildTargets);
                logger.debug("buildIfNotAlreadyBuildTargets = " + buildTargetsIfNotAlreadyBuildSet);
            }
        }

        // Index 0 is the always group and index 1 the if-not-built group, as buildTargetsForSource
        // and getRulesToBeBuiltForSources read them.
        return new WTCollection [] {finalBuildTargets, buildTargetsIfNotAlreadyBuildSet};
    }

    /**
     * Builds the targets for the specified sources, passing an empty
     * collection as the sources that are only built if not already built.
     *
     * @throws NoRulesToBuildException
     */
     @Override
     public QueryResult buildTargetsForSource(WTCollection sources,
        ConfigSpec configSpec)
        throws WTException,
                  NoRulesToBuildException {

        // The null check covers only the first collection; the second is always an empty set here.
        if (sources == null) {
            Object[] o = {"sources"};
            throw new WTException("wt.build.buildResource",
                "0", o);
        }

        // Calls the three-argument collection form with an empty second input.
        return buildTargetsForSource(sources,new WTHashSet(),configSpec);
    }

    /**
     * Array form of buildTargetMaster; the results are copied into a QueryResult in the
     * collection's iteration order.
     */
    @Override
    public QueryResult buildTargetMaster (BuildTargetMaster [] targetMasters)
        throws WTException {

        if (targetMasters == null) {
            Object[] o = {"targetMasters"};
            throw new WTException("wt.build.buildResource",
                "0", o);
        }

        // The collection form validates the masters and runs the build in its own transaction.
        WTCollection results = buildTargetMaster(new WTArrayList(Arrays.asList(targetMasters)));

        QueryResult qr = new QueryResult();
        Iterator i=results.persistableIterator();

        while (i.hasNext()) {
            qr.getObjectVectorIfc().addElement(i.next());
        }

        return qr;
    }

    /**
     * Builds target masters directly. All versions of the masters are expanded to their
     * BuildRules, the rules are grouped by BuildDelegate, each delegate builds its masters, and
     * the returned objects are modified in one transaction.
     */
    @Override
    public WTCollection buildTargetMaster (WTCollection targetMasters)
    throws WTException {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering buildTargetMaster with targetMasters = " + targetMasters);
        }

        if (targetMasters == null) {
            Object[] o = {"targetMasters"};
            throw new WTException("wt.build.buildResource",
            "0", o);
        }

        // Delegate mapped to a Vector of its rules.
        HashMap delegates = new HashMap();

        // Every member must be both a Master (else key 31) and an IBAHolder (else key 30); the
        // first failure stops the call before any query.
        for (Iterator i = targetMasters.persistableIterator(); i.hasNext();) {

            Object o = i.next();

            if (! (o instanceof Master)) {
                throw new WTException("wt.build.buildResource",
                        "31", null);
            }

            if (! (o instanceof IBAHolder)) {
                throw new WTException("wt.build.buildResource",
                        "30", null);
            }
        }

        BuildDelegateFactory bdf = new BuildDelegateFactory();

        // Rules are fetched once per concrete BuildRule subclass known to the database.
        Collection classInfos = DatabaseInfoUtilities.getValidSubClassInfos(BuildRule.class);

        QueryResult allBuildRules = new QueryResult();
        // All versions of the given masters; the rules are looked up from these versions.
        QueryResult allVersionsOfTargetMastersQR =
                VersionControlHelper.service.allVersionsOf(new WTHashSet(targetMasters), Versioned.class);

        if (logger.isDebugEnabled()) {
            logger.debug("allVersionsOfTargets = " + (new WTHashSet(allVersionsOfTargetMastersQR)));
        }

        // For each rule class, the rules linking the versions to a build source are appended to
        // one QueryResult.
        for (Iterator iterator = classInfos.iterator(); iterator.hasNext();) {

            ClassInfo classInfo = (ClassInfo) iterator.next();

            Class classX = classInfo.getBusinessClass();
            // Query results are appended into one result across all rule classes.
            QueryResult newBuildRules = EPMHelper.toQueryResult(
                            BuildServiceUtility.expand (new WTHashSet (
                                        allVersionsOfTargetMastersQR.getObjectVectorIfc().getVector()),
                                   classX, "buildSource",
                                   null, true, true));

            allBuildRules.getObjectVectorIfc().append(newBuildRules.getObjectVectorIfc());
        }

        // Without any rule the call fails with key 33 before a transaction is started.
        if(allBuildRules.size()<1) {
            throw new WTException("wt.build.buildResource",
                    "33", null);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("allBuildRules = " + (new WTHashSet(allBuildRules)));
        }

        // group the build rules by their build delegate
        while (allBuildRules.hasMoreElements()) {

            // Each rule is assigned to the BuildDelegate the factory picks for it.
            BuildRule br = (BuildRule) allBuildRules.nextElement();
            BuildDelegate delegate = bdf.getBuildDelegate(br);

            Vector brs = (Vector) delegates.get(delegate);

            if (brs==null) {
                brs = new Vector();
                delegates.put(delegate, brs);
            }

            brs.addElement(br);
        }

        // Collects the objects every delegate returns; this set is both modified and returned.
        WTCollection newTargetMastersLatestIterations = new WTHashSet();

        Transaction trs = null;

        // From start to commit, any exception leaves trs non-null and the finally block rolls
        // back.
        try {
            trs = new Transaction();
        trs.start();

        // Each delegate receives all its rules in one array.
        for (Iterator i = delegates.entrySet().iterator(); i.hasNext();) {

            Map.Entry e = (Map.Entry) i.next();

            BuildDelegate delegate = (BuildDelegate) e.getKey();
            QueryResult incSource = delegate.buildTargetMaster(
                        (BuildRule[])( (Vector)e.getValue()).toArray(new BuildRule[0]));

            newTargetMastersLatestIterations.addAll(incSource.getObjectVectorIfc().getVector() );
        }

        // The returned objects are connected to the input collection before being modified.
        targetMasters.connectAll(newTargetMastersLatestIterations, false);

        // The modify runs under the build marker so event handlers skip their checks.
        try {

            MethodContext.getContext().put("BuildableObjectKey","BuildableObjectKey");
            PersistenceHelper.manager.modify(newTargetMastersLatestIterations);
        } finally {
            MethodContext.getContext().remove("BuildableObjectKey");
        }

        // Clearing trs after commit prevents the finally block from rolling back.
        trs.commit();
        trs = null;

        } finally {
            // Rollback runs only when commit was not reached.
            if (trs != null) {
            trs.rollback();
        }
        }

        if (logger.isTraceEnabled()) {
            logger.trace("leaving buildTargetMaster with result = " + newTargetMastersLatestIterations);
        }

        return newTargetMastersLatestIterations;
    }

    //=========================================================================
    // Build Implementation
    //=========================================================================

    /**
     * Builds all target masters whose targets are one or more of the specified
     * targets.
     *
     * @param targets the build targets whose masters are to be built
     *
     * @return the newly built target masters
     */
    private WTCollection buildTargetMasters( WTCollection targets ) throws WTException {
        // Finds the rules of all concrete rule classes for the given targets and keeps only those
        // whose target has a master that is a BuildTargetMaster. Each delegate builds the target
        // masters for its rules in one transaction; an empty rule set returns an empty collection
        // without a transaction.
        if(logger.isTraceEnabled()) {
            logger.trace("Entering buildTargetMasters with targets = " + targets);
        }

        // Null is rejected with key "0" naming "targets".
        if(targets == null) {
            Object[] args = { "targets" };
            throw new WTException("wt.build.buildResource", "0", args);
        }

        QueryResult allBuildRules = new QueryResult();
        BuildDelegateFactory buildDelegateFactory = new BuildDelegateFactory();

        // Get all build rules for all buildable sources
        Iterator ruleClassInfos = DatabaseInfoUtilities.getValidSubClassInfos(BuildRule.class).iterator();
        // One expand per concrete BuildRule class, appended into one result.
        while ( ruleClassInfos.hasNext() ){
            ClassInfo ci = (ClassInfo)ruleClassInfos.next();
            Class ruleClass = ci.getBusinessClass();
            // Same expansion as in buildTargetMaster, from targets towards the build source role.
            QueryResult rules = EPMHelper.toQueryResult(BuildServiceUtility.expand(targets,ruleClass,
                                                             "buildSource", null,true,true));
            allBuildRules.getObjectVectorIfc().append(rules.getObjectVectorIfc());
        }
        if(logger.isDebugEnabled()) {
            logger.debug("allBuildRules = " + new WTHashSet(allBuildRules));
        }

        // The result of the actual build; to be returned by this method
        WTCollection result = new WTHashSet();

        // Collect all build rules for all buildable sources that do reference
        // buildable target objects referenced by the given target collection
        if(allBuildRules.size() > 0) {
            // Get a collection of all target masters referenced by the given set
            // of targets
            WTHashSet buildTargetMasters = new WTHashSet();
            // This set holds the targets themselves, not their masters, limited to
            // RevisionControlled targets whose master is a BuildTargetMaster.
            Iterator it = targets.persistableIterator(BuildTarget.class,true);
            while(it.hasNext()) {
                BuildTarget target = (BuildTarget) it.next();
                // Targets of other types are left out, so their rules are skipped below.
                if((target instanceof RevisionControlled) && 
                    (((RevisionControlled)target).getMaster() instanceof BuildTargetMaster)) {
                    buildTargetMasters.add(target);
                }
            }

            // targetMastersRefs collects master references; buildDelegate2BuildRules groups the
            // selected rules by delegate.
            WTArrayList targetMastersRefs = new WTArrayList();
            HashMap buildDelegate2BuildRules = new HashMap();
            // A rule is kept only when its target is in the set built above.
            while(allBuildRules.hasMoreElements()) {
                BuildRule rule = (BuildRule) allBuildRules.nextElement();

                // loop over all buildable references and select those whose
                // build target is a build target master
                if(!buildTargetMasters.contains(rule.getBuildTarget())) {
                    continue;
                }

                // The rule's target is RevisionControlled here because only such targets entered
                // the set.
                targetMastersRefs.add(((RevisionControlled)rule.getBuildTarget()).getMasterReference());

                BuildDelegate buildDelegate =
                    buildDelegateFactory.getBuildDelegate(rule);

                Vector rules = (Vector) buildDelegate2BuildRules.get(buildDelegate);
                if (rules == null) {
                    rules = new Vector();
                    buildDelegate2BuildRules.put(buildDelegate, rules);
                }
                rules.addElement(rule);
            }

            // Deflating reduces the references before the transaction.
            targetMastersRefs.deflate();

            // Any failure before commit leaves trxObn set and the finally block rolls back.
            Transaction trxObn = null;
            try{
                // Build the target masters in a transaction
                trxObn = new Transaction();
                trxObn.start();

                // Collect the master references of the given targets
                WTArrayList sourceMastersRefs = new WTArrayList();
                // Every given target must be RevisionControlled for this cast; their master
                // references are collected and connected to the result below.
                Iterator iteration = targets.persistableIterator();
                while ( iteration.hasNext() ){
                    RevisionControlled targetMaster = (RevisionControlled)iteration.next();
                    sourceMastersRefs.add(targetMaster.getMasterReference());
                }
                // The references are deflated before they are connected to the result.
                sourceMastersRefs.deflate();

                // Let each build delegate build the target masters for its
                // build rules.
                Iterator sourceDelegateIter = buildDelegate2BuildRules.entrySet().
	                            iterator();
	            // Each delegate builds masters for all its rules in one call.
	            while (sourceDelegateIter.hasNext()) {
	                Map.Entry entry = (Map.Entry)sourceDelegateIter.next();
	                BuildDelegate sourceDelegate =
	                    (BuildDelegate)entry.getKey();

	                Vector v = (Vector) entry.getValue();
	                BuildRule[] sourceMasters =
	                    (BuildRule[]) v.toArray(new BuildRule[0]);
	                result.
	                    addAll( sourceDelegate.buildTargetMaster(
	                                               sourceMasters ).
	                                         getObjectVectorIfc().getVector() );
            	}

	            // The master references of the given targets are connected to the result before it
	            // is modified.
	            result.connectAll(sourceMastersRefs, false);
            	// The modify runs under the build marker, which is removed in finally.
            	try {
    	            MethodContext.getContext().put("BuildableObjectKey", "BuildableObjectKey");
	                PersistenceHelper.manager.modify( result );
    	        } finally {
    	        	MethodContext.getContext().remove("BuildableObjectKey");
    	        }
        	    // Clearing trxObn after commit keeps the finally block from rolling back.
        	    trxObn.commit();
	            trxObn = null;
            } finally {
                if (trxObn != null) {
                    trxObn.rollback();
                }
            }
        }

        if(logger.isTraceEnabled()) {
            logger.trace("leaving buildTargetMasters with result = " + result);
        }
        return result;
    }

    //=========================================================================
    // Build Method Implementation
    //=========================================================================

    @Override
    public QueryResult buildTargetMasterForSourceMaster(BuildSourceMaster[] sourceMasters) throws WTException {

        // Builds target masters reached from source masters. Source delegates supply the rules
        // that publish attributes on masters, target delegates filter the targets, and
        // buildTargetMasters does the build; throws key 32 when no rule survives.
        if(logger.isTraceEnabled()) {
            logger.trace("Entering buildTargetMasterForSourceMaster with sourceMasters = " + Arrays.toString(sourceMasters));
        }

        // The array itself must not be null.
        if(sourceMasters == null) {
            Object[] args = { "sourceMasters" };
            throw new WTException("wt.build.buildResource", "0", args);
        }

        // Perform some checks on the source masters.
        for (int i = 0; i < sourceMasters.length; i++) {
            // Every element must be a Master (else key 29) and an IBAHolder (else key 28).
            BuildSourceMaster sourceMaster = sourceMasters[i];
            // Check for enterprise objects.
            if (! (sourceMaster instanceof Master) ) {
                throw new WTException("wt.build.buildResource", "29", null);
            }
            // Check for IBAHolder objects.
            if (! (sourceMaster instanceof IBAHolder) ) {
                throw new WTException("wt.build.buildResource", "28", null);
            }
        }

        // All versions of the source masters; each version is treated as a BuildSource.
        QueryResult allVersionsOfSource = VersionControlHelper.service.allVersionsOf(
                           new WTHashSet(Arrays.asList(sourceMasters)), Versioned.class);
        if(logger.isDebugEnabled()) {
            logger.debug("allVersionsOfSource = " + allVersionsOfSource);
        }

        WTHashSet allBuildRules = new WTHashSet();
        // When the masters have no versions, no rules are collected and the check below fails with
        // key 32.
        if(allVersionsOfSource.size() != 0) {
            // Get all rules to be build from build delegate
            Map buildSourceDelegateMap = (new BuildDelegateFactory()).
                                         getBuildSourceDelegateMap((BuildSource[])((Vector)allVersionsOfSource.getObjectVectorIfc().getVector()).
                                                  toArray(new BuildSource[0]));
            // Sources are grouped by BuildSourceDelegate.
            Iterator iteration = buildSourceDelegateMap.entrySet().iterator();
            while ( iteration.hasNext() ){
                Map.Entry entry = (Map.Entry)iteration.next();
                BuildSourceDelegate buildSourceDelegate = (BuildSourceDelegate)entry.getKey();
                Object[] sources = (Object[])entry.getValue();
                WTHashSet sourcesHashSet = new WTHashSet();
                for ( int j = 0; j < sources.length; j++ ){
                    sourcesHashSet.add((BuildSource) sources[j]);
                }
                // Each delegate returns its rules for publishing attributes onto masters, with an
                // empty second set and true as the flag.
                allBuildRules.addAll(buildSourceDelegate.getRulesToBeBuildToPublishAttributesOnMaster(sourcesHashSet,
                                        new WTHashSet(),true));
            }
        }

        if(logger.isDebugEnabled()) {
            logger.debug("allBuildRules = " + allBuildRules);
        }

        // A second factory is created for the target phase.
        BuildDelegateFactory buildDelegateFactory = new BuildDelegateFactory();

        // Filter build targets.
        WTHashSet buildTargets = new WTHashSet();
        Iterator iteration = allBuildRules.persistableIterator();

        // Distinct targets of all collected rules.
        while( iteration.hasNext() ){
            buildTargets.add(((BuildRule)iteration.next()).getBuildTarget());
        }

        if(logger.isDebugEnabled()) {
            logger.debug("BuildTargets = " + buildTargets);
        }

        // Targets a delegate filters out are removed.
        if ( !buildTargets.isEmpty() ){

            Map buildTargetDelegateMap = buildDelegateFactory.getBuildTargetDelegateMap((BuildTarget[])buildTargets.
                                                                          toArray(new BuildTarget[0]));
            // Delegate mapped to an Object[] of its targets.
            iteration = buildTargetDelegateMap.entrySet().iterator();
            while( iteration.hasNext() ){
                Map.Entry entry = (Map.Entry)iteration.next();
                BuildTargetDelegate buildTargetDelegate = (BuildTargetDelegate)entry.getKey();
                Object[] allTargets = (Object[])entry.getValue();
                // Removal happens per delegate's filtered set.
                buildTargets.removeAll(buildTargetDelegate.filterBuildTargets( new WTHashSet(Arrays.asList(allTargets))));
            }
        }

        if(logger.isDebugEnabled()) {
            logger.debug("BuildTargets after filtering = " + buildTargets);
        }

        // Only rules whose target survived filtering are kept.
        QueryResult buildRules = new QueryResult();
        iteration = allBuildRules.persistableIterator();

        // A rule whose target was filtered out is skipped.
        while ( iteration.hasNext() ){
            BuildRule buildRule = (BuildRule)iteration.next();
            if (buildTargets.contains(buildRule.getBuildTarget())){
                buildRules.getObjectVectorIfc().addElement(buildRule);
            }
        }
        // The kept rules are only used for this emptiness check and for logging;
        // buildTargetMasters works from the surviving targets.
        if (buildRules.size() < 1) {
            throw new WTException("wt.build.buildResource", "32", null);
        }

        if(logger.isDebugEnabled()) {
            logger.debug("buildRules = " + new WTHashSet(buildRules));
        }

        // The filtered targets, not the rules, are passed on; buildTargetMasters finds the rules
        // again.
        WTCollection result = buildTargetMasters(buildTargets);

        QueryResult queryResult = new QueryResult();
        // Results are copied into the returned QueryResult; an empty result stays empty.
        if ( !result.isEmpty() ){
            queryResult.getObjectVectorIfc().getVector().addAll(result.persistableCollection());
        }

        if (logger.isTraceEnabled()) {
            logger.trace("leaving buildTargetMasterForSourceMaster with result = " + new WTHashSet(queryResult));
        }
        return queryResult;
    }

    @Override
    public QueryResult buildTargetMasterForSourceMaster(BuildSourceMaster sourceMaster) throws WTException {
        // Rejects null with key "0" and delegates to the array form.
        if (sourceMaster == null) {
            Object[] args = { "sourceMaster" };
            throw new WTException("wt.build.buildResource", "0", args);
        }
        return buildTargetMasterForSourceMaster(new BuildSourceMaster[] { sourceMaster });
    }

    /**
     * Flattens every entry of BuiltCache into one QueryResult; BuiltCache must be in the context,
     * i.e. the call belongs inside build.
     */
    @Override
    public QueryResult getBuiltOccurrences() throws WTException {
        Vector allBuiltOccurrences = new Vector();
        // The array holds the one table, BuiltCache.
        HashMap[] builtOccurrenceTables = {
            (HashMap) MethodContext.getContext().get("StandardBuildService.BuiltCache"),
        };

        // Each value is the collection of occurrences built under one context.
        for (int i=0; i<builtOccurrenceTables.length; i++) {
            HashMap builtOccurrenceTable = builtOccurrenceTables[i];
            Iterator iterator = builtOccurrenceTable.values().iterator();
            while (iterator.hasNext()) {
                WTCollection allUsesOfContext =
                    (WTCollection)iterator.next();
                Iterator occurrences = allUsesOfContext.persistableIterator();
                while (occurrences.hasNext()) {
                    allBuiltOccurrences.addElement(occurrences.next());
                }
            }
        }

        return new QueryResult(new ObjectVector(allBuiltOccurrences));
    }

    /**
     * Updates the occurrence tables before deleting so they no longer refer to deleted objects;
     * the delete runs under the build marker.
     */
    @Override
    public WTSet deleteOccurrences(WTSet buildableOccurrences) throws WTException {
        // Remove occurrences from cache before deleting them
        HashMap builtOccurrenceTable =
            (HashMap) MethodContext.getContext().get("StandardBuildService.BuiltCache");
        // Both BuiltCache and OtherBuildableOccsCache must be present in the context.
        HashMap otherOccurrenceTable =
            (HashMap) MethodContext.getContext().get("StandardBuildService.OtherBuildableOccsCache");

        // Occurrences are classified by whether their build reference carries an application tag.
        Iterator occurrences =
            buildableOccurrences.persistableIterator();
        while (occurrences.hasNext()) {
            BuildableOccurrence occurrence =
                (BuildableOccurrence) occurrences.next();
            BuildReference buildReference =
                (BuildReference) occurrence.getSourceIdentification();
            // A tagged occurrence is looked up in BuiltCache by its context id; the context must
            // have an entry there for the remove to succeed.
            if (buildReference != null &&
                buildReference.getApplicationTag() != null) {
                UsesOccurrence uo = (UsesOccurrence) occurrence;
                ObjectIdentifier id =
                    (ObjectIdentifier) uo.getContextReference().getKey();
                // The context reference key is expected to be an ObjectIdentifier.
                WTCollection allUsesOfContext = (WTCollection)
                    builtOccurrenceTable.get(id.getId());
                // Only this occurrence is removed from its context's set.
                allUsesOfContext.remove(uo);
            } else if (occurrence instanceof UsesOccurrence) {
                // An untagged UsesOccurrence is keyed by its link id.
                UsesOccurrence usesOccurrence = (UsesOccurrence) occurrence;
                ObjectIdentifier id = (ObjectIdentifier)
                    usesOccurrence.getLinkReference().getKey();
                // The whole candidate entry of the link is dropped, not just this occurrence.
                otherOccurrenceTable.remove( Long.valueOf(id.getId()));
            }
        }

        // If one or more of the occurrences are in the database, delete them
        try {
            // The marker lets listeners fired by the delete skip their checks; finally removes it.
            MethodContext.getContext().put("BuildableObjectKey",
                                           "BuildableObjectKey");
            PersistenceHelper.manager.delete(buildableOccurrences);
            return buildableOccurrences;
        } finally {
            MethodContext.getContext().remove("BuildableObjectKey");
        }
    }

    /**
     * Moves a built link from the set under its current build reference to the set under the new
     * one in BuiltLinksCache, then sets the new reference. The old key must be computed before the
     * reference changes, or the link would no longer be found.
     */
    @Override
    public BuildableLink updateBuiltReference(BuildableLink link,
                        BuildReference reference) throws WTException {
        if(logger.isTraceEnabled()) {
            logger.trace(
                " Entering updateBuiltReference with " +
                link + " and build reference " + reference);
        }
        if(link == null) {
            Object[] args = { "link" };
            throw new WTException("wt.build.buildResource", "0", args);
        }
        // BuiltLinksCache must be in the context.
        Hashtable builtLinksTable = (Hashtable)
            MethodContext.getContext().get("StandardBuildService.BuiltLinksCache");

        // Example: parent key hash 123 and old reference hash 456 give key "123&&456"; with a new
        // reference hash of 789 the link moves to "123&&789".
        String key = getKey(link.getRoleAObjectId(), link.getSourceIdentification());
        WTHashSet correspondingLinks = (WTHashSet) builtLinksTable.get(key);
        if(correspondingLinks != null) {
            correspondingLinks.remove(link);
            if(correspondingLinks.isEmpty()) {
                builtLinksTable.remove(key);
            }
        }

        // A set is created under the new key if none exists.
        String key2 = getKey(link.getRoleAObjectId(), reference);
        correspondingLinks = (WTHashSet) builtLinksTable.get(key2);
        if(correspondingLinks == null) {
            correspondingLinks = new WTHashSet();
            builtLinksTable.put(key2, correspondingLinks);
        }

        correspondingLinks.add(link);

        // The reference is set only after both table updates; a veto is wrapped in WTException.
        try {
            link.setSourceIdentification(reference);
        } catch(WTPropertyVetoException wtpve) {
            throw new WTException(wtpve);
        }

        return link;
    }

    /**
     * Saves links that must all already be marked as built and registers them as built links. One
     * unmarked link fails the whole call with key 3 before anything is saved.
     */
    @Override
    public WTCollection storeBuildableLinks(WTCollection links)
        throws WTException {
        if(logger.isTraceEnabled()) {
            logger.trace(" Entering storeBuildableLinks with " + links);
        }
        if(links == null) {
            Object[] args = { "links" };
            throw new WTException("wt.build.buildResource", "0", args);
        }

        // The check runs over all links before any save.
        Iterator iter = links.persistableIterator();
        while(iter.hasNext()) {
            BuildableLink link = (BuildableLink)iter.next();
            if(!BuildHelper.isMarkedAsBuilt(link)) {
                throw new WTException("wt.build.buildResource", "3", null);
            }
        }
        // The save runs under the build marker, and the saved links, not the inputs, are cached.
        WTCollection storedLinks = null;
        try {
            MethodContext.getContext().put("BuildableObjectKey",
                                           "BuildableObjectKey");
            storedLinks = (WTCollection)
                PersistenceHelper.manager.save(links);
            // Caching follows the save, so the cached objects are the ones the save returned.
            cacheAsBuildableLink(storedLinks);
        } finally {
            MethodContext.getContext().remove("BuildableObjectKey");
        }

        return storedLinks;
    }

    /**
     * Registers links as built in two passes: first every link is flagged built by the application
     * and added to both built-link tables, then each link is removed from the two "other" tables.
     */
    void cacheAsBuildableLink(WTCollection links)
        throws WTException {
        if(logger.isTraceEnabled()) {
            logger.trace(" Entering cacheAsBuildableLink with " + links);
        }
        // All four link tables must be in the context.
        Hashtable builtLinksTable = (Hashtable)
            MethodContext.getContext().get("StandardBuildService.BuiltLinksCache");
        Hashtable builtLinksTableParent2Child = (Hashtable)
            MethodContext.getContext().get("StandardBuildService.BuiltLinksCacheParent2Child");
        Hashtable otherLinksTable = (Hashtable)
            MethodContext.getContext().get("StandardBuildService.OtherBuildableLinksCache");
        Hashtable otherNonBuildableLinksTable = (Hashtable)
            MethodContext.getContext().get("StandardBuildService.OtherNonBuildableLinksCache");

        // First put all new links into the built links table ...
        Iterator iter = links.persistableIterator();
        // Each link goes into the set under its getKey and into the set under its
        // parent-plus-child key.
        while(iter.hasNext()) {
            BuildableLink link = (BuildableLink)iter.next();

            // The flag is what getUnusedBuildableLinks checks, so cached links are never reported
            // as unused.
            link.getSourceIdentification().setBuiltByApplication(true);

            // The key uses the link's current build reference; updateBuiltReference must be used
            // to change it afterwards.
            String key = getKey(link.getRoleAObjectId(), link.getSourceIdentification());
            WTHashSet correspondingLinks = (WTHashSet) builtLinksTable.get(key);
            if(correspondingLinks == null) {
                correspondingLinks = new WTHashSet();
                builtLinksTable.put(key, correspondingLinks);
            }

            correspondingLinks.add(link);

            // Also register the link in the parent-to-child built links table,
            // keyed by parent and child object ids
            Persistable target = link.getPersistable();
            // Both role objects must be saved so their ids exist.
            Long parentOid = PersistenceHelper.getObjectIdentifier(link.getRoleAObject()).getId();
            Long childOid = PersistenceHelper.getObjectIdentifier(target).getId();
            // Example: parent id 12 and child id 345 give "12345".
            String buildRuleKey = "" +parentOid + childOid;

            WTHashSet builtParent2Child =
                    (WTHashSet) builtLinksTableParent2Child.get(buildRuleKey);
            if ( builtParent2Child == null ){
                builtParent2Child = new WTHashSet();
                builtLinksTableParent2Child.put(buildRuleKey, builtParent2Child);
            }
            builtParent2Child.add(link);
        }

        // Remove them from the other links tables if they were found there ...
        iter = links.persistableIterator();
        // A second pass over the same links removes them from the "other" tables.
        while(iter.hasNext()) {
            BuildableLink link = (BuildableLink)iter.next();

            Persistable target = link.getPersistable();
            Long parentOid = PersistenceHelper.getObjectIdentifier(link.getRoleAObject()).getId();
            Long childOid = PersistenceHelper.getObjectIdentifier(target).getId();
            // The same parent-plus-child key as in the first pass.
            String otherKey = "" +parentOid + childOid;

            // Remove from other links table if a corresponding link is there
            ObjectVectorIfc correspondingLinks = (ObjectVectorIfc) otherLinksTable.get(otherKey);
            // Removal uses removeElement, so only this link leaves the vector; the now-empty
            // vector entry is left in the table.
            if(correspondingLinks != null) {
                correspondingLinks.removeElement(link);
            }

            // Remove from other non-buildable links table if a corresponding
            // link is there
            correspondingLinks = (ObjectVectorIfc) otherNonBuildableLinksTable.get(otherKey);
            if(correspondingLinks != null) {
                correspondingLinks.removeElement(link);
            }
        }

        if(logger.isDebugEnabled()) {
            logger.debug("builtLinksTable = " + builtLinksTable);
            logger.debug("builtLinksTableParent2Child = " + builtLinksTableParent2Child);
            logger.debug("otherLinksTable = " + otherLinksTable);
            logger.debug("otherNonBuildableLinksTable = " + otherNonBuildableLinksTable);
        }

        if(logger.isTraceEnabled()) {
            logger.trace("leaving cacheAsBuildableLink");
        }
    }

    /**
     * Saves buildable and non-buildable links in one save call, then registers each group in its
     * tables under the same build marker.
     */
    @Override
    public void storeLinks(WTCollection buildableLinks,
                             WTCollection nonBuildableLinks)
        throws WTException {
        if(logger.isTraceEnabled()) {
            logger.trace(" Entering storeLinks with buildableLinks" +
                           buildableLinks +
                           " nonBuildableLinks = " + nonBuildableLinks);
        }
        // The two groups are merged so one save call persists both.
        WTHashSet set = new WTHashSet();
        set.connectAll(buildableLinks);
        set.connectAll(nonBuildableLinks);

        try {
            MethodContext.getContext().put("BuildableObjectKey",
                                           "BuildableObjectKey");
            PersistenceHelper.manager.save(set);
            // The two input collections are cached as given, not the objects the save returned.
            cacheAsBuildableLink(buildableLinks);
            cacheAsNonBuildableLink(nonBuildableLinks);
        } finally {
            MethodContext.getContext().remove("BuildableObjectKey");
        }
        if(logger.isTraceEnabled()) {
            logger.trace(" Leaving storeLinks");
        }
    }

    /**
     * Removes each link from every table that may hold it, dropping sets or vectors that become
     * empty, then deletes the links from the database, all under the build marker.
     */
    @Override
    public void deleteLinks(WTSet links)
        throws WTException {
        if(logger.isTraceEnabled()) {
            logger.trace(" Entering deleteLinks with " + links);
        }
        if(links == null) {
            Object[] args = { "links" };
            throw new WTException("wt.build.buildResource", "0", args);
        }

        // The marker is put before the table updates and removed in finally, so it is cleared even
        // if the delete fails.
        try {
            MethodContext.getContext().put("BuildableObjectKey",
                                           "BuildableObjectKey");
            Hashtable builtLinksTable = (Hashtable)
                MethodContext.getContext().get("StandardBuildService.BuiltLinksCache");
            Hashtable builtLinksTableParent2Child = (Hashtable)
                MethodContext.getContext().get("StandardBuildService.BuiltLinksCacheParent2Child");
            Hashtable otherLinksTable = (Hashtable)
                MethodContext.getContext().get("StandardBuildService.OtherBuildableLinksCache");
            Hashtable otherNonBuildableLinksTable = (Hashtable)
                MethodContext.getContext().get("StandardBuildService.OtherNonBuildableLinksCache");

            // Links marked as built are removed from both built tables; every link is then removed
            // from the two "other" tables.
            Iterator iter = links.persistableIterator();
            while(iter.hasNext()) {
                BuildableLink link = (BuildableLink)iter.next();
                // Remove from built links table
                if(BuildHelper.isMarkedAsBuilt(link)) {
                    String key = getKey(link.getRoleAObjectId(),
                                        link.getSourceIdentification());
                    WTHashSet correspondingLinks =
                        (WTHashSet) builtLinksTable.get(key);
                    if ((correspondingLinks != null) &&
                        (!correspondingLinks.isEmpty())) {
                        correspondingLinks.remove(link);
                        if(correspondingLinks.isEmpty()) {
                            builtLinksTable.remove(key);
                        }
                    }

                    // Remove from parent-to-child built links table

                    Persistable target = link.getPersistable();
                    // Parent and child must be saved for their ids to exist.
                    Long parentId = PersistenceHelper.getObjectIdentifier(link.getRoleAObject()).getId();
                    Long childId = PersistenceHelper.getObjectIdentifier(target).getId();
                    key = "" +parentId + childId;
                    correspondingLinks = (WTHashSet) builtLinksTableParent2Child.get(key);
                    if ((correspondingLinks != null) && (!correspondingLinks.isEmpty())) {
                        correspondingLinks.remove(link);
                        if(correspondingLinks.isEmpty()) {
                            builtLinksTableParent2Child.remove(key);
                        }
                    }

                }
                // Remove from other links table
                Persistable target = link.getPersistable();
                // The same parent-plus-child key serves both "other" tables.
                Long parentId = PersistenceHelper.getObjectIdentifier(link.getRoleAObject()).getId();
                Long childId = PersistenceHelper.getObjectIdentifier(target).getId();
                String key = "" +parentId + childId;
                ObjectVectorIfc correspondingLinks =
                    (ObjectVectorIfc) otherLinksTable.get(key);
                if ((correspondingLinks != null) &&
                    (!correspondingLinks.isEmpty())) {
                    correspondingLinks.removeElement(link);
                    if(correspondingLinks.isEmpty()) {
                        otherLinksTable.remove(key);
                    }
                }

                // Remove from other non-buildable links table
                correspondingLinks = (ObjectVectorIfc) 
                    otherNonBuildableLinksTable.get(key);
                if ((correspondingLinks != null) &&
                    (!correspondingLinks.isEmpty())) {
                    correspondingLinks.removeElement(link);
                    if(correspondingLinks.isEmpty()) {
                        otherNonBuildableLinksTable.remove(key);
                    }
                }
            }
            PersistenceHelper.manager.delete(links);
            if(logger.isTraceEnabled()) {
                logger.trace("leaving deleteLinks");
            }
        } finally {
            MethodContext.getContext().remove("BuildableObjectKey");
        }
    }

    /**
     * Saves links and registers them as non-buildable; the save and the registration run under the
     * build marker.
     */
    @Override
    public WTCollection storeAsNonBuildableLinks(WTCollection links)
        throws WTException {
        if(logger.isTraceEnabled()) {
            logger.trace(" Entering storeNonBuildableLinks with " + links); 
        }
        if(links == null) {
            Object[] args = { "links" };
            throw new WTException("wt.build.buildResource", "0", args);
        }

        // Save non-buildable links
        WTCollection storedLinks = null;
        // The saved objects are what get cached and returned.
        try {
            MethodContext.getContext().put("BuildableObjectKey",
                                           "BuildableObjectKey");
            storedLinks = (WTCollection) PersistenceHelper.manager.save(links);
            cacheAsNonBuildableLink(storedLinks);

        } finally {
            MethodContext.getContext().remove("BuildableObjectKey");
        }
        return storedLinks;
    }

    /**
     * Moves links into OtherNonBuildableLinksCache. The first pass removes each link from the
     * built and candidate tables and clears its built mark; the second pass adds it to the
     * non-buildable vector under its parent-plus-child key.
     */
    void cacheAsNonBuildableLink(WTCollection collection) throws WTException {
        if (logger.isTraceEnabled()) {
            logger.trace(" Entering cacheAsNonBuildableLink with " + collection);
        }
        // All four link tables must be in the context.
        Hashtable builtLinksCache = (Hashtable) MethodContext.getContext().get("StandardBuildService.BuiltLinksCache");
        Hashtable builtLinksCacheP2C = (Hashtable) MethodContext.getContext()
                .get("StandardBuildService.BuiltLinksCacheParent2Child");
        Hashtable otherLinksCache = (Hashtable) MethodContext.getContext()
                .get("StandardBuildService.OtherBuildableLinksCache");
        Hashtable otherNonBuildableLinksCache =
                (Hashtable) MethodContext.getContext().get("StandardBuildService.OtherNonBuildableLinksCache");

        Iterator itor = collection.persistableIterator();
        while (itor.hasNext()) {
            BuildableLink link = (BuildableLink) itor.next();
            Persistable target = link.getPersistable();
            Persistable source = link.getRoleAObject();
            BuildReference sourceIdentification = link.getSourceIdentification();
            // Only a link with a build reference can sit in BuiltLinksCache, so the removal there
            // is done only for such links.
            if (sourceIdentification != null) {
                String key = getKey(link.getRoleAObjectId(), sourceIdentification);
                WTHashSet aBuiltLinks = (WTHashSet) builtLinksCache.get(key);
                if (aBuiltLinks != null) {
                    aBuiltLinks.remove(link);
                    if (aBuiltLinks.isEmpty()) {
                        builtLinksCache.remove(key);
                    }
                }
                // markAsBuilt with a null reference is the same call the occurrence-copy handler
                // uses to mark an object as not built.
                BuildHelper.markAsBuilt(link, null);
            }
            Long roleAOID = PersistenceHelper.getObjectIdentifier(source).getId();
            Long roleBOID = PersistenceHelper.getObjectIdentifier(target).getId();
            // Same key format as cacheAsBuildableLink, e.g. "12345" for parent 12 and child 345.
            String searchKey = "" + roleAOID + roleBOID;

            ObjectVectorIfc asp = (ObjectVectorIfc) otherLinksCache.get(searchKey);
            if (asp != null) {
                asp.removeElement(link);
            }

            WTHashSet builtLinksPC = (WTHashSet) builtLinksCacheP2C.get(searchKey);
            if (builtLinksPC != null) {
                builtLinksPC.remove(link);
                if (builtLinksPC.isEmpty()) {
                    builtLinksCacheP2C.remove(searchKey);
                }
            }
        }

        // The second pass adds each link to the non-buildable vector, creating the vector when the
        // key is new.
        itor = collection.persistableIterator();
        while (itor.hasNext()) {
            BuildableLink link = (BuildableLink) itor.next();
            Persistable target = link.getPersistable();
            Persistable source = link.getRoleAObject();
            Long roleAOID = PersistenceHelper.getObjectIdentifier(source).getId();
            Long roleBOID = PersistenceHelper.getObjectIdentifier(target).getId();
            String searchKey = "" + roleAOID + roleBOID;
            // Every link is appended, so the same link handled twice appears twice.
            ObjectVectorIfc asp = (ObjectVectorIfc) otherNonBuildableLinksCache.get(searchKey);
            if (asp == null) {
                asp = new ObjectVector();
                otherNonBuildableLinksCache.put(searchKey, asp);
            }
            asp.addElement(link);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("builtLinksTable = " + builtLinksCache);
            logger.debug("otherLinksTable = " + otherLinksCache);
            logger.debug("otherNonBuildableLinksTable = " + otherNonBuildableLinksCache);
        }

        if (logger.isTraceEnabled()) {
            logger.trace("leaving cacheAsNonBuildableLink");
        }
    }

    /**
     * Reports built links whose "built by application" flag is still false, plus candidate links
     * not marked as built. During build this gives the links that no delegate reused.
     */
    @Override
    public WTCollection getUnusedBuildableLinks() throws WTException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getUnusedBuildableLinks");
        }

        // The values of BuiltLinksCache are sets of links grouped by getKey.
        Enumeration enum1 = ((Hashtable) MethodContext.getContext().get("StandardBuildService.BuiltLinksCache"))
                .elements();
        WTSet unusedLinks = new WTHashSet();
        while (enum1.hasMoreElements()) {
            WTHashSet hs = (WTHashSet) enum1.nextElement();
            Iterator itor = hs.persistableIterator();
            while (itor.hasNext()) {
                BuildableLink link = (BuildableLink) itor.next();
                // build resets this flag to false when loading built links, and
                // cacheAsBuildableLink sets it to true, so false means not reused.
                if (!link.getSourceIdentification().isBuiltByApplication()) {
                    unusedLinks.add(link);
                }

            }
        }

        // OtherBuildableLinksCache values are ObjectVectors of candidate links.
        Enumeration enum2 = ((Hashtable) MethodContext.getContext()
                .get("StandardBuildService.OtherBuildableLinksCache")).elements();
        while (enum2.hasMoreElements()) {
            ObjectVector table = (ObjectVector) enum2.nextElement();
            ListIterator itor = table.getVector().listIterator();
            while (itor.hasNext()) {
                BuildableLink link = (BuildableLink) itor.next();
                // A candidate is unused while it is not marked as built.
                if (!BuildHelper.isMarkedAsBuilt(link)) {
                    unusedLinks.add(link);
                }

            }

        }

        if (logger.isTraceEnabled()) {
            logger.trace("leaving getUnusedBuildableLinks with unusedLinks = " + unusedLinks);
        }
        return unusedLinks;
    }

    /**
     * Returns the links between roleA and roleB found in the parent-to-child built table that are
     * still marked as built.
     */
    @Override
    public QueryResult getBuiltLinks(Persistable roleA, Persistable roleB) throws WTException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getBuiltLinks with parent = " + roleA + " child = " + roleB);
        }
        Long roleAOID = PersistenceHelper.getObjectIdentifier(roleA).getId();
        Long roleBOID = PersistenceHelper.getObjectIdentifier(roleB).getId();
        // Both objects must be saved; example: parent 12 and child 345 give "12345".
        String searchKey = "" + roleAOID + roleBOID;
        ObjectVector asp = new ObjectVector();
        Hashtable builtLinksCacheP2C =
                (Hashtable) MethodContext.getContext().get("StandardBuildService.BuiltLinksCacheParent2Child");
        // No entry means an empty result.
        WTHashSet builtLinks = (WTHashSet) builtLinksCacheP2C.get(searchKey);
        if (builtLinks != null) {
            Iterator itor = builtLinks.persistableIterator();
            while (itor.hasNext()) {
                BuildableLink link = (BuildableLink) itor.next();
                // A link whose mark was cleared after it was cached is left out.
                if (BuildHelper.isMarkedAsBuilt(link)) {
                    asp.addElement(link);
                }
            }
        }

        if (logger.isTraceEnabled()) {
            logger.trace("Leaving getBuiltLinks with result = " + asp);
        }
        return new QueryResult(asp);
    }

    /**
     * Returns the candidate links between roleA and roleB that are not marked as built.
     */
    @Override
    public QueryResult getCandidateLinks(Persistable roleA, Persistable roleB) throws WTException {
        ObjectVector asp = new ObjectVector();
        Long roleAOID = PersistenceHelper.getObjectIdentifier(roleA).getId();
        Long roleBOID = PersistenceHelper.getObjectIdentifier(roleB).getId();
        // Same parent-plus-child key as the other link lookups.
        String searchKey = "" + roleAOID + roleBOID;
        Hashtable otherLinksCache =
                (Hashtable) MethodContext.getContext().get("StandardBuildService.OtherBuildableLinksCache");
        ObjectVectorIfc table = (ObjectVectorIfc) otherLinksCache.get(searchKey);
        if (table != null) {
            ListIterator itor = table.getVector().listIterator();
            while (itor.hasNext()) {
                BuildableLink link = (BuildableLink) itor.next();
                // Links marked since caching are skipped.
                if (!BuildHelper.isMarkedAsBuilt(link)) {
                    asp.addElement(link);
                }
            }
        }

        QueryResult r = new QueryResult(asp);
        return r;
    }

    /**
     * Returns the non-buildable links between roleA and roleB that are not marked as built.
     */
    @Override
    public QueryResult getNonBuildableLinks(Persistable roleA, Persistable roleB)
            throws WTException {
        ObjectVector aspPOV = new ObjectVector();
        Long roleAOID = PersistenceHelper.getObjectIdentifier(roleA).getId();
        Long roleBOID = PersistenceHelper.getObjectIdentifier(roleB).getId();
        String searchKey = "" + roleAOID + roleBOID;
        Hashtable otherNonBuildableLinksCache =
                (Hashtable) MethodContext.getContext().get("StandardBuildService.OtherNonBuildableLinksCache");
        ObjectVectorIfc table = (ObjectVectorIfc) otherNonBuildableLinksCache.get(searchKey);
        if (table != null) {
            ListIterator itor = table.getVector().listIterator();
            while (itor.hasNext()) {
                BuildableLink link = (BuildableLink) itor.next();
                // A marked link is left out, the same rule as in getCandidateLinks.
                if (!BuildHelper.isMarkedAsBuilt(link)) {
                    aspPOV.addElement(link);
                }
            }
        }

        QueryResult result = new QueryResult(aspPOV);
        return result;
    }

    /**
     * Builds the array of targets as "always build" and returns one entry per input in input
     * order.
     */
    @Override
    public QueryResult buildTarget(BuildTarget[] roleA, ConfigSpec spec) throws WTException,
            wt.build.NoRulesToBuildException {

        // A WTArrayList keeps the inputs in order for the collection call.
        WTCollection source = new WTArrayList(Arrays.asList(roleA));
        WTValuedMap pc = buildTarget(source, spec);
        Vector targets = new Vector();
        // Each input is mapped to its result, which is the new iteration or the input itself.
        for (int i = 0; i < roleA.length; ++i) {
            BuildTarget bt = roleA[i];
            // buildTarget puts every requested target into its map, so the lookup finds a value.
            Persistable target = pc.getPersistable(bt);
            targets.addElement(target);
        }
        return new QueryResult(new ObjectVector(targets));

    }

    /**
     * Wraps the sources in a set and calls the collection form, which adds an empty if-not-built
     * set.
     */
    @Override
    public QueryResult buildTargetsForSource(BuildSource[] roleA, ConfigSpec spec)
            throws WTException, NoRulesToBuildException {
        // Duplicate sources collapse in the set.
        WTCollection coll = new WTHashSet(Arrays.asList(roleA));
        return buildTargetsForSource(coll, spec);

    }

    /**
     * Picks one built link for a parent and build reference. Preference goes to a link not yet
     * flagged built by the application that has no built occurrences, then to any unflagged link,
     * then to any link; a single link is returned directly, and null comes back when the table or
     * entry is missing.
     */
    @Override
    public BuildableLink getBuiltLink(BuildTarget targetParent, BuildReference identification)
            throws WTException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getBuiltLink with targetParent = " + targetParent
                    + " buildReference = " + identification);
        }
        BuildableLink returnValue = null;
        Hashtable builtLinksCache = (Hashtable) MethodContext.getContext().get("StandardBuildService.BuiltLinksCache");
        // Unlike most methods here, a missing table yields null instead of failing.
        if (builtLinksCache != null) {
            // The parent's ObjectIdentifier serves as the QueryKey, so the hash matches keys built
            // from getRoleAObjectId for the same parent.
            String key = getKey(
                    PersistenceHelper.getObjectIdentifier(targetParent), identification);
            WTHashSet builtLinks = (WTHashSet) builtLinksCache.get(key);
            if (logger.isDebugEnabled()) {
                logger.debug("builtLinks = " + builtLinks);
            }
            if (builtLinks != null) {
                // Selection only matters when there are several links under the key.
                if (builtLinks.size() != 1) {
                    Iterator i = builtLinks.persistableIterator();
                    while (i.hasNext()) {
                        BuildableLink next = (BuildableLink) i.next();
                        // First preference: unused and without built occurrences, so reusing it
                        // disturbs no occurrence already built.
                        if (!BuildHelper.isBuiltByApplication(next)
                                && getBuiltOccurrences((OccurrenceableLink) next).isEmpty()) {
                            returnValue = next;
                            break;
                        }
                    }
                    // Second preference: any link not yet flagged built by the application.
                    if (returnValue == null) {
                        i = builtLinks.persistableIterator();
                        while (i.hasNext()) {
                            BuildableLink next = (BuildableLink) i.next();
                            if (BuildHelper.isBuiltByApplication(next)) {
                                continue;
                            }
                            returnValue = next;
                            break;
                        }
                    }

                    // Last resort: whichever link the set iterates first, even if already used.
                    if (returnValue == null) {
                        returnValue = (BuildableLink) builtLinks.persistableIterator().next();
                    }
                } else {
                    // Exactly one link is returned as is, even if already used.
                    returnValue = (BuildableLink) builtLinks.persistableIterator().next();
                }
            }
        }
        if (logger.isTraceEnabled()) {
            logger.trace("Leaving getBuiltLink with buildableLink = " + returnValue);
        }
        return returnValue;
    }

    /**
     * Picks the first built link under the key whose bulk status, as judged by
     * BuildServiceUtility, matches the bulk flag; null when none matches or the table is missing.
     */
    @Override
    public BuildableLink getBuiltLink(BuildTarget targetParent, BuildReference identification,
            boolean bulk) throws WTException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getBuiltLink with targetParent = " + targetParent
                    + " buildReference = " + identification + " bulkItem = " + bulk);
        }

        BuildableLink returnValue = null;
        Hashtable builtLinksCache = (Hashtable) MethodContext.getContext().get("StandardBuildService.BuiltLinksCache");
        // A missing table yields null.
        if (builtLinksCache != null) {
            String key = getKey(
                    PersistenceHelper.getObjectIdentifier(targetParent), identification);
            WTHashSet builtLinks = (WTHashSet) builtLinksCache.get(key);
            if (logger.isDebugEnabled()) {
                logger.debug("key = " + key + " builtLinks = " + builtLinks);
            }
            if (builtLinks != null) {
                Iterator i = builtLinks.persistableIterator();
                while (i.hasNext()) {
                    OccurrenceableLink next = (OccurrenceableLink) i.next();
                    // With bulk true only bulk links qualify, with bulk false only non-bulk links.
                    if (bulk) {
                        if (BuildServiceUtility.isLinkForBulkItem(next)) {
                            returnValue = (BuildableLink) next;
                            break;
                        }
                    } else if (!BuildServiceUtility.isLinkForBulkItem(next)) {
                        returnValue = (BuildableLink) next;
                        break;
                    }
                }
            }
        }
        if (logger.isTraceEnabled()) {
            logger.trace("Leaving getBuiltLink with buildableLink = " + returnValue);
        }
        return returnValue;
    }

    /**
     * Records an occurrence and its data for saving at the end of build, without writing to the
     * database. Buildable occurrences are moved into BuiltCache under their context id; a saved
     * one is also removed from the candidate or non-buildable table of its link when found there.
     */
    @Override
    public QueryResult saveUsesOccurrenceAndData(UsesOccurrence occurrence,
            WTCollection occurrenceData) throws WTException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering saveUsesOccurrenceAndData with occurrence = " + occurrence
                    + " occurrenceData = " + occurrenceData);
        }
        // The three occurrence tables must be in the context.
        HashMap cache1 = (HashMap) MethodContext.getContext().get("StandardBuildService.BuiltCache");
        HashMap localMap = (HashMap) MethodContext.getContext().get("StandardBuildService.OtherBuildableOccsCache");
        HashMap cache3 = (HashMap) MethodContext.getContext().get("StandardBuildService.OtherNonBuildableOccsCache");
        if (logger.isDebugEnabled()) {
            logger.debug("builtOccurrences = " + cache1);
            logger.debug("otherBuildableOccurrences = " + localMap);
            logger.debug("otherNonBuildableOccurrences = " + cache3);
        }

        // An unsaved buildable occurrence goes straight into BuiltCache under its context id.
        if (!PersistenceHelper.isPersistent(occurrence) && occurrence instanceof BuildableOccurrence) {
            Long parentOID = ((ObjectIdentifier) occurrence.getContextReference().getKey()).getId();
            WTCollection coll = (WTCollection) cache1.get(parentOID);
            if (coll == null) {
                coll = new WTHashSet();
                cache1.put(parentOID, coll);
            }
            coll.add(occurrence);
            if (logger.isDebugEnabled()) {
                logger.debug("parentId = " + parentOID + " occs = " + coll);
            }
        }

        Long oid;
        if (logger.isDebugEnabled()) {
            logger.debug("removing occurrence from OTHERBUILDABLEOCCSCACHE");
        }
        // A saved buildable occurrence found among its link's candidates moves from that list into
        // BuiltCache.
        if (PersistenceHelper.isPersistent(occurrence) && occurrence instanceof BuildableOccurrence) {
            oid = PersistenceHelper.getObjectIdentifier(occurrence.getLink()).getId();
            ObjectVectorIfc occurrencesVector = (ObjectVectorIfc) localMap.get(oid);
            if (logger.isDebugEnabled()) {
                logger.debug("oid = " + oid);
            }
            if (occurrencesVector != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug(" occurrencesVector = " + occurrencesVector.getVector());
                }
                ListIterator itor = occurrencesVector.getVector().listIterator();
                while (itor.hasNext()) {
                    BuildableOccurrence bo = (BuildableOccurrence) itor.next();
                    if (logger.isDebugEnabled()) {
                        logger.debug("bo = " + bo);
                    }
                    // Matching uses persistent identity; after the first match the loop stops.
                    if (PersistenceHelper.isEquivalent(bo, occurrence)) {
                        itor.remove();
                        Long parentOID = ((ObjectIdentifier) occurrence.getContextReference()
                                .getKey()).getId();
                        WTCollection coll = (WTCollection) cache1.get(parentOID);
                        if (coll == null) {
                            coll = new WTHashSet();
                            cache1.put(parentOID, coll);
                        }
                        coll.add(occurrence);
                        if (logger.isDebugEnabled()) {
                            logger.debug("parentId = " + parentOID + " occs = " + coll);
                        }
                        break;
                    }
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("removing occurrence from OTHERNONBUILDABLEOCCSCACHE");
        }
        // The same move is tried for the link's non-buildable set.
        if (PersistenceHelper.isPersistent(occurrence) && occurrence instanceof BuildableOccurrence) {
            oid = PersistenceHelper.getObjectIdentifier(occurrence.getLink()).getId();
            WTHashSet subsumableOccurrences = (WTHashSet) cache3.get(oid);
            if (logger.isDebugEnabled()) {
                logger.debug("oid = " + oid + " subsumableOccurrences = " + subsumableOccurrences);
            }

            if (subsumableOccurrences != null) {
                Iterator itor = subsumableOccurrences.persistableIterator();
                while (itor.hasNext()) {
                    BuildableOccurrence bo = (BuildableOccurrence) itor.next();
                    if (logger.isDebugEnabled()) {
                        logger.debug("bo = " + bo);
                    }
                    // Matching and moving follow the same rule as for candidates.
                    if (PersistenceHelper.isEquivalent(bo, occurrence)) {
                        itor.remove();
                        Long parentOID = ((ObjectIdentifier) occurrence.getContextReference()
                                .getKey()).getId();
                        WTCollection coll = (WTCollection) cache1.get(parentOID);
                        if (coll == null) {
                            coll = new WTHashSet();
                            cache1.put(parentOID, coll);
                        }
                        coll.add(occurrence);
                        if (logger.isDebugEnabled()) {
                            logger.debug("parentId = " + parentOID + " occs = " + coll);
                        }
                        break;
                    }
                }
            }
        }

        // OccurrencesToSave must be in the context; any earlier entry for the occurrence is
        // replaced.
        WTKeyedHashMap occurrencesToSave =
                (WTKeyedHashMap) MethodContext.getContext().get("StandardBuildService.OccurrencesToSave");
        // Removing before putting makes the new value replace any earlier one.
        occurrencesToSave.remove(occurrence);
        WTKeyedHashMap usesOccurrencesData =
                (WTKeyedHashMap) MethodContext.getContext().get("StandardBuildService.UsesOccurrencesData");
        usesOccurrencesData.remove(occurrence);
        // The pair is read back by build, which uses index 1 as the occurrence's data when saving.
        Object[] arr = new Object[2];
        arr[0] = occurrence;
        arr[1] = occurrenceData;
        occurrencesToSave.put(occurrence, arr);
        usesOccurrencesData.put(occurrence, occurrenceData);
        if (logger.isDebugEnabled()) {
            logger.debug("occurrencesToSave = " + occurrencesToSave);
        }
        // The returned QueryResult holds only the given occurrence.
        QueryResult qr = new QueryResult();
        ObjectVectorIfc ov = qr.getObjectVectorIfc();
        ov.addElement(occurrence);

        return qr;
    }

    /**
     * Returns the data recorded for the occurrence, or null when there is none.
     * UsesOccurrencesData is only in the context while build runs and only when there were
     * structure targets.
     */
    @Override
    public WTCollection getUsesOccurrenceData(UsesOccurrence usesOccurrence) throws WTException {

        WTKeyedHashMap usesOccurrencesData =
                (WTKeyedHashMap) MethodContext.getContext().get("StandardBuildService.UsesOccurrencesData");
        // Reads the entry build loaded or saveUsesOccurrenceAndData replaced.
        return (WTCollection) usesOccurrencesData.get(usesOccurrence);
    }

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
                // Pre-modify handler: checks occurrences of built parts, passes participating
                // buildables to their delegates, vetoes build history updates, and hands IBA
                // holders and choice links to delegates. Each check runs only when its subset is
                // non-empty.
                public void notifyVetoableMultiObjectEvent(Object objectEvent)
                    throws WTException
                {
                    // Only multi-object events whose target is a WTCollection are examined.
                    PersistenceManagerEvent event = (PersistenceManagerEvent) objectEvent;
                    Object target = event.getEventTarget();
                    // Each subset is taken from the same event collection.
                    if (target instanceof WTCollection)
                    {
                        WTCollection targets = (WTCollection) target;
                        // BuildHistory members; updating any of them is vetoed below.
                        WTCollection subTargets = targets.
                                subCollection(BuildHistory.class);
                        WTCollection occurrences = targets.
                                subCollection(BuildableOccurrence.class);

                        // Disallow updates to occurrences of built parts
                        if (occurrences.size() > 0)
                        {
                            // A built occurrence whose link changed is rejected.
                            processPreModifyOccurrences(occurrences, event);
                        }

                        // Process buildable objects participating in a build
                        WTCollection buildables = targets.
                                subCollection(BuildableObject.class);
                        // Only buildables that their ParticipateInBuildDelegate accepts reach the
                        // buildable-object delegates.
                        if (buildables.size() > 0)
                        {
                            processBuildableObjects(getObjectsParticipatingInBuild(
                                    buildables), event);
                        }

                        // Do not allow build history objects to be updated
                        if (subTargets.size() > 0)
                        {
                            // Always throws, so one BuildHistory in the batch aborts the whole
                            // modify.
                            vetoBuildHistoryAction(subTargets);
                        }
                        
                        // Process IBA holders
                        WTCollection holders = targets.
                                subCollection(IBAHolder.class, true);
                        // IBA holders go to their delegates.
                        if (holders.size() > 0)
                        {
                            processIBAHolders(holders, event);
                        }
                        
                        // Check the modified links
                        WTCollection choiceMappableChoiceLinks = targets.
                                subCollection(ChoiceMappableChoiceLink.class);
                        // Choice links are handled only when present.
                        if (!choiceMappableChoiceLinks.isEmpty())
                        {
                            processChoiceMappableChoiceLink(choiceMappableChoiceLinks, event);
                        }
                    }
                }
            }, PersistenceManagerEvent.generateEventKey("PRE_MODIFY"));

        // Pre-delete handler: passes participating buildables to their delegates, vetoes deleting
        // build histories, hands sources and targets being deleted to their event delegates, and
        // checks choice links.
        getManagerService().addEventListener(
            new ServiceEventListenerAdapter(getConceptualClassname())
            {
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
                        // Participating buildables go to their delegates as in the pre-modify
                        // handler.
                        if (buildables.size() > 0)
                        {
                            processBuildableObjects(getObjectsParticipatingInBuild(
                                    buildables), event);
                        }

                        // Do not allow build history objects to be deleted
                        if (subTargets.size() > 0)
                        {
                            // Deleting any BuildHistory is vetoed.
                            vetoBuildHistoryAction(subTargets);
                        }

                        // Process events on build sources
                        if (sources.size() > 0)
                        {
                            // Deleted sources are expanded to their rules and handed to source
                            // event delegates.
                            processBuildSourceEvent(sources, event);
                        }

                        // Process events on build targets
                        if (results.size() > 0)
                        {
                            // Deleted targets are expanded to their rules and handed to target
                            // event delegates.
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

        // Pre-store handler: passes user-IBA occurrences, rules, buildables and new choice links
        // to their handlers, and vetoes storing any BuildHistory.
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
                        WTCollection targets = (WTCollection) target;
                        WTCollection rules = targets.subCollection(BuildRule.class);
                        WTCollection subTargets = targets.
                                subCollection(BuildHistory.class);

                        // Process occurrences holding user IBAs
                        WTCollection holders = targets.
                                subCollection(UsesOccurrenceUserIBAs.class, true);
                        // Occurrences holding user IBAs go through the IBA-holder path.
                        if (holders.size() > 0)
                        {
                            processIBAHolders(holders, event);
                        }

                        // Do not allow build history objects to be stored
                        if (subTargets.size() > 0)
                        {
                            // Storing any BuildHistory through this event is vetoed.
                            vetoBuildHistoryAction(subTargets);
                        }

                        // Process events on build rules
                        if (rules.size() > 0)
                        {
                            // New rules go to their rule event delegates.
                            processBuildRuleEvents(rules, event);
                        }
                        
                        // Check buildable objects being stored
                        WTCollection choiceTargets = targets.subCollection(BuildableObject.class);
                        // Buildables being stored are filtered by participation before reaching
                        // their delegates.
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

        // A second pre-modify listener, for rules only; it runs alongside the first pre-modify
        // listener.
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

        // After insert, new build histories are checked by their BuildHistoryDelegates unless a
        // build is in progress.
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
                            processBuildHistories(subTargets);
                        }
                    }
                }
            }, PersistenceManagerEvent.generateEventKey("INSERT"));

        // Pre-delete listener for rules, separate from the general pre-delete listener.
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
        
        // Post-delete listener for rules, so rule event delegates see both phases of a delete.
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
                // When targets get a new iteration, their build histories are copied to it.
                public void notifyVetoableMultiObjectEvent(Object objectEvent)
                    throws WTException
                {
                    Object target = ((VersionControlServiceEvent) objectEvent).
                            getEventTarget();
                    // Only build targets in the event are handled.
                    if (target instanceof WTCollection)
                    {
                        WTCollection objects = ((WTCollection) target).
                                subCollection(BuildTarget.class);
                        if (objects.size() > 0)
                        {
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
                // Checkout events go to BuildServiceUtility.processBuildEvent.
                public void notifyVetoableMultiObjectEvent(Object objectEvent)
                    throws WTException
                {
                    processWorkInProgressEvent((WorkInProgressServiceEvent) objectEvent);
                }
            }, WorkInProgressServiceEvent.generateEventKey("POST_CHECKOUT"));

        // Before a checkout is converted, the rules of the affected sources are deleted unless the
        // new state is private working.
        getManagerService().addEventListener(
                new ServiceEventListenerAdapter(getConceptualClassname())
                {
                    public void notifyVetoableMultiObjectEvent(Object object)
                        throws WTException
                    {
                        // The type check makes the cast below valid for other event objects.
                        if (object instanceof WorkInProgressServiceEvent)
                        {
                            deleteBuildRulesForPreConvert((WorkInProgressServiceEvent) object);
                        }
                    }
                }, WorkInProgressServiceEvent.generateEventKey("PRE_CONVERT_CHECKOUT"));

        // After conversion, the event is handled like any other work-in-progress event.
        getManagerService().addEventListener(
                new ServiceEventListenerAdapter(getConceptualClassname())
                {
                    public void notifyVetoableMultiObjectEvent(Object objectEvent)
                        throws WTException
                    {
                        processWorkInProgressEvent((WorkInProgressServiceEvent) objectEvent);
                    }
                }, WorkInProgressServiceEvent.generateEventKey("POST_CONVERT_CHECKOUT"));

        // Before checkout, targets that are not the latest iteration have the rules of their
        // latest iterations handed to target event delegates.
        getManagerService().addEventListener(
                new ServiceEventListenerAdapter(getConceptualClassname())
                {
                    public void notifyVetoableMultiObjectEvent(Object object)
                        throws WTException
                    {
                        WorkInProgressServiceEvent event = (WorkInProgressServiceEvent) object;
                        Object eventTarget = event.getEventTarget();
                        // Only collection targets are inspected.
                        if (eventTarget instanceof WTCollection)
                        {
                            WTCollection myTargets = ((WTCollection) eventTarget).
                                    subCollection(BuildTarget.class);
                            if (myTargets.size() > 0)
                            {
                                processBuildTargetForNonLatestCheckout(myTargets,
                                        event);
                            }
                        }
                    }
                }, WorkInProgressServiceEvent.generateEventKey("PRE_CHECKOUT"));

        // Undo checkout is handled through the same work-in-progress path.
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
                // Workspace check-in: build rules are validated first, and the event is processed
                // only if validation does not throw.
                public void notifyVetoableMultiObjectEvent(Object objectEvent)
                    throws WTException
                {
                    EPMWorkspaceManagerEvent event = (EPMWorkspaceManagerEvent) objectEvent;

                    // May throw key 40 for targets checked out but left out of this check-in.
                    validateBuildRules(event);

                    processWorkspaceManagerEvent(event);
                }
            }, EPMWorkspaceManagerEvent.generateEventKey("PRE_WORKSPACE_CHECKIN"));

        // Regular check-in validates rules only when no baseline check-in or move is in progress,
        // then processes the event.
        getManagerService().addEventListener(
            new ServiceEventListenerAdapter(getConceptualClassname())
            {
                public void notifyVetoableMultiObjectEvent(Object objectEvent)
                    throws WTException
                {
                    WorkInProgressServiceEvent event = (WorkInProgressServiceEvent) objectEvent;

                    // During a baseline check-in or move, the rule validation is skipped but the
                    // event is still processed.
                    if(!BaselineServiceUtility.isCheckinOrMoveInProgress())
                    {
                        validateBuildRules(event);
                    }

                    processWorkInProgressEvent(event);
                }
            }, WorkInProgressServiceEvent.generateEventKey("PRE_CHECKIN"));

        // After check-in, the checked-in targets are checked against personal-cabinet sources and
        // build histories.
        getManagerService().addEventListener(
            new ServiceEventListenerAdapter(getConceptualClassname())
            {
                public void notifyVetoableMultiObjectEvent(Object objectEvent)
                    throws WTException
                {
                    WorkInProgressServiceEvent event =
                            (WorkInProgressServiceEvent) objectEvent;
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
                    // When uses occurrences are copied, a buildable source occurrence whose
                    // context and the copy's context are in different views is marked as not built
                    // and updated.
                    public void notifyVetoableMultiObjectEvent(Object objectEvent)
                        throws WTException
                    {
                        // The event target maps each original occurrence to its copy.
                        WTValuedHashMap successfulLinkReplication =
                                (WTValuedHashMap) ((OccurrenceEvent) objectEvent).
                                        getEventTarget();

                        // Inflate parents and children
                        WTArrayList usages = new WTArrayList();
                        Iterator parents = successfulLinkReplication.wtKeySet().
                                persistableIterator();
                        while (parents.hasNext())
                        {
                            UsesOccurrence parent = (UsesOccurrence) parents.next();
                            UsesOccurrence child = (UsesOccurrence) successfulLinkReplication.
                                    getPersistable(parent);

                            // Context references of buildable pairs are collected so one inflate
                            // loads them all.
                            if (parent instanceof BuildableOccurrence)
                            {
                                // Inflate contexts
                                usages.add(parent.getContextReference());
                                usages.add(child.getContextReference());
                            }
                        }
                        // One inflate loads all contexts before the comparison loop reads them.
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
                                // Both contexts are expected to be ViewManageable.
                                ViewManageable parentContext =
                                        (ViewManageable) parent.getContext();
                                ViewManageable childContext =
                                        (ViewManageable) child.getContext();

                                // Only contexts assigned to a view are compared
                                if (parentContext.getView() != null)
                                {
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
                        // Only pairs that differ in view are updated, with one server-side update
                        // call.
                        if (updates.size() > 0)
                        {
                            PersistenceServerHelper.manager.update(updates);
                        }
                    }
                }, OccurrenceEvent.generateEventKey("COPY_USES_OCCURRENCE"));
    }
    
    /**
     * Rejects any action on build histories with key 20, whatever the collection holds; being
     * protected, it may be overridden in a subclass.
     */
    protected void vetoBuildHistoryAction(WTCollection objects)
            throws WTException
    {
        throw new WTException("wt.build.buildResource",
                "20", null);
    }

    /**
     * True while "BuildableObjectKey" is in the context, which the service's own writes set in try
     * blocks and remove in finally.
     */
    private boolean isBuildInProgress()
    {
        return MethodContext.getContext().
                containsKey("BuildableObjectKey");
    }

    /**
     * Returns the members marked as built, connected to the given collection.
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
                // connect links the returned element to the source collection instead of adding a
                // copy.
                builtObjects.connect((Persistable) buildableObject, objects);
            }
        }
        return builtObjects;
    }

    /**
     * Maps each object to its ObjectIdentifier and inflates the identifiers, which loads the
     * stored copy of each object; the result pairs the object being modified with its database
     * state.
     */
    private WTValuedMap getDatabaseCopies(WTCollection objects)
            throws WTException
    {
        WTValuedMap databaseCopies = new WTValuedHashMap(
                WTValuedHashMap.getInitialCapacity(objects.size()));
        Iterator iterator = objects.persistableIterator();
        while (iterator.hasNext())
        {
            Persistable object = (Persistable) iterator.next();
            databaseCopies.put(object,
                    object.getPersistInfo().getObjectIdentifier());
        }
        // One bulk inflate replaces a read per object.
        databaseCopies.wtValues().inflate();
        return databaseCopies;
    }
    
    /**
     * Rejects modifying a built occurrence when its link reference differs from the stored one,
     * raising key 38 with the occurrence and the link's parent. Every member must be a
     * PartUsesOccurrence and its link a WTPartUsageLink for the casts.
     */
    protected void processPreModifyOccurrences(WTCollection objects,
            KeyedEvent event)
            throws WTException
    {
        // Skip occurrences while a build is in progress
        if (isBuildInProgress())
        {
            // The service's own updates during a build are not checked.
            return;
        }

        // Display a specific error message when view constraints are
        // violated on built objects
        WTList builtObjects = getBuiltObjects(objects);
        // Occurrences not marked as built may change their link freely.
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
            // The in-memory link key is compared with the stored one.
            QueryKey classnamekey =
                    ((PartUsesOccurrence) buildableObject).getLinkReference().
                            getKey();
            QueryKey databaseClassnamekey =
                    ((PartUsesOccurrence) databaseCopy).getLinkReference().
                            getKey();
            // Any difference in the link reference counts as a move to another link and is
            // rejected.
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
     * Expands the Iterated sources to their rules through the target role and lets each
     * BuildSourceEventDelegate process its rules with the event.
     */
    protected void processBuildSourceEvent(WTCollection sources, KeyedEvent event)
            throws WTException
    {
        // Expand to build rules
        WTCollection expandedSources = BuildServiceUtility.expand(
                sources.subCollection(Iterated.class, true), BuildRule.class,
                "buildTarget", null, false, true);

        // Sources without rules need no processing.
        if (expandedSources.size() == 0)
        {
            return;
        }

        // The factory groups rules by event delegate.
        BuildRule[] rules = (BuildRule[]) expandedSources.
                toArray(new BuildRule[expandedSources.size()]);
        
        BuildDelegateFactory delegateFactory = new BuildDelegateFactory();

        // Map each delegate to the build rules it is to process
        Map delegateMap = delegateFactory.getBuildSourceEventDelegateMap(rules,
                event);

        // Each delegate receives a BuildRule[] copied from its Object[] entry.
        for (Iterator iter = delegateMap.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            BuildSourceEventDelegate delegate = (BuildSourceEventDelegate)
                    entry.getKey();
            Object[] rawRules = (Object[]) entry.getValue();
            // A BuildRule[] is built element by element because the map value is typed Object[]
            // and cannot be cast.
            BuildRule[] sourceRules = new BuildRule[rawRules.length];
            for (int i = 0; i < rawRules.length; i++)
            {
                sourceRules[i] = (BuildRule) rawRules[i];
            }
            delegate.processEvent(sourceRules, event);
        }
    }

    /**
     * Expands targets to their rules through the source role and passes them to their
     * BuildTargetEventDelegates.
     */
    protected void processBuildTargetEvent(WTCollection targets, KeyedEvent event)
            throws WTException
    {
        // Expand to build rules
        WTCollection expandedTargets = BuildServiceUtility.expand(targets,
                BuildRule.class, "buildSource", null, false, true);

        if (expandedTargets.size() == 0)
        {
            return;
        }

        BuildRule[] rules = (BuildRule[]) expandedTargets.
                toArray(new BuildRule[expandedTargets.size()]);
        
        BuildDelegateFactory delegateFactory = new BuildDelegateFactory();

        // Map each delegate to the build rules it is to process
        Map delegateMap = delegateFactory.getBuildTargetEventDelegateMap(rules,
                event);

        // Each delegate receives its rules as a BuildRule[] together with the event.
        for (Iterator iter = delegateMap.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            BuildTargetEventDelegate delegate = (BuildTargetEventDelegate)
                    entry.getKey();
            Object[] rawRules = (Object[]) entry.getValue();
            BuildRule[] targetRules = new BuildRule[rawRules.length];
            for (int i = 0; i < rawRules.length; i++)
            {
                targetRules[i] = (BuildRule) rawRules[i];
            }
            delegate.processEvent(targetRules, event);
        }
    }

    /**
     * Copies the build histories of each predecessor iteration to its new iteration. Predecessors
     * in another view are skipped, histories are re-pointed by a link copy, and histories of
     * predecessors that survive target filtering are cached and announced through a
     * NOTIFY_CHANGE_BUILDRULE event.
     */
    protected void copyHistoryForward( WTCollection sources) throws WTException {
	// Maps each new iteration to the iteration it was derived from; a new iteration with no
	// predecessor is skipped.
	WTValuedMap parentsMap = WorkInProgressHelper.service.derivedFroms(sources);

	Iterator iter = sources.persistableIterator();
	// Predecessor mapped to new iteration; getEntry finds a copy target in this map.
	WTKeyedMap dependsOn2Built = new WTValuedHashMap();
	WTCollection notFiltered = new WTHashSet();
	ObjectVector objectVector = new ObjectVector();
	// Each new iteration with a predecessor is recorded, and the predecessor joins the expansion
	// list unless views differ.
	while(iter.hasNext()){
		BuildTarget source = (BuildTarget)iter.next();
		// dependsOn is the iteration the new one came from.
		BuildTarget dependsOn = (BuildTarget)parentsMap.getPersistable(source);
		if(dependsOn != null){
			dependsOn2Built.put(dependsOn, source);

			// Both sides ViewManageable with non-null, different views means the predecessor's
			// histories are not copied.
			if(dependsOn instanceof ViewManageable
				&& source instanceof ViewManageable){
				View dependsOnView = ViewHelper.getView((ViewManageable)dependsOn);
				View sourceView = ViewHelper.getView((ViewManageable)source);
				// predecessors in a different view are not copied forward
				if(dependsOnView != null && sourceView != null && (!PersistenceHelper.isEquivalent(dependsOnView, sourceView))){

					continue;

				}
				
				// Same view, or no view on one side, and the predecessor's histories are copied.
				objectVector.addElement(dependsOn);
				notFiltered.add(dependsOn);
				continue;
			}

			// Non-view objects are always copied.
			objectVector.addElement(dependsOn);
			notFiltered.add(dependsOn);
		}
	}
        // Nothing further happens when no predecessor qualified.
        if (objectVector.size() > 0){

        // After removing what target delegates filter out, notFiltered holds the predecessors
        // whose histories also trigger the change event.
        Map targetDelegateMap = new BuildDelegateFactory().getBuildTargetDelegateMap((BuildTarget[])notFiltered.toArray(new BuildTarget[0]));
		for(Iterator iterTargetDelegateMap = targetDelegateMap.entrySet().iterator(); iterTargetDelegateMap.hasNext();){
			Map.Entry entryTargetDelegateMap = (Map.Entry)iterTargetDelegateMap.next();
			BuildTargetDelegate btd = (BuildTargetDelegate)entryTargetDelegateMap.getKey();
			Object[] newSource = (Object[])entryTargetDelegateMap.getValue();

			notFiltered.removeAll(btd.filterBuildTargets(new WTHashSet(Arrays.asList(newSource))));
		}

		// Histories linked to the predecessors through the "builtBy" role.
		QueryResult result = EPMSrvStructureHelper.service.expand(new QueryResult(objectVector), BuildHistory.class, "builtBy", null, false);
		WTValuedHashMap linkagesToCopy = new WTValuedHashMap();
		WTCollection affectedEntries = new WTHashSet();
        	// Every history found is copied; only those whose role B is still in notFiltered also
        	// join affectedEntries.
        	while (result.hasMoreElements()){
                        BuildHistory buildHist = (BuildHistory) result.nextElement();
			if (notFiltered.contains(buildHist.getRoleBObject()))
			{
	               		affectedEntries.add(buildHist);
			}
               	       	// The history's role B reference is the predecessor, looked up in the
               	       	// predecessor-to-new-iteration map.
               	       	WTReference oldRef = buildHist.getRoleBObjectRef();
			// getEntry falls back to a value match when no key equals the reference.
			Map.Entry targ2del = getEntry((WTValuedHashMap) dependsOn2Built, oldRef);
			WTReference newRef = (WTReference) targ2del.getValue();

               	       	Persistable newBuiltBy = newRef.getObject();
			// The copy keeps the history's other side and puts the new iteration in the "built"
			// role.
			BuildHistory history = (BuildHistory) PersistenceServerHelper.newCopyLink(buildHist,
							newBuiltBy, "built", null);
			linkagesToCopy.put(buildHist, history);
                }

		// All copies are written in one call.
		if (linkagesToCopy.size() >0){

               	        PersistenceServerHelper.manager.copyLink(linkagesToCopy);
		}

		// For affected histories, target-to-source references are gathered and announced in one
		// event.
		if (!affectedEntries.isEmpty())
		{
			WTKeyedMap resyncNeeded = new WTKeyedHashMap();

			// Fills the map as target reference mapped to the source references of its histories.
			cacheBothSideRolesOnHistories(affectedEntries, resyncNeeded);

			if (!resyncNeeded.isEmpty())
			{
				// The event carries the affected target references as targets and the full map as
				// secondary items.
				dispatchBuildServiceEvent("NOTIFY_CHANGE_BUILDRULE",
				resyncNeeded.wtKeySet(), null, resyncNeeded);
			}
		}
                        }

    }

    /**
     * Passes the event unchanged to BuildServiceUtility.processBuildEvent.
     */
    protected void processWorkInProgressEvent(WorkInProgressServiceEvent wipEvent) throws WTException {
	 BuildServiceUtility.processBuildEvent(wipEvent);
    }

    /**
     * Workspace events take the same route as work-in-progress events.
     */
    private void processWorkspaceManagerEvent(EPMWorkspaceManagerEvent wsEvent) throws WTException {
	 BuildServiceUtility.processBuildEvent(wsEvent);
    }

	/**
	 * Returns the entry whose key equals the reference by linear scan, otherwise the entry
	 * BuildServiceUtility finds by value.
	 */
	private WTKeyedMap.WTEntry getEntry(WTValuedHashMap aTargetsToDeliverables, WTReference aKey ){
    	Set entrySet = aTargetsToDeliverables.entrySet();
        Iterator iter = entrySet.iterator();
	WTKeyedMap.WTEntry anEntry = null;
     	// Scans every entry; cost grows with the map size.
     	while (iter.hasNext()){
            anEntry = (WTKeyedMap.WTEntry) iter.next();
            if (aKey.equals(anEntry.getKey())){
                return anEntry;
            }
        }
		
	// no entry keyed by the reference, look it up by value instead
	return (WTKeyedMap.WTEntry) BuildServiceUtility.getEntryByValue(aTargetsToDeliverables, aKey);
    }


    /**
     * After check-in, reports a non-overrideable conflict for each checked-in target whose built
     * model is outside a personal cabinet while the latest iteration of its source sits in a
     * personal cabinet. The conflict names key 25 or, for a working copy whose original is outside
     * a personal cabinet and already has build history to the target, key 26.
     */
    private void validateBuildability(WorkInProgressServiceEvent wipEvent) throws WTException {
		// The event's target map pairs the checked-in objects.
		WTValuedMap wipMap = wipEvent.getTargetMap();

		WTCollection objects = (WTCollection) ((WTValuedHashMap) wipMap).values();

		// The reference map maps each built object to the new version, as the value lookups below
		// read it.
		WTKeyedMap targetsToDeliverables = BuildServiceUtility.getReferenceMap(wipMap);

		// the created object versions are BuildTarget
		outer:
		{
			// Only built targets can have the rules checked here; without any, the method returns.
			WTCollection targets = objects.subCollection(BuildTarget.class);

			if (targets.size() == 0)
				break outer;

			ObjectVector brules = new ObjectVector();

			// Branch ids of all checked-in targets, used as an IN list in each query.
			long branchIds[] = EPMQueryHelper.extractBranchIds(targets);

			// One query per concrete BuildRule class.
			Collection subTypes = DatabaseInfoUtilities.getValidSubClassInfos(BuildRule.class);
			Iterator iter = subTypes.iterator();
			while (iter.hasNext()) {
				ClassInfo classInfo = (ClassInfo) iter.next();
				Class validBuildRuleClass = classInfo.getBusinessClass();

				// The valid class of the rule's "buildSource" role is joined to find the source's
				// latest iteration.
				Class buildRuleSources = WTIntrospector.getLinkInfo(validBuildRuleClass).getRole("buildSource").getValidClass();

				QuerySpec qs = new QuerySpec();

				// Both classes are selected, so each row is an Object[] of {rule, source}.
				int brulesIndex = qs.appendClassList(validBuildRuleClass, true);
				int bsourcesIndex = qs.appendClassList(buildRuleSources, true);

				// Rules whose role B, the target, is on a checked-in branch.
				qs.appendWhere(new SearchCondition(validBuildRuleClass, "roleBObjectRef.key.branchId", branchIds), brulesIndex);
				qs.appendAnd();

				// The rule's role A branch must equal the source's branch, linking rule to source
				// iteration.
				qs.appendWhere(new SearchCondition(new ClassAttribute(validBuildRuleClass, "roleAObjectRef.key.branchId"), "=",
								new ClassAttribute(buildRuleSources, "iterationInfo.branchId")), brulesIndex, bsourcesIndex);

				qs.appendAnd();

				// Only the latest source iteration is returned.
				qs.appendWhere(new SearchCondition(buildRuleSources, "iterationInfo.latest", "TRUE"), bsourcesIndex);

				QueryResult qr = PersistenceServerHelper.manager.query(qs);

				if (qr.size() > 0) {
					ObjectVector newElements = qr.getObjectVectorIfc();

					brules.append(newElements);
				}
			} // while (iter.hasNext())

			// With no rows in any class there is nothing to check.
			if (brules.size() == 0)
				break outer;

			QueryResult qr = new QueryResult(brules);
			ArrayList errorElements = new ArrayList();
			while (qr.hasMoreElements()) {
				// Index 0 is the rule, index 1 its latest source, in appendClassList order.
				Object[] entries = (Object[]) qr.nextElement();

				BuildRule rule = (BuildRule) entries[0];

				BuildSource affectedVersion = (BuildSource) entries[1];

				// Looks up the checked-in pair whose value is the rule's target reference; value
				// is the new version and key the built object.
				Map.Entry future2builtEntry = BuildServiceUtility.getEntryByValue(targetsToDeliverables, rule.getRoleBObjectRef());

				WTReference futureVersionRef = (WTReference) future2builtEntry.getValue();

				Workable future = (Workable) futureVersionRef.getObject();

				WTReference builtRef = (WTReference) future2builtEntry.getKey();

				Workable built = (Workable) builtRef.getObject();

				// Only pairs whose new version is a BuildTarget are checked.
				boolean isFutureV = (future instanceof BuildTarget);

				if (!isFutureV)
					continue;

				// The built object is expected to be CabinetBased.
				boolean hasModel = !FolderHelper.inPersonalCabinet((CabinetBased) built);

				// The source in a personal cabinet, not being a working copy, is reported with key
				// 25.
				if (hasModel && (FolderHelper.inPersonalCabinet((CabinetBased) affectedVersion))) {
					// A working copy is judged by where its original copy lives.
					boolean isWorkingCopy = WorkInProgressHelper.isWorkingCopy((Workable) affectedVersion);
					if (!isWorkingCopy) {

						Object[] objs = new Object[] { ((WTObject) future).getDisplayIdentity(), ((WTObject) affectedVersion).getDisplayIdentity() };

						WTSet newHashSet = new WTHashSet();
						newHashSet.add(future);

						errorElements.add(new EPMErrorElement(newHashSet, new WTMessage("wt.epm.util.EPMResource", "25", objs)));

					} else {
						// prevent modification of already built model if buildHistory exists
						Workable originalSource = WorkInProgressHelper.service.originalCopyOf((Workable) affectedVersion);
						// An original in a personal cabinet is reported with key 25.
						boolean oCopyIsInPersonalCabinet = FolderHelper.inPersonalCabinet((CabinetBased) originalSource);

						if (oCopyIsInPersonalCabinet) {

							Object[] objs = new Object[] { ((WTObject) future).getDisplayIdentity(), ((WTObject) affectedVersion).getDisplayIdentity() };

							WTSet newHashSet = new WTHashSet();
							newHashSet.add(future);

							errorElements.add(new EPMErrorElement(newHashSet, new WTMessage("wt.epm.util.EPMResource", "25", objs)));

						} else { 
							// Otherwise, existing EPMBuildHistory between the source and the new
							// version is reported with key 26.
							QueryResult hasBuildHistory = PersistenceHelper.manager.find(EPMBuildHistory.class, (BuildSource) affectedVersion, "builtBy", future);
							if (hasBuildHistory.size() > 0) {
								Object[] objs = new Object[] { ((WTObject) future).getDisplayIdentity(), ((WTObject) affectedVersion).getDisplayIdentity() };

								WTSet newHashSet = new WTHashSet();
								newHashSet.add(future);

								errorElements.add(new EPMErrorElement(newHashSet, new WTMessage("wt.epm.util.EPMResource",
										"26", objs)));

							}
						}
					}

				}

			}

			// All problems are collected before one exception is thrown with key 158.
			if (!errorElements.isEmpty()) {
				throw new EPMNonOverrideableConflictException(errorElements, new WTMessage("wt.epm.util.EPMResource", "158", null));
			}

		} //outer
    }

    /**
     * Groups new build histories by their built target and lets each BuildHistoryDelegate validate
     * the sources of its histories; skipped during the service's own builds.
     */
    private void processBuildHistories(WTCollection buildHistories) throws WTException {
		// Histories inserted by build itself are not validated here.
		if(isBuildInProgress()){
			return;
		}
		// Target mapped to a WTHashSet of its histories.
		WTKeyedHashMap targetsToBuildHistories = new WTKeyedHashMap();

		for (Iterator targetItr = buildHistories.persistableIterator(); targetItr.hasNext();) {
			BuildHistory history = (BuildHistory)targetItr.next();
			BuildTarget target = history.getBuilt();
			WTHashSet setOfHistories = (WTHashSet)targetsToBuildHistories.get(target);
			
			if (setOfHistories == null) {
				setOfHistories = new WTHashSet();
				targetsToBuildHistories.put(target, setOfHistories);
			}
			
			setOfHistories.add(history);	
		}

		BuildDelegateFactory factory = new BuildDelegateFactory();
		// Delegates are chosen from the distinct targets.
		Map delegateMap = factory.getBuildHistoryDelegateMap((BuildTarget[])targetsToBuildHistories.wtKeySet().toArray(new BuildTarget[0]));
		for (Iterator it = delegateMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();
			BuildHistoryDelegate bdel = (BuildHistoryDelegate)entry.getKey();
			Object[] targets = (Object[])entry.getValue();

			if (targets != null && targets.length > 0) {
				WTSet histories = new WTHashSet(); 

				for (int i = 0; i < targets.length; ++i) {
					WTSet buildHistories2 = (WTSet)targetsToBuildHistories.get(targets[i]);
					if (buildHistories2 != null) {
						histories.addAll(buildHistories2);
					}
				}
				// Each delegate validates all histories of its targets in one call and may throw.
				bdel.validateBuildSourceForBuildHistory(histories);
			}
		}
		return;
	}

    /**
     * Groups rules by their BuildRuleEventDelegate for this event and lets each delegate process
     * them; null or empty input does nothing.
     */
    private void processBuildRuleEvents(WTCollection rule, KeyedEvent buildRuleEvent) throws WTException {
	if (rule == null || rule.size() == 0)
	    return;

	 // The array is sized to the collection so toArray fills it directly.
	 BuildRule[] rules = (BuildRule[]) rule.toArray(new BuildRule[rule.size()]);

	 BuildDelegateFactory factory = new BuildDelegateFactory();
	 // The factory picks delegates by rule and event.
	 Map delegateMap = factory.getBuildRuleEventDelegateMap(rules, buildRuleEvent);
	 for (Iterator it = delegateMap.entrySet().iterator(); it.hasNext();) {
		Map.Entry entry = (Map.Entry)it.next();
		BuildRuleEventDelegate bdel = (BuildRuleEventDelegate)entry.getKey();
		Object[] objects = (Object[])entry.getValue();

		 // Object[] entries are copied into a BuildRule[] for the delegate call.
		 BuildRule[] newRules = new BuildRule[objects.length];
		 for (int i = 0; i < objects.length; i++) {
			newRules[i] = (BuildRule) objects[i];
		 }

		bdel.processEvent(newRules, buildRuleEvent);
	 } //for
     }

    /**
     * Removes every BuildHistory linked to the given targets through "builtBy". When actualObjects
     * is non-null, their target-to-source references are cached into it first, because they can no
     * longer be read once removed.
     */
    private void removeBuildHistories(WTCollection buildedObjects, WTKeyedMap actualObjects) throws WTException {
        if (logger.isTraceEnabled()){
			logger.trace("Entering removeBuildHistories with targets = "+buildedObjects);
		}

		// The Links collector returns the link objects rather than the objects at the other end.
		WTSet xbuildHistories = (WTSet)EPMSrvStructureHelper.service.expand(buildedObjects, BuildHistory.class, "builtBy",
			null, new NavigateCollectors.Links(new WTHashSet()));

        if(logger.isDebugEnabled()){
			logger.debug("removing buildHistories = "+xbuildHistories);
		}

		//Cache external roles of buildHistories before removing them
		if (actualObjects != null)
			cacheBothSideRolesOnHistories(xbuildHistories, actualObjects);

        // Removal is done server-side.
        PersistenceServerHelper.manager.remove(xbuildHistories);
	
		if (logger.isTraceEnabled()){
			logger.trace("leaving removeBuildHistories");
		}
	}


    /**
     * Builds with no resolver delegates.
     */
    protected WTCollection build( WTCollection targets,
                                  ConfigSpec configSpec,
                                  WTKeyedMap ruleEvents) throws WTException {

        return build(targets, null, configSpec, ruleEvents);
    }

    /**
     * Builds the given rules. It loads the targets' stored structure into context tables,
     * classifies occurrences and links as built, candidate or non-buildable, removes old
     * histories, runs each BuildDelegate, deletes unwanted occurrences, saves recorded occurrences
     * with name clashes resolved, inserts new histories and modifies the targets. The tables are
     * removed in finally.
     */
    protected WTCollection build(WTCollection buildRules, BuildResolverDelegate[] brds,  ConfigSpec cfgSpec,WTKeyedMap targetCache) throws WTException
    {
        if(logger.isTraceEnabled())
        {
            logger.trace("Entering build with " + "buildRules = " + buildRules + " configSpec = " + cfgSpec
            + " buildResolverDelegate = " + Arrays.toString(brds));
        }
        BuildDelegateFactory buildDelegateFactory = new BuildDelegateFactory();

        // Distinct targets of the rules; this set is both the refresh base and the return value.
        WTHashSet buildTargets = new WTHashSet();
        Iterator iterator = buildRules.persistableIterator();

        while(iterator.hasNext())
        {
            buildTargets.add(((BuildRule) iterator.next()).getBuildTarget());
        }

        if(logger.isDebugEnabled())
        {
            logger.debug("targets = " + buildTargets);
        }
        // Each table is created empty and put under its key before any delegate runs, so delegate
        // calls into this service find them.
        HashMap builtOccurrences = new HashMap();
        try
        {
        // From here the outer finally guarantees every table is removed again, even on failure.
        MethodContext.getContext().put("StandardBuildService.BuiltCache", builtOccurrences);

        Hashtable builtLinks = new Hashtable();
        MethodContext.getContext().put("StandardBuildService.BuiltLinksCache", builtLinks);

        Hashtable builtLinksParent2Child = new Hashtable();
        MethodContext.getContext().put("StandardBuildService.BuiltLinksCacheParent2Child", builtLinksParent2Child);

        Hashtable otherBuildableLinks = new Hashtable();
        MethodContext.getContext().put("StandardBuildService.OtherBuildableLinksCache", otherBuildableLinks);

        Hashtable otherNonBuildableLinks = new Hashtable();
        MethodContext.getContext().put("StandardBuildService.OtherNonBuildableLinksCache", otherNonBuildableLinks);

        HashMap otherBuildableOccurrences = new HashMap();
        MethodContext.getContext().put("StandardBuildService.OtherBuildableOccsCache", otherBuildableOccurrences);

        HashMap otherNonBuildableOccurrences = new HashMap();
        MethodContext.getContext().put("StandardBuildService.OtherNonBuildableOccsCache", otherNonBuildableOccurrences);

        HashMap occurrenceNames = new HashMap();
        MethodContext.getContext().put("StandardBuildService.OccNamesCache", occurrenceNames);

        // Filled only through saveUsesOccurrenceAndData during the delegate builds.
        WTKeyedHashMap occurrencesToBeSaved = new WTKeyedHashMap();
        MethodContext.getContext().put("StandardBuildService.OccurrencesToSave", occurrencesToBeSaved);

        // Targets whose existing structure a delegate asks to load.
        WTHashSet targetToBuildStructure = new WTHashSet();

        // The factory groups rules by BuildDelegate, giving each delegate an Object[] of its
        // rules.
        Map rulesByBuildDelegate = buildDelegateFactory.getBuildDelegateMap((BuildRule[]) buildRules.toArray(new BuildRule[0]));
        for(Iterator entrySet = rulesByBuildDelegate.entrySet().iterator(); entrySet.hasNext();)
        {
            Map.Entry nextEntry = (Map.Entry) entrySet.next();
            BuildDelegate nextDelegate = (BuildDelegate) nextEntry.getKey();

            WTHashSet targetsByRule = new WTHashSet(Arrays.asList((Object[]) nextEntry.getValue()));
            // Each delegate returns the targets among its rules whose structure must be loaded.
            targetToBuildStructure.addAll(nextDelegate.filterTargetToBuildStructure(targetsByRule));
        }

        if(logger.isDebugEnabled())
        {
            logger.debug("targetsToBuildStructure = " + targetToBuildStructure);
        }
        // Targets and later their links are refreshed together before building.
        WTHashSet tooutsites = new WTHashSet();
        tooutsites.addAll(buildTargets);

        // With no structure to load, all link and occurrence tables stay empty and
        // UsesOccurrencesData is not put in the context.
        if(!targetToBuildStructure.isEmpty())
        {
            // BuildableLinks whose "thePersistable" side is one of these targets.
            WTCollection links = BuildServiceUtility.expand(targetToBuildStructure, BuildableLink.class, "thePersistable", null, true, true);
            if(logger.isDebugEnabled())
            {
                logger.debug("links = " + links);
            }
            tooutsites.addAll(links);

            // All uses occurrences whose context id is one of the structure targets, ordered by
            // link id.
            QuerySpec usesQS = new QuerySpec(UsesOccurrence.class);
            SearchCondition sc = new SearchCondition(UsesOccurrence.class, "contextReference.key.id",
                    targetToBuildStructure.toArray(new long[targetToBuildStructure.size()]));
            usesQS.appendWhere(sc, 0);
            usesQS.appendOrderBy(new OrderBy(new ClassAttribute(UsesOccurrence.class, "linkReference.key.id"), false), 0);
            QueryResult allOccurrences = PersistenceHelper.manager.find(usesQS);
            if(logger.isDebugEnabled())
            {
                logger.debug("usesOccurrences = " + new WTHashSet(allOccurrences));
            }
            // The data of all occurrences is fetched in one call and published for
            // getUsesOccurrenceData.
            WTKeyedMap occurrenceDataMap = OccurrenceHelper.service.getUsesOccurrenceData(new WTHashSet(allOccurrences));

            // Only put when there are structure targets.
            MethodContext.getContext().put("StandardBuildService.UsesOccurrencesData", occurrenceDataMap);

            WTArrayList linkReferences = new WTArrayList();

            while(allOccurrences.hasMoreElements())
            {
                UsesOccurrence usesOccurrence = (UsesOccurrence) allOccurrences.nextElement();
                linkReferences.add(usesOccurrence.getLinkReference());
            }

            // The links of the occurrences are connected to the loaded links collection.
            links.connectAll(linkReferences, false);
            // The result is read a second time, so it is reset first.
            allOccurrences.reset();
            HashSet buildableOccurrences = new HashSet();

            while(allOccurrences.hasMoreElements())
            {
                UsesOccurrence occurrence = (UsesOccurrence) allOccurrences.nextElement();

                // Untagged buildable occurrences become candidates; tagged ones are treated as
                // built, flagged built by the application and indexed by context id in BuiltCache.
                if(occurrence instanceof BuildableOccurrence)
                {
                    BuildReference sourceId = ((BuildableOccurrence) occurrence).getSourceIdentification();
                    // A null reference or a null application tag both mean not built by an
                    // application.
                    if((sourceId == null) || (sourceId.getApplicationTag() == null))
                    {
                        buildableOccurrences.add((BuildableOccurrence) occurrence);
                    }
                    else
                    {
                        // Tagged occurrences start flagged, so deleteUnwantedOccurrences keeps
                        // them unless a delegate clears the flag.
                        sourceId.setBuiltByApplication(true);
                        Long parentId = ((ObjectIdentifier) occurrence.getContextReference().getKey()).getId();
                        WTCollection builtOccurrencesOfParent = (WTCollection) builtOccurrences.get(parentId);
                        if(builtOccurrencesOfParent == null)
                        {
                            builtOccurrencesOfParent = new WTHashSet();
                            builtOccurrences.put(parentId, builtOccurrencesOfParent);
                        }
                        builtOccurrencesOfParent.add(occurrence);
                    }
                }

                // Names are indexed by the text of the context id followed by the name; example:
                // context 42 and name "A1" give "42A1".
                if(occurrence.getName() != null)
                {
                    occurrenceNames.put((occurrence.getContextReference().getObjectId().getId() + occurrence.getName()), occurrence);
                }
            }

            if(logger.isDebugEnabled())
            {
                logger.debug("occurrences = " + buildableOccurrences);
                logger.debug("builtOccurrences = " + builtOccurrences);
                logger.debug("occurrenceNames = " + occurrenceNames);
            }
            // Links not marked as built become candidates.
            HashSet buildableLinks = new HashSet();

            Iterator linkIterator = links.persistableIterator(BuildableLink.class, true);

            while(linkIterator.hasNext())
            {
                BuildableLink nextLink = (BuildableLink) linkIterator.next();
                // A marked link starts with its flag false, so only links that a delegate reuses
                // through cacheAsBuildableLink count as used; getUnusedBuildableLinks reports the
                // rest.
                if(BuildHelper.isMarkedAsBuilt(nextLink))
                {
                    BuildReference sourceId = nextLink.getSourceIdentification();
                    // Resetting here is what lets getUnusedBuildableLinks tell reused links from
                    // stale ones.
                    sourceId.setBuiltByApplication(false);
                    QueryKey parentKey = nextLink.getRoleAObjectId();
                    String linksKey = getKey(parentKey, sourceId);
                    WTHashSet builtLinksOfASpecificParent = (WTHashSet) builtLinks.get(linksKey);
                    if(builtLinksOfASpecificParent == null)
                    {
                        builtLinksOfASpecificParent = new WTHashSet();
                        builtLinks.put(linksKey, builtLinksOfASpecificParent);
                    }
                    builtLinksOfASpecificParent.add(nextLink);

                    Persistable partUsageLink = nextLink.getPersistable();

                    Long parentId = PersistenceHelper.getObjectIdentifier(nextLink.getRoleAObject()).getId();
                    Long partUsageLinkId = PersistenceHelper.getObjectIdentifier(partUsageLink).getId();
                    // Indexed a second time by parent id followed by child id, e.g. 12 and 345
                    // give "12345".
                    String key = "" + parentId + partUsageLinkId;
                    builtLinksOfASpecificParent = (WTHashSet) builtLinksParent2Child.get(key);
                    if(builtLinksOfASpecificParent == null)
                    {
                        builtLinksOfASpecificParent = new WTHashSet();
                        builtLinksParent2Child.put(key, builtLinksOfASpecificParent);
                    }
                    builtLinksOfASpecificParent.add(nextLink);
                }
                else
                {
                    // Unmarked links are candidates for reuse.
                    buildableLinks.add(nextLink);
                }
            }
            if(logger.isDebugEnabled())
            {
                logger.debug("builtLinksTable = " + builtLinks);
                logger.debug("buildableLinks = " + buildableLinks);
            }

            // Candidate occurrences and links are classified together.
            HashSet buildables = new HashSet();
            buildables.addAll(buildableOccurrences);
            buildables.addAll(buildableLinks);

            WTHashSet unbuildables = new WTHashSet();

            // ParticipateInBuildDelegates name the objects that do not take part; those become
            // non-buildable.
            if(buildables.size() > 0)
            {
                BuildDelegateFactory factory = new BuildDelegateFactory();
                Map rules = factory.getParticipateInBuildDelegateMap((BuildableObject[]) buildables.toArray(new BuildableObject[0]));

                for(Iterator buildableObjs = rules.entrySet().iterator(); buildableObjs.hasNext();)
                {
                    Map.Entry nextEntry = (Map.Entry) buildableObjs.next();
                    ParticipateInBuildDelegate nextDelegate = (ParticipateInBuildDelegate) nextEntry.getKey();
                    Object[] buildableObjsByRule = (Object[]) nextEntry.getValue();

                    WTHashSet buildableObjectSet = new WTHashSet(Arrays.asList(buildableObjsByRule));
                    // A delegate may return null or an empty collection, both meaning all of its
                    // objects participate.
                    WTCollection unbuildableObjects = nextDelegate.getObjectsNotParticipatingInBuild(buildableObjectSet);
                    if(unbuildableObjects != null && unbuildableObjects.size() > 0)
                    {
                        unbuildables.addAll(unbuildableObjects);
                    }
                }
            }

            if(logger.isDebugEnabled())
            {
                logger.debug("objectsNotParticipatingInBuild = " + unbuildables);
            }

            // Candidate occurrences are filed under their link id, rejected ones in the
            // non-buildable table.
            Iterator norefocc = buildableOccurrences.iterator();

            while(norefocc.hasNext())
            {
                UsesOccurrence uo = (UsesOccurrence) norefocc.next();
                Long linkId = ((ObjectIdentifier) uo.getLinkReference().getKey()).getId();
                // Rejected occurrences go into a WTHashSet, accepted ones into an ObjectVector.
                if(unbuildables.contains(uo))
                {
                    WTHashSet existingNbUOofAUL = (WTHashSet) otherNonBuildableOccurrences.get(linkId);
                    if(existingNbUOofAUL == null)
                    {
                        existingNbUOofAUL = new WTHashSet();
                        otherNonBuildableOccurrences.put(linkId, existingNbUOofAUL);
                    }
                    existingNbUOofAUL.add((Object) uo);
                }
                else
                {
                    ObjectVector existingbUOofAUL = (ObjectVector) otherBuildableOccurrences.get(linkId);
                    if(existingbUOofAUL == null)
                    {
                        existingbUOofAUL = new ObjectVector();
                        otherBuildableOccurrences.put(linkId, existingbUOofAUL);
                    }
                    existingbUOofAUL.addElement(uo);
                }
            }

            if(logger.isDebugEnabled())
            {
                logger.debug("otherNonBuildableOccurrences = " + otherNonBuildableOccurrences);
                logger.debug("otherBuildableOccurrences = " + otherBuildableOccurrences);
            }

            // Candidate links are filed under their parent-plus-child key, rejected ones in the
            // non-buildable table.
            Iterator bUI = buildableLinks.iterator();
            while(bUI.hasNext())
            {
                BuildableLink bul = (BuildableLink) bUI.next();
                Persistable partUsageLink = bul.getPersistable();
                long parentId = PersistenceHelper.getObjectIdentifier(bul.getRoleAObject()).getId();
                long partUsageLinkId = PersistenceHelper.getObjectIdentifier(partUsageLink).getId();
                // Example: parent 12 and child 345 give "12345".
                String parent2Child = "" + parentId + partUsageLinkId;

                if(unbuildables.contains(bul))
                {
                    ObjectVector existingNbULofPUL = (ObjectVector) otherNonBuildableLinks.get(parent2Child);
                    if(existingNbULofPUL == null)
                    {
                        existingNbULofPUL = new ObjectVector();
                        otherNonBuildableLinks.put(parent2Child, existingNbULofPUL);
                    }
                    existingNbULofPUL.addElement(bul);
                }
                else
                {
                    ObjectVector existingbULofPUL = (ObjectVector) otherBuildableLinks.get(parent2Child);
                    if(existingbULofPUL == null)
                    {
                        existingbULofPUL = new ObjectVector();
                        otherBuildableLinks.put(parent2Child, existingbULofPUL);
                    }
                    existingbULofPUL.addElement(bul);
                }
            }

            if(logger.isDebugEnabled())
            {
                logger.debug("otherNonBuildableLinksTable = " + otherNonBuildableLinks);
                logger.debug("otherBuildableLinksTable = " + otherBuildableLinks);
            }
        }

        // IBA holders among the targets and links without an attribute container get one loaded
        // before delegates read their attributes.
        refreshAttributeContainer(tooutsites);

        // Existing build histories of the targets are removed before building; their roles go into
        // targetCache when one is given.
        removeBuildHistories(buildTargets, targetCache);

        // Delegates are asked again through a fresh map over the same rules, and each builds its
        // targets with the resolver delegates.
        for(Iterator rulesByDelegate = buildDelegateFactory.getBuildDelegateMap((BuildRule[]) buildRules.toArray(new BuildRule[0])).entrySet().iterator(); rulesByDelegate
                .hasNext();)
        {
            Map.Entry nextEntry = (Map.Entry) rulesByDelegate.next();
            BuildDelegate nextDelegate = (BuildDelegate) nextEntry.getKey();

            WTHashSet targetsByRule = new WTHashSet(Arrays.asList((Object[]) nextEntry.getValue()));
            // A null ConfigSpec selects the overload without one.
            if(cfgSpec == null)
            {
                nextDelegate.build(targetsByRule, brds);
            }
            else
            {
                nextDelegate.build(targetsByRule, cfgSpec, brds);
            }
        }

        // Runs after all delegates, so only occurrences that no delegate flagged or reused are
        // deleted.
        deleteUnwantedOccurrences();

        // The save phase runs under the build marker, which is removed in finally.
        try
        {
            // With the marker set, handlers skip their checks on these saves.
            MethodContext.getContext().put("BuildableObjectKey", "BuildableObjectKey");

            WTKeyedHashMap occMap = (WTKeyedHashMap) MethodContext.getContext().get("StandardBuildService.OccurrencesToSave");
            HashMap occurrenceNamesCache = (HashMap) MethodContext.getContext().get("StandardBuildService.OccNamesCache");

            // Seeded from the clock; the random integers serve as temporary names.
            Random rgen = new Random(System.currentTimeMillis());
            ArrayList renamedOccs = new ArrayList();

            // Occurrence mapped to its data, in the form OccurrenceHelper's bulk save takes.
            WTKeyedMap modifiedOccurrences = new WTKeyedHashMap();
            Iterator occsToBeSkipped = occMap.wtKeySet().persistableIterator();

            while(occsToBeSkipped.hasNext())
            {
                UsesOccurrence occ = (UsesOccurrence) occsToBeSkipped.next();
                Object[] occAndRules = (Object[]) occMap.get(occ);
                WTCollection rulesOfAnOcc = (WTCollection) occAndRules[1];
                // The counter t is not read in the loop.
                int t = 0;

                String name = occ.getName();
                UsesOccurrence existingOcc = null;
                // Only named occurrences can clash; the lookup uses the same key format as the
                // name index.
                if(name != null)
                {
                    existingOcc = (UsesOccurrence) occurrenceNamesCache.get((occ.getContextReference().getObjectId().getId() + name));
                }
                // a different occurrence already holds this name: save under a temporary name first
                if((existingOcc != null) && !PersistenceHelper.isEquivalent(occ, existingOcc))
                {
                    try
                    {
                        // The entry keeps the occurrence, its data and its original name so the
                        // name can be restored after the first save.
                        Object[] renamedOcc = new Object[3];
                        renamedOcc[0] = occ;
                        renamedOcc[1] = rulesOfAnOcc;
                        renamedOcc[2] = name;
                        renamedOccs.add(renamedOcc);
                        // The temporary name is the text of a random int, e.g. "-1893125", so the
                        // first save does not collide with the existing holder of the name.
                        occ.setName("" + rgen.nextInt());
                        modifiedOccurrences.put(occ, rulesOfAnOcc);
                    }
                    catch(WTPropertyVetoException e)
                    {
                        throw new WTException(e);
                    }
                }
                else
                {
                    // No clash, so the occurrence is saved under its own name.
                    modifiedOccurrences.put(occ, rulesOfAnOcc);
                }
            }
            // Debug logging casts every occurrence to PartUsesOccurrence.
            if(logger.isDebugEnabled())
            {
                logger.debug("modifiedOccurrences = ");
                if(!modifiedOccurrences.isEmpty())
                {
                    occsToBeSkipped = modifiedOccurrences.wtKeySet().persistableIterator();
                    while(occsToBeSkipped.hasNext())
                    {
                        PartUsesOccurrence po = (PartUsesOccurrence) occsToBeSkipped.next();
                        logger.debug("occ = " + po + " name = " + po.getName() + " link = " + po.getLink());
                    }
                }
                logger.debug("renamedOccurrences = ");
                if(!renamedOccs.isEmpty())
                {
                    for(int i = 0; i < renamedOccs.size(); i++)
                    {
                        PartUsesOccurrence po = (PartUsesOccurrence) ((Object[]) renamedOccs.get(i))[0];
                        logger.debug("occ = " + po + " name = " + po.getName() + " link = " + po.getLink());
                    }
                }
            }
            // First save of every recorded occurrence, with clashing ones under temporary names.
            OccurrenceHelper.service.saveUsesOccurrenceAndData(modifiedOccurrences);
            // The renamed occurrences get their original names back and are saved a second time,
            // after unwanted occurrences were deleted and the first save has run.
            if(renamedOccs.size() > 0)
            {
                // restore the original names of the temporarily renamed occurrences
                WTKeyedMap temp = new WTKeyedHashMap();
                try
                {

                    // Names are restored in the order they were replaced.
                    for(int i = 0; i < renamedOccs.size(); i++)
                    {
                        Object[] renamedOcc = (Object[]) renamedOccs.get(i);
                        UsesOccurrence ro = (UsesOccurrence) renamedOcc[0];
                        WTCollection rulesOfAnOcc = (WTCollection) renamedOcc[1];
                        ro.setName((String) renamedOcc[2]);
                        // The second save passes null as the data of each renamed occurrence.
                        temp.put(ro, null);
                    }

                }
                catch(WTPropertyVetoException wpve)
                {
                    throw new WTException(wpve);
                }
                // Second save of the renamed occurrences.
                OccurrenceHelper.service.saveUsesOccurrenceAndData(temp);
            }
            // New build histories come from the BuildHistoryDelegates of the rules, are inserted
            // together, and are cached into targetCache when one was given.
            if(buildRules.size() > 0)
            {
                WTSet newBuildHistories = new WTHashSet();

                // A fresh factory groups the rules by BuildHistoryDelegate.
                for(Iterator rulesByBuildHistoryDelegate = new BuildDelegateFactory().getBuildHistoryDelegateMap((BuildRule[]) buildRules.toArray(new BuildRule[0])).entrySet()
                        .iterator(); rulesByBuildHistoryDelegate.hasNext();)
                {
                    Map.Entry nextEntry = (Map.Entry) rulesByBuildHistoryDelegate.next();
                    BuildHistoryDelegate buildHistory = (BuildHistoryDelegate) nextEntry.getKey();

                    WTHashSet rulesByDelegate = new WTHashSet(Arrays.asList((Object[]) nextEntry.getValue()));
                    WTCollection temp = buildHistory.getBuildHistory(rulesByDelegate);

                    if(temp != null && temp.size() > 0)
                    {
                        newBuildHistories.addAll(temp);
                    }
                }
                if(logger.isDebugEnabled())
                {
                    logger.debug("newBuildHistories = " + newBuildHistories);
                }
                // Nothing is inserted when no delegate returned a history.
                if(!newBuildHistories.isEmpty())
                {
                    PersistenceServerHelper.manager.insert(newBuildHistories);
                    // The new histories' roles are cached for the post-build event.
                    if(targetCache != null)
                    {
                        cacheBothSideRolesOnHistories(newBuildHistories, targetCache);
                    }
                }

            }

            // Every target of the rules is modified at the end, under the build marker.
            PersistenceHelper.manager.modify(buildTargets);
        }
        finally
        {
            MethodContext.getContext().remove("BuildableObjectKey");
        }
        }
        finally
        {
            // All ten context tables are removed whatever happened, so no later call in the same
            // context sees stale build data.
            MethodContext context = MethodContext.getContext();
            context.remove("StandardBuildService.BuiltCache");
            context.remove("StandardBuildService.BuiltLinksCache");
            context.remove("StandardBuildService.BuiltLinksCacheParent2Child");
            context.remove("StandardBuildService.OtherBuildableLinksCache");
            context.remove("StandardBuildService.OtherNonBuildableLinksCache");
            context.remove("StandardBuildService.OtherBuildableOccsCache");
            context.remove("StandardBuildService.OtherNonBuildableOccsCache");
            context.remove("StandardBuildService.OccNamesCache");
            context.remove("StandardBuildService.OccurrencesToSave");
            context.remove("StandardBuildService.UsesOccurrencesData");
        }

        if(logger.isTraceEnabled())
        {
            logger.trace("targets = " + buildTargets);
        }

        // Returns the set of targets taken from the rules.
        return buildTargets;
    }

    /**
     * For each history link, adds its role A reference to the collection stored under its role B
     * reference in targetCache. Example: histories A1 to B and A2 to B give B mapped to {A1, A2}.
     */
    private void cacheBothSideRolesOnHistories(WTCollection newBuildHistories, WTKeyedMap targetCache) throws WTException
    {
        Iterator buildHistories = newBuildHistories.persistableIterator();
        while(buildHistories.hasNext())
        {
            BinaryLink buildHistory = (BinaryLink) buildHistories.next();
            WTReference buildHistoryWBOR = buildHistory.getRoleAObjectRef();
            WTReference buildHistoryTGOR = buildHistory.getRoleBObjectRef();
            // A missing entry starts a new set.
            WTCollection roleAs = (WTCollection) targetCache.get(buildHistoryTGOR);
            if(roleAs == null)
            {
                roleAs = new WTHashSet();
            }
            roleAs.add(buildHistoryWBOR);
            // The set is stored only when the key is new; an existing set was already changed in
            // place.
            if(!targetCache.containsKey(buildHistoryTGOR))
            {
                targetCache.put(buildHistoryTGOR, roleAs);
            }
        }
    }

    /**
     * Builds the BuiltLinksCache key from the hash codes of the parent key and the build
     * reference.
     */
    private String getKey(QueryKey oid, BuildReference sourceId)
    {
        // The int hash is widened to long; example: hashes 123 and 456 give "123&&456".
        long key = oid.hashCode();
        // Lookups find a link only with a reference whose hashCode equals the one used when it was
        // cached.
        return "" + key + "&&" + sourceId.hashCode();
    }

    /**
     * Deletes the built occurrences that are not marked as built by the
     * application, together with the candidate occurrences collected by
     * {@link #getCandidateOccurrences()}, and drops the deleted occurrences
     * from the occurrence names cache.
     * <br>This method is invoked before occurrences are saved back.
     *
     * @throws WTException
     * @see #build
     * @see #getCandidateOccurrences()
     */
    public void deleteUnwantedOccurrences() throws WTException
    {
        if(logger.isTraceEnabled())
        {
            logger.trace("Entering deleteUnwantedOccurrences");
        }
        // Union of unflagged built occurrences and unmarked candidates.
        WTHashSet occurrencesToBeDeleted = new WTHashSet();

        // Goes through BuildHelper.service and reads BuiltCache, so it must run while build has
        // the tables in the context.
        QueryResult builtOccurrences = BuildHelper.service.getBuiltOccurrences();

        while(builtOccurrences.hasMoreElements())
        {
            BuildableOccurrence occ = (BuildableOccurrence) builtOccurrences.nextElement();
            // Built occurrences that no delegate flagged are to be deleted.
            if(!occ.getSourceIdentification().isBuiltByApplication())
            {
                occurrencesToBeDeleted.add(occ);
            }
        }

        // Candidates still unmarked after the delegate builds are deleted too.
        WTHashSet candidateOccurrences = getCandidateOccurrences();

        if(candidateOccurrences.size() > 0)
        {
            occurrencesToBeDeleted.addAll(candidateOccurrences);
        }

        if(logger.isDebugEnabled())
        {
            logger.debug("occurrencesToDelete = " + occurrencesToBeDeleted);
        }

        // Deletion goes through BuildHelper.service.deleteOccurrences, which also updates the
        // occurrence tables.
        if(occurrencesToBeDeleted.size() > 0)
        {
            BuildHelper.service.deleteOccurrences(occurrencesToBeDeleted);

            // Deleted occurrences are removed from the name index so the rename step does not see
            // them as holders of a name.
            HashMap occurrenceNames = (HashMap) MethodContext.getContext().get("StandardBuildService.OccNamesCache");

            // Only UsesOccurrences have names and contexts.
            Iterator occBeingDeletedIt = occurrencesToBeDeleted.persistableIterator(UsesOccurrence.class, true);
            while(occBeingDeletedIt.hasNext())
            {
                UsesOccurrence occBeingDeleted = (UsesOccurrence) occBeingDeletedIt.next();
                if(occBeingDeleted.getName() != null)
                {
                    // Same key format as when the index was filled.
                    occurrenceNames.remove((occBeingDeleted.getContextReference().getObjectId().getId() + occBeingDeleted.getName()));
                }
            }
        }

        if(logger.isTraceEnabled())
        {
            logger.trace("leaving deleteUnwantedOccurrences");
        }
    }

    /**
     * Collects the given build targets that are not latest iterations, expands
     * the latest iterations of them to their build rules and passes those rules
     * with the event to their build target event delegates.
     *
     * @param newIterations the build targets to check
     * @param event the event passed on to the build target event delegates
     * @exception wt.util.WTException
     */
    protected void processBuildTargetForNonLatestCheckout(WTCollection newIterations, KeyedEvent event) throws WTException
    {
        // Collects the targets that are not the latest iteration.
        WTCollection newCheckouts = new WTHashSet();
        Iterator newIterationsIt = newIterations.persistableIterator();

        while(newIterationsIt.hasNext())
        {
            BuildTarget checkedinBuildTarget = (BuildTarget) newIterationsIt.next();
            // Each member must be Iterated for this check.
            if(!((Iterated) checkedinBuildTarget).isLatestIteration())
            {
                newCheckouts.add(checkedinBuildTarget);
            }
        }

        // Checking out only latest iterations needs nothing here.
        if(newCheckouts.size() == 0)
        {
            return;
        }

        // The latest iterations of those targets.
        WTCollection latestIterations = VersionControlHelper.service.getLatestIterations(newCheckouts, false).wtValues();

        // Rules whose target is one of those latest iterations.
        WTCollection latestBuildRules = BuildServiceUtility.expand(latestIterations, BuildRule.class, "buildSource", null, true, true);

        if(latestBuildRules.size() == 0)
        {
            return;
        }

        BuildDelegateFactory factory = new BuildDelegateFactory();
        // The factory groups those rules by target event delegate for this event.
        Map rulesByDelegate = factory.getBuildTargetEventDelegateMap(
                (BuildRule[]) latestBuildRules.toArray(new BuildRule[latestBuildRules.size()]), event);

        for(Iterator rulesByDelegateIt = rulesByDelegate.entrySet().iterator(); rulesByDelegateIt.hasNext();)
        {
            Map.Entry objects = (Map.Entry) rulesByDelegateIt.next();
            BuildTargetEventDelegate delegate = (BuildTargetEventDelegate) objects.getKey();
            Object[] rulesByDelItr = (Object[]) objects.getValue();

            // Each delegate receives a BuildRule[] copied from its Object[] entry.
            BuildRule[] rulesByDel = new BuildRule[rulesByDelItr.length];

            for(int i = 0; i < rulesByDelItr.length; i++)
            {
                rulesByDel[i] = (BuildRule) rulesByDelItr[i];
            }

            delegate.processEvent(rulesByDel, event);
        }
    }

    /**
     * Validates the BuildRules related to the objects of the
     * specified check-in event.
     *
     * @param event - a WIP or workspace check-in event
     * @exception WTException
     */
    private void validateBuildRules(KeyedEvent event)
      throws WTException {
        // Rejects a check-in that leaves out targets checked out to the current user. Rules on
        // both working and original copies of the sources are compared, and a target still reached
        // only through an original copy's rule is reported with key 40, together with its source,
        // when that target is checked out to the user and not in this check-in.
        BuildDelegateFactory df = new BuildDelegateFactory();
        WTValuedHashMap vh = new WTValuedHashMap();
        WTValuedHashMap vh2 = new WTValuedHashMap();
        // For a regular check-in, vh2 maps each event key to its value and vh maps back; for a
        // workspace check-in the directions are swapped, and a non-source item without a
        // counterpart maps to itself in vh2. Other events return without checking.
        if (event instanceof WorkInProgressServiceEvent 
                && ((WorkInProgressServiceEvent)event).getEventType().equals(
                    "PRE_CHECKIN")) {
            WTValuedMap vm = (WTValuedMap)((WorkInProgressServiceEvent)event).getEventTarget();
            Iterator i = vm.wtKeySet().persistableIterator();
            while (i.hasNext()) {
                Iterated o1 = (Iterated)i.next();
                Iterated o2 = (Iterated)vm.getPersistable(o1);
                vh2.put(o1, o2);
                vh.put(o2, o1);
            }
        }
        else if (event instanceof EPMWorkspaceManagerEvent && 
	    ((EPMWorkspaceManagerEvent) event).getEventType().equals("PRE_WORKSPACE_CHECKIN")) {
	    // The workspace event's WIP map is copied into a new map.
	    WTValuedMap itemMap = 
		new WTValuedHashMap(((EPMWorkspaceManagerEvent)event).getWIPMap());
	    Iterator it1 = itemMap.wtKeySet().persistableIterator();
	    while(it1.hasNext()) {
		Iterated o1 = (Iterated)it1.next();
		Iterated o2 = (Iterated)itemMap.getPersistable(o1);
		// Items without a counterpart add only non-sources to vh2.
		if(o2 != null) {
		    vh2.put(o2, o1);
		    vh.put(o1, o2);
		}
		else {
		    // A source without a counterpart is left out of vh2.
		    if(!(o1 instanceof BuildSource)) {
			vh2.put(o1, o1);
		    }
		}
	    }
	     
	} else {
            return;
        }
        // allBR holds the rules into the checked-in targets.
        WTSet allBR;

        // Sources whose rules are compared in the second expansion.
        WTHashSet possibleBS = new WTHashSet();
        // Targets among the vh2 values, minus those their delegates filter out.
        WTHashSet brtargets = 
          new WTHashSet(vh2.wtValues().subCollection(BuildTarget.class, true));
        // Throw out every BuildTarget that's out of scope, so it doesn't get
        // caught by the expand().
        Map targetMap = df.getBuildTargetDelegateMap((BuildTarget[]) brtargets
          .toArray(new BuildTarget[]{}));
        // Delegate filtering happens before the expansion.
        Iterator entries = targetMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            BuildTargetDelegate btd = (BuildTargetDelegate) entry.getKey();
            Object[] instances = (Object[]) entry.getValue();
            brtargets.removeAll(btd.filterBuildTargets(
                new WTHashSet(Arrays.asList(instances))));
        }
        // Rules into the remaining targets.
        allBR = (WTSet) BuildServiceUtility.expand(
                                 brtargets,
                                 BuildRule.class,
                                 "buildSource",
                                 null,
                                 true,
                                 true);
        // Working copies of sources checked out to the current user are collected separately;
        // sources not checked out to the user become candidates directly. A source checked out to
        // the user that is not a working copy is neither.
        WTHashSet checkedOutBuildSources = new WTHashSet();
        Iterator rules1 = allBR.persistableIterator();
        while (rules1.hasNext()) {
            // Working copies checked out to the current principal are
            // collected apart; sources not checked out to the current
            // principal are possible build sources.
            BuildSource bs = ((BuildRule) rules1.next()).getBuildSource();
            // The current session principal decides "checked out to me".
            if (WorkInProgressHelper.isCheckedOut((Workable) bs,
                                                  SessionHelper.manager
                                                  .getPrincipal())) {
                // Only the working copy side is collected.
                if (WorkInProgressHelper.isWorkingCopy((Workable) bs)) {
                        checkedOutBuildSources.add(bs);
                }
            } else {
                possibleBS.add(bs);
            }
        }
        // If there are checked out BSs to current principal
        // include them as well as their original copy in the set,
        // it may be the case that there is an orig copy in the checkin list
        WTValuedMap realIterations = new WTValuedHashMap();
        // Maps each collected working copy to its original copy.
        if (checkedOutBuildSources.size() > 0) {
            // Map the checked out working copies to their original copies
            realIterations
                = BuildServiceUtility.getWorkingToOriginalMap(
                   checkedOutBuildSources, allBR, true);
        }
        // Working copies and their originals both become candidates, and vh records working mapped
        // to original.
        Iterator rules2 = allBR.persistableIterator();
        while (rules2.hasNext()) {
            BuildSource bs = ((BuildRule) rules2.next()).getBuildSource();
            //This map has nothing for sources that are not checked out
            //hence realIterations.getPersistable(bs)==null in that case
            BuildSource orig = (BuildSource) realIterations.getPersistable(bs);
            if (orig != null) {
                //contains working and orig
                possibleBS.add(bs);
                possibleBS.add(orig);
                vh.put(bs, orig);
            }
        }
        //Add the BuildSources of the checkin list and their counterparts
        Iterator all = vh2.wtKeySet().persistableIterator();
        // Every source in the check-in list and its counterpart are added.
        while (all.hasNext()) {
            Iterated i = (Iterated) all.next();
            if (i instanceof BuildSource) {
                BuildSource bs = (BuildSource) i;
                possibleBS.add(bs);
                possibleBS.add(vh2.getPersistable(bs));
            }
        }
        // All rules from the candidate sources, grouped by target and minus targets their
        // delegates filter out.
        WTSet changedBR =
            (WTSet) BuildServiceUtility.expand(possibleBS, BuildRule.class,
                                 "buildTarget", null, true, true);
        // Group the rules by their targets
        WTKeyedHashMap BSNotOutOfScope = new WTKeyedHashMap();
        // Target mapped to a set of its rules.
        Iterator rules3 = changedBR.persistableIterator();
        while (rules3.hasNext()) {
            BuildRule rule = (BuildRule) rules3.next();
            BuildTarget bt = (BuildTarget) rule.getBuildTarget();
            WTHashSet ss = (WTHashSet) BSNotOutOfScope.get(bt);
            if (ss == null) {
                ss = new WTHashSet();
                BSNotOutOfScope.put(bt, ss);
            }
            ss.add(rule);
        }

        // Targets filtered by their delegates are removed together with their rules.
        Map targets = df.getBuildTargetDelegateMap((BuildTarget[]) BSNotOutOfScope
          .wtKeySet().toArray(new BuildTarget[]{}));
        Iterator targets1 = targets.entrySet().iterator();
        while (targets1.hasNext()) {
            Map.Entry entry = (Map.Entry) targets1.next();
            BuildTargetDelegate btd = (BuildTargetDelegate) entry.getKey();
            Object[] instances = (Object[]) entry.getValue();
            WTCollection remove = btd.filterBuildTargets(
               new WTHashSet(Arrays.asList(instances)));
            if (remove != null) {
                Iterator removes = remove.persistableIterator();
                while (removes.hasNext()) {
                    BSNotOutOfScope.remove((BuildTarget) removes.next());
                }
            }
        }

        // The rules that survived filtering.
        WTHashSet newBRValues = new WTHashSet();
        Iterator newBRs = BSNotOutOfScope.values().iterator();
        while (newBRs.hasNext()) {
            WTCollection newBRvs = (WTCollection) newBRs.next();
            newBRValues.addAll(newBRvs);
        }
        // Group the targets of each source, apart for working and original copies
        WTKeyedHashMap forOriginal = new WTKeyedHashMap();
        // Source mapped to its targets, kept separately for working and original copies.
        WTKeyedHashMap forWorking = new WTKeyedHashMap();
        Iterator rules5 = newBRValues.persistableIterator();
        while (rules5.hasNext()) {
            BuildRule rule = (BuildRule) rules5.next();
            BuildSource bs1 = (BuildSource) rule.getBuildSource();
            BuildTarget bt1 = (BuildTarget) rule.getBuildTarget();
            // Each source must be Workable for this split.
            if (WorkInProgressHelper.isWorkingCopy((Workable) bs1)) {
                WTHashSet ss = (WTHashSet) forWorking.get(bs1);
                if (ss == null) {
                    ss = new WTHashSet();
                    forWorking.put(bs1, ss);
                }
                ss.add(bt1);
            } else {
                WTHashSet ss = (WTHashSet) forOriginal.get(bs1);
                if (ss == null) {
                    ss = new WTHashSet();
                    forOriginal.put(bs1, ss);
                }
                ss.add(bt1);
            }
        }
        // Remove from the targets of each original copy the targets
        // that its working copy still has
        Iterator bses = forWorking.wtKeySet().persistableIterator();
        // For each working copy with a known original in vh, the targets the working copy still
        // reaches are removed from the original's target set.
        while (bses.hasNext()) {
            BuildSource bs1 = (BuildSource) bses.next();
            WTHashSet targ1 = (WTHashSet) forWorking.get(bs1);
            // Targets of the original copy of this working copy, if known
            WTHashSet targ2 = null;
            // A working copy without a mapping in vh leaves its original's set untouched.
            if (vh.containsKey(bs1)) {
                BuildSource originalAxis = (BuildSource) vh.getPersistable(bs1);
                targ2 = (WTHashSet) forOriginal.get(originalAxis);
            }
            // Nothing to subtract when the original has no recorded targets.
            if (targ2 != null) {
                Iterator targs = targ1.persistableIterator();
                while (targs.hasNext()) {
                    BuildTarget bt = (BuildTarget) targs.next();
                    // A working-copy target is compared by its original: from vh when it is in the
                    // check-in, otherwise from originalCopyOf.
                    if (WorkInProgressHelper.isWorkingCopy((Workable) bt)) {
                        //working copy: compare by its original copy
                        if (vh.containsKey(bt)) {
                            bt = (BuildTarget) vh.getPersistable(bt);
                        } else {
                            //changed target not part of checkin list
                            bt = (BuildTarget) WorkInProgressHelper.service.originalCopyOf(
                                         (Workable) bt);
                        }
                        targ2.remove(bt);
                    } else {
                        //original copy
                        targ2.remove(bt);
                    }
                }
            }
        }


        // What remains in forOriginal are targets reached only through an original copy's rule.
        if (forOriginal.size() > 0) {
            // Collect targets checked out to the current principal that are not
            // part of this checkin, together with their checked out sources
            WTSet offend = new WTHashSet();
            // Each original source with remaining targets is examined.
            Iterator origiterator = forOriginal.wtKeySet().persistableIterator();
            while (origiterator.hasNext()) {
                BuildSource orgsrc = (BuildSource) origiterator.next();
                WTHashSet orgtargets = (WTHashSet) forOriginal.get(orgsrc);
                // An empty set means the working copy covers every target.
                if (orgtargets.size() > 0) {
                    boolean checkRest = false;
                    Iterator targetIter = orgtargets.persistableIterator();
                    while (targetIter.hasNext()) {
                        BuildTarget targ = (BuildTarget) targetIter.next();
                        // Offending target: checked out to the user, not in this check-in, and not
                        // itself a working copy.
                        if (WorkInProgressHelper.isCheckedOut((Workable) targ,
                                        SessionHelper.manager.getPrincipal()) &&
                                !vh2.containsKey(targ) &&
                                !WorkInProgressHelper.isWorkingCopy((Workable) targ)) {
                            //a checked out target that is not part of this checkin
                            checkRest = true;
                            offend.add(targ);
                        }
                    }
                    // The source is reported too when it is checked out to the user and not in
                    // this check-in.
                    if (checkRest) {
                        // A source being checked in now is not reported.
                        if (!vh2.containsKey(orgsrc) //and it's not checked in as well!
                                && WorkInProgressHelper.isCheckedOut((Workable) orgsrc,
                                                 SessionHelper.manager
                                                 .getPrincipal())) {
                            offend.add(orgsrc);
                        }
                    }
                }
            }
            // All offenders are listed together under key 40.
            if (offend.size() > 0) {
                //List Them
                Object[] oos =
                   {new LocalizableMessageCollection(Arrays.asList(
                   IdentityFactory.getDisplayIdentifiers(offend)))};
                throw new WTException("wt.build.buildResource",
                "40", oos);
            }
        }
    }
    /**
     * Returns the objects from the specified WTCollection of buildables that
     * participate in the build process. Objects rejected by their
     * <code>ParticipateInBuildDelegate</code> are removed.
     *
     * @param buildables - the BuildableObjects
     * @exception WTException
     */
    protected WTCollection getObjectsParticipatingInBuild(
      WTCollection buildables) throws WTException {

        // Returns a copy of the buildables minus the objects their ParticipateInBuildDelegates
        // reject.
        if (logger.isTraceEnabled())
            logger.trace("Entering getObjectsParticipatingInBuild with buildables = " +
              buildables);

        // The input is copied, so the caller's collection is left unchanged.
        WTCollection result = new WTHashSet();
        result.addAll(buildables);

        // Group relevant objects by their participateInBuild delegates
        WTHashSet rejected = new WTHashSet();
        // Only BuildableObject members are offered to the delegates; other members stay in the
        // result.
        HashSet bo = new HashSet();
        Iterator objects = buildables.persistableIterator(BuildableObject.class, true);
        while (objects.hasNext()) bo.add(objects.next());

        BuildDelegateFactory df = new BuildDelegateFactory();
        // The factory groups the objects by participate delegate.
        Map partMap = df.getParticipateInBuildDelegateMap((BuildableObject[]) bo.toArray(
          new BuildableObject[] {}));
        Iterator entries = partMap.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            ParticipateInBuildDelegate pibd = (ParticipateInBuildDelegate) entry.getKey();
            Object[] instances = (Object[]) entry.getValue();
            WTCollection c =
              pibd.getObjectsNotParticipatingInBuild(new WTHashSet(Arrays.asList(
              instances)));
            // A null or empty answer rejects nothing.
            if (c != null && c.size() > 0) rejected.addAll(c);
        }

        // Rejected objects are removed from the copy.
        result.removeAll(rejected);

        if (logger.isTraceEnabled())
            logger.trace("leaving getObjectsParticipatingInBuild with result = " + result);

        return result;
    }
    /**
     * Groups the <code>ChoiceMappableChoiceLink</code> objects by their
     * <code>BuildTarget</code> (or the role A object of a <code>BuildableLink</code>)
     * and calls the <code>processChoices()</code> method on their
     * <code>BuildableObjectDelegate</code> objects.
     *
     * @param choiceMappables A set of one or more <code>ChoiceMappableChoiceLink</code> objects.
     * @param event the <code>KeyedEvent</code> being processed.
     * @throws WTException if an error occurs during processing
     */
    protected void processChoiceMappableChoiceLink(WTCollection choiceMappables, KeyedEvent event)
      throws WTException
    {
        // Skipped while the service's own writes are in progress.
        if (isBuildInProgress()) {
            return;
        }
        // Null or empty input does nothing.
        if (choiceMappables == null || choiceMappables.isEmpty()) return;

        // Owner mapped to a WTHashSet of its choice links.
        WTKeyedHashMap hm = new WTKeyedHashMap();
        Iterator results = choiceMappables.persistableIterator();

        while (results.hasNext()) {
            ChoiceMappableChoiceLink cml = (ChoiceMappableChoiceLink) results.
                                           next();

            // Only pre-modify, pre-delete, and pre-store of links not yet saved are grouped;
            // anything else is ignored.
            if (event.getEventType().equals("PRE_MODIFY")
                || event.getEventType().equals("PRE_DELETE")
                || (event.getEventType().equals("PRE_STORE")
                    && !PersistenceHelper.isPersistent(cml))) {

                ChoiceMappable cm = cml.getChoiceMappable();
                // A link on a BuildTarget is grouped under that target.
                if (cm instanceof BuildTarget) {
                    WTHashSet hs = (WTHashSet) hm.get(cm);
                    if (hs == null) {
                        hs = new WTHashSet();
                        hm.put(cm, hs);
                    }
                    hs.add(cml);
                }
                else if (cm instanceof BuildableLink) {
                    // A link on a BuildableLink is grouped under the link's role A object.
                    WTHashSet hs = (WTHashSet) hm.get(((BuildableLink) cm).
                                                      getRoleAObject());
                    if (hs == null) {
                        hs = new WTHashSet();
                        hm.put(((BuildableLink) cm).getRoleAObject(), hs);
                    }
                    hs.add(cml);
                }
            }
        }

        // The owners form the array the factory groups by delegate.
        ChoiceMappable[] cms = new ChoiceMappable[hm.wtKeySet().size()];

        int i = 0;
        Iterator objects = hm.wtKeySet().persistableIterator();
        while (objects.hasNext()) {
            cms[i++] = (ChoiceMappable) objects.next();
        }

        BuildDelegateFactory df = new BuildDelegateFactory();

        // The factory picks a BuildableObjectDelegate per owner for the event.
        Map cmMap = df.getBuildableObjectDelegateMap(cms, event);
        Iterator entries = cmMap.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            BuildableObjectDelegate bd = (BuildableObjectDelegate) entry.getKey();
            WTHashSet hs = new WTHashSet();
            Object[] instances = (Object[]) entry.getValue();
            for (int i2 = 0; i2 < instances.length; i2++) {
                // Each delegate receives the choice links of all its owners in one set.
                hs.addAll((WTHashSet) hm.get(instances[i2]));
            }
            bd.processChoices(hs, event);
        }
    }

    /**
     * Classifies the <code>BuildableObjects</code> into their
     * <code>BuildableObjectDelegate</code> types and calls the
     * <code>processBuildableObjects()</code> method on their
     * <code>BuildableObjectDelegate</code> objects.
     *
     * @param buildables A set of one or more buildable objects.
     * @param event the <code>KeyedEvent</code> being processed.
     * @throws WTException if an error occurs during processing or retrieving the buildable objects.
     */
    protected void processBuildableObjects(WTCollection buildables, KeyedEvent event)
      throws WTException {

        // Skipped while the service's own writes are in progress.
        if (isBuildInProgress()) {
            return;
        }
        // Null or empty input does nothing.
        if (buildables == null || buildables.size() <= 0) {
            return;
        }
        // The copy is checked again for emptiness after copying.
        WTHashSet instances = new WTHashSet(buildables);

        if (instances.size() <= 0) {
            return;
        }

        // Group relevant objects by their BuildableObjectDelegate objects
        BuildableObject[] bo = new BuildableObject[instances.size()];
        int i = 0;
        Iterator objects = instances.persistableIterator();
        while (objects.hasNext()) {
            bo[i++] = (BuildableObject) objects.next();
        }

        BuildDelegateFactory df = new BuildDelegateFactory();

        // The factory groups the objects by BuildableObjectDelegate for the event.
        Map buildableMap = df.getBuildableObjectDelegateMap(bo, event);
        Iterator entries = buildableMap.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            BuildableObjectDelegate bd = (BuildableObjectDelegate) entry.getKey();
            Object[] instances2 = (Object[]) entry.getValue();
            // What each delegate returns is connected to the working set; the working set is not
            // returned.
            instances.connectAll(bd.processBuildableObjects(new WTHashSet(Arrays.asList(
              instances2)), event));
        }
    }

    /**
     * Classifies the IBA holders into their
     * <code>BuildableObjectDelegate</code> types and calls the
     * <code>processIBAHolders()</code> method on their
     * <code>BuildableObjectDelegate</code> objects.
     *
     * @param ibaHolders A set of one or more IBA holder objects.
     * @param event the <code>KeyedEvent</code> being processed.
     * @throws WTException if an error occurs during processing or retrieving the buildable objects.
     */
    protected void processIBAHolders(WTCollection ibaHolders, KeyedEvent event)
      throws WTException {

        // Skipped while the service's own writes are in progress.
        if (isBuildInProgress()) {
            return;
        }

        if (ibaHolders == null || ibaHolders.size() <= 0) {
            return;
        }
        // Works on a copy of the holders.
        WTHashSet instances = new WTHashSet(ibaHolders);

        if (instances.size() <= 0) {
            return;
        }

        // Group relevant objects by their BuildableObjectDelegate objects
        IBAHolder[] bo = new IBAHolder[instances.size()];
        int i = 0;
        Iterator objects = instances.persistableIterator();
        while (objects.hasNext()) {
            bo[i++] = (IBAHolder) objects.next();
        }
        BuildDelegateFactory df = new BuildDelegateFactory();
        // The factory groups holders by BuildableObjectDelegate for the event.
        Map buildableMap = df.getIBAHoldersDelegateMap(bo, event);
        Iterator entries = buildableMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            BuildableObjectDelegate bd = (BuildableObjectDelegate) entry.getKey();
            Object[] instances2 = (Object[]) entry.getValue();
            // The delegate's result is connected to the local copy.
            instances.connectAll(bd.processIBAHolders(new WTHashSet(Arrays.asList(
                instances2)), event));
        }
    }

    /**
     * Removes the <code>BuildableObjects</code> that do not participate in the
     * build and passes the rest to <code>processBuildableObjects()</code>.
     *
     * @param preSaveBuildables A set of one or more buildable objects.
     * @param event the <code>KeyedEvent</code> being processed.
     * @throws WTException if an error occurs during processing or retrieving the buildable objects.
     */
    protected void processPreSaveBuildableObjects(WTCollection
      preSaveBuildables, KeyedEvent event) throws WTException {

        // Skipped while the service's own writes are in progress.
        if (isBuildInProgress()) {
            return;
        }

        if (preSaveBuildables == null || preSaveBuildables.size() <= 0) {
            return;
        }
        // Every member must be a BuildableObject for the array cast below.
        HashSet instances = new HashSet();
        instances.addAll(preSaveBuildables.persistableCollection());

        // Group relevant objects by their participateInBuild delegates
        WTHashSet rejected = new WTHashSet();

        BuildDelegateFactory df = new BuildDelegateFactory();

        // The factory groups the objects by participate delegate.
        Map partMap = df.getParticipateInBuildDelegateMap((BuildableObject[]) instances.
          toArray(new BuildableObject[] {}));
        Iterator entries2 = partMap.entrySet().iterator();

        while (entries2.hasNext()) {
            Map.Entry entry = (Map.Entry) entries2.next();
            ParticipateInBuildDelegate pibd = (ParticipateInBuildDelegate) entry.getKey();
            Object[] instances2 = (Object[]) entry.getValue();
            WTCollection c =
              pibd.getObjectsNotParticipatingInBuild(new WTHashSet(Arrays.asList(
              instances2)));
            if (c != null && c.size() > 0) rejected.addAll(c);
        }

        // Rejected objects are dropped; the rest go on only when any remain.
        instances.removeAll(rejected);

        // Nothing remains when every object was rejected.
        if (instances.size() > 0) {
            processBuildableObjects(new WTHashSet(instances), event);
        }
    }

    /**
     * Gets the cached candidate occurrences that are not marked as built.
     * 
     * @return WTHashSet
     */
    public WTHashSet getCandidateOccurrences() throws WTException {

        // Scans every link's candidate list in OtherBuildableOccsCache, which must be in the
        // context.
        WTHashSet result = new WTHashSet();

        // The table exists only while build runs.
        HashMap map = (HashMap) MethodContext.getContext().get(
          "StandardBuildService.OtherBuildableOccsCache");

        Iterator keys = map.keySet().iterator();

        while (keys.hasNext()) {
            Object key = keys.next();
            Iterator values = ((ObjectVector) map.get(key)).getVector().
              listIterator();
            while (values.hasNext()) {
                BuildableOccurrence occ =
                  (BuildableOccurrence) values.next();
                // Candidates marked as built since loading are left out.
                if (!BuildHelper.isMarkedAsBuilt(occ)) {
                    result.add(occ);
                }
            }
        }

        return result;
    }

    /**
     * Returns the BuildRules to be built for the specified BuildSources.
     *
     * @param sources a <code>(WTCollection)</code> containing BuildSource instances
     * @param targets a <code>(WTCollection)</code> containing BuildTarget instances
     * @param computeAll <code>boolean</code> passed on to the target and rule computation
     */
    @Override
    public WTCollection getRulesToBeBuiltForSources(WTCollection sources,
                                                    WTCollection targets,
                                                    boolean computeAll) throws
        WTException {


        // computeAll is passed through as the flag that decides whether info messages are sent, in
        // both steps.
        WTCollection []tmp =
            getTargetsToBuildForSources(sources, targets, computeAll);

        // Rule selection runs on the two computed target groups and may throw
        // NoRulesToBuildException.
        Object[] container =
            getRulesToBeBuiltForTargets(tmp[0], tmp[1], computeAll);

        List ruleList = (List) container[0];

        // Index 0 of the result array is the rule list, returned as a set.
        return new WTHashSet(ruleList);
    }


	/**
     *  Deletes the BuildRules of the BuildSources in the event target,
     *  unless the objects are converted to private working copies.
	 */
    private void deleteBuildRulesForPreConvert(WorkInProgressServiceEvent wipevent) throws WTException {

        // Converting to a private working copy keeps the rules.
        if(wipevent.getWipState() == WorkInProgressState.PRIVATE_WORKING) {
            if (logger.isDebugEnabled())
                logger.debug("converting from regular to private working thus no deletion of rule require, returning...");
            return;
        }

        // Only collection targets are handled; any other event target returns without change.
        Object eobj = wipevent.getEventTarget();
        WTCollection sources = null;
        // The build sources in the event.
        if(eobj instanceof WTCollection) {
            sources = ((WTCollection) eobj).subCollection(BuildSource.class);
        }
        else {
            //skip if it is not a collection
            return;
        }
        //expand the source set and delete all the rules found
        WTSet rules =  (WTSet) BuildServiceUtility.expand(sources, BuildRule.class,
								                          "buildTarget", null,
								                          true, true);
        // Every rule found from those sources is removed server-side.
        PersistenceServerHelper.manager.remove(rules);
     }


	/**
	 * Dispatches a pre build event to all the listeners.
	 *
	 * @param	rules list of BuildRules
	 * @param	configSpec - the <code>ConfigSpec</code>
	 */
	private void dispatchPreBuildServiceEvent(List rules,
											  ConfigSpec configSpec) throws WTException {
		//dispatch build pre event
		WTHashSet targets = new WTHashSet();
		// Collects the distinct targets of the rules for the event.
		for(int i = 0; i < rules.size(); i++) {
			targets.add(((BuildRule) rules.get(i)).getBuildTarget());
		}
		// Vetoable, so a listener that throws stops buildTarget, whose transaction is then rolled
		// back.
		getManagerService().dispatchVetoableEvent(
					new BuildServiceEvent("PRE_BUILD",
										  targets, configSpec),
					BuildServiceEvent.generateEventKey(
					"PRE_BUILD"));
	}

	/**
	 * Dispatches a post build event to all the listeners.
	 *
	 * @param	targets list of BuildTargets
	 * @param	configSpec - the <code>ConfigSpec</code>
	 */
	private void dispatchPostBuildServiceEvent(WTCollection targets,
											   ConfigSpec configSpec,
											   WTKeyedMap secondaryItems)
        throws WTException {
		// Carries the built targets and the target-to-source map filled during build as secondary
		// items.
		getManagerService().dispatchVetoableEvent(
					new BuildServiceEvent("POST_BUILD", targets,
										  configSpec, secondaryItems),
					BuildServiceEvent.generateEventKey(
					"POST_BUILD"));
	}

    /**
     * Dispatches a build service event to all the listeners.
     *
     * @param	type type of the build service event
     * @param	targets list of BuildTargets
     * @param	configSpec - the <code>ConfigSpec</code>
     * @param	secondaryItems containing custom data
     */
    private void dispatchBuildServiceEvent(String type,	WTCollection targets,
										   ConfigSpec configSpec,
										   WTKeyedMap secondaryItems)
        throws WTException {
		// The event type string also forms the event key, e.g. "NOTIFY_CHANGE_BUILDRULE".
		getManagerService().dispatchVetoableEvent(
					new BuildServiceEvent(type, targets, configSpec,
										  secondaryItems),
					BuildServiceEvent.generateEventKey(type));
    }

    /**
     * Loads an attribute container for each IBA holder among the given objects that has none, in
     * one call.
     */
    private void refreshAttributeContainer(WTCollection mostCurrent) throws WTException {
        try {

            // Non-holders are ignored.
            WTCollection onlyIBAs = mostCurrent.subCollection(IBAHolder.class);
            if(onlyIBAs.size() > 0) {
                WTCollection refresh = new WTHashSet();
                Iterator ibaitr = onlyIBAs.persistableIterator();
                while(ibaitr.hasNext()) {
                    IBAHolder ih = (IBAHolder) ibaitr.next();
                    // Holders that already have a container are left as they are.
                    if(ih.getAttributeContainer()==null)
                        refresh.connect( (Persistable) ih, onlyIBAs);
                }
                // No call is made when every holder already has a container.
                if(refresh.size()>0) {
                    IBAValueHelper.service.refreshAttributeContainer(refresh);
                }
            }
        } catch (RemoteException e) {
            // A RemoteException from the IBA service is wrapped in WTException.
            throw new WTException(e);
        }
    }
	
	
}
