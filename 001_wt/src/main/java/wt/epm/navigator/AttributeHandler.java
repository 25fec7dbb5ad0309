package wt.epm.navigator;

import wt.util.WTException;

/**
 * Adds one selected column to a query built as text.
 */
public interface AttributeHandler
{
	public void build( BuildContext ctx, int index ) throws WTException ;
}
