/*
 * Builds an equality condition between an attribute and a fixed value, wrapping the value as a
 * Constant right operand.
 */
package wt.epm.navigator.filter;

import wt.epm.navigator.Attribute;
import wt.epm.navigator.Constant;
import wt.epm.navigator.Filter;

/**
 * An attribute equal to a value.
 */
public class SimpleExpression extends AttributeExpression
{
	public SimpleExpression( Attribute attribute, Object value )
	{
		super( attribute, Filter.Condition.EQUAL, new Constant( value ) ) ;
	}
}
