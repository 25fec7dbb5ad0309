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

/**
 * Build service whose occurrence queries read per-request caches held in the MethodContext, keyed
 * by persisted object id, rather than querying the database.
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
	
	public static final String KEY_ID_SEPARATOR = "&&";
	
    public static final String ITERATION_ON_BRANCH_CHECKEDOUT = "StandardBuildService.IterationOnBranchCheckedOut";

	/*****
	 * ---------------------------------------------------------
	 * The following constant strings identify the names of the attributes
	 * in the method server context.
	 **/
	private static final String BUILTCACHE = "StandardBuildService.BuiltCache";
	private static final String BUILTLINKSCACHE = "StandardBuildService.BuiltLinksCache";
	private static final String BUILTLINKSCACHE_PARENT2CHILD = "StandardBuildService"
			+ ".BuiltLinksCacheParent2Child";
	private static final String OTHERBUILDABLELINKSCACHE = "StandardBuildService"
			+ ".OtherBuildableLinksCache";
	private static final String OTHERNONBUILDABLELINKSCACHE = "StandardBuildService"
			+ ".OtherNonBuildableLinksCache";
	private static final String OTHERBUILDABLEOCCSCACHE = "StandardBuildService"
			+ ".OtherBuildableOccsCache";
	private static final String OTHERNONBUILDABLEOCCSCACHE = "StandardBuildService"
			+ ".OtherNonBuildableOccsCache";
	private static final String OCCNAMESSCACHE = "StandardBuildService.OccNamesCache";
	private static final String OCCURRENCESTOSAVE = "StandardBuildService"
			+ ".OccurrencesToSave";
	private static final String USESOCCURRENCESDATA = "StandardBuildService"
			+ ".UsesOccurrencesData";
    
    private static final EPMLogger logger = EPMLogger
            .getLogger(StandardBuildService.class);
    
    public String getConceptualClassname()
	{
		return CLASSNAME;
	}
    
    /**
     * Always use this factory rather than the constructor, so initialize() runs before the
     * instance is handed out.
     */
    public static StandardBuildService newStandardBuildService()
			throws WTException
	{
		StandardBuildService instance = new StandardBuildService();
		instance.initialize();
		return instance;
	}
    
	@Override
	public QueryResult buildTargetsForSource(BuildSource buildSource)
	throws WTException, NoRulesToBuildException
	{
		if(buildSource == null)
		{
			// The argument names which parameter was null in the resource message for key "0".
			Object obj[] = {"source"};
            throw new WTException(RESOURCE, "0", obj);  
		}
		
		// Only this overload and buildTarget(BuildTarget) reject null. The ConfigSpec overloads
		// wrap whatever they get into a one-element array.
		return buildTargetsForSource(buildSource, null);
	}
	

	@Override
	public QueryResult buildTargetsForSource(BuildSource buildSource,
			ConfigSpec cspec) throws WTException, NoRulesToBuildException 
	{		
		return buildTargetsForSource(new BuildSource[] { buildSource }, cspec);
	}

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
		// One target goes in, so the first element of the result is the built copy of it.
		return (BuildTarget) buildTarget(new BuildTarget[] { buildTarget }, cspec).nextElement();
	}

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
	        // The factory's parameter types come from the link's introspected role classes, not
	        // from the runtime classes of roleA and roleB.
	        LinkInfo info = WTIntrospector.getLinkInfo(linkClass);
	        Class classes[] = { info.getRoleA().getValidClass(),
	                        info.getRoleB().getValidClass() };
	        Object objs[] = { roleA, roleB };
	        Method method;
	        try
	        {
	            // The factory name is "new" plus the part of the class name after the last '.'.
	            // For wt.part.WTPartUsageLink this looks up newWTPartUsageLink(roleAClass,
	            // roleBClass).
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
	            // Invoked with a null receiver, so the factory must be static, or reflection
	            // throws NullPointerException. The result must be a BuildableLink, or the cast
	            // throws ClassCastException, which is not wrapped.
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
	            // The usage link type is only set when one is valid for roleA. Otherwise the link
	            // keeps the type its factory gave it. The cast needs the link to implement Typed.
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
	 * Same checks and construction as the four-argument overload.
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
	
	@Override
	public QueryResult getTargetsForSources(QueryResult inputs,	Class targetClass) throws WTException {
		return (new BuildDelegateFactory()).getTargetsForSourcesDelegate(targetClass)
				.getTargetsForSources(inputs, targetClass);
	}

	@Override
	public void markAsNeeded(BuildableObject needed) throws WTException {
		// Sets the flag that getBuiltQuantity and getBuiltOccurrenceCount filter on.
		needed.getSourceIdentification().setBuiltByApplication(true);		
	}

	@Override
	public QueryResult getCandidateOccurrences(OccurrenceableLink buildLink) throws WTException {
		if (logger.isTraceEnabled()) {
            logger.trace("Entering getCandidateOccurrences with link = " + buildLink);
        }
		ObjectVector candidates = new ObjectVector();
		// The caches are keyed by object id, so a link that is not persistent always yields no
		// candidates.
		if(PersistenceHelper.isPersistent(buildLink))
		{
			Long id = PersistenceHelper.getObjectIdentifier(buildLink).getId();
			ObjectVectorIfc otherBuildableOccs = (ObjectVectorIfc) ((HashMap) MethodContext.getContext()
					.get(OTHERBUILDABLEOCCSCACHE)).get(id);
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
        // A PartUsesOccurrence adds its quantity amount and any other occurrence adds 1. For
        // example, part occurrences of 2.5 and 1.0 plus one plain occurrence give 4.5.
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

	@Override
	public WTCollection getNonBuildableOccurrences(OccurrenceableLink buildLink) throws WTException {
		
		if (logger.isTraceEnabled()) {
            logger.trace("Entering getNonBuildableOccurrences with link = " + buildLink);
        }
		
		WTCollection occurrences = null;
		// A link that is not persistent, or has no cache entry, ends with occurrences null and so
		// returns an empty set.
		if(PersistenceHelper.isPersistent(buildLink)) {
			Long id = PersistenceHelper.getObjectIdentifier(buildLink).getId();
			occurrences = (WTCollection)((HashMap)MethodContext.getContext().get(OTHERNONBUILDABLEOCCSCACHE)).get(id);
		}
				
		if (logger.isTraceEnabled()) {
            logger.trace("Leaving getNonBuildableOccurrences with occurrences "
                                    + occurrences);
        }
		
		// Always a new set, never the cached collection itself.
		return occurrences == null ? new WTHashSet() : new WTHashSet(occurrences);
	}

	@Override
	public double getNonBuildableQuantity(OccurrenceableLink buildLink) throws WTException {
		if (logger.isTraceEnabled()) {
            logger.trace("Entering getNonBuildableQuantity with link = " + buildLink);
        }
        // Same weighting as getToBeBuiltQuantity, applied to the non-buildable occurrences instead
        // of the unbuilt candidates.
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

	@Override
	public long getNonBuiltOccurrenceCount(OccurrenceableLink buildLink) throws WTException {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering getNonBuiltOccurrenceCount with link = " + buildLink);
        }
        WTCollection occurrences = getNonBuildableOccurrences(buildLink);
        // Counts every non-buildable occurrence, with no builtByApplication filter, unlike
        // getBuiltOccurrenceCount.
        long count = occurrences.size();
        if (logger.isTraceEnabled()) {
            logger.trace("Leaving getNonBuiltOccurrenceCount with " + count);
        }
        return count;
	}

	@Override
	public WTCollection getBuiltOccurrences(OccurrenceableLink buildLink) throws WTException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getBuiltOccurrences with link = " + buildLink);
        }
        WTHashSet occurrences = new WTHashSet();
        // Built occurrences are cached per context, that is, the link's role-A object. They are
        // then narrowed to those that belong to this link.
        QueryResult qrBoccs = getBuiltOccurrences((UsesOccurrenceContext) buildLink.getRoleAObject());

        while(qrBoccs.hasMoreElements())
        {
            UsesOccurrence builtOccurrence = (UsesOccurrence) qrBoccs.nextElement();
            if (logger.isDebugEnabled()) {
                logger.debug("uo =  " + builtOccurrence + " link = " + builtOccurrence.getLink());
            }

            // Occurrences without a link can never match and are skipped.
            if(builtOccurrence.getLink() != null)
            {
                // Persistent occurrences are matched by persistent identity. Transient ones fall
                // back to equals(), since they have no identifier to compare.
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

	@Override
	public double getBuiltQuantity(OccurrenceableLink buildLink) throws WTException {
		 if (logger.isTraceEnabled()) {
	            logger.trace("Entering getBuiltQuantity with link = " + buildLink);
	        }
        WTCollection occurrences = getBuiltOccurrences(buildLink);
        double quantity = 0.0;
        // Only occurrences whose source was marked by markAsNeeded count. Each is weighted as in
        // getToBeBuiltQuantity.
        for(Iterator itr = occurrences.persistableIterator(); itr.hasNext();)
        {
            BuildableObject link = (BuildableObject) itr.next();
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

	@Override
	public QueryResult getBuiltOccurrences(UsesOccurrenceContext buildTarget) throws WTException {
		if (logger.isTraceEnabled()) {
            logger.trace("Entering getBuiltOccurrences with buildTarget = "
                                    + buildTarget);
        }
        // The map under BUILTCACHE must already be in the MethodContext. A target with no entry
        // gives an empty QueryResult.
        HashMap builtOccurrences = (HashMap) MethodContext.getContext().get(BUILTCACHE);

        Vector result = new Vector();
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
            // Returns the first occurrence whose source identification equals buildSource, or null
            // if none matches or the link has no built occurrences.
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
	
	
	
	 @Override
	    public WTValuedMap buildTarget(WTCollection buildTargets, ConfigSpec cSpec)
	            throws WTException, NoRulesToBuildException
	    {
	        if(buildTargets == null)
	        {
	            Object obj[] = {"targets"};
	            throw new WTException(RESOURCE, "0", obj);
	        }
	        // Delegates with a new empty set as the second argument. Only null buildTargets is
	        // rejected here.
	        return buildTarget(buildTargets, new WTHashSet(), cSpec);
	}
	
	
}
