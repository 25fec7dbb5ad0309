/*
 * Runs one relationship connection for a seed source, gives its result to the navigator's
 * collector, and then runs nested contexts for the relationship's includes and joints. Before
 * running, it registers key aliases on its selector; the value at each key's column index in every
 * result row is gathered into a set. Those sets then become the seeds of nested contexts. The
 * navigation context is held directly or found through a chain of super contexts; the constructors
 * require one of the two. The order inside execute matters: keys are registered before the query
 * runs so their columns come back, and nested contexts run only after the key sets are filled.
 */
package wt.epm.navigator;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import wt.epm.navigator.query.RelationshipHandler;
import wt.epm.navigator.query.ResultGraph;
import wt.epm.navigator.query.ResultSet;
import wt.epm.navigator.query.Tracer;
import wt.epm.navigator.relationship.BuildLinks;
import wt.epm.navigator.seedsource.ModelItemSeeds;
import wt.fc.collections.WTHashSet;
import wt.util.WTException;

public class ExecutionContext
{
	/**
	 * Parent context to fall back on when no navigation context is held directly.
	 */
	private ExecutionContext superContext = null ;
	
	private EPMNavigator.NavigationContextImpl navigationContext = null ;
	
	private SeedSource seedSource ;
	
	private RelationshipContainer.RelationshipConnection connection ;
		
	/**
	 * Built lazily by getSelector from the connection; key registration and select changes are
	 * made on this instance.
	 */
	private Selector selector = null ;
	
	public ExecutionContext( ExecutionContext superContext, SeedSource seedSource, RelationshipContainer.RelationshipConnection rc ) throws WTException
	{
		this.superContext = superContext ;
		this.seedSource = seedSource ;
		connection = rc ;
		checkNavigationContext() ;
	}
	
	public ExecutionContext( EPMNavigator.NavigationContextImpl navigationContext, SeedSource seedSource, RelationshipContainer.RelationshipConnection rc ) throws WTException
	{
		this.navigationContext = navigationContext ;
		this.seedSource = seedSource ;
		connection = rc ;
		checkNavigationContext() ;
	}

	/**
	 * Every context is checked here, so following the super chain always ends at a non-null
	 * navigation context.
	 */
	private void checkNavigationContext() throws WTException
	{
		if( navigationContext == null && superContext == null )
			throw new EPMNavigatorException( "Navigation context is null" ) ;
	}
	
	public EPMNavigator.NavigationContextImpl getNavigationContext() 
	{ 
		return navigationContext != null 
			? navigationContext 
			: superContext == null 
				? null
				: superContext.getNavigationContext() ;
	}
	
	public EPMNavigator getNavigator()
	{
		return getNavigationContext().getNavigator() ;
	}
	
	public EPMNavigatorSession getSession()
	{
		return getNavigator().getSession() ;
	}
	
	public Collector getCollector() 
	{ 
		return getNavigator().getCollector() ;
	}
	
	/**
	 * Works on a duplicate of the connection's selector, so the keys registered by this context
	 * stay on its own copy. A connection that supplies no selector is an error.
	 */
	public Selector getSelector() throws WTException
	{
		if( selector == null )
		{
			selector = connection.getSelector( this ) ;
			if( selector == null ) throw new EPMNavigatorException( "Selector is not defined" ) ;
			selector = selector.duplicate() ;
			selector.markSize() ;
		}
		return selector ;
	}
	
	public SeedSource getSeedSource() { return seedSource ;}
	
	public String getId() { return connection.getId() ;}
	
	public Connector getConnector() { return connection.getConnector() ;}
	
	public Relationship getRelationship() { return connection.getRelationship() ;}
	
	public boolean isRecursion() { return connection.isRecursion() ;}
	public int getRecursionDepth() { return connection.getRecursionDepth() ;}

	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	// Keys
	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	private Map<Integer,Set<Object>>	keyValues  = null ;
	/**
	 * Key buffers are kept in keyValues, which maps a selector column index to the set of values
	 * seen in that column. It stays null until the first key is registered.
	 */
	private void registerKeys( Map<ClassAlias,Set<Object>> keys ) throws WTException
	{
		if( keys != null ) for( Map.Entry<ClassAlias,Set<Object>> key : keys.entrySet() )
			registerKey( key.getKey(), key.getValue() ) ;
	}
	
	private void registerKeys( Collection<ClassAlias> keys ) throws WTException
	{
		if( keys != null ) for( ClassAlias key : keys ) registerKey( key ) ;
	}

