package wt.epm.navigator;

import wt.epm.navigator.query.FromClass;
import wt.epm.navigator.query.NavigatorQuery;
import wt.util.WTException;

/**
 * Names a class taking part in a navigation: the seed, the link, the other side, their masters, or
 * a private alias a relationship adds to its query. Aliases compare by identity.
 */
public class ClassAlias
{
	public static final ClassAlias SEED = new ClassAlias( "SEED", "S" ) ;
	public static final ClassAlias LINK = new ClassAlias( "LINK", "L" ) ;
	public static final ClassAlias OTHERSIDE = new ClassAlias( "OTHERSIDE", "O" ) ;
	public static final ClassAlias SEED_MASTER = new ExtendedAlias( SEED, ExtendedAlias.Extension.MASTER ) ;
	public static final ClassAlias OTHERSIDE_MASTER = new ExtendedAlias( OTHERSIDE, ExtendedAlias.Extension.MASTER ) ;

	private final String name ;
	private final String shortName ;

	protected ClassAlias( String name, String shortName ) { this.name = name ; this.shortName = shortName ;}

	public String getName() { return name ;}
	public String getShortName() { return shortName ;}

	/** True when the query has a class bound to this alias. */
	public boolean isViable( NavigatorQuery query ) { return query.hasFromClass( this ) ;}

	public FromClass resolveAlias( NavigatorQuery query ) throws WTException { return query.getFromClass( this ) ;}

	@Override
	public String toString() { return name ;}
}
