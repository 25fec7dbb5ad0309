package wt.epm.navigator.filter;

import wt.epm.navigator.AttributeAlias;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.Constant;
import wt.epm.navigator.Filter;
import wt.inf.container.WTContainerRef;

/**
 * Factories of common expressions.
 */
public class Expressions
{
	/** The alias's object lives in the given container (project). */
	public static AbstractExpression inProject( WTContainerRef target, ClassAlias alias )
	{
		return new AttributeExpression( new AttributeAlias( alias, "containerReference" ), Filter.Condition.EQUAL, new Constant( target ) ) ;
	}
}
