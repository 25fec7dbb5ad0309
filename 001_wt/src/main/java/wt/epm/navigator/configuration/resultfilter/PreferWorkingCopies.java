/*
 * Filters result rows so that, for any master with a working copy in the given column, only its
 * working-copy rows remain. The first pass collects the master keys that have a working copy. The
 * second pass keeps a row if its object is itself a working copy or if its master has none, and it
 * keeps the rows in their original order.
 */
package wt.epm.navigator.configuration.resultfilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import wt.epm.navigator.configuration.ResultFilter;
import wt.epm.navigator.query.ConfigurationHandler;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * Where a master has a working copy among the rows, drops its other iterations.
 */
public class PreferWorkingCopies extends AbstractResultFilter
{
	public PreferWorkingCopies() {}

	protected PreferWorkingCopies( PreferWorkingCopies f ) { super( f ) ;}

	@Override
	public List<Object[]> filterResults( List<Object[]> rows, int column ) throws WTException
	{
		Set<Object> withWorkingCopy = new HashSet<Object>() ;
		for( Object[] row : rows )
			if( row[ column ] instanceof Workable && WorkInProgressHelper.isWorkingCopy( (Workable) row[ column ] ) )
				withWorkingCopy.add( ConfigurationHandler.masterKey( row[ column ] ) ) ;
		List<Object[]> out = new ArrayList<Object[]>() ;
		for( Object[] row : rows )
		{
			Object o = row[ column ] ;
			boolean working = o instanceof Workable && WorkInProgressHelper.isWorkingCopy( (Workable) o ) ;
			// Example: rows holding A.1, a working copy of A, and B.1 keep only the working copy
			// of A and B.1.
			if( working || !withWorkingCopy.contains( ConfigurationHandler.masterKey( o ) ) ) out.add( row ) ;
		}
		return out ;
	}

	@Override
	public ResultFilter duplicate() { return new PreferWorkingCopies( this ) ;}
}
