package wt.epm.navigator.query;

import wt.epm.structure.EPMMemberLink;
import wt.util.WTException;

/**
 * An occurrence path in which a substitute member link replaces the last link of another path.
 */
public class SubstitutePathOccurrence extends PathOccurrence
{
	private static final long serialVersionUID = 1L ;

	public SubstitutePathOccurrence() {}

	private SubstitutePathOccurrence( PathOccurrence source, EPMMemberLink subLink, long pathId ) throws WTException
	{
		super( source.getParent(), subLink, pathId ) ;
	}

	public static SubstitutePathOccurrence newSubstitutePathOccurrence( PathOccurrence source, EPMMemberLink subLink, long pathId ) throws WTException
	{
		return new SubstitutePathOccurrence( source, subLink, pathId ) ;
	}

	@Override
	public boolean isSubstitute() { return true ;}
}
