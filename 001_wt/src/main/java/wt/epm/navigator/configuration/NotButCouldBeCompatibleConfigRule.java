/*
 * Keeps the rows whose other-side iteration is latest but does not match the model in the same
 * row, judged by an inner MatchUsingAsStoredConfigRule built with the same alias and mode. The
 * rows come from the shared rows helper run with this rule's own filters, and an
 * UnresolvedMastersHandler passes them on and returns their masters.
 */
package wt.epm.navigator.configuration;

import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.query.ConfigurationHandler;
import wt.epm.navigator.query.ResultCollector;
import wt.fc.collections.WTSet;
import wt.util.WTException;
import wt.vc.Iterated;

/**
 * Picks the latest other-side iterations that the CAD model was not stored with: they are not its
 * match but could be compatible with it.
 */
public class NotButCouldBeCompatibleConfigRule extends StandardConfigRule
{
	public static final int LATEST_MATCH_LATEST = MatchUsingAsStoredConfigRule.LATEST_MATCH_LATEST ;

	private final ClassAlias model ;
	private final MatchUsingAsStoredConfigRule match ;

	public NotButCouldBeCompatibleConfigRule( ClassAlias model, int mode )
	{
		this.model = model ;
		match = new MatchUsingAsStoredConfigRule( model, mode ) ;
	}

	/**
	 * Copies share the inner match rule; its member cache is made afresh in each process call.
	 */
	protected NotButCouldBeCompatibleConfigRule( NotButCouldBeCompatibleConfigRule r ) { super( r ) ; model = r.model ; match = r.match ;}

	public NotButCouldBeCompatibleConfigRule duplicate() { return new NotButCouldBeCompatibleConfigRule( this ) ;}

	public WTSet process( ConfigurationHandler.ConfigurationContext ctx, ResultCollector collector ) throws WTException
	{
		UnresolvedMastersHandler uh = new UnresolvedMastersHandler( ctx, collector ) ;
		MatchUsingAsStoredConfigRule.AsStored asStored = new MatchUsingAsStoredConfigRule.AsStored() ;
		for( Object[] row : MatchUsingAsStoredConfigRule.rows( ctx, this, model ) )
		{
			Object m = row[ ctx.getQuery().getSelector().searchFor( model ) ], o = row[ ctx.getIterationIndex() ] ;
			// Example: in LATEST_MATCH_LATEST mode a latest model matches every latest other side,
			// so its rows never pass, while for a model that is not latest the latest iterations
			// missing from its as-stored members pass.
			if( m instanceof Iterated && o instanceof Iterated && ((Iterated) o).isLatestIteration() && !match.matches( (Iterated) m, (Iterated) o, asStored ) )
				uh.addRow( row ) ;
		}
		return uh.getResolvedMasters() ;
	}

	/**
	 * The mode is not printed.
	 */
	@Override
	public String toString() { return getClass().getSimpleName() + "(" + model + ")" ;}
}
