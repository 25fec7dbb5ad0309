/*
 * Defines navigation from CAD documents over member links (document at role A) to other CAD
 * documents, under the given configuration. When asked, it follows only links whose required flag
 * is set. Each instance carries an annotation mode, and duplicates keep it.
 */
package wt.epm.navigator.relationship;

import wt.epm.EPMDocument;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.Configuration;
import wt.epm.navigator.Filter;
import wt.epm.structure.EPMMemberLink;

/**
 * From CAD documents along their member links to the configured iterations of the members.
 */
public class MemberLinks extends LinkRelationship
{
	private final NavigateAnnotationMode annotationMode ;

	public MemberLinks( Configuration configuration, boolean requiredOnly )
	{
		// Callers that give no mode get NavigateAnnotationMode.DEFAULT.
		this( configuration, requiredOnly, NavigateAnnotationMode.DEFAULT ) ;
	}

	public MemberLinks( Configuration configuration, boolean requiredOnly, NavigateAnnotationMode annotationMode )
	{
		super( EPMDocument.class, EPMDocument.class, Role.A, EPMMemberLink.class ) ;
		this.annotationMode = annotationMode ;
		setConfiguration( configuration ) ;
		// Without requiredOnly no filter is added here, so member links are followed whatever
		// their required flag.
		if( requiredOnly ) filterBy( new Filter( ClassAlias.LINK, "required", true ) ) ;
	}

	protected MemberLinks( MemberLinks other )
	{
		super( other ) ;
		// The mode is copied here because duplicate() goes through this constructor, so a
		// duplicate keeps the same mode.
		annotationMode = other.annotationMode ;
	}

	@Override
	public MemberLinks duplicate() { return new MemberLinks( this ) ;}
}