	public int registerKey( ClassAlias key ) throws WTException { return registerKey( key, new HashSet<Object>() ) ;}
	
	/**
	 * The selector assigns the column index for the alias, and the buffer is stored under it. If
	 * the selector returns an index already present, the earlier buffer is replaced. A null key
	 * registers nothing and returns -1.
	 */
	public int registerKey( ClassAlias key, Set<Object> buffer ) throws WTException
	{
		if( key != null )
		{
			if( keyValues == null ) keyValues = new HashMap<Integer,Set<Object>>() ;
			int index = getSelector().registerKey( key ) ;
			keyValues.put( index, buffer ) ;
			return index ;
		}
		return -1 ;
	}
	
	/**
	 * For each registered index, the row's value at that index is added to its set; repeated
	 * values collapse because the buffers are sets. With key index 2 and rows [a,b,x] and [c,d,x],
	 * the set ends as {x}.
	 */
	private void setKeyValues( Object[] keyValues )
	{
		if( this.keyValues != null )
			for( Map.Entry<Integer,Set<Object>> keySet : this.keyValues.entrySet() )
				keySet.getValue().add( keyValues[ keySet.getKey() ] ) ;
	}
	
	/**
	 * With one key, the live buffer itself is returned. With several, their buffers are merged
	 * into a new set, for example {1,2} and {2,3} give {1,2,3}. Without any registered keys the
	 * result is null.
	 */
	private Set<Object> getKeyValues( Connector cnr ) throws WTException
	{
		if( null == keyValues ) return null ;
		
		Set<ClassAlias> keys = cnr.getKeys() ;
		
		if( 1 == keys.size() ) return keyValues.get( getSelector().getKeyIndex( keys.iterator().next() ) ) ;
		
		Selector       selector = getSelector() ;
		Set<Object> allKeyValues = new HashSet<Object>() ;
		
		for( ClassAlias key : keys ) allKeyValues.addAll( keyValues.get( selector.getIndexOf( key ) ) ) ;
		
		return allKeyValues ;
	}
	
