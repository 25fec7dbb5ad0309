package wt.epm.navigator.query;

import wt.util.WTException;

/**
 * Receives the rows of a relationship, one column per selected item.
 */
public interface ResultCollector
{
	public void addRow( Object[] row ) throws WTException ;
}
