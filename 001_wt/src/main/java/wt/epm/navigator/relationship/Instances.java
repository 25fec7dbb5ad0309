package wt.epm.navigator.relationship;

import wt.epm.EPMDocument;
import wt.epm.structure.EPMVariantLink;

/**
 * From a family generic to its instances (variant links, the generic on role B).
 */
class Instances extends LinkRelationship
{
	Instances() { super( EPMDocument.class, EPMDocument.class, Role.B, EPMVariantLink.class ) ;}
}
