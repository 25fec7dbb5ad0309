package wt.epm.navigator.relationship;

import wt.epm.EPMDocument;
import wt.epm.structure.EPMVariantLink;

/**
 * From a family instance to its generic (variant links, the instance on role A).
 */
class Generics extends LinkRelationship
{
	Generics() { super( EPMDocument.class, EPMDocument.class, Role.A, EPMVariantLink.class ) ;}
}
