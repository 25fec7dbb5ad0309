package wt.cache;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

import wt.jmx.core.SelfAwareMBean;
import wt.log4j.LogR;
import wt.manager.RemoteServerManager;
import wt.method.RemoteMethodServer;

/**
 * Makes the caches of one kind. The factory class comes from a property (wt.cache.&lt;name&gt;.cacheFactory,
 * else wt.cache.cacheFactory); it has a (String fullName, String shortName, boolean createMBeans)
 * constructor. Sizes and tuning come from properties that may name the server type
 * (wt.cache.&lt;name&gt;.&lt;MethodServer|ServerManager|Client&gt;.&lt;setting&gt;).
 */
public abstract class CacheFactory<K, V> {

   private static final Logger logger = LogR.getLogger(CacheFactory.class.getName());

   /** A cache as the factory made it. */
   public interface CacheIfc<K, V> {
      ConcurrentMap<K, V> asMap();
   }

   /** A cache watched by a monitor MBean. */
   public interface Manageable {
      SelfAwareMBean getMBean();
   }

   private AbstractCacheMonitor.MonitorType monitorType = AbstractCacheMonitor.MonitorType.CACHE_MANAGER;

   public abstract CacheIfc<K, V> newCache(int maxCacheSize);

   protected AbstractCacheMonitor.MonitorType getMonitorType() {
      return monitorType;
   }

   /** Makes the monitor MBean and registers it; null (and logged) when that fails. */
   protected SelfAwareMBean createAndRegisterMBean(Callable<SelfAwareMBean> creator) {
      try {
         SelfAwareMBean mbean = creator.call();
         mbean.register();
         return mbean;
      }
      catch (Exception e) {
         logger.error("Failed to register cache monitor", e);
         return null;
      }
   }

   /** The factory configured under the key, or null when none is. */
   public static CacheFactory newCacheFactory(Properties properties, String key, String fullName, String shortName,
         AbstractCacheMonitor.MonitorType monitorType) {
      String className = getCacheFactoryClassName(properties, key);
      if (className == null || className.isEmpty()) {
         return null;
      }
      try {
         CacheFactory factory = (CacheFactory) Class.forName(className).getConstructor(String.class, String.class, Boolean.TYPE)
               .newInstance(fullName, shortName, true);
         factory.monitorType = monitorType;
         return factory;
      }
      catch (InvocationTargetException e) {
         logger.error("Failed to create cache factory " + className, e.getCause());
      }
      catch (ReflectiveOperationException | ClassCastException e) {
         logger.error("Failed to create cache factory " + className, e);
      }
      return null;
   }

   /** The factory's cache of that size, or the fallback's map when there is no factory. */
   public static Map createCacheMap(CacheFactory factory, int size, Callable<? extends Map> fallback) {
      if (factory != null) {
         return factory.newCache(size).asMap();
      }
      try {
         return fallback.call();
      }
      catch (Exception e) {
         throw new IllegalStateException(e);
      }
   }

   public static Callable<Map> getGenericManagedCacheCallable(final String name, final int size) {
      return () -> new GenericManagedCache(name, size);
   }

   public static String getCacheFactoryClassName(Properties properties, String key) {
      String className = properties.getProperty(key);
      return className != null ? className.trim() : properties.getProperty("wt.cache.cacheFactory");
   }

   /**
    * The value of the first key set; an Integer default makes the value an Integer.
    */
   public static <T> T getProperty(Properties properties, T defaultValue, String[] keys) {
      for (String key : keys) {
         String value = properties.getProperty(key);
         if (value != null && !value.trim().isEmpty()) {
            if (defaultValue instanceof Integer) {
               try {
                  return (T) Integer.valueOf(value.trim());
               }
               catch (NumberFormatException e) {
                  logger.error("Not a number: " + key + "=" + value);
                  continue;
               }
            }
            return (T) value.trim();
         }
      }
      return defaultValue;
   }

   /** wt.cache.X.size becomes wt.cache.X.&lt;server type&gt;.size. */
   public static String addServerTypeToPropKey(String key) {
      String type = RemoteMethodServer.ServerFlag ? "MethodServer" : RemoteServerManager.ServerFlag ? "ServerManager" : "Client";
      int dot = key.lastIndexOf('.');
      return key.substring(0, dot + 1) + type + key.substring(dot);
   }

   protected static int getInitialCapacity(String shortName, int size) {
      return setting(shortName, "initialCapacity", Math.max(16, size / 4));
   }

   protected static int getConcurrencyLevel(String shortName) {
      return setting(shortName, "concurrencyLevel", 16);
   }

   private static int setting(String shortName, String setting, int defaultValue) {
      try {
         String key = "wt.cache." + shortName + "." + setting;
         return getProperty(wt.util.WTProperties.getLocalProperties(), defaultValue, new String[] { addServerTypeToPropKey(key), key });
      }
      catch (java.io.IOException e) {
         return defaultValue;
      }
   }
}
