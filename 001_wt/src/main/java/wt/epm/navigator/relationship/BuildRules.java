package wt.epm.navigator.relationship;

import wt.epm.EPMDocument;
import wt.epm.build.EPMBuildRule;
import wt.epm.modelitems.ModelItem;
import wt.fc.Persistable;
import wt.part.WTPart;

/**
 * Along build rules, from CAD documents (the rules' sources, role A) to parts (targets, role B),
 * or back from parts.
 */
public class BuildRules extends LinkRelationship
{
	private boolean navigateViaModelItems ;

	public BuildRules( Class<? extends Persistable> seedClass, Class<? extends Persistable> otherSideClass )
	{
		this( seedClass, otherSideClass, EPMBuildRule.class ) ;
	}

	protected BuildRules( Class<? extends Persistable> seedClass, Class<? extends Persistable> otherSideClass, Class<? extends wt.fc.BinaryLink> linkClass )
	{
		super( seedClass, otherSideClass, isWTPart( seedClass ) ? Role.B : Role.A, linkClass ) ;
	}

	protected BuildRules( BuildRules other )
	{
		super( other ) ;
		navigateViaModelItems = other.navigateViaModelItems ;
	}

	@Override
	public BuildRules duplicate() { return new BuildRules( this ) ;}

	/** Model items stand for their CAD document; the stand-in keeps the flag for the option text. */
	public void setNavigateViaModelItems( boolean navigateViaModelItems ) { this.navigateViaModelItems = navigateViaModelItems ;}

	/** A document builds parts; a part is built by documents. */
	public static Class<? extends Persistable> getOtherSideClass( Class<? extends Persistable> seedClass )
	{
		return isWTPart( seedClass ) ? EPMDocument.class : WTPart.class ;
	}

	public static boolean isModelItem( Class<?> c ) { return c != null && ModelItem.class.isAssignableFrom( c ) ;}
	public static boolean isEPMDocument( Class<?> c ) { return c != null && EPMDocument.class.isAssignableFrom( c ) ;}
	public static boolean isWTPart( Class<?> c ) { return c != null && WTPart.class.isAssignableFrom( c ) ;}

	@Override
	protected String optionsToString() { return super.optionsToString() + ", navigateViaModelItems=" + navigateViaModelItems ;}
}
