package wt.epm.navigator;

import wt.util.WTException;

/**
 * Receives the results of each relationship the navigator runs.
 */
public interface Collector
{
	public void addResult( NavigationResult result ) throws WTException ;
}
