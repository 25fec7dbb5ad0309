package wt.epm.navigator;

import wt.vc.wip.WorkInProgressState;

/**
 * Factories of filters used by several relationships.
 */
public class Filters
{
	/**
	 * The attribute has all the bits of mask set. The stand-in query language has no bit
	 * operators, so the values having them are listed (attributes such as buildType stay small).
	 */
	public static Filter bitAND( ClassAlias alias, String attribute, int mask )
	{
		java.util.List<Integer> values = new java.util.ArrayList<Integer>() ;
		for( int v = 0 ; v < 256 ; v++ ) if( ( v & mask ) == mask ) values.add( v ) ;
		return new Filter( alias, attribute, Filter.Membership.IN, values ) ;
	}

	/** Only working copies (and private working copies unless excluded). */
	public static Filter workingCopiesOnly( ClassAlias alias, boolean includePrivate )
	{
		Filter working = new Filter( alias, "checkoutInfo.state", Filter.Condition.EQUAL, WorkInProgressState.WORKING ) ;
		return includePrivate
				? new Filter( working, Filter.Condition.OR, new Filter( alias, "checkoutInfo.state", Filter.Condition.EQUAL, WorkInProgressState.PRIVATE_WORKING ) )
				: working ;
	}

	/** Both objects live in the same container. */
	public static Filter inCompatibleContainers( ClassAlias first, ClassAlias second )
	{
		return new Filter( new wt.epm.navigator.filter.AttributeExpression( new AttributeAlias( first, "containerReference" ), Filter.Condition.EQUAL,
				new AttributeAlias( second, "containerReference" ) ) ) ;
	}
}
