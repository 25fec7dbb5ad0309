/*
 * Holds an ordered list of rules, a list of navigation filters and the class alias the
 * configuration applies to, which defaults to OTHERSIDE. It can be built from rules, from config
 * specs, each wrapped in a ConfigSpecRuleAdapter, or from navigation criteria. The criteria
 * constructor also adds a project filter to as-stored specs and can append a default rule at the
 * end. During query processing, configureRulesForHandler hands the rule list to the overridable
 * configureRules hook. duplicate gives a copy with its own lists, so rules added to the copy do
 * not reach the source.
 */
package wt.epm.navigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import wt.doc.WTDocumentConfigSpec;
import wt.epm.EPMDocConfigSpec;
import wt.epm.facade.EPMCommonFacade;
import wt.epm.navigator.configuration.ConfigSpecRuleAdapter;
import wt.epm.navigator.configuration.DefaultConfigRule;
import wt.epm.navigator.filter.Expressions;
import wt.epm.navigator.query.ConfigurationHandler;
import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.navigator.query.ResultCollector;
import wt.epm.util.log.EPMLogger;
import wt.epm.workspaces.EPMAsStoredConfigSpec;
import wt.epm.workspaces.WorkspaceConfigSpec;
import wt.fc.collections.WTSet;
import wt.filter.NavigationCriteria;
import wt.filter.NavigationFilter2;
import wt.inf.container.WTContainerRef;
import wt.part.WTPartConfigSpec;
import wt.util.WTException;
import wt.util.WTStringUtilities;
import wt.vc.config.ConfigSpec;

public class Configuration implements Modifier
{
	// ------------------------------------------------------------------------
	// Rule
	// ------------------------------------------------------------------------
	public interface Rule
	{
		/**
		 * Attaches filters that restrict what this rule resolves; constructRule uses it to add a
		 * project filter to as-stored specs.
		 */
		public void filterBy( Filter ...filters ) ;
		public List<Filter> getFilters() ;
		public Rule duplicate() ;
		
		//
		// Processes this rule within the given configuration context.
		public WTSet process( ConfigurationHandler.ConfigurationContext ctx, ResultCollector rc ) throws WTException ;
	}
	
	// --------------------------------------------------------------------------
	// Constructors & Modifiers
	// --------------------------------------------------------------------------
	public Configuration() {}
	/**
	 * Rules are appended in the order given, and that order is kept in the rule list.
	 */
	public Configuration( Rule   ...rules ) { this() ; addRules( rules ) ;}
	/**
	 * Each spec becomes a ConfigSpecRuleAdapter with no project filtering, unlike the criteria
	 * constructor.
	 */
	public Configuration( ConfigSpec ...spec ) { this() ; addRules( spec ) ;} 
	public Configuration( NavigationCriteria nc) throws WTException { this( nc, null ) ;}
	
	/**
	 * Rule order follows the criteria: one rule per config spec in list order, then the default
	 * rule last when the criteria ask for it. A null target skips the project check in
	 * constructRule and is passed on to DefaultConfigRule as is.
	 */
	public Configuration( NavigationCriteria nc, WTContainerRef target ) throws WTException
	{
		this() ;
		List<ConfigSpec> rules = nc.getConfigSpecs() ;
		if( rules != null )
			for( ConfigSpec rule : rules ) this.rules.add( constructRule( rule, target ) ) ;
		if( nc.isUseDefaultForUnresolved() ) 
			this.rules.add( new DefaultConfigRule( target ) ) ;
		// The criteria's filters are copied into this configuration's own list, so adding filters
		// later does not touch the criteria.
		Collection<NavigationFilter2> nfs = nc.getFilters() ;
		if( nfs != null )
			navigationFilters.addAll( nfs ) ;
	}
	
	/**
	 * Only when the target is a project and the unwrapped spec is as-stored does the rule get a
	 * filter keeping OTHERSIDE objects inside that project. Any other spec gets a bare adapter.
	 */
	private Rule constructRule( ConfigSpec spec, WTContainerRef target ) throws WTException
	{
		Rule rule = new ConfigSpecRuleAdapter( spec ) ;
	    if( target != null && EPMCommonFacade.getFacade().isProject( target ) && unwrapConfigSpec( spec ) instanceof EPMAsStoredConfigSpec )
	    	rule.filterBy( new Filter( Expressions.inProject( target, ClassAlias.OTHERSIDE ) ) ) ;
	    return rule ;
	}

	/**
	 * Looks through wrappers to the spec that actually applies. A workspace spec is replaced by
	 * its inner spec first, so a workspace wrapping an EPMDocConfigSpec yields that spec's active
	 * spec. A spec of none of these types is returned unchanged.
	 */
	private ConfigSpec unwrapConfigSpec( ConfigSpec spec )
	{
		if( spec instanceof WorkspaceConfigSpec                  ) spec = ((WorkspaceConfigSpec) spec).getConfigSpec() ;
		if( spec instanceof EPMDocConfigSpec                     ) return ((EPMDocConfigSpec) spec).getActive() ;
		if( spec instanceof WTPartConfigSpec                     ) return ((WTPartConfigSpec) spec).getActive() ;	
		if( spec instanceof WTDocumentConfigSpec                 ) return ((WTDocumentConfigSpec) spec).getActive() ;
		return spec ;
	}

	/**
	 * Copies the list contents into fresh lists, but the Rule and NavigationFilter2 objects
	 * themselves are shared with the source. Calling filterBy on a rule from the copy therefore
	 * also affects the source.
	 */
	protected Configuration( Configuration c )
	{
		rules.addAll( c.rules ) ;
		navigationFilters.addAll( c.navigationFilters ) ;
		iteratedClass = c.iteratedClass ;
	}
	
