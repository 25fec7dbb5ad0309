package wt.epm.navigator.relationship;

import wt.epm.EPMDocument;
import wt.epm.build.EPMDerivedRepRule;

/**
 * Along derived representation rules, from the source document (role A) to its image (role B),
 * or back.
 */
class DerivedRepRule extends LinkRelationship
{
	enum Direction { SOURCE_TO_IMAGE, IMAGE_TO_SOURCE }

	DerivedRepRule( Direction direction )
	{
		super( EPMDocument.class, EPMDocument.class, Direction.SOURCE_TO_IMAGE == direction ? Role.A : Role.B, EPMDerivedRepRule.class ) ;
	}
}
