/*
 * Splits a collection of seeds into sets by iteration state once, when the object is built;
 * getSeeds then returns the union of whichever sets are asked for. A seed can sit in two sets. A
 * latest Workable sits in LATEST and in exactly one of PRIVATE_WORKING, RESERVED_WORKING or
 * LATEST_NON_WORKING. A non-latest one sits only in NON_LATEST.
 */
package wt.epm.navigator.relationship;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.WorkInProgressState;
import wt.vc.wip.Workable;

/**
 * Sorts seeds by iteration state: latest or not, and working copies of a reservation or private
 * ones. A seed that is not Workable counts as latest and non-working.
 */
class Seeds
{
	enum SeedType { LATEST, LATEST_NON_WORKING, NON_LATEST, RESERVED_WORKING, PRIVATE_WORKING }

	private final Map<SeedType,WTSet> typeToSeeds = new EnumMap<SeedType,WTSet>( SeedType.class ) ;

	Seeds( WTCollection seeds ) throws WTException
	{
		// Every type gets an empty set first, so a type with no seeds yields an empty set rather
		// than null.
		for( SeedType t : SeedType.values() ) typeToSeeds.put( t, new WTHashSet() ) ;
		for( Iterator<?> i = seeds.persistableIterator() ; i.hasNext() ; )
		{
			Object seed = i.next() ;
			if( !( seed instanceof Workable ) )
			{
				typeToSeeds.get( SeedType.LATEST ).add( seed ) ;
				typeToSeeds.get( SeedType.LATEST_NON_WORKING ).add( seed ) ;
				continue ;
			}
			Workable w = (Workable) seed ;
			// Non-latest iterations are not sorted by work state, so they never reach the working
			// sets.
			if( !w.isLatestIteration() ) { typeToSeeds.get( SeedType.NON_LATEST ).add( w ) ; continue ;}
			typeToSeeds.get( SeedType.LATEST ).add( w ) ;
			WorkInProgressState state = WorkInProgressHelper.getState( w ) ;
			if( WorkInProgressState.PRIVATE_WORKING.equals( state ) ) typeToSeeds.get( SeedType.PRIVATE_WORKING ).add( w ) ;
			else if( WorkInProgressState.WORKING.equals( state ) ) typeToSeeds.get( SeedType.RESERVED_WORKING ).add( w ) ;
			else typeToSeeds.get( SeedType.LATEST_NON_WORKING ).add( w ) ;
		}
	}

	/**
	 * The sets are unioned into a fresh set, so a seed in two requested types appears once. For
	 * example, a private working copy asked for with LATEST and PRIVATE_WORKING comes back once.
	 * Asking for no types returns an empty set, and changing the result leaves the stored sets as
	 * they were.
	 */
	WTSet getSeeds( SeedType ...types )
	{
		WTSet out = new WTHashSet() ;
		for( SeedType t : types ) out.addAll( typeToSeeds.get( t ) ) ;
		return out ;
	}
}
