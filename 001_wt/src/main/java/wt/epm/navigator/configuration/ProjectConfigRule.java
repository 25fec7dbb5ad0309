/*
 * Builds the query filter that keeps the latest iterations inside the given project container;
 * when mustBeShared is cleared, it also admits whatever the PDM rule's filter keeps. No result
 * filters are added.
 */
package wt.epm.navigator.configuration;

import java.util.Collections;
import java.util.List;

import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.Filter;
import wt.epm.navigator.filter.Expressions;
import wt.epm.navigator.query.NavigatorQuery;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;

/**
 * The latest iterations of a project container; unless they must be shared, the latest PDM
 * iterations too.
 */
public class ProjectConfigRule extends FilterConfigRule
{
	private final WTContainerRef container ;
	/**
	 * Defaults to true, which limits the filter to the project alone.
	 */
	private boolean mustBeShared = true ;

	public ProjectConfigRule( WTContainerRef container, Filter ...filters ) { super( filters ) ; this.container = container ;}

	/**
	 * The copy takes the flag as it stands now, so a later call to setMustBeShared affects only
	 * one of the two objects.
	 */
	protected ProjectConfigRule( ProjectConfigRule r ) { super( r ) ; container = r.container ; mustBeShared = r.mustBeShared ;}

	@Override
	public ProjectConfigRule duplicate() { return new ProjectConfigRule( this ) ;}

	public void setMustBeShared( boolean flag ) { mustBeShared = flag ;}
	public boolean mustBeShared() { return mustBeShared ;}

	@Override
	public Filter prepareFilter( NavigatorQuery query ) throws WTException
	{
		ClassAlias alias = query.getIteratedClass() ;
		Filter latest = new Filter( alias, "iterationInfo.latest", true ) ;
		Filter inProject = new Filter( Expressions.inProject( container, alias ) ) ;
		Filter project = new Filter( latest, Filter.Condition.AND, inProject ) ;
		// Example: with mustBeShared false the filter is (latest AND in project) OR the PDM filter
		// for the same iterated class.
		return mustBeShared ? project : new Filter( project, Filter.Condition.OR, new PDMConfigRule().prepareFilter( query ) ) ;
	}

	@Override
	public List<ResultFilter> prepareResultFilters( NavigatorQuery query ) { return Collections.emptyList() ;}

	/**
	 * Replaces the base text, so the rule's filters are not printed.
	 */
	@Override
	protected String optionsToString() { return "container=" + container + ", mustBeShared=" + mustBeShared ;}
}
