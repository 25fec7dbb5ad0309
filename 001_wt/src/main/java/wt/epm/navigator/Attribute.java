/*
 * Declares how a value term writes itself into query text, through either a BuildContext or a
 * NavigatorQuery, and reports the attribute aliases it needs.
 */
package wt.epm.navigator;

import java.util.Set;

import wt.epm.navigator.query.NavigatorQuery;
import wt.util.WTException;

/**
 * A value term of a navigator query condition.
 */
public interface Attribute
{
	public Attribute duplicate() ;
	public void build( BuildContext buildContext, StringBuilder output ) throws WTException ;
	public void build( NavigatorQuery query, StringBuilder output ) throws WTException ;
	/**
	 * Returns the text that the two-argument form would append.
	 */
	public String build( NavigatorQuery query ) throws WTException ;
	public Attribute resolve( NavigatorQuery query ) throws WTException ;
	public Set<AttributeAlias> getAttributeAliases() ;
	public boolean isViable( NavigatorQuery query ) ;
}
