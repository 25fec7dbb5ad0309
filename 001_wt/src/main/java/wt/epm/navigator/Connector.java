package wt.epm.navigator;

import java.util.Collections;
import java.util.Set;

/**
 * Which objects of a relationship's rows seed an included relationship: the seeds themselves or
 * the other side.
 */
public class Connector
{
	public static final Connector SEED = new Connector( ClassAlias.SEED ) ;
	public static final Connector OTHERSIDE = new Connector( ClassAlias.OTHERSIDE ) ;

	private final Set<ClassAlias> keys ;

	public Connector( ClassAlias key ) { keys = Collections.singleton( key ) ;}

	public Set<ClassAlias> getKeys() { return keys ;}

	@Override
	public String toString() { return keys.toString() ;}
}
