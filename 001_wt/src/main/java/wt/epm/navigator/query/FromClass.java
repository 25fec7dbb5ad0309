package wt.epm.navigator.query;

import java.util.Set;

import wt.epm.navigator.ClassAlias;
import wt.fc.Persistable;
import wt.vc.wip.Workable;

/**
 * A class of a navigator query under its alias. A required class must match for a row; an
 * optional one may be left out of the query when nothing refers to it.
 */
public class FromClass
{
	public enum Type { REQUIRED, OPTIONAL }

	private final ClassAlias alias ;
	private final Class<? extends Persistable> objectClass ;
	private final Type type ;
	private final String pomAlias ;
	private JoinAttribute primaryJoin ;
	private Set<Class<?>> restriction ;

	FromClass( ClassAlias alias, Class<? extends Persistable> objectClass, Type type, String pomAlias )
	{
		this.alias = alias ; this.objectClass = objectClass ; this.type = type ; this.pomAlias = pomAlias ;
	}

	FromClass duplicate()
	{
		FromClass f = new FromClass( alias, objectClass, type, pomAlias ) ;
		f.primaryJoin = primaryJoin ;
		f.restriction = restriction ;
		return f ;
	}

	public ClassAlias getAlias() { return alias ;}
	public Class getObjectClass() { return objectClass ;}
	public String getPOMAlias() { return pomAlias ;}
	public boolean isOptional() { return Type.OPTIONAL == type ;}
	/** The stand-in always evaluates every class of the query. */
	public boolean isNeeded() { return true ;}
	public boolean isWorkable() { return Workable.class.isAssignableFrom( objectClass ) ;}
	public JoinAttribute getPrimaryJoin() { return primaryJoin ;}
	void setPrimaryJoin( JoinAttribute join ) { if( primaryJoin == null ) primaryJoin = join ;}
	public boolean isRestricted() { return restriction != null ;}
	/** Narrows the class to the given concrete classes. */
	public void restrict( Set<Class<?>> classes, boolean exact ) { restriction = classes ;}
	Set<Class<?>> getRestriction() { return restriction ;}
	public FromCache getCache() { return null ;}

	@Override
	public String toString() { return objectClass.getName() + " " + pomAlias ;}
}
