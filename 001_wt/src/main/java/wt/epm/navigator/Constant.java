/*
 * Turns a fixed value into a named query parameter and appends a reference to it, so the value
 * never appears as literal query text.
 */
package wt.epm.navigator;

import java.util.Collections;
import java.util.Set;

import wt.epm.navigator.query.NavigatorQuery;
import wt.util.WTException;

/**
 * A constant term of a condition; it is passed to the query as a parameter.
 */
public class Constant implements Attribute
{
	private final Object value ;

	public Constant( Object value ) { this.value = value ;}

	public Object getValue() { return value ;}
	/**
	 * The field is final, so the same instance can be shared instead of copied.
	 */
	public Constant duplicate() { return this ;}

	public void build( BuildContext buildContext, StringBuilder output ) throws WTException
	{
		// The builder supplies the name and holds the value; the text gets only the colon-prefixed
		// name.
		String name = buildContext.getBuilder().generateParamaterName() ;
		buildContext.getBuilder().addParameterValue( name, value ) ;
		output.append( ':' ).append( name ) ;
	}

	public void build( NavigatorQuery query, StringBuilder output ) throws WTException
	{
		// Here the builder both registers the value and returns the name it chose.
		output.append( ':' ).append( query.getBuilder().addParameter( value ) ) ;
	}

	public String build( NavigatorQuery query ) throws WTException
	{
		StringBuilder out = new StringBuilder() ;
		build( query, out ) ;
		return out.toString() ;
	}

	public Constant resolve( NavigatorQuery query ) { return this ;}
	public Set<AttributeAlias> getAttributeAliases() { return Collections.emptySet() ;}
	public boolean isViable( NavigatorQuery query ) { return true ;}

	@Override
	public String toString() { return String.valueOf( value ) ;}
}
