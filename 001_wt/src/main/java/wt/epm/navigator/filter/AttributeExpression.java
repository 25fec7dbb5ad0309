/*
 * Compares two operands and writes the result as a parenthesised condition, with NOT in front when
 * negated. The two build variants produce the same shape and differ only in what the operands
 * render against. Resolution and alias gathering delegate to both operands.
 */
package wt.epm.navigator.filter;

import java.util.HashSet;
import java.util.Set;

import wt.epm.navigator.Attribute;
import wt.epm.navigator.AttributeAlias;
import wt.epm.navigator.BuildContext;
import wt.epm.navigator.Filter;
import wt.epm.navigator.query.NavigatorQuery;
import wt.util.WTException;

/**
 * Compares two attributes (or an attribute and a constant or function) of the query's classes.
 */
public class AttributeExpression extends AbstractExpression
{
	private Attribute left ;
	private Filter.Condition condition ;
	private Attribute right ;
	/**
	 * negate toggles this flag, so two calls cancel out. It changes only the written prefix, never
	 * the operator.
	 */
	private boolean negated ;

	public AttributeExpression( Attribute left, Filter.Condition condition, Attribute right )
	{
		this.left = left ; this.condition = condition ; this.right = right ;
	}

	@Override
	public void build( BuildContext context, StringBuilder builder ) throws WTException
	{
		// Example: operands that render as a.x and :p1, with an operator of =, give (a.x = :p1),
		// or NOT (a.x = :p1) once negated.
		builder.append( negated ? "NOT (" : "(" ) ;
		left.build( context, builder ) ;
		builder.append( ' ' ).append( condition.getOperator() ).append( ' ' ) ;
		right.build( context, builder ) ;
		builder.append( ')' ) ;
	}

	@Override
	public void build( NavigatorQuery query, StringBuilder builder ) throws WTException
	{
		builder.append( negated ? "NOT (" : "(" ) ;
		left.build( query, builder ) ;
		builder.append( ' ' ).append( condition.getOperator() ).append( ' ' ) ;
		right.build( query, builder ) ;
		builder.append( ')' ) ;
	}

	@Override
	public void negate() { negated = !negated ;}

	@Override
	public void resolveAttributes( NavigatorQuery query ) throws WTException { left.resolve( query ) ; right.resolve( query ) ;}

	@Override
	public Set<AttributeAlias> getAttributeAliases()
	{
		// The HashSet constructor copies left's aliases, so addAll does not change the operand's
		// own set.
		Set<AttributeAlias> out = new HashSet<AttributeAlias>( left.getAttributeAliases() ) ;
		out.addAll( right.getAttributeAliases() ) ;
		return out ;
	}

	@Override
	public AttributeExpression duplicate()
	{
		// The condition object is shared, both operands are duplicated, and the negation flag is
		// carried over, so the copy writes the same text.
		AttributeExpression e = new AttributeExpression( left.duplicate(), condition, right.duplicate() ) ;
		e.negated = negated ;
		return e ;
	}

	@Override
	public String toString() { return ( negated ? "NOT " : "" ) + left + " " + condition.getOperator() + " " + right ;}
}
