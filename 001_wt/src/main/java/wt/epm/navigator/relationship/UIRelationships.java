package wt.epm.navigator.relationship;

/**
 * Relationships as the user interface shows them.
 */
public class UIRelationships
{
	/**
	 * The CAD documents associated with parts: with buildLinksOnly the documents building them,
	 * otherwise the describing and the calculated associations.
	 */
	public static AssociatedCADDocs newAssociatedCADDocs( boolean buildLinksOnly )
	{
		AssociatedCADDocs docs = new AssociatedCADDocs() ;
		if( buildLinksOnly ) docs.setTypes( AssociatedCADDocs.Type.ACTIVE ) ;
		else docs.setTypes( AssociatedCADDocs.Type.PASSIVE, AssociatedCADDocs.Type.CALCULATED_BUILD, AssociatedCADDocs.Type.CALCULATED_CONTENT ) ;
		return docs ;
	}
}