	public Configuration duplicate()           { return new Configuration( this ) ;}

	// --------------------------------------------------------------------------
	// Member variables & accessors
	// --------------------------------------------------------------------------
	private LinkedList<Rule> rules = new LinkedList<Rule>() ;
	/**
	 * Read-only view; changes go through addRules and prependRules.
	 */
	public List<Rule> getRules() { return Collections.unmodifiableList( rules ) ;}
	public Configuration addRules( Rule ...rules ) 
	{ 
		this.rules.addAll( Arrays.asList( rules ) ) ; 
		return this ;
	}
	public Configuration addRules( ConfigSpec ...specs ) 
	{ 
		for( ConfigSpec spec : specs ) rules.add( new ConfigSpecRuleAdapter( spec ) ) ; 
		return this ;
	}

	/**
	 * Walks the arguments backwards with addFirst so they keep their given order ahead of the
	 * existing rules. For example, existing [X] plus prependRules(A, B) gives [B, X] and then [A,
	 * B, X].
	 */
	public Configuration prependRules( Rule ...rules )
	{
		for( int i = rules.length-1 ; i >= 0 ; i-- ) this.rules.addFirst( rules[ i ] ) ;
		return this ;
	}
	
	public Configuration prependRules( ConfigSpec ...specs ) 
	{ 
		for( int i = specs.length-1 ; i >= 0 ; i-- ) rules.addFirst( new ConfigSpecRuleAdapter( specs[ i ] ) ) ; 
		return this ;
	}
	
	/**
	 * Only a value other than OTHERSIDE shows up in optionsToString.
	 */
	private ClassAlias iteratedClass = ClassAlias.OTHERSIDE ;
	public void applyTo( ClassAlias ca ) { iteratedClass = ca ;}
	public ClassAlias getIteratedClass() { return iteratedClass ;}
	
	// ------------------------------------------------------------------------
	// Navigation Filters
	// ------------------------------------------------------------------------
	private List<NavigationFilter2> navigationFilters = new ArrayList<NavigationFilter2>() ;
	public List<NavigationFilter2> getNavigationFilters() { return Collections.unmodifiableList( navigationFilters ) ;}
	public Configuration addNavigationFilters( NavigationFilter2 ...nf )
	{
		navigationFilters.addAll( Arrays.asList( nf ) ) ;
		return this ;
	}
	
	// --------------------------------------------------------------------------
	// Modification during query processing
	// --------------------------------------------------------------------------	
	public final List<Rule> configureRulesForHandler( NavigatorQuery nq ) throws WTException { return configureRules( rules, nq ) ;}
		
	/**
	 * Hook for subclasses, called through configureRulesForHandler. It receives the internal rule
	 * list itself, not the unmodifiable view, so an override that changes the list changes this
	 * configuration. The default returns the list unchanged.
	 */
	protected List<Rule> configureRules( List<Rule> rules, NavigatorQuery nq ) throws WTException { return rules ;}
	
	// --------------------------------------------------------------------------
	// String representation
	// --------------------------------------------------------------------------	
	protected String getDescription()
	{
		StringBuilder buffer = new StringBuilder() ;
		
		// Builds the simple class name followed by the options in parentheses, e.g.
		// "Configuration()" when there are no options, or "Configuration( appliedTo=... )".
		buffer.append( WTStringUtilities.tail( this.getClass().getName(), '.' ) ).append( '(' ) ;
		String ots = optionsToString() ;
		// The padding spaces are added only when there are options, so the empty case stays "()".
		if( ots != null && !ots.isEmpty() ) buffer.append( ' ' ).append( ots ).append( ' ' ) ;
		buffer.append( ')' ) ;
		
		return buffer.toString() ;
	}
	
	protected String optionsToString()
	{
		StringBuilder buffer = new StringBuilder() ;
		
		// Stays empty while the configuration applies to the default OTHERSIDE alias.
		if( !ClassAlias.OTHERSIDE.equals( iteratedClass ) ) buffer.append( "appliedTo=" ).append( iteratedClass ) ;
		
		return buffer.toString() ;
	}
	
	/**
	 * Produces one line for the description, one line per rule indented three spaces, and then,
	 * only if any exist, a header with each filter's simple class name.
	 */
	@Override
	public String toString()
	{	
		StringBuilder buffer = new StringBuilder() ;
		
		buffer.append( getDescription() ).append( '\n' ) ;

		for( Rule rule : rules ) buffer.append( "   " ).append( rule.toString() ).append( '\n' ) ;
		
		if( !navigationFilters.isEmpty() )
		{
			buffer.append( "Navigation Filters:\n" ) ;
			for( NavigationFilter2 nf : navigationFilters ) buffer.append( "   " ).append( WTStringUtilities.tail( nf.getClass().getName(), '.' ) ).append( '\n' ) ;
		}
		
		return buffer.toString() ;
	}
		
	public void debug( EPMLogger logger, String prefix )
	{
		// Logs the same layout as toString, one logger call per line. The filter header is logged
		// without the caller's prefix, while rules and filters get the prefix plus three spaces.
		logger.debug( prefix+getDescription() ) ;

		prefix = prefix + "   " ;
		for( Rule rule : rules ) logger.debug( prefix + rule.toString() ) ;
		
		if( !navigationFilters.isEmpty() )
		{
			logger.debug( "Navigation Filters:" ) ;
			for( NavigationFilter2 nf : navigationFilters ) logger.debug( prefix + WTStringUtilities.tail( nf.getClass().getName(), '.' ) ) ;
		}
	}
}
