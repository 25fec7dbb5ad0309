/*
 * Models a query over aliased classes, with textual joins, filters, a selector of output columns
 * and optional configuration rules. Callers register classes with newFromClass, connect them with
 * join, add filters and a selector, then call execute. Without rules, executeQuery writes the
 * select, from, join, seed and filter parts into a fresh QueryBuilder and runs it. It drops rows
 * that break class restrictions and maps each remaining raw row into the selector's columns before
 * handing it to the collector.
 */
package wt.epm.navigator.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.epm.navigator.AttributeAlias;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.Configuration;
import wt.epm.navigator.EPMNavigatorException;
import wt.epm.navigator.ExtendedAlias;
import wt.epm.navigator.Filter;
import wt.epm.navigator.NavigatorUtils;
import wt.epm.navigator.SeedSource;
import wt.epm.navigator.SelectItem;
import wt.epm.navigator.Selector;
import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.Mastered;

/**
 * A query over the classes of a relationship (seed, link, other side and private aliases), their
 * joins and filters. Executed from a seed source, it is written in the stand-in's query language
 * and run on the in-memory store; each result row is turned into the selector's columns and handed
 * to the collector. With configuration rules, the rules pick the iterations of the iterated class.
 */
public class NavigatorQuery
{
	/**
	 * Insertion order matters, because both the from clause and the restriction check walk the
	 * classes in registration order.
	 */
	private Map<ClassAlias,FromClass> fromClasses = new LinkedHashMap<ClassAlias,FromClass>() ;
	private List<String> joins = new ArrayList<String>() ;
	private List<Filter> filters = new ArrayList<Filter>() ;
	private Selector selector ;
	private List<Configuration.Rule> rules = Collections.emptyList() ;
	private ClassAlias iteratedClass = ClassAlias.OTHERSIDE ;
	/**
	 * executeQuery replaces this with a new builder on each run, so parameters from an earlier run
	 * are not reused.
	 */
	private QueryBuilder builder = new QueryBuilder() ;

	public NavigatorQuery() {}

	/**
	 * From classes are duplicated, so their primary joins and restrictions can change per copy.
	 * The join and filter lists are new lists with the same entries. Selector, rules and iterated
	 * class are shared, and the copy starts with its own builder.
	 */
	public NavigatorQuery duplicate()
	{
		NavigatorQuery q = new NavigatorQuery() ;
		for( Map.Entry<ClassAlias,FromClass> e : fromClasses.entrySet() ) q.fromClasses.put( e.getKey(), e.getValue().duplicate() ) ;
		q.joins.addAll( joins ) ;
		q.filters.addAll( filters ) ;
		q.selector = selector ;
		q.rules = rules ;
		q.iteratedClass = iteratedClass ;
		return q ;
	}

	// ------------------------------------------------------------------------
	// Classes and joins
	// ------------------------------------------------------------------------
	public FromClass newFromClass( ClassAlias alias, Class<? extends Persistable> objectClass, FromClass.Type type ) throws WTException
	{
		// A repeated alias throws rather than replacing the class that earlier joins were written
		// against.
		if( fromClasses.containsKey( alias ) ) throw new EPMNavigatorException( "Alias already defined: " + alias ) ;
		FromClass fc = new FromClass( alias, objectClass, type, alias.getName() ) ;
		fromClasses.put( alias, fc ) ;
		return fc ;
	}

	public boolean hasFromClass( ClassAlias alias )
	{
		// An extended alias counts as present when its base is registered, which matches
		// getFromClass building its class on demand.
		return fromClasses.containsKey( alias ) || alias instanceof ExtendedAlias && fromClasses.containsKey( ((ExtendedAlias) alias).getBase() ) ;
	}

	/** The class of the alias; an extended (master) alias is the master of its base alias's class. */
	public FromClass getFromClass( ClassAlias alias )
	{
		FromClass fc = fromClasses.get( alias ) ;
		if( fc == null && alias instanceof ExtendedAlias )
		{
			// Recursion handles a base that is itself extended. Each level appends .master to the
			// base's alias. The class built here is never stored, so every call makes a new one.
			FromClass base = getFromClass( ((ExtendedAlias) alias).getBase() ) ;
			Class<? extends Persistable> master ;
			try { master = NavigatorUtils.getMasterClass( base.getObjectClass() ) ;}
			catch( WTException e ) { throw new IllegalArgumentException( "No master class for " + alias, e ) ;}
			fc = new FromClass( alias, master, FromClass.Type.OPTIONAL, base.getPOMAlias() + ".master" ) ;
		}
		if( fc == null ) throw new IllegalArgumentException( "Alias is not defined: " + alias ) ;
		return fc ;
	}

