package wt.epm.navigator;

/**
 * An alias derived from another one, e.g. the master of the seed iterations.
 */
public class ExtendedAlias extends ClassAlias
{
	public enum Extension { MASTER }

	private final ClassAlias base ;

	public ExtendedAlias( ClassAlias base, Extension extension )
	{
		super( base.getName() + "_" + extension, base.getShortName() + extension.name().charAt( 0 ) ) ;
		this.base = base ;
	}

	public ClassAlias getBase() { return base ;}
}
