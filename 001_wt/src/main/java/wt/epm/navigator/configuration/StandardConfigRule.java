package wt.epm.navigator.configuration;

import wt.epm.navigator.Filter;

/**
 * Base of the rules that pick the other side's iterations by comparing them, row by row, with
 * another object of the row (such as the CAD model).
 */
public abstract class StandardConfigRule extends AbstractConfigRule
{
	protected StandardConfigRule( Filter ...filters ) { super( filters ) ;}

	protected StandardConfigRule( StandardConfigRule r ) { super( r ) ;}
}
