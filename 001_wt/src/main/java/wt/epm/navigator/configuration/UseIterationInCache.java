/*
 * Resolves masters of the iterated class to the iterations that a caller-supplied cache already
 * holds. process runs the rule's unconfigured query and collects the non-null objects in the
 * iterated column. It asks the cache about all of them in one call. Only rows whose iteration the
 * cache returns go to an UnresolvedMastersHandler, and process returns that handler's resolved
 * masters.
 */
package wt.epm.navigator.configuration;

import java.util.List;

import wt.epm.navigator.query.ConfigurationHandler;
import wt.epm.navigator.query.ResultCollector;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.util.WTException;

/**
 * Resolves a master to the iteration a cache already holds for it.
 */
public class UseIterationInCache extends AbstractConfigRule
{
	/** The iterations of the given ones that the cache holds. */
	public interface IterationCache
	{
		public WTSet getIterations( WTCollection elements ) ;
	}

	private final IterationCache cache ;

	public UseIterationInCache( IterationCache cache ) { this.cache = cache ;}

	protected UseIterationInCache( UseIterationInCache r ) { super( r ) ; cache = r.cache ;}

	public UseIterationInCache duplicate() { return new UseIterationInCache( this ) ;}

	public WTSet process( ConfigurationHandler.ConfigurationContext ctx, ResultCollector collector ) throws WTException
	{
		List<Object[]> rows = collectRows( unconfiguredQuery( ctx ), ctx ) ;
		int index = ctx.getIterationIndex() ;
		WTSet candidates = new WTHashSet() ;
		for( Object[] row : rows ) if( row[ index ] != null ) candidates.add( row[ index ] ) ;
		// One batched lookup serves every row. Rows with a null iterated column never reach the
		// cache, and the check below skips them too.
		WTSet cached = cache.getIterations( candidates ) ;
		UnresolvedMastersHandler uh = new UnresolvedMastersHandler( ctx, collector ) ;
		for( Object[] row : rows ) if( row[ index ] != null && cached.contains( row[ index ] ) ) uh.addRow( row ) ;
		return uh.getResolvedMasters() ;
	}
}
