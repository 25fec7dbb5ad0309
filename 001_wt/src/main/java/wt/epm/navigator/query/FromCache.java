package wt.epm.navigator.query;

import wt.fc.Persistable;

/**
 * Objects of a query class already in memory, by key.
 */
public interface FromCache
{
	public Persistable getObject( long key ) ;
	public KeyType resolveKeyType() ;
}
