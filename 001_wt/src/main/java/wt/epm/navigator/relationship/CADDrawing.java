package wt.epm.navigator.relationship;

import wt.epm.EPMDocument;
import wt.epm.navigator.Configuration;
import wt.epm.structure.EPMReferenceLink;

/**
 * From CAD models to the drawings referencing them.
 */
class CADDrawing extends LinkRelationship
{
	CADDrawing( Configuration configuration )
	{
		super( EPMDocument.class, EPMDocument.class, Role.B, EPMReferenceLink.class ) ;
		setConfiguration( configuration ) ;
	}
}
