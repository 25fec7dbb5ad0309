/*
 * Walks a dot-separated getter path by reflection, calling one public no-argument getter per
 * segment.
 */
package wt.epm.navigator;

import java.lang.reflect.Method;

import wt.util.WTException;

/**
 * Reads a dotted property path (getters) from an object.
 */
class AttributeValues
{
	static Object read( Object value, String path ) throws WTException
	{
		// A null path yields the object itself.
		if( path == null ) return value ;
		for( String name : path.split( "\\." ) )
		{
			// A null step ends the walk with null instead of throwing.
			if( value == null ) return null ;
			value = property( value, name ) ;
		}
		return value ;
	}

	private static Object property( Object value, String name ) throws WTException
	{
		String cap = Character.toUpperCase( name.charAt( 0 ) ) + name.substring( 1 ) ;
		// For the segment state, the lookup tries getState and then isState; only a missing method
		// moves on to the next name, and other reflective failures are wrapped.
		for( String getter : new String[] { "get" + cap, "is" + cap } )
		{
			try
			{
				Method m = value.getClass().getMethod( getter ) ;
				return m.invoke( value ) ;
			}
			catch( NoSuchMethodException e ) { continue ;}
			catch( ReflectiveOperationException e ) { throw new WTException( e ) ;}
		}
		throw new WTException( "No property " + name + " on " + value.getClass().getName() ) ;
	}
}
