/*
 * Builds the query filter that keeps the latest iteration and, for workable classes, also excludes
 * the two working-copy check-out states; it adds no result filters.
 */
package wt.epm.navigator.configuration;

import java.util.Collections;
import java.util.List;

import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.Filter;
import wt.epm.navigator.query.NavigatorQuery;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressState;

/**
 * The latest shared (checked-in or reserved) iteration: the PDM view of a structure, without
 * working copies.
 */
public class PDMConfigRule extends FilterConfigRule
{
	private static final String LATEST = "iterationInfo.latest" ;
	private static final String WIP_STATE = "checkoutInfo.state" ;

	public PDMConfigRule( Filter ...filters ) { super( filters ) ;}

	protected PDMConfigRule( PDMConfigRule r ) { super( r ) ;}

	@Override
	public PDMConfigRule duplicate() { return new PDMConfigRule( this ) ;}

	@Override
	public Filter prepareFilter( NavigatorQuery query ) throws WTException
	{
		ClassAlias alias = query.getIteratedClass() ;
		Filter latest = new Filter( alias, LATEST, true ) ;
		// A class that cannot be checked out has no check-out state to test, so the latest flag is
		// the whole condition.
		if( !query.getFromClass( alias ).isWorkable() ) return latest ;
		// The result reads latest AND (state not WORKING AND state not PRIVATE_WORKING).
		return new Filter( latest, Filter.Condition.AND,
				new Filter( new Filter( alias, WIP_STATE, Filter.Condition.NOT_EQUAL, WorkInProgressState.WORKING ), Filter.Condition.AND,
						new Filter( alias, WIP_STATE, Filter.Condition.NOT_EQUAL, WorkInProgressState.PRIVATE_WORKING ) ) ) ;
	}

	@Override
	public List<ResultFilter> prepareResultFilters( NavigatorQuery query ) { return Collections.emptyList() ;}
}
