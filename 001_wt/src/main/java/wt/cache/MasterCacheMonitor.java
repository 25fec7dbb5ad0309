package wt.cache;

import java.rmi.RemoteException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * On a slave server manager, the one cache manager that watches the master: the other cache
 * managers register with it, and their calls to the master wait on its back-off.
 */
public class MasterCacheMonitor extends CacheManager {

   private static MasterCacheMonitor instance;

   private final List<CacheManager> cacheManagers = new CopyOnWriteArrayList<>();

   public MasterCacheMonitor() throws RemoteException {
      super();
   }

   public static synchronized MasterCacheMonitor getInstance() {
      if (instance == null) {
         try {
            instance = new MasterCacheMonitor();
         }
         catch (RemoteException e) {
            throw new IllegalStateException(e);
         }
      }
      return instance;
   }

   void registerCacheManager(CacheManager cacheManager) {
      cacheManagers.add(cacheManager);
   }
}