	/** first.a = second.b */
	public void join( FromClass first, JoinAttribute a, FromClass second, JoinAttribute b )
	{
		// setPrimaryJoin keeps only the first attribute a class is given.
		first.setPrimaryJoin( a ) ;
		second.setPrimaryJoin( b ) ;
		joins.add( first.getPOMAlias() + "." + a.getPath() + " = " + second.getPOMAlias() + "." + b.getPath() ) ;
	}

	/** roleA -- link -- roleB; an iteration on role B is joined through its master when the link holds masters. */
	public void join( FromClass roleA, FromClass link, FromClass roleB ) throws WTException
	{
		join( link, JoinAttribute.ROLE_A, roleA, JoinAttribute.OBJECT ) ;
		// Role A always joins on the object id. Role B joins on the master id when onMaster
		// reports that the link holds masters for an iterated class.
		join( link, JoinAttribute.ROLE_B, roleB, onMaster( link, roleB ) ? JoinAttribute.MASTER_REF : JoinAttribute.OBJECT ) ;
	}

	/** A link class joined on its role B to the other class. */
	public void join( FromClass link, FromClass other ) throws WTException
	{
		join( link, JoinAttribute.ROLE_B, other, onMaster( link, other ) ? JoinAttribute.MASTER_REF : JoinAttribute.OBJECT ) ;
	}

	private static boolean onMaster( FromClass link, FromClass other ) throws WTException
	{
		// Only an iterated class behind a binary link can join through its master. Any failure to
		// look up the role class falls back to an object join.
		if( !Iterated.class.isAssignableFrom( other.getObjectClass() ) || !BinaryLink.class.isAssignableFrom( link.getObjectClass() ) ) return false ;
		try
		{
			return Mastered.class.isAssignableFrom( NavigatorUtils.getRoleClass( (Class<? extends BinaryLink>) link.getObjectClass(), false ) ) ;
		}
		catch( WTException | RuntimeException e ) { return false ;}
	}

	// ------------------------------------------------------------------------
	// Filters, selector, configuration
	// ------------------------------------------------------------------------
	public void addFilters( Filter ...filters ) { this.filters.addAll( Arrays.asList( filters ) ) ;}
	public void addFilters( List<Filter> filters ) { this.filters.addAll( filters ) ;}
	public List<Filter> getFilters() { return Collections.unmodifiableList( filters ) ;}

	public void setSelector( Selector selector ) { this.selector = selector ;}
	public Selector getSelector() { return selector ;}

	public void setConfiguration( Configuration configuration ) throws WTException
	{
		// A null configuration clears the rules but keeps the current iterated class.
		if( configuration == null ) { rules = Collections.emptyList() ; return ;}
		iteratedClass = configuration.getIteratedClass() ;
		rules = new ArrayList<Configuration.Rule>( configuration.configureRulesForHandler( this ) ) ;
	}

	public void setConfigurationRule( Configuration.Rule rule, ClassAlias iterated )
	{
		// A null rule leaves the list empty, so execute then runs the query directly.
		rules = rule == null ? Collections.<Configuration.Rule>emptyList() : Collections.singletonList( rule ) ;
		iteratedClass = iterated ;
	}

	public ClassAlias getIteratedClass() { return iteratedClass ;}

	// ------------------------------------------------------------------------
	// Text
	// ------------------------------------------------------------------------
	public QueryBuilder getBuilder() { return builder ;}

	public String getPOMAlias( ClassAlias alias ) throws WTException { return getFromClass( alias ).getPOMAlias() ;}

