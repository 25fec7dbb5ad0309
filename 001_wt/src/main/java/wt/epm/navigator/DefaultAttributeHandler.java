/*
 * Adds one select item to a query under construction: the context's alias for a class, optionally
 * followed by ".attribute". equals and hashCode use the class alias and attribute name, so two
 * handlers for the same column compare as equal.
 */
package wt.epm.navigator;

import wt.util.WTException;

public class DefaultAttributeHandler implements AttributeHandler
{
	private ClassAlias  type ;
	private String  attribute ;
	
	public DefaultAttributeHandler( ClassAlias classAlias, String attributeName ){ type = classAlias ;    attribute = attributeName ;}
	
	public ClassAlias  getType(){ return type ;}
	public String  getAttributeName(){ return attribute ;}
	
	public void build( BuildContext ctx, int index ) throws WTException
	{	
		// The alias is looked up without resolution; a missing or empty alias is an error here
		// rather than a silently bad select.
		String alias = ctx.getAliasNoResolution( getType() ) ;
		if( alias == null || alias.length() == 0 ) throw new EPMNavigatorException( "Alias is not defined for: " + getType() ) ;
		String vision = getAttributeName() ;
		// For an alias "A0" and attribute "name" this selects "A0.name"; a null attribute selects
		// the bare alias "A0".
		ctx.getBuilder().addSelect( alias + ( vision == null ? "" : "."+vision ) ) ;
	}
	
	@Override
	public boolean equals( Object o )
	{
		if( o == this ) return true ;
		
		if( o instanceof DefaultAttributeHandler ) 
		{
			DefaultAttributeHandler antoher = (DefaultAttributeHandler) o ;
			// The class alias is compared by reference; the attribute comparison also treats two
			// null names as equal.
			return type == antoher.type && ( attribute == antoher.attribute || ( attribute != null && attribute.equals( antoher.attribute ) ) ) ;
		}
		return false ;
	}
	
	@Override
	public int hashCode(){ return null == attribute ? type.hashCode() : type.hashCode() * 37 + attribute.hashCode() ;}
}
