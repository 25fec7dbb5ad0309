/*
 * Defines a query condition. It writes itself as text against either a build context or a
 * navigator query, can be flipped by negate, resolves its attributes against a query, reports the
 * aliases it uses, and copies itself through duplicate.
 */
package wt.epm.navigator.filter;

import java.util.Set;

import wt.epm.navigator.AttributeAlias;
import wt.epm.navigator.BuildContext;
import wt.epm.navigator.query.NavigatorQuery;
import wt.util.WTException;

/**
 * A condition of a navigator query, written into the query text.
 */
public abstract class AbstractExpression
{
	public abstract void build( BuildContext context, StringBuilder builder ) throws WTException ;
	public abstract void build( NavigatorQuery query, StringBuilder builder ) throws WTException ;
	public abstract void negate() ;
	public abstract void resolveAttributes( NavigatorQuery query ) throws WTException ;
	public abstract Set<AttributeAlias> getAttributeAliases() ;
	public abstract AbstractExpression duplicate() ;
}
