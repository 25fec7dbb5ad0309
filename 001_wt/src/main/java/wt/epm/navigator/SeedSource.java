package wt.epm.navigator;

import wt.epm.navigator.query.NavigatorQuery;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

/**
 * Provides the objects a navigation starts from and restricts a query's seed class to them.
 */
public interface SeedSource
{
	public WTCollection getSeeds() throws WTException ;
	/** Whether the seeds are whole objects rather than references. */
	public boolean isInflated() ;
	public String build( BuildContext buildContext ) throws WTException ;
	public void build( NavigatorQuery query ) throws WTException ;
	public void resolveAttributes( NavigatorQuery query ) throws WTException ;
}
