/*
 * Resolves iterations with a config spec in three passes over the rows of the unconfigured query.
 * One database query keeps the iterations that meet the spec's search criteria; these are grouped
 * by master and each group is handed to the spec; then the rows whose iteration the spec chose go
 * through an UnresolvedMastersHandler. The handler drops rows whose master an earlier rule
 * resolved and returns the masters this rule resolved.
 */
package wt.epm.navigator.configuration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import wt.epm.navigator.query.ConfigurationHandler;
import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.navigator.query.ResultCollector;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTSet;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;

/**
 * A rule choosing, per master, the iterations a config spec selects: those meeting the spec's
 * search criteria, then processed by the spec.
 */
public class ConfigSpecRuleAdapter extends AbstractConfigRule
{
	private final ConfigSpec spec ;

	public ConfigSpecRuleAdapter( ConfigSpec spec ) { this.spec = spec ;}

	protected ConfigSpecRuleAdapter( ConfigSpecRuleAdapter r ) { super( r ) ; spec = r.spec ;}

	public ConfigSpec getConfigSpec() { return spec ;}

	public ConfigSpecRuleAdapter duplicate() { return new ConfigSpecRuleAdapter( this ) ;}

	public WTSet process( ConfigurationHandler.ConfigurationContext ctx, ResultCollector collector ) throws WTException
	{
		NavigatorQuery q = unconfiguredQuery( ctx ) ;
		List<Object[]> rows = collectRows( q, ctx ) ;

		int index = ctx.getIterationIndex() ;
		Set<Object> searched = search( q.getFromClass( ctx.getIterationAlias() ).getObjectClass(), rows, index ) ;
		Map<Object,List<Object>> byMaster = new LinkedHashMap<Object,List<Object>>() ;
		for( Object[] row : rows )
		{
			Object iteration = row[ index ] ;
			// Iterations that are already resolved or fail the criteria never reach the spec, so
			// it chooses only among candidates that are still open.
			if( iteration == null || ctx.isResolved( iteration ) || !searched.contains( iteration ) ) continue ;
			// The LinkedHashMap keeps masters in first-row order, and an iteration seen in several
			// rows is listed once, so the spec sees each candidate once.
			List<Object> candidates = byMaster.computeIfAbsent( ConfigurationHandler.masterKey( iteration ), k -> new ArrayList<Object>() ) ;
			if( !candidates.contains( iteration ) ) candidates.add( iteration ) ;
		}
		Set<Object> chosen = new HashSet<Object>() ;
		for( List<Object> candidates : byMaster.values() )
		{
			// Each master's candidates are processed alone, so the spec's choice, such as the
			// latest of two iterations, is made within one master.
			QueryResult qr = spec.process( new QueryResult( new ObjectVector( new Vector<Object>( candidates ) ) ) ) ;
			while( qr.hasMoreElements() ) chosen.add( qr.nextElement() ) ;
		}
		UnresolvedMastersHandler uh = new UnresolvedMastersHandler( ctx, collector ) ;
		// Every row that carries a chosen iteration is passed on, so an iteration reached through
		// several rows yields several rows.
		for( Object[] row : rows ) if( chosen.contains( row[ index ] ) ) uh.addRow( row ) ;
		return uh.getResolvedMasters() ;
	}

	/** The rows' iterations that meet the spec's search criteria. */
	private Set<Object> search( Class<?> iteratedClass, List<Object[]> rows, int index ) throws WTException
	{
		Set<Long> ids = new HashSet<Long>() ;
		for( Object[] row : rows ) if( row[ index ] instanceof Persistable ) ids.add( PersistenceHelper.getObjectIdentifier( (Persistable) row[ index ] ).getId() ) ;
		Set<Object> found = new HashSet<Object>() ;
		// With no persistable iteration, nothing is queried, and the empty set makes process pass
		// no rows.
		if( ids.isEmpty() ) return found ;
		QuerySpec qs = new QuerySpec( iteratedClass ) ;
		// A single IN condition on the object ids; the index 0 points at the query's only class.
		qs.appendWhere( new SearchCondition( iteratedClass, "thePersistInfo.theObjectIdentifier.id", ids.stream().mapToLong( Long::longValue ).toArray() ), new int[] { 0 } ) ;
		QueryResult qr = PersistenceHelper.manager.find( spec.appendSearchCriteria( qs ) ) ;
		while( qr.hasMoreElements() ) found.add( qr.nextElement() ) ;
		return found ;
	}

	/**
	 * Only the spec is printed, not the filters.
	 */
	@Override
	public String toString() { return "ConfigSpec(" + spec + ")" ;}
}
