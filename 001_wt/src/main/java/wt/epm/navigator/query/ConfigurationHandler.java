package wt.epm.navigator.query;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.Configuration;
import wt.epm.navigator.SeedSource;
import wt.epm.navigator.Selector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTSet;
import wt.util.WTException;
import wt.vc.Iterated;

/**
 * Applies configuration rules in order: each rule resolves the masters of the iterated class it
 * can; a master resolved by one rule is left alone by the later ones.
 */
public class ConfigurationHandler
{
	/** What a rule works on: the query (with its rule), the seeds and the masters resolved so far. */
	public static class ConfigurationContext
	{
		private final NavigatorQuery query ;
		private final SeedSource seeds ;
		private final Set<Object> resolved ;

		ConfigurationContext( NavigatorQuery query, SeedSource seeds, Set<Object> resolved )
		{
			this.query = query ; this.seeds = seeds ; this.resolved = resolved ;
		}

		public NavigatorQuery getQuery() { return query ;}
		public SeedSource getSeeds() { return seeds ;}
		public ClassAlias getIterationAlias() { return query.getIteratedClass() ;}
		public int getIterationIndex() { return query.getSelector().searchFor( query.getIteratedClass() ) ;}
		public boolean isResolved( Object iteration ) { return resolved.contains( masterKey( iteration ) ) ;}
	}

	/** The key of the master of an iteration; any other object stands for itself. */
	public static Object masterKey( Object object )
	{
		if( object instanceof Iterated ) return ((Iterated) object).getMasterReference().getKey() ;
		return object instanceof Persistable ? PersistenceHelper.getObjectIdentifier( (Persistable) object ) : object ;
	}

	private final NavigatorQuery query ;
	private final SeedSource seeds ;

	public ConfigurationHandler( NavigatorQuery query, SeedSource seeds ) { this.query = query ; this.seeds = seeds ;}

	public void process( List<Configuration.Rule> rules, ResultCollector collector ) throws WTException
	{
		NavigatorQuery q = query.duplicate() ;
		if( q.getSelector().searchFor( q.getIteratedClass() ) < 0 )
		{
			Selector s = q.getSelector().duplicate() ;
			s.registerKey( q.getIteratedClass() ) ;
			q.setSelector( s ) ;
		}
		Set<Object> resolved = new HashSet<Object>() ;
		for( Configuration.Rule rule : rules )
		{
			NavigatorQuery ruleQuery = q.duplicate() ;
			ruleQuery.setConfigurationRule( rule, q.getIteratedClass() ) ;
			WTSet masters = rule.process( new ConfigurationContext( ruleQuery, seeds, resolved ), collector ) ;
			if( masters != null )
				for( Iterator<?> i = masters.persistableIterator() ; i.hasNext() ; ) resolved.add( masterKey( i.next() ) ) ;
		}
	}
}
