package wt.epm.navigator.relationship;

import wt.epm.EPMDocument;
import wt.epm.navigator.Configuration;
import wt.epm.navigator.Relationship;
import wt.epm.navigator.SeedSource;
import wt.epm.navigator.Selector;
import wt.epm.navigator.query.AbstractRelationshipHandler;
import wt.epm.navigator.query.RelationshipHandler;
import wt.epm.navigator.query.ResultCollector;
import wt.fc.Persistable;
import wt.util.WTException;

/**
 * What a CAD-document-centric structure depends on: from parts, their associated CAD documents;
 * from CAD documents, the documents they depend on (members and references); all under the
 * configuration.
 */
public class DocCentricDependents extends Relationship
{
	public DocCentricDependents( Configuration configuration )
	{
		super( Persistable.class, EPMDocument.class ) ;
		setConfiguration( configuration ) ;
	}

	protected DocCentricDependents( DocCentricDependents other ) { super( other ) ;}

	@Override
	public DocCentricDependents duplicate() { return new DocCentricDependents( this ) ;}

	@Override
	public RelationshipHandler constructHandler( Selector selector ) throws WTException
	{
		AssociatedCADDocs docs = new AssociatedCADDocs() ;
		docs.setConfiguration( getConfiguration() ) ;
		docs.filterBy( getFilters() ) ;
		CADDependents dependents = new CADDependents( getConfiguration() ) ;
		dependents.filterBy( getFilters() ) ;
		return new Both( this, selector, docs.constructHandler( selector ), dependents.constructHandler( selector ) ) ;
	}

	/** Runs two handlers on the same seeds into one collector. */
	static class Both extends AbstractRelationshipHandler
	{
		private final RelationshipHandler first, second ;

		Both( Relationship r, Selector selector, RelationshipHandler first, RelationshipHandler second )
		{
			super( r, selector ) ;
			this.first = first ;
			this.second = second ;
		}

		public <T extends ResultCollector> T process( SeedSource seeds, T results ) throws WTException
		{
			first.process( seeds, results ) ;
			return second.process( seeds, results ) ;
		}
	}
}