	/**
	 * The nested context takes the navigation context directly rather than this context as its
	 * super context, and is seeded by the values gathered for the connector's keys.
	 */
	protected ExecutionContext createNestedExecuteContext( RelationshipContainer.RelationshipConnection rc ) throws WTException
	{
		SeedSource s = new CollectionSeedSource( getKeyValues( rc.getConnector() ) ) ;
		return new ExecutionContext( getNavigationContext(), s, rc ) ;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	// Result Processing
	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	private void processResult( NavigationResult result ) throws WTException
	{
		// Key values are gathered from every row before the result goes to the collector, so they
		// are complete when includes and joints run.
		Iterator<Object[]> ki = result.rowIterator() ;
		while( ki.hasNext() ) setKeyValues( ki.next() ) ;
		
		addResult( result ) ;
	}
	
	private void addResult( NavigationResult result ) throws WTException
	{
		// The result is named after the connection id so the collector can tell results from
		// different connections apart.
		result.setName( getId() ) ;
		getCollector().addResult( result ) ;
	}
	
	public final void execute() throws WTException
	{
		Relationship rel = getRelationship() ;
		
		// The joint key sets are registered with the same set objects that jointKeyValues holds,
		// so filling them while rows are read fills the joint buffers directly. Include keys get
		// fresh sets.
		registerKeys( prepareJointKeyValues() ) ;
		registerKeys( rel.getIncludes() == null ? null : rel.getIncludes().getKeys() ) ;
		
		processResult( process( rel ) ) ;
		
		processIncludes() ;
		processJoints() ;
	}
	private NavigationResult process( Relationship rel ) throws WTException
	{
		// The traced path is taken for recursion, for a relationship with a configuration, or when
		// OTHERSIDE is already selected. It works on a further duplicate that has both a seed
		// column (SEED_ID unless SEED is present) and OTHERSIDE selected. The context's own
		// selector, with its key indexes, is left as it was.
		if( isRecursion() || rel.getConfiguration() != null || getSelector().isSelected( SelectItem.OTHERSIDE ) )
		{
			Selector s = getSelector().duplicate() ;
			if( !s.isSelected( SelectItem.SEED    ) && !s.isSelected( SelectItem.SEED_ID    ) ) s.select( SelectItem.SEED_ID ) ;
			if( !s.isSelected( SelectItem.OTHERSIDE )                                         ) s.select( SelectItem.OTHERSIDE ) ;
			
			RelationshipHandler rh = rel.constructHandler( s ) ;
			// When the relationship builds no handler, it processes the recursion itself with this
			// context.
			if( null == rh ) return rel.processRecursion( this ) ;
			
			Tracer t = new Tracer( rh ) ;

			WTHashSet   seeds = new WTHashSet( getSeedSource().getSeeds() ) ;
			// A BuildLinks relationship over ModelItemSeeds is traced from the seed source at
			// depth 1. Anything else is traced from a set of the seeds, to the recursion depth or
			// else one level.
			ResultGraph process 
				=( rel instanceof BuildLinks && getSeedSource() instanceof ModelItemSeeds )
			     ? t.trace( getSeedSource(), 1)
			     : t.trace( seeds, true, isRecursion() ? getRecursionDepth() : 1 ) ;
			
			return process ;
		}
		else
		{
			// Plain single pass: the handler is built on the context's own selector and its rows
			// go into a new ResultSet.
			RelationshipHandler rh = rel.constructHandler( getSelector() ) ;
			if( null == rh ) return rel.processRecursion( this ) ;
			return rh.process( getSeedSource(), new ResultSet( null, rh.getSelector() ) ) ;
		}
	}
	
	
	//---------------------------------------------------------------------------------------------------------------
	// Includes processing
	//---------------------------------------------------------------------------------------------------------------
	protected void processIncludes() throws WTException
	{
		// A SEED connector reruns from this context's own seeds, while any other connector is
		// seeded by the values collected for its keys. Each include context registers the same
		// joint sets, so rows found by includes also feed this context's joints.
		Relationship rel = getRelationship() ;
		if( rel.getIncludes() != null )
		{
			for( RelationshipContainer.RelationshipConnection rc : rel.getIncludes().getRelationships() )
			{
				Connector       cnr = rc.getConnector() ;
				SeedSource seedSource = Connector.SEED == cnr ? getSeedSource() : new CollectionSeedSource( getKeyValues( cnr ) ) ;
				ExecutionContext ec = new ExecutionContext( getNavigationContext(), seedSource, rc ) ;
				ec.registerKeys( jointKeyValues ) ;
				ec.execute() ;
			}
		}
	}
	
	
	/**
	 * Buffers for joint keys, keyed by class alias; they are shared with include contexts through
	 * registerKeys.
	 */
	private Map<ClassAlias,Set<Object>> jointKeyValues = null ;
	/**
	 * Puts a new empty set for every joint key, reusing the map if it exists. It returns null when
	 * the relationship has no joints and the map was never created.
	 */
	private Map<ClassAlias,Set<Object>> prepareJointKeyValues() throws WTException
	{
		Relationship rel = getRelationship() ;
		Set<ClassAlias> keys = rel.getJoints() == null ? null : rel.getJoints().getKeys() ;
		if( keys != null )
		{ 
			if( jointKeyValues == null ) jointKeyValues = new HashMap<ClassAlias,Set<Object>>() ;
			for( ClassAlias key : keys ) jointKeyValues.put( key, new HashSet<Object>() ) ;
		}
		return jointKeyValues ;
	}
	
	/**
	 * Same merging as getKeyValues, but the buffers are looked up by alias rather than by selector
	 * column index.
	 */
	private Set<Object> getJointKeyValues( Connector cnr ) throws WTException
	{
		if( null == jointKeyValues ) return null ;
		
		Set<ClassAlias> keys = cnr.getKeys() ;
		
		if( 1 == keys.size() ) return jointKeyValues.get( keys.iterator().next() ) ;
		
		Set<Object> allKeyValues = new HashSet<Object>() ;
		
		for( ClassAlias key : keys ) allKeyValues.addAll( jointKeyValues.get( key ) ) ;
		
		return allKeyValues ;
	}
	
	
	/**
	 * Runs after processIncludes in execute, so each joint is seeded with values gathered both by
	 * this context and by its includes.
	 */
	protected void processJoints() throws WTException
	{
		Relationship rel = getRelationship() ;
		if( rel.getJoints() != null )
		{
			for( RelationshipContainer.RelationshipConnection rc : rel.getJoints().getRelationships() )
			{
				Connector       cnr = rc.getConnector() ;
				SeedSource seedSource = new CollectionSeedSource( getJointKeyValues( cnr ) ) ;
				ExecutionContext ec = new ExecutionContext( getNavigationContext(), seedSource, rc ) ;
				// getSelector creates and caches the nested selector here, so the SEED key
				// registered now is still present when execute runs the query.
				ec.getSelector().registerKey( ClassAlias.SEED ) ;
				ec.execute() ;
			}
		}
	}
}
