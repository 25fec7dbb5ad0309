package wt.epm.navigator.relationship;

import wt.epm.EPMDocument;
import wt.epm.build.EPMDerivedRepHistory;

/**
 * Along derived representation histories, from the source that built (role B) to the image built
 * (role A), or back.
 */
class DerivedRepHistory extends LinkRelationship
{
	enum Direction { SOURCE_TO_IMAGE, IMAGE_TO_SOURCE }

	DerivedRepHistory( Direction direction )
	{
		super( EPMDocument.class, EPMDocument.class, Direction.SOURCE_TO_IMAGE == direction ? Role.B : Role.A, EPMDerivedRepHistory.class ) ;
	}
}
