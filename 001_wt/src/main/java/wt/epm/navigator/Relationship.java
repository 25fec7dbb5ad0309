/*
 * Describes one navigation step from a seed class to an other-side class, together with a
 * configuration, filters and the relationships to run next from its rows. A subclass supplies a
 * RelationshipHandler through constructHandler. process runs that handler over the context's
 * seeds, and processRecursion gathers the rows into a ResultSet under the context's selector. A
 * copy made with the copy constructor gets its own filter list and configuration duplicate, but
 * shares the include and joint containers.
 */
package wt.epm.navigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import wt.epm.navigator.query.RelationshipHandler;
import wt.epm.navigator.query.ResultSet;
import wt.epm.util.log.EPMLogger;
import wt.fc.Persistable;
import wt.util.WTException;

/**
 * A way from seed objects to other objects (through links, build rules, derived representations
 * ...), with its configuration, filters and the relationships included from its rows. Subclasses
 * build the handler that runs it.
 */
public abstract class Relationship
{
	private Class<? extends Persistable> seedClass ;
	private Class<? extends Persistable> otherSideClass ;
	private Configuration configuration ;
	/**
	 * Filters are only added to this list; getFilters hands out a read-only view of it.
	 */
	private List<Filter> filters = new ArrayList<Filter>() ;
	/**
	 * Created on the first include call and null until then.
	 */
	private RelationshipContainer includes ;
	private RelationshipContainer joints ;

	protected Relationship( Class<? extends Persistable> seedClass, Class<? extends Persistable> otherSideClass )
	{
		this.seedClass = seedClass ;
		this.otherSideClass = otherSideClass ;
	}

	/** Copies options and filters; includes and the configuration are shared. */
	protected Relationship( Relationship other )
	{
		seedClass = other.seedClass ;
		otherSideClass = other.otherSideClass ;
		// The copy gets the configuration's duplicate instead of the same object.
		configuration = other.configuration == null ? null : other.configuration.duplicate() ;
		// A new list holding the same Filter objects, which works because a Filter never changes
		// its expression in place.
		filters.addAll( other.filters ) ;
		// Includes and joints stay shared, so once the container exists an include added through
		// either relationship shows up in both.
		includes = other.includes ;
		joints = other.joints ;
	}

	public abstract Relationship duplicate() ;

	protected static ClassAlias createPrivateAlias( String name, String shortName ) { return new ClassAlias( name, shortName ) ;}

	public Class<? extends Persistable> getSeedClass() { return seedClass ;}
	public Class<? extends Persistable> getOtherSideClass() { return otherSideClass ;}

	public Configuration getConfiguration() { return configuration ;}
	public void setConfiguration( Configuration configuration ) { this.configuration = configuration ;}

	public void filterBy( Filter ...filters ) { this.filters.addAll( Arrays.asList( filters ) ) ;}
	public void filterBy( List<Filter> filters ) { this.filters.addAll( filters ) ;}
	public List<Filter> getFilters() { return Collections.unmodifiableList( filters ) ;}

	/** Runs the relationships on the objects the connector names in this relationship's rows. */
	public void include( String id, Connector connector, Relationship[] relationships )
	{
		if( includes == null ) includes = new RelationshipContainer() ;
		// Each relationship is added at depth 1 under the same id, and repeated calls add to the
		// same container.
		for( Relationship r : relationships ) includes.add( new RelationshipContainer.RelationshipConnection( id, connector, r, 1 ) ) ;
	}

	public RelationshipContainer getIncludes() { return includes ;}
	public RelationshipContainer getJoints() { return joints ;}

	/**
	 * No option is supported unless a subclass says otherwise.
	 */
	public boolean isSupported( NavigationOption option ) { return false ;}

	/** The handler running this relationship, or null when it runs through process. */
	protected RelationshipHandler constructHandler( Selector selector ) throws WTException { return null ;}

	/** Runs the relationship's handler from the context's seeds. */
	protected List<? extends Object[]> process( ExecutionContext context ) throws WTException
	{
		RelationshipHandler rh = constructHandler( context.getSelector() ) ;
		// A subclass must override either constructHandler or process; otherwise running it fails
		// with this exception.
		if( rh == null ) throw new EPMNavigatorException( getClass().getName() + " has no handler" ) ;
		// The handler fills a fresh ResultSet built with its own selector, and only the rows are
		// returned.
		return rh.process( context.getSeedSource(), new ResultSet( null, rh.getSelector() ) ).getRows() ;
	}

	protected NavigationResult processRecursion( ExecutionContext context ) throws WTException
	{
		// Rows come from process, so overriding process also changes what recursion returns.
		ResultSet rs = new ResultSet( null, context.getSelector() ) ;
		for( Object[] row : process( context ) ) rs.addRow( row ) ;
		return rs ;
	}

	protected String optionsToString()
	{
		List<String> f = filtersToString() ;
		// Gives an empty string when there are no filters, and otherwise a string such as
		// filters=[...].
		return f.isEmpty() ? "" : "filters=" + f ;
	}

	protected List<String> filtersToString()
	{
		List<String> out = new ArrayList<String>() ;
		for( Filter f : filters ) out.add( f.toString() ) ;
		return out ;
	}

	public void debug( EPMLogger logger, String prefix )
	{
		logger.debug( prefix + this ) ;
		// The configuration is logged three spaces deeper than this relationship.
		if( configuration != null ) configuration.debug( logger, prefix + "   " ) ;
	}

	@Override
	public String toString()
	{
		// Example: a subclass R from class Seed to class Other with one filter prints R(Seed ->
		// Other, filters=[...]); with no filters the comma part is left out.
		return getClass().getSimpleName() + "(" + seedClass.getSimpleName() + " -> " + otherSideClass.getSimpleName()
				+ ( optionsToString().isEmpty() ? "" : ", " + optionsToString() ) + ")" ;
	}
}
