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
import wt.fc.QueryResult;
import wt.fc.collections.WTSet;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;

/**
 * A rule choosing, per master, the iterations a config spec selects.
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
		NavigatorQuery q = ctx.getQuery().duplicate() ;
		q.setConfigurationRule( null, ctx.getIterationAlias() ) ;
		q.addFilters( getFilters() ) ;
		List<Object[]> rows = new ArrayList<Object[]>() ;
		q.execute( ctx.getSeeds(), rows::add ) ;

		int index = ctx.getIterationIndex() ;
		Map<Object,List<Object>> byMaster = new LinkedHashMap<Object,List<Object>>() ;
		for( Object[] row : rows )
		{
			Object iteration = row[ index ] ;
			if( iteration == null || ctx.isResolved( iteration ) ) continue ;
			List<Object> candidates = byMaster.computeIfAbsent( ConfigurationHandler.masterKey( iteration ), k -> new ArrayList<Object>() ) ;
			if( !candidates.contains( iteration ) ) candidates.add( iteration ) ;
		}
		Set<Object> chosen = new HashSet<Object>() ;
		for( List<Object> candidates : byMaster.values() )
		{
			QueryResult qr = spec.process( new QueryResult( new ObjectVector( new Vector<Object>( candidates ) ) ) ) ;
			while( qr.hasMoreElements() ) chosen.add( qr.nextElement() ) ;
		}
		UnresolvedMastersHandler uh = new UnresolvedMastersHandler( ctx, collector ) ;
		for( Object[] row : rows ) if( chosen.contains( row[ index ] ) ) uh.addRow( row ) ;
		return uh.getResolvedMasters() ;
	}

	@Override
	public String toString() { return "ConfigSpec(" + spec + ")" ;}
}