	/** The attribute written as a path of the stand-in query language. */
	public AttributeAlias resolveAttribute( AttributeAlias attribute ) throws WTException
	{
		String name = attribute.getAttributeName() ;
		// A null name, or any name outside the four mapped paths, returns the same alias
		// unchanged. Example: masterReference.key.id gives a new alias named mid on the same
		// class.
		if( name == null ) return attribute ;
		switch( name )
		{
			case "thePersistInfo.theObjectIdentifier.id": name = "id" ; break ;
			case "masterReference.key.id": name = "mid" ; break ;
			case "roleAObjectRef.key.id": name = "aid" ; break ;
			case "roleBObjectRef.key.id": name = "bid" ; break ;
			default: return attribute ;
		}
		return new AttributeAlias( attribute.getClassAlias(), name ) ;
	}

	// ------------------------------------------------------------------------
	// Execution
	// ------------------------------------------------------------------------
	public void execute( SeedSource seeds, ResultCollector collector ) throws WTException
	{
		if( !rules.isEmpty() ) new ConfigurationHandler( this, seeds ).process( rules, collector ) ;
		else executeQuery( seeds, collector ) ;
	}

	private void executeQuery( SeedSource seeds, ResultCollector collector ) throws WTException
	{
		if( seeds.getSeeds().isEmpty() ) return ;
		builder = new QueryBuilder() ;
		Selector s = selector ;
		SelectItemBuilder sib = new SelectItemBuilder( this ) ;
		List<SelectItem> items = s.getItems() ;
		int[][] indexes = new int[ items.size() ][] ;
		int[] columnOf = new int[ items.size() ] ;
		// Each item registers its raw columns with the shared builder and gets back their indexes.
		// columnOf records where the item lands in the output row.
		for( int i = 0 ; i < indexes.length ; i++ ) { indexes[ i ] = items.get( i ).build( sib ) ; columnOf[ i ] = s.indexOf( items.get( i ) ) ;}
		Map<Integer,Integer> keyColumns = new LinkedHashMap<Integer,Integer>() ;
		// Only keys that the selector flags as key columns are copied, each from a column built
		// for the bare class alias.
		for( Map.Entry<ClassAlias,Integer> key : s.getKeys().entrySet() )
			if( s.isKeyColumn( key.getValue() ) ) keyColumns.put( key.getValue(), sib.build( new AttributeAlias( key.getKey() ) ) ) ;

		for( String column : sib.getColumns() ) builder.addSelect( column ) ;
		for( FromClass fc : fromClasses.values() ) builder.addFromClass( fc.getObjectClass(), fc.getPOMAlias() ) ;
		for( String join : joins ) builder.addCondition( join ) ;
		// Seeds add their conditions before the filters do.
		seeds.build( this ) ;
		for( Filter f : filters )
		{
			StringBuilder condition = new StringBuilder() ;
			f.build( this, condition ) ;
			builder.addCondition( condition.toString() ) ;
		}

		for( Object raw : builder.getQuery().executeList() )
		{
			// A non-array result is treated as a one-element row.
			Object[] rawRow = raw instanceof Object[] ? (Object[]) raw : new Object[] { raw } ;
			// Restrictions are checked here, after the query runs, because they are never written
			// into the query text.
			if( !restrictionsHold( rawRow, sib ) ) continue ;
			Object[] row = new Object[ s.size() ] ;
			for( int i = 0 ; i < indexes.length ; i++ ) row[ columnOf[ i ] ] = items.get( i ).process( this, rawRow, indexes[ i ] ) ;
			// Key columns are written after the select items, so they take precedence if both
			// target the same output column.
			for( Map.Entry<Integer,Integer> k : keyColumns.entrySet() ) row[ k.getKey() ] = rawRow[ k.getValue() ] ;
			collector.addRow( row ) ;
		}
	}

	/** A restricted class keeps only objects of its listed concrete classes. */
	private boolean restrictionsHold( Object[] rawRow, SelectItemBuilder sib )
	{
		for( FromClass fc : fromClasses.values() )
		{
			if( !fc.isRestricted() ) continue ;
			int i = sib.getColumns().indexOf( fc.getPOMAlias() ) ;
			// A null object, such as one from an optional class, passes the check. Matching uses
			// the exact runtime class, so a subclass of a listed class is rejected.
			if( i >= 0 && rawRow[ i ] != null && !fc.getRestriction().contains( rawRow[ i ].getClass() ) ) return false ;
		}
		return true ;
	}

	@Override
	public String toString() { return fromClasses.values() + " " + joins + " " + filters ;}
}
