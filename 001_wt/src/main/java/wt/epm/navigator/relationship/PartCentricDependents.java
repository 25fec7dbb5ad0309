/*
 * Builds one handler that follows two paths: from CAD documents over build links to the parts they
 * build, and from parts over usage links to the parts they use. Each call to constructHandler
 * builds both sub-relationships anew from this relationship's current configuration and filters.
 * Their two handlers, built for the same selector, are then joined by DocCentricDependents.Both.
 */
package wt.epm.navigator.relationship;

import wt.epm.EPMDocument;
import wt.epm.navigator.Configuration;
import wt.epm.navigator.Relationship;
import wt.epm.navigator.Selector;
import wt.epm.navigator.query.RelationshipHandler;
import wt.fc.Persistable;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.util.WTException;

/**
 * What a part-centric structure depends on: from CAD documents, the parts they build; from parts,
 * the parts they use; all under the configuration.
 */
public class PartCentricDependents extends Relationship
{
	public PartCentricDependents( Configuration configuration )
	{
		// The source is Persistable so that both documents and parts can be seeds; every target is
		// a WTPart.
		super( Persistable.class, WTPart.class ) ;
		setConfiguration( configuration ) ;
	}

	protected PartCentricDependents( PartCentricDependents other ) { super( other ) ;}

	@Override
	public PartCentricDependents duplicate() { return new PartCentricDependents( this ) ;}

	@Override
	public RelationshipHandler constructHandler( Selector selector ) throws WTException
	{
		BuildLinks built = new BuildLinks( EPMDocument.class, WTPart.class ) ;
		built.setConfiguration( getConfiguration() ) ;
		// Both paths get the same filters, so a filter set on this relationship narrows both the
		// build and the usage results.
		built.filterBy( getFilters() ) ;
		LinkRelationship uses = new LinkRelationship( WTPart.class, WTPart.class, WTPartUsageLink.class ) ;
		uses.setConfiguration( getConfiguration() ) ;
		uses.filterBy( getFilters() ) ;
		return new DocCentricDependents.Both( this, selector, built.constructHandler( selector ), uses.constructHandler( selector ) ) ;
	}
}
