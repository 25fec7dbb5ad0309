package wt.epm.navigator.configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import wt.epm.navigator.Configuration;
import wt.epm.navigator.Filter;
import wt.epm.navigator.query.ConfigurationHandler;
import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.navigator.query.ResultCollector;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.util.WTException;
import wt.vc.Iterated;

/**
 * Base of configuration rules: the filters a rule adds to its query.
 */
public abstract class AbstractConfigRule implements Configuration.Rule
{
	private List<Filter> filters = new ArrayList<Filter>() ;

	protected AbstractConfigRule( Filter ...filters ) { this.filters.addAll( Arrays.asList( filters ) ) ;}

	protected AbstractConfigRule( AbstractConfigRule r ) { filters.addAll( r.filters ) ;}

	public void filterBy( Filter ...filters ) { this.filters.addAll( Arrays.asList( filters ) ) ;}

	public List<Filter> getFilters() { return Collections.unmodifiableList( filters ) ;}

	public abstract AbstractConfigRule duplicate() ;

	protected String optionsToString() { return filters.isEmpty() ? "" : "filters=" + filters ;}

	/** A copy of the context's query without its configuration rule, restricted by this rule's filters. */
	protected NavigatorQuery unconfiguredQuery( ConfigurationHandler.ConfigurationContext ctx )
	{
		NavigatorQuery q = ctx.getQuery().duplicate() ;
		q.setConfigurationRule( null, ctx.getIterationAlias() ) ;
		q.addFilters( getFilters() ) ;
		return q ;
	}

	/** Every row of the query from the context's seeds. */
	protected static List<Object[]> collectRows( NavigatorQuery q, ConfigurationHandler.ConfigurationContext ctx ) throws WTException
	{
		List<Object[]> rows = new ArrayList<Object[]>() ;
		q.execute( ctx.getSeeds(), rows::add ) ;
		return rows ;
	}

	@Override
	public String toString() { return getClass().getSimpleName() + "(" + optionsToString() + ")" ;}

	/**
	 * Passes on the rows whose iteration's master no earlier rule resolved, and records the masters
	 * it passed on.
	 */
	protected static class UnresolvedMastersHandler implements ResultCollector
	{
		private final ConfigurationHandler.ConfigurationContext ctx ;
		private final ResultCollector collector ;
		private final WTSet resolved = new WTHashSet() ;

		public UnresolvedMastersHandler( ConfigurationHandler.ConfigurationContext ctx, ResultCollector collector )
		{
			this.ctx = ctx ; this.collector = collector ;
		}

		public void addRow( Object[] row ) throws WTException
		{
			Object iteration = row[ ctx.getIterationIndex() ] ;
			if( iteration == null || ctx.isResolved( iteration ) ) return ;
			resolved.add( iteration instanceof Iterated ? ((Iterated) iteration).getMaster() : iteration ) ;
			collector.addRow( row ) ;
		}

		public WTSet getResolvedMasters() { return resolved ;}
	}
}
