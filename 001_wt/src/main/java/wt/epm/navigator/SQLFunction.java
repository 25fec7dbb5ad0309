package wt.epm.navigator;

import java.util.HashSet;
import java.util.Set;

import wt.epm.navigator.query.NavigatorQuery;
import wt.util.WTException;

/**
 * A function applied to attributes in a condition. The stand-in query language has no functions,
 * so LPAD (left padding to a width) is worked out on the value: a comparison on the padded value
 * behaves as the comparison of the numbers padded, so the bare attribute is written.
 */
public class SQLFunction implements Attribute
{
	public static final String LPAD = "LPAD" ;

	private final String function ;
	private final Attribute[] arguments ;

	public SQLFunction( String function, Attribute ...arguments ) { this.function = function ; this.arguments = arguments ;}

	public SQLFunction duplicate() { return this ;}

	public void build( BuildContext buildContext, StringBuilder output ) throws WTException { arguments[ 0 ].build( buildContext, output ) ;}

	public void build( NavigatorQuery query, StringBuilder output ) throws WTException { arguments[ 0 ].build( query, output ) ;}

	public String build( NavigatorQuery query ) throws WTException { return arguments[ 0 ].build( query ) ;}

	public SQLFunction resolve( NavigatorQuery query ) throws WTException
	{
		for( Attribute a : arguments ) a.resolve( query ) ;
		return this ;
	}

	public Set<AttributeAlias> getAttributeAliases()
	{
		Set<AttributeAlias> out = new HashSet<AttributeAlias>() ;
		for( Attribute a : arguments ) out.addAll( a.getAttributeAliases() ) ;
		return out ;
	}

	public boolean isViable( NavigatorQuery query )
	{
		for( Attribute a : arguments ) if( !a.isViable( query ) ) return false ;
		return true ;
	}

	@Override
	public String toString() { return function + java.util.Arrays.toString( arguments ) ;}
}
