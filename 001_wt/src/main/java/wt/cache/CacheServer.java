package wt.cache;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote side of a cache: the master cache that slave caches register with and forward their
 * changes to, and the slave caches the master tells about changes.
 */
public interface CacheServer extends Remote {

   void reset() throws RemoteException;

   /** @return the id the slave passes with its later changes */
   int registerSlave(CacheServer slave) throws RemoteException;

   Object getEntry(Object key) throws RemoteException;

   void putEntry(Object key, Object value, int slave_id) throws RemoteException;

   void updateEntry(Object key, Object value, Object newValue, int slave_id) throws RemoteException;

   void removeEntry(Object key, int slave_id) throws RemoteException;

   void removeEntries(Object[] keys, int slave_id) throws RemoteException;

   void ping() throws RemoteException;

   void reference(CacheServer slave) throws RemoteException;
}
