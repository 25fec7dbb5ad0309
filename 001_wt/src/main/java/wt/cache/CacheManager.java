package wt.cache;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.rmi.ConnectException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import wt.jmx.core.SelfAwareMBean;
import wt.log4j.LogR;
import wt.manager.CacheMasterNegotiator;
import wt.manager.RemoteMasterServerManager;
import wt.manager.RemoteServerManager;
import wt.manager.ServerManagerImpl;
import wt.method.RemoteMethodServer;
import wt.util.RMIServer;
import wt.util.ThrowableUtils;
import wt.util.WTContext;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTPropertyChangeHandler;
import wt.util.WTRuntimeException;

/**
 * CacheManager is an RMI server that contains an in-memory cache and keeps
 * it synchronized with a master cache and its slave caches.  To use it, make
 * a subclass that overrides whatever you need to customize.  The main
 * methods to override are createCache, reset, put, get, and update.
 */
public class CacheManager extends RMIServer implements CacheServer, Unreferenced {
   private static final long serialVersionUID = 1;
   private static final String RESOURCE = "wt.cache.cacheResource";
   private static final String CLASSNAME = CacheManager.class.getName();

   private static final String LOGGER_CLASSNAME = Logger.class.getName();

   private static URL         MASTER_CODEBASE;

   static final int           MARSHAL_RETRY;
   static final int           TIMEOUT_RETRY;
   static final int           OTHER_RETRY;
   static final boolean       IGNORE_TIMEOUT;
   static final boolean       VERBOSE_SERVER;

   private static final boolean USE_LOCAL_ADDRESS;
   private static final boolean USE_LOCAL_NAME;
   private static String        RMI_HOST_NAME;

   static final int             MASTER_MONITOR_INTERVAL;
   private static final boolean DISABLED;
   private static Boolean       MASTER;
   private static final String  DEFAULT_CACHE_FACTORY_CLASS;
   private static Boolean       SLAVE_SERVERMANAGER_NODE;

   static final Logger         staticLogger      = LogR.getLogger("wt.cache.server");
   static final Logger         staticResetLogger = LogR.getLogger("wt.cache.server.reset");

   final Logger                logger;
   private final Logger        resetLogger;

   private static final Logger summaryLogger            = LogR.getLogger("wt.cache.server.summary");

   private static final boolean trackCacheManagers = RemoteServerManager.ServerFlag;

   /**
    * The tracking lock exists only when instances are tracked and HA mastership is on. Otherwise
    * both holders below hold a null lock and do nothing.
    */
   private static final boolean lockAroundCacheManagerTracking =
      trackCacheManagers && CacheMasterNegotiator.isHAClusterMastershipEnabled();

   private static final ReentrantReadWriteLock cmTrackingRWLock =
      lockAroundCacheManagerTracking ? new ReentrantReadWriteLock() : null;

   private static final Lock cmTrackingReadLock = lockAroundCacheManagerTracking ? cmTrackingRWLock.readLock() : null;
   private static final Lock cmTrackingWriteLock = lockAroundCacheManagerTracking ? cmTrackingRWLock.writeLock() : null;

   /**
    * Instances are tracked only in server manager JVMs; elsewhere this set is null.
    */
   private static final Set<CacheManager> cacheManagers =
      trackCacheManagers ? Collections.newSetFromMap(new ConcurrentHashMap<>()) : null;

   private static final LockHolder trackingReadLockHolder = new LockHolder(cmTrackingReadLock);
   private static final LockHolder trackingWriteLockHolder = new LockHolder(cmTrackingWriteLock);

   private static final boolean combinedMsSmWithHASupport =
      RemoteServerManager.ServerFlag && RemoteMethodServer.ServerFlag
      && CacheMasterNegotiator.isHAClusterMastershipEnabled();

   /**
    * Set per thread while a cache server class is being registered. In the combined method server
    * and server manager case with HA, only that class may be master and be tracked.
    */
   private static final ThreadLocal<Class<?>> cacheServerClassBeingRegistered = new ThreadLocal<>();

   private static String previousLocalHost;

   public static void setCacheServerClassBeingRegistered(final Class<?> clazz) {
      CacheManager.cacheServerClassBeingRegistered.set(clazz);
   }

   public static Class<?> getCacheServerClassBeingRegistered() {
      return CacheManager.cacheServerClassBeingRegistered.get();
   }

   /**
    * Hosts accepted by isCacheHost; cleared by WTPropertiesListener.
    */
   private static final Set<String> cacheHosts = Collections.newSetFromMap(new ConcurrentHashMap<>(32, 0.375f));

   private static volatile String previousCacheHost;

   static {
      try {
         WTProperties.addLocalPropertyChangeListener(new WTPropertiesListener());

         WTProperties properties = WTProperties.getLocalProperties();
         if (CacheMasterNegotiator.isHAClusterMastershipEnabled()) {
            MASTER_CODEBASE = null;
         }
         else {
            final String codebase = properties.getProperty("wt.cache.master.codebase");
            if (codebase != null) {
               String codebaseClean = codebase.trim();
               if (codebaseClean.length() != 0)
               {
            	   // A trailing slash is added so the codebase URL names a directory.
            	   if (!codebaseClean.endsWith("/")) {
                       codebaseClean += '/';
                   }
            	   MASTER_CODEBASE = new URL(codebaseClean);
               }
               else {
                   MASTER_CODEBASE = null;
               }
            }
            else {
                MASTER_CODEBASE = null;
            }
         }
         final String masterHost = cleanupString(properties.getProperty("wt.cache.master.hostname"));

         MARSHAL_RETRY = properties.getProperty("wt.cache.rmi.marshalExceptionRetry", 5);
         OTHER_RETRY = properties.getProperty("wt.cache.rmi.otherExceptionRetry", 2);
         TIMEOUT_RETRY = properties.getProperty("wt.cache.rmi.timeoutExceptionRetry", 5);
         IGNORE_TIMEOUT = properties.getProperty("wt.cache.rmi.ignoreSocketTimeout", true);
         VERBOSE_SERVER = properties.getProperty("wt.cache.verboseServer", false);
         MASTER_MONITOR_INTERVAL = properties.getProperty("wt.cache.master.monitorInterval", 120);
         DISABLED = properties.getProperty("wt.cache.rmi.disabled", false);
         DEFAULT_CACHE_FACTORY_CLASS = properties.getProperty("wt.cache.cacheFactory");

         if (VERBOSE_SERVER) {
        	 staticLogger.setLevel(Level.ALL);
         }

         USE_LOCAL_ADDRESS = properties.getProperty("wt.cache.rmi.useLocalAddress", false);
         USE_LOCAL_NAME = properties.getProperty("wt.cache.rmi.useLocalName", true);
         final String rmiHost = properties.getProperty("wt.cache.rmi.hostname");

         //
         // An explicit RMI host name wins; otherwise use the local host name
         // or address, unless the RMI server host name is a loopback address.
         //
         if (rmiHost != null) {
        	 RMI_HOST_NAME = rmiHost.trim();
         }
         else if (!DISABLED && (USE_LOCAL_ADDRESS || USE_LOCAL_NAME)) {
            String serverHost = properties.getProperty("wt.rmi.server.hostname");
            if ( "localhost".equals(serverHost) ||
                 "127.0.0.1".equals(serverHost) ||
                 "::1".equals(serverHost) ||
                 "0:0:0:0:0:0:0:1".equals(serverHost) )
            {
               // A loopback RMI server host name leaves RMI_HOST_NAME null, so the constructors
               // pass no explicit host.
               RMI_HOST_NAME = null;
            }
            else if (USE_LOCAL_NAME) {
               RMI_HOST_NAME = InetAddress.getLocalHost().getHostName();
            }
            else {
               RMI_HOST_NAME = InetAddress.getLocalHost().getHostAddress();
            }
         }
         else {
        	 RMI_HOST_NAME = null;
         }

         if (! CacheMasterNegotiator.isHAClusterMastershipEnabled()) {
            //
            // Check to determine whether we're master.  If no master codebase
            // is set, we're master.  If we're a RemoteServerManager instance,
            // check whether our codebase is the master codebase, or that the
            // server property "wt.cache.master.hostname" matches any of our
            // hosts or addresses.
            // If we're not a server manager, and there's a master codebase
            // set, then we can't be master.
            //
            if (MASTER_CODEBASE == null || DISABLED) {
            	MASTER = true;
            } // else, master codebase is set, check hostname property and codebase
            else if (RemoteServerManager.ServerFlag) {
               try {
                  if (masterHost != null) {
                	  MASTER = RMIServer.isLocalHost(masterHost);
                  }
                  else {
                	  MASTER = MASTER_CODEBASE.equals(WTProperties.getServerCodebase());
                  }
               }
               catch (Exception e) {
                  throw new WTRuntimeException(e);
               }
            } //else, not a server manager, and a master codebase property is set
            else {
            	MASTER = false;
            }

            if (DISABLED) {
            	staticLogger.info("Distributed cache management disabled.");
            }
            else if (RemoteServerManager.ServerFlag) {
               if (MASTER)
               {
            	   staticLogger.info("Master cache manager initialized.");
               }
               else {
            	   staticLogger.info("Cache manager initalized, master = " + MASTER_CODEBASE.toExternalForm());
               }
            }
         }
         else {
            MASTER = null;
         }

         if (CacheMasterNegotiator.isHAClusterMastershipEnabled()) {
            SLAVE_SERVERMANAGER_NODE = null;
         }
         else { //not HA-enabled
        	SLAVE_SERVERMANAGER_NODE = !DISABLED && MASTER_CODEBASE != null && RemoteServerManager.ServerFlag;
            // The master's properties are fetched now so that a slave that can't reach them logs
            // this at startup. The failure doesn't stop initialization.
            if (SLAVE_SERVERMANAGER_NODE) {
               try {
                  WTProperties.getServerProperties(MASTER_CODEBASE);
               }
               catch (Exception e) {
                  staticLogger.error("Unable to obtain Cache Master Properties");
                  staticLogger.error("Slave nodes can not sync with Master", e);
               }
            }
         }

         //
         // just a test construct, ignore exceptions
         //
         if (!DISABLED && RMI_HOST_NAME != null) {
            try {
               new CacheManager(true);
            }
            catch (RemoteException e) {
            }
         }
      }
      catch (VirtualMachineError | ExceptionInInitializerError e) {
         staticLogger.error("Error initializing " + CLASSNAME, e);
         throw e;
      }
      catch (Throwable t) {
         staticLogger.error("Error initializing " + CLASSNAME, t);
         throw new ExceptionInInitializerError(t);
      }
   }

   /**
    * Returns null for null or blank input, so callers only need to test for null.
    */
   private static String cleanupString(String str) {
      if (str != null) {
         str = str.trim();
         if (str.length() > 0) {
            return str;
         }
      }
      return null;
   }

   private static final class WTPropertiesListener extends WTPropertyChangeHandler
   {
      private static final Collection<String> significantProperties =
         Arrays.asList(new String[] {"wt.cache.master.hostname", "wt.cache.master.slaveHosts"});

      WTPropertiesListener() {
         super(staticLogger);
      }

      protected Collection<String> getSignificantPropertyNames() {
         return significantProperties;
      }

      /**
       * Any change to the master or slave host list drops the cached authorizations, so
       * checkAccess looks each host up again.
       */
      protected void handleChange(final WTProperties props) {
         staticLogger.debug("Clearing cached cache host data...");
         cacheHosts.clear();
         previousCacheHost = null;
         staticLogger.debug("Cached cache host data cleared.");
      }
   }

   private final CacheFactory.CacheIfc<Object, Object> cache;
   private final Map<Object, Object> cacheMap;
   private final RemoteCacheServer master;

   final String name;

   private final boolean isMasterCache;

   int id;

   volatile Vector<SlaveCache>       slaves;
   private boolean             inUnreferenced;
   private long                lastFailed;
   private boolean             skippedChanges;

   /**
    * Id of the slave that reset() leaves out when notifying slaves; it is 0 except inside remove
    * with a null key.
    */
   private static final ThreadLocal<Integer> skipSlave = new ThreadLocal<Integer>() {
      @Override
      protected final Integer initialValue() { return Integer.valueOf(0); }
   };

   private int                 cacheSummaryInterval = 0;
   private int                 cacheHits = 0;

   private volatile boolean isShutdown;

   /**
    * Calls to the master are skipped for 10 seconds after the last failure. Once that window has
    * passed and this cache never got an id from the master (id still 0), reset() registers it
    * again before the call goes ahead. A skipped change sets skippedChanges, so the next reset
    * clears the whole master cache.
    */
   private boolean ok(final boolean skipped) throws RemoteException {
      long delta = System.currentTimeMillis() - this.lastFailed;
      if (delta > 10000) {
         if (this.id == 0L) {
        	 reset();
         }
         return true;
      }
      if (this.logger.isDebugEnabled()) {
    	  this.logger.debug("Skipping call to master " + this.name);
      }
      this.skippedChanges = (this.skippedChanges || skipped);
      return false;
   }

   /**
    * Starts the 10 second back-off that ok() checks, and records whether a change was lost while
    * the master was unreachable.
    */
   private void notOk(final RemoteException re, final boolean skipped) {
      this.lastFailed = System.currentTimeMillis();
      if (skipped) {
    	  this.skippedChanges = true;
      }

      if (isSlaveServerManager() || this.logger.isDebugEnabled() ) {
         printRemoteException(re);
         this.logger.error("Ignoring...");
      }
      else {
         // Walks the detail chain down to the first ConnectException or the first cause that isn't
         // a RemoteException, so a wrapped connect failure is still logged only as a warning.
         Throwable t = re;
         while (t instanceof RemoteException && !(t instanceof ConnectException)) {
            t = ((RemoteException) t).detail;
         }

         if (t instanceof ConnectException || t instanceof java.net.ConnectException) {
            //
            // Connection failures to the master are only logged as warnings
            // unless debug is enabled.
            //
            this.logger.warn("exception connecting to master " + this.name, t);
         }
         else {
            printRemoteException(re);
            this.logger.error("Ignoring...");
         }
      }
   }

   public CacheManager() throws RemoteException {
      super(RMI_HOST_NAME, 0, !DISABLED);

      // While the tracking lock exists, holding its read lock keeps shutdownInstances, which takes
      // the write lock, from running between the master check and trackInternally().
      try (LockHolder trackingLock = trackingReadLockHolder.holdLock()) {
         this.isMasterCache = shouldBeMaster();

         this.name = getDefaultName();
         int size = getDefaultSize();

         this.logger = LogR.getLogger(staticLogger.getName() + '.' + this.getClass().getName());
         this.resetLogger = LogR.getLogger(this.logger.getName() + ".reset");

         if (this.logger.isDebugEnabled()) {
            this.logger.debug("Creating " + this.name + ", size = " + size);
            this.logger.debug(this);
         }

		// Locking is requested only for caches that can hold more than one entry and run in a
		// method server or server manager.
		this.cache = createCache(name, size, size > 1 && (RemoteMethodServer.ServerFlag || RemoteServerManager.ServerFlag));

         this.cacheMap = this.cache.asMap();

         try {
            final WTProperties lp = WTProperties.getLocalProperties();
            this.cacheSummaryInterval = lp.getProperty("wt.cache.CacheManager.summaryInterval", 0);
            if (this.cacheSummaryInterval == 0) {
               this.cacheSummaryInterval = lp.getProperty(this.getClass().getName() + ".summaryInterval", 0);
            }
         }
         catch (Throwable t) {
            summaryLogger.error("Error initializing summary mechanism", t);
         }

         if (DISABLED) {
        	 this.master = null;
         }
         else {
            Object msm = null;
            boolean inprocess = false;

            MasterCacheMonitor cacheMonitor = null;

            // Outside a server manager, the master is the default server manager. A non-master
            // server manager reaches the master through HA negotiation or through the master
            // codebase. A master server manager gets no master.
            if (!RemoteServerManager.ServerFlag) {
               msm = RemoteServerManager.getDefault();
            }
            else if (!isMasterCache) {
               if (CacheMasterNegotiator.isHAClusterMastershipEnabled()) {
                  msm = RemoteMasterServerManager.getDefault();
                  // inprocess is set only for HA server managers that don't also run a method
                  // server.
                  inprocess = !RemoteMethodServer.ServerFlag;
               }
               else {
                  msm = RemoteServerManager.getInstance(MASTER_CODEBASE);
               }

               // The monitor itself is created through this constructor, so it must not look
               // itself up.
               if (!(this instanceof MasterCacheMonitor)) {
                  cacheMonitor = MasterCacheMonitor.getInstance();
               }
            }

            if (msm != null) {
               this.master = new RemoteCacheServer(this.getClass().getName(), (RemoteServerManager) msm, inprocess);
               try {
                  // When a master cache monitor exists, registration follows its back-off. A
                  // skipped registration leaves id at 0, so the first later ok() that passes calls
                  // reset(), which registers this cache.
                  if (cacheMonitor == null || ((CacheManager) cacheMonitor).ok(false)) {
                     this.id = this.master.registerSlave(this);
                  }
               }
               catch (final RemoteException re) {
                  notOk(re, false);
               }
            } else {
            	this.master = null;
            }

            if (cacheMonitor != null) {
               cacheMonitor.registerCacheManager(this);
            }
         }

         trackInternally();
      }
   }

   /**
    * Constructor with an explicit name, size and master.  If distributed
    * cache management is enabled and a master is given, this cache registers
    * itself with the master as a slave.
    *
    * @param name       unique name of this cache
    * @param size       maximum number of entries
    * @param master     reference to the cache on the master server
    */
   @Deprecated
   public CacheManager(final String name, final int size, final RemoteCacheServer master) throws RemoteException {
      super(RMI_HOST_NAME, 0, !DISABLED);

      try (LockHolder trackingLock = trackingReadLockHolder.holdLock()) {
         this.isMasterCache = shouldBeMaster();

         this.name = name;
         this.cache = createCache(name, size, false);
         this.cacheMap = this.cache.asMap();
         this.master = master;

         this.logger = LogR.getLogger(staticLogger.getName() + '.' + this.getClass().getName());
         this.resetLogger = LogR.getLogger(this.logger.getName() + ".reset");

         if (this.logger.isDebugEnabled()) {
            this.logger.debug("Creating " + this.name + ", size = " + size);
         }

         if (!DISABLED && master != null) {
            try {
               this.id = this.master.registerSlave(this);
            }
            catch (final RemoteException re) {
               notOk(re, false);
            }
         }

         trackInternally();
      }
   }

   /**
    * For internal use only -- used for simple test of ability to export here.
    *
    * @param native_  passed on to the RMIServer constructor
    * @throws RemoteException
    */
   private CacheManager(final boolean native_) throws RemoteException {
      super(RMI_HOST_NAME, 0, native_);

      try (LockHolder trackingLock = trackingReadLockHolder.holdLock()) {
         this.isMasterCache = shouldBeMaster();

         this.name = null;
         this.cache = null;
         this.cacheMap = null;
         this.master = null;
         this.logger = staticLogger;
         this.resetLogger = LogR.getLogger(this.logger.getName() + ".reset");
      }
   }

   /**
    * Initialize the default name, based on the simple class name
    * (Class.getName() without the package)
    *
    * @return  simple class name
    */
   public String getDefaultName() {
      // For example, wt.foo.MyCache gives MyCache, and a nested class keeps its $ part, as in
      // Outer$Inner.
      String n = getClass().getName();
      final int idx = n.lastIndexOf('.');
      if (idx >= 0) {
    	  n = n.substring(idx + 1);
      }
      return n;
   }

   /**
    * Check to see if the cache is a master cache or not.
    *
    * @return whether the cache is a master or not
    */
   public boolean isMasterCache()
   {
      return this.isMasterCache;
   }

   private boolean shouldBeMaster() {
      if (! CacheMasterNegotiator.isHAClusterMastershipEnabled()) {
         return MASTER;
      }
      else if (CacheMasterNegotiator.isMaster()) {
         // In a JVM that is both method server and server manager with HA, only the class being
         // registered on the current thread becomes a master cache.
         return this.isNotSpecialCombinedServerCaseOrIsBeingRegistered();
      }

      return false;
   }

   private boolean isNotSpecialCombinedServerCaseOrIsBeingRegistered() {
      return !combinedMsSmWithHASupport || getClass().equals(getCacheServerClassBeingRegistered());
   }

   /**
    * Check to see if the JVM is a master or not.
    *
    * @return whether the JVM is a master or not
    */
   public static boolean isMaster() {
      if (! CacheMasterNegotiator.isHAClusterMastershipEnabled()) {
         return MASTER;
      }
      else {
         return CacheMasterNegotiator.isMaster();
      }
   }

   public static boolean isSlaveServerManager() {
      if (CacheMasterNegotiator.isHAClusterMastershipEnabled()) {
         return RemoteServerManager.ServerFlag && !CacheMasterNegotiator.isMaster();
      }
      else {
         return SLAVE_SERVERMANAGER_NODE;
      }
   }

   /**
    * Called when a slave cache has gone away; subclasses may want to
    * take action in response.
    *
    * @param slaveCache the slave cache that has gone away
    */
   protected void slaveRemoved(final CacheServer slaveCache) {
      // no op
   }

   /**
    * Initialize the default size if it is set in property
    * "wt.cache.name.size".  That is, if you have a cache named
    * "MyCache" then you would set "wt.cache.MyCache.size" in
    * wt.properties.
    *
    * If no size is configured, or properties can't be read, 100 is returned.
    *
    * @return default cache size
    */
   public int getDefaultSize() {
      try {
         final WTProperties lp = WTProperties.getLocalProperties();
         // Keys are passed in this order: the key with the server type added,
         // wt.cache.<name>.size, then wt.cache.size.<name>, with a default of 100.
         final String key = "wt.cache." + this.name + ".size";
         return CacheFactory.getProperty(lp, 100,
               new String[] {CacheFactory.addServerTypeToPropKey(key),
               key, "wt.cache.size." + this.name});
      }
      catch (final IOException e) {
         return 100;
      }
   }

   /**
    * Subclasses override this method to provide a different cache
    * implementation.  If the size is greater than one and a cache factory
    * class is configured, that factory is used; otherwise (or if the factory
    * fails) the cache is created via {@link ManagedCacheFactory}.
    *
    * @param  name  name of the cache
    * @param  size  maximum number of entries
    * @param  needsLocking true if locking is required (i.e. the cache will be
    *                shared between threads)
    *
    * @return an instance of CacheIfc
    */
   protected CacheFactory.CacheIfc<Object, Object> createCache(String name, int size, boolean needsLocking) {
	   // A factory is considered only for caches with more than one entry. Any failure to build it
	   // is logged, and the cache then comes from ManagedCacheFactory.
	   if (size > 1) {
		   String cacheFactoryClassName = getCacheFactoryClass();
		   if (cacheFactoryClassName != null && cacheFactoryClassName.length() > 0) {
			   try {
				   @SuppressWarnings({ "unchecked", "rawtypes" })
				   CacheFactory cf = (CacheFactory) Class.forName(cacheFactoryClassName)
						   .getConstructor(String.class, String.class, Boolean.TYPE)
						   .newInstance(getClass().getName(), name, needsLocking);
				   return cf.newCache(size);
			   }
			   catch (Throwable t) {
				   logger.error("Failed to create cache via factory: " + cacheFactoryClassName, ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(t));
			   }
		   }
	   }

	   //fall through to default logic if no factory class is configured (or failed)
	   ManagedCacheFactory<Object, Object> tmpCF = new ManagedCacheFactory<Object, Object>(this, needsLocking);
	   return tmpCF.newCache(size);
   }

   protected String getCacheFactoryClass() {
	   try {
		   return CacheFactory.getCacheFactoryClassName(WTProperties.getLocalProperties(), "wt.cache." + this.name + ".cacheFactory");
	   }
	   catch (IOException ioe) {
		   // If properties can't be read, the factory class read at startup is used instead.
		   staticLogger.error("Failed to read WTProperties", ioe);
		   return DEFAULT_CACHE_FACTORY_CLASS;
	   }
   }

   /**
    * Reset the cache.  This may be overridden to populate the cache with data
    * from some other source.  But careful -- given the proxy semantics of
    * the cache manager, you might need to put items into the cache from here
    * directly, rather than calling put on the instance.
    */
   public void reset() throws RemoteException {
		// The reset logger's own level takes priority. Otherwise the lower of its effective level
		// and the static reset logger's effective level is used, so enabling either one turns on
		// reset logging. DEBUG logs the reset; TRACE also attaches a stack trace of the caller.
		Level level = this.resetLogger.getLevel();
		int lev;
		if (level != null) {
			lev = level.toInt();
		}
		else {
			lev = Math.min(this.resetLogger.getEffectiveLevel().toInt(), staticResetLogger.getEffectiveLevel().toInt());
		}
		
		if (lev <= Level.DEBUG_INT) {
			Throwable t = null;
			if (lev <= Level.TRACE_INT) {
				t = new Exception("Stack trace");
			}
			forciblyLog(this.resetLogger, Level.DEBUG, "Resetting " + this.name, t);
		}

      if (this.master != null) {
    	  this.id = this.master.registerSlave(this);
         if (this.skippedChanges) {
            this.skippedChanges = false;
            //master can't know which entries to remove, clear it all
            this.master.removeEntry(null);
         }
      }

      this.cacheMap.clear();
      // skipSlave holds the id of the slave that asked for this reset through remove with a null
      // key, so that slave isn't told about its own change; for a local reset it is 0.
      notifySlaves(null, skipSlave.get().intValue());
   }

   /**
    * Get a value from the cache.
    *
    * @param  key  unique key for the cache entry
    *
    * @return the value object if the entry is found, or null
    */
   public Object get(Object key) {
	  final boolean isDebug = this.logger.isDebugEnabled();

      if (isDebug) {
    	  this.logger.debug(this.name + ": get: key = " + key);
      }

      Object value = this.cacheMap.get(key);

      //
      // If value is not in this cache, check with the master.  If the master has
      // the value, put it into this cache.
      //
      if (value == null && this.master != null) {
         try {
            if (ok(false)) {
            	value = this.master.getEntry(key);
            }
         }
         catch (RemoteException e) {
            notOk(e, false);
         }
         if (value != null) {
        	 putEntry(key, value);
         }
      }

      if (cacheSummaryInterval > 0) {
         ++cacheHits;
         // For example, an interval of 1000 logs the cache summary on every 1000th get, counting
         // hits and misses alike; 0 turns this off.
         if ((cacheHits % cacheSummaryInterval) == 0) {
            summaryLogger.info(this.name + " cache: " + this.cache);
         }
      }

      if (isDebug) {
    	  this.logger.debug(this.name + (value != null ? " hit." : " miss."));
      }

      return value;
   }

   /**
    * Insert or replace a value in the cache -- this may be overridden to provide
    * synchronization, update a local DB, etc.
    *
    * @param  key  unique key for the cache entry
    * @param  value  the cached object
    */
   public void put(final Object key, final Object value) {
      put(key, value, 0);

   }

   private void put(final Object key, final Object value, final int slave_id) {
      if (this.logger.isDebugEnabled()) {
    	  this.logger.debug(this.name + ": put: slave_id = " + slave_id + ", key = " + key);
      }

      // The master is told first, then the local store, then every slave except slave_id. If the
      // master call fails or is skipped, the value is still stored locally.
      if (this.master != null) {
         try {
            if (ok(true)) {
            	this.master.putEntry(key, value);
            }
         }
         catch (final RemoteException re) {
            notOk(re, true);
         }
      }

      putEntry(key, value);
      notifySlaves(key, slave_id);
   }

   /**
    * Store the key/value pair.
    *
    * @param  key  unique key for the cache entry
    * @param  value  the cached object
    */
   protected void putEntry(final Object key, final Object value) {
      this.cacheMap.put(key, value);
   }

   /**
    * Update an existing value in the cache -- this may be overridden to
    * provide synchronization, update a local DB, etc.
    *
    * @param  key  unique key for the cache entry
    * @param  value  the current cached value object
    * @param  newValue  the replacement value object
    */
   public void update(final Object key, final Object value, final Object newValue) {
      update(key, value, newValue, 0);
   }

   private void update(final Object key, final Object value, final Object newValue, final int slave_id) {
      if (this.logger.isDebugEnabled()) {
    	  this.logger.debug(this.name + ": update: slave_id = " + slave_id + ", cache_key = " + key);
      }

      // Only calls from a slave (non-zero id) change this map here. A local call (id 0) leaves the
      // map as it is and only forwards the change to the master and notifies slaves.
      if (slave_id != 0) {
         Object updatedValue = this.cacheMap.get(key);
         if (updatedValue != null) {
            updatedValue = updateEntry(updatedValue, value, newValue);
            this.cacheMap.put(key, updatedValue);
         } else if (slave_id > 0) {
            //
            // Not cached locally: pull the entry from the updating slave.
            //
            updatedValue = getSlaveEntry(key, slave_id);
            // A positive id names a registered slave that already holds the new value, so the
            // value is fetched from it rather than rebuilt from value and newValue.
            if (updatedValue != null) {
            	putEntry(key, updatedValue);
            }
         }
      }

      if (this.master != null) {
         try {
            if (ok(true)) {
            	this.master.updateEntry(key, value, newValue);
            }
         }
         catch (final RemoteException re) {
            notOk(re, true);
         }
      }

      notifySlaves(key, slave_id);
   }

   /**
    * Update the valueObject with the content from newData.  Called from update().
    *
    * @param  valueObject  the cached object
    * @param  oldData  the old version of the value object
    * @param  newData  the updated value object
    *
    * @return the updated valueObject -- note that the default implementation
    * simply returns newData.
    */
   protected Object updateEntry(final Object valueObject, final Object oldData, final Object newData) {
	   return newData;
   }

   /**
    * Remove a cache entry by removing it from the cache, a persistent store, etc.
    * Note that overriders should call super before (or after) removing the key additional
    * actions (like DB updates) taken.
    *
    * @param  key  unique key for the cache entry
    */
   public void remove(final Object key) {
      remove(key, 0);
   }

   protected void remove(final Object key, final int slave_id) {
      if (this.logger.isDebugEnabled()) {
    	  this.logger.debug(this.name + ": remove: slave_id = " + slave_id + ", key = " + key);
      }

      // A negative slave_id keeps the removal from being forwarded to the master; it is still
      // applied locally and sent to slaves.
      if ( (this.master != null) && (slave_id >= 0)) {
         try {
            if (ok(true)) {
            	this.master.removeEntry(key);
            }
         }
         catch (final RemoteException re) {
            notOk(re, true);
         }
      }

      if (key == null) {
         // skipSlave is thread-local and is restored in finally, so a nested or later reset on
         // this thread goes back to the previous slave id even if reset() throws.
         Integer saveSkipSlave = skipSlave.get();
         try {
            skipSlave.set(slave_id);
            //
            // A null key clears the whole cache; if the reset fails, the
            // slaves are still notified.
            //
            reset();
         }
         catch (RemoteException e) {
        	 notifySlaves(key, slave_id);
         }
         finally {
             skipSlave.set(saveSkipSlave);
         }
         return;
      }
      // Slaves are notified even if removeEntry throws.
      try {
    	  removeEntry(key);
      }
      finally {
    	  notifySlaves(key, slave_id);
      }
   }

   protected void removeEntry(final Object key) {
      if (key == null) {
         this.cacheMap.clear();
      }
      else {
    	  this.cacheMap.remove(key);
      }
   }

   /**
    * Register a slave cache with this cache.  A slave that is already
    * registered keeps its previous id.
    *
    * @param  slave  slave cache to notify of changes
    *
    * @return the id of the registered slave
    *
    * @exception  RemoteException  if the slave can't be reached
    */
   @Override
   public synchronized int registerSlave(CacheServer slave) throws RemoteException {
      // Access is checked first, so a host that isn't allowed can't register.
      checkAccess();

      //
      // Sanity check -- ensure we're not registering ourselves as a slave
      //
      if (slave.equals(this)) {
         throw new RuntimeException("Attempt to register slave " + this.name + " with self");
      }

      final SlaveCache newSlave = new SlaveCache(slave, this);

      Vector<SlaveCache> slavesVector = this.slaves;
      if (slavesVector == null) {
         this.slaves = slavesVector = new Vector<>(5);
      }

      // The first check avoids taking the vector's lock for a new slave. A slave that is already
      // registered keeps its old id.
      if (slavesVector.indexOf(newSlave) >= 0) {
         synchronized (slavesVector) {
            final int index = slavesVector.indexOf(newSlave);
            if (index >= 0) {
               newSlave.id = ((SlaveCache) slavesVector.elementAt(index)).id;
            }
         }
      }

      if (this.logger.isDebugEnabled()) {
    	  this.logger.debug(this.name + ": registerSlave: id = " + newSlave.id + ", class = " + slave.getClass().getName());
      }

      //
      // Ping the slave to identify a connection problem from master to slave immediately
      // If we can't ping the slave, calling reset/notifying it about updates isn't
      // going to work either.
      //
      try {
    	  slave.ping();
      }
      catch (final RemoteException e) {
         String clientHost = null;
         try {
            clientHost = UnicastRemoteObject.getClientHost();
         } catch (Exception swallow) {
         }
         this.logger.error("Exception calling " + this.name + " on " + clientHost, e);
         throw e;
      }

      // Remove then add replaces any earlier entry for the same slave, so it is never listed
      // twice. This only happens after the ping has succeeded.
      slavesVector.removeElement(newSlave);
      slavesVector.addElement(newSlave);

      return newSlave.id;
   }

   /**
    * Get the named cache entry.
    *
    * @param  key  unique key for the cache entry
    *
    * @return the object associated with the lookup key
    */
   @Override
   public Object getEntry(final Object key) {
      checkAccess();
      // A remote lookup goes through get(), so a miss here may in turn ask this cache's own
      // master.
      return get(key);
   }

   /**
    * Insert or replace a value in the cache.
    *
    * @param  key  unique key for the cache entry
    * @param  value if non-null, the new or replacement value
    * @param  slave_id if non-zero, the slave doing the update (who already has made the local change)
    */
   @Override
   public void putEntry(final Object key, final Object value, final int slave_id) {
      checkAccess();
      // slave_id names the caller, so it isn't notified of its own change.
      put(key, value, slave_id);
   }

   /**
    * Update an existing value in the cache.
    *
    * @param  key  unique key for the cache entry
    * @param  value  the current cached value object
    * @param  newValue  the replacement value object
    * @param  slave_id if non-zero, the slave doing the update (who already has made the local change)
    */
   @Override
   public void updateEntry(final Object key, final Object value, final Object newValue, final int slave_id) {
      checkAccess();
      update(key, value, newValue, slave_id);   }

   /**
    * Remove a cache entry by removing it from the cache, a persistent store, etc.
    * Note that overriders should call super before (or after) removing the key additional
    * actions (like DB updates) taken.
    *
    * @param  key  unique key for the cache entry
    * @param  slave_id if non-zero, the slave doing the change (who already has made the local change)
    */
   @Override
   public void removeEntry(final Object key, final int slave_id) {
      checkAccess();
      remove(key, slave_id);
   }

   /**
    * Remove a group of cache entries.  The default implementation calls
    * remove() on each key, notifying slaves on each call.
    *
    * @param  keys array of unique keys for the cache entries that will be removed
    * @param  slave_id if non-zero, the slave doing the change (who already has made the local change)
    */
   @Override
   public void removeEntries(final Object[] keys, final int slave_id) {
      checkAccess();
      // A null key in the array clears the whole cache, as in remove().
      for (final Object key : keys) {
         remove(key, slave_id);
      }
   }

   /**
    * Get current status of the server.   Does a dummy operation at minimum
    * to ensure server is reachable -- subclassers should be sure that their
    * overriding methods include this behavior if you want this semantic.
    */
   @Override
   public void ping() {
      if (this.logger.isDebugEnabled()) {
    	  this.logger.debug(this.name + ": ping");
      }
      checkAccess();
   }

   @Override
   public void reference(final CacheServer slave) throws RemoteException {
      if (this.logger.isDebugEnabled()) {
    	  this.logger.debug(this.name + ": referenced.");
      }
   }

   /**
    * Checks that the calling host is the local host, the configured master
    * host or one of the configured slave hosts.  Throws a SecurityException
    * otherwise.
    */
   protected void checkAccess() {
      try {
         String host;
         try {
            host = getClientHost();
         }
         catch (ServerNotActiveException e) {
            // if getClientHost throws this then we are being called locally
            return;
         }

         // Fast path: the most recent local host and the most recent authorized cache host are
         // each remembered alone. These fields are static, so they are shared by all cache
         // managers.
         if (host.equals(previousLocalHost) || host.equals(previousCacheHost)) {
        	 return;
         }
         
         // Hosts that isCacheHost has already accepted skip the property lookup.
         if (cacheHosts.contains(host)) {
        	 previousCacheHost = host;
        	 return;
         }

         if (this.logger.isDebugEnabled()) {
        	 this.logger.debug(this.name + ": check access, client host = " + host);
         }

         if (RMIServer.isLocalHost(host)) {
        	 previousLocalHost = host;
            return;
         }
         
         if (isCacheHost(host)) {
        	 previousCacheHost = host;
        	 cacheHosts.add(host);
        	 return;
         }
         
         // Properties are re-read before a host is refused only in JVMs that are neither a server
         // manager nor a method server. A host accepted on the retry is cached as well.
         if (!RemoteServerManager.ServerFlag && !RemoteMethodServer.ServerFlag) {
            WTProperties.reset(); //re-read properties and check again
            if (isCacheHost(host)) {
               previousCacheHost = host;
               cacheHosts.add(host);
               return;
            }
         }
      }
      catch (Exception e) {
         throw new SecurityException(e);
      }
      // Reached only when no check accepted the client host.
      throw new SecurityException(WTMessage.getLocalizedMessage(RESOURCE, "0", null));
   }

   protected boolean isCacheHost(final String host) throws IOException {
      boolean authorized = false;

      final WTProperties lp = WTProperties.getLocalProperties();
      String master = null;
      if (!CacheMasterNegotiator.isHAClusterMastershipEnabled()) { //for non-HA, use wt.properties
         // Without HA and with no master codebase, only the slave host list can accept a host. The
         // codebase host is used when no master host name is set.
         if (MASTER_CODEBASE != null) {
            master = cleanupString(lp.getProperty("wt.cache.master.hostname"));
            if (master == null) {
               master = MASTER_CODEBASE.getHost();
            }
         }
      }
      else {
         master = cleanupString(lp.getProperty("wt.cache.master.hostname"));
      }
      final String slaves = cleanupString(lp.getProperty("wt.cache.master.slaveHosts"));

      // The master host comes first, then a space, then the slave host list. For example, master
      // "m1" and slaves "s1 s2" give "m1 s1 s2". With neither set, no remote host is accepted.
      if (master != null || slaves != null) {
    	  final StringBuilder hosts = new StringBuilder();
         if (master != null) {
        	 hosts.append(master).append(' ');
         }
         if (slaves != null) {
        	 hosts.append(slaves);
         }
         authorized = RMIServer.isHostInList(host, hosts.toString());
      }

      return authorized;
   }

   /**
    * Called when no more remote references to this cache exist; resets the
    * cache if it has a master.
    */
   @Override
   public void unreferenced() {
      if (this.logger.isDebugEnabled()) {
    	  this.logger.debug(this.name + ": unreferenced.");
      }

      // inUnreferenced stops a reset from re-entering this method on the same instance; it is
      // cleared in finally.
      if (this.master != null && !this.inUnreferenced) {
         try {
            this.inUnreferenced = true;
            if (ok(false)) {
               if (WTContext.findContext() == null) {
                  //
                  // No context on this thread: run the reset in a temporary
                  // WTContext with its own thread group.
                  //
                  final ThreadGroup oldContextGroup = WTContext.getContextGroup();
                  try {
                	  final ThreadGroup contextGroup = new ThreadGroup("CacheManagerReset");
                     WTContext.setContextGroup(contextGroup);
                     WTContext.init((String[]) null);
                     final WTContext context = WTContext.getContext();
                     try {
                    	 reset();
                     }
                     finally {
                        context.destroy();
                        try {
                        	// Destroying a thread group that still has threads, or was already
                        	// destroyed, throws; that failure is logged and ignored.
                        	contextGroup.destroy();
                        }
                        catch (Exception e) {
                        	this.logger.error("Failed to destroy thread group: " + contextGroup.getName(), e);
                        }
                     }
                  }
                  finally {
                     // The previous context group is restored even if init or the reset fails.
                     WTContext.setContextGroup(oldContextGroup);
                  }
               } else {
            	   this.reset();
               }
            }
         }
         catch (RemoteException re) {
        	 notOk(re, false);
         }
         finally
         {
            this.inUnreferenced = false;
         }
      }
   }

   /**
    * Overriders should overflow key and value.
    *
    * @param entry
    * @param value
    */
   protected void overflow(final Object entry, final Object value) {
   }

   private void notifySlaves(final Object key, final int slave_id) {
      final Vector<SlaveCache> slavesLocal = this.slaves;
      if (slavesLocal != null && slavesLocal.size() > 0) {
         boolean callerRegistered = false;
         synchronized (slavesLocal) {
            for (int i = 0, n = slavesLocal.size(); i < n; ++i) {
            	SlaveCache cache = (SlaveCache) slavesLocal.elementAt(i);
               if (cache.id == slave_id) {
            	   callerRegistered = true;
               }
               else {
            	   cache.notifySlave(key);
               }
            }
         }

         // A positive id that matches no registered slave is logged with the client host when it
         // is known. The change has still been sent to every other slave.
         if (slave_id > 0 && !callerRegistered) {
            String host = null;
            try {
               host = UnicastRemoteObject.getClientHost();
            } catch (Exception ex) {
            	//ignore
            }
            this.logger.warn(this.name + " called from unregistered slave cache " + slave_id + " on " + host);
         }
      }
   }

   private Object getSlaveEntry(final Object key, final int slave_id) {
      Object value = null;
      final SlaveCache nullSlave = null;
      final Vector<SlaveCache> slavesLocal = this.slaves;
      if (slavesLocal != null && slavesLocal.size() > 0) {
         SlaveCache slave = nullSlave;
         synchronized (slavesLocal) {
            for (int i = 0, n = slavesLocal.size(); i < n; ++i) {
            	slave = (SlaveCache) slavesLocal.elementAt(i);
               if (slave.id == slave_id) {
                  break;
               }
            }
         }
         // If no id matches, the loop leaves slave on the last element, so the id is checked again
         // before that slave is asked for the entry.
         if (slave != null && slave.id == slave_id) {
            value = slave.getSlaveEntry(key);
         }
      }
      return value;
   }

   private void printRemoteException(final RemoteException e) {
      Level level = Level.ERROR;
      // Failures in obtaining an in-process cache server are logged as warnings; everything else
      // is logged as an error.
      if (RemoteCacheServer.causedByObtainingInProcessCacheServer(e)) {
         level = Level.WARN;
      }
      this.logger.log(level, "caught cache server call exception", e);
   }

   /**
    * Print the cache contents.
    */
   protected void showCache() throws Exception {
      if (this.cacheMap instanceof ManagedCache) {
    	  ((ManagedCache) (Object) this.cacheMap).printCache();
      }
      else {
         System.out.println(this.cacheMap.toString());
      }
   }

   /**
    * Get keys used by this cache, generally for use by an overflow cache.
    * Subclasses may choose to maintain their own key set, in which case
    * that set would be returned from this method.
    */
   protected Iterator getKeys() {
      return cacheMap.keySet().iterator();
   }

   /**
    * Checks whether the key is present locally, to what degree being
    * up to the subclass.
    *
    * @param key  of the object being checked for
    */
   protected boolean hasLocal(final Object key) {
      // A key mapped to null counts as absent.
      return this.cacheMap.get(key) != null;
   }

   /**
    * @return true if the cache has been shutdown
    */
   public boolean isShutdown() {
      return isShutdown;
   }

   /**
    * Perform operations just before the instance is removed.
    * 
    * As implemented here, this method does nothing. The base method
    * {@link #shutdownInstances()} invokes this method after all tracked
    * instances have been unexported and dropped from tracking.
    */
   protected void shutdownInstance() { }

   /**
    * Replace this old instance with a newly initialized one.
    * 
    * As implemented here, this method does nothing. The base method
    * {@link #shutdownInstances()} invokes this method after all old instances
    * have been shut down and removed from the server table.
    */
   protected void replaceInstance() { }

   private void trackInternally() {
      if (cacheManagers != null && isNotSpecialCombinedServerCaseOrIsBeingRegistered()) {
         cacheManagers.add(this);
      }
   }

   /**
    * Reset all known instances of CacheManager residing in the current JVM.
    * 
    * If instances aren't tracked (RemoteServerManager.ServerFlag is false),
    * this method does nothing.
    * 
    * @throws  RemoteException
    *             if one or more resets failed; the throwable from the first
    *             failure will be the cause, and any additional throwables
    *             will be added as suppressed exceptions
    */
   public static void resetAllInstances() throws RemoteException {
      if (cacheManagers == null) {
         return;
      }
      
      forciblyLog(Level.INFO, "Resetting all instances");

      final ArrayList<Throwable> failures = new ArrayList<>();

      // Every instance is reset even after a failure. The first failure becomes the cause and the
      // rest are added as suppressed exceptions.
      cacheManagers.forEach(cm -> {
         try {
            cm.reset();
         }
         catch (RemoteException e) {
            failures.add(e);
         }
      });

      if (!failures.isEmpty()) {
         final RemoteException exc = new RemoteException("Cache reset failed", failures.get(0));
         for (int i = 1; i < failures.size(); ++i) {
            exc.addSuppressed(failures.get(i));
         }
         throw exc;
      }
   }

   /**
    * Shutdown the previous set of CacheManager instances, allowing replacement
    * instances to be initialized later.
    * 
    * This method acquires the tracking write lock while shutting down the
    * instances. A {@link VirtualMachineError} is rethrown immediately; other
    * throwables from the instance callbacks are logged and ignored.
    * 
    * The following steps are performed:
    * <ol>
    * <li> Unexport all cache managers.
    * <li> Deregister the MBeans of manageable caches.
    * <li> Drop all tracked instances.
    * <li> Invoke {@link #shutdownInstance()} on each instance.
    * <li> Remove server table entries for each instance.
    * <li> Invoke {@link #replaceInstance()} on each instance.
    * </ol>
    * 
    * @see #shutdownInstance()
    * @see #replaceInstance()
    */
   public static void shutdownInstances() {
      final CacheManager[] cms;

      // The write lock waits for constructors that hold the read lock, so no instance is half
      // tracked while the set is drained.
      try (LockHolder trackingLock = trackingWriteLockHolder.holdLock()) {
         if (cacheManagers.isEmpty()) {
            forciblyLog(Level.INFO, "No old CacheManager instances found.");
            return;
         }
         forciblyLog(Level.INFO, "Shutting down old CacheManager instances...");

         final boolean debug = staticLogger.isDebugEnabled();

         cacheManagers.forEach(cm -> {
            try {
               // Forced unexport doesn't wait for calls in progress. An instance that was never
               // exported is only logged at debug level.
               UnicastRemoteObject.unexportObject(cm, true);
            }
            catch (NoSuchObjectException e) {
               if (debug) {
                  staticLogger.debug("CacheManager " + cm.getClass().getName() + " was apparently not exported", e);
               }
            }
         });

         // The set is copied before it is cleared, so the later steps still see every old
         // instance.
         cms = cacheManagers.toArray(new CacheManager[cacheManagers.size()]);
         cacheManagers.clear();

         for (CacheManager cm : cms) {
            final Object cache = cm.cache;
            if (cache instanceof CacheFactory.Manageable) {
               final SelfAwareMBean mbean = ((CacheFactory.Manageable)cache).getMBean();
               if (mbean != null) {
                  mbean.deregister();
               }
            }
         }

         for (CacheManager cm : cms) {
            try {
               cm.shutdownInstance();
            }
            catch (final VirtualMachineError e) {
               staticLogger.fatal("Rethrowing VirtualMachineError!", e);
               throw e;
            }
            catch (final Throwable t) {
               staticLogger.error("Ignoring throwable", t);
            }
            finally {
               // isShutdown is set even when shutdownInstance throws.
               cm.isShutdown = true;
            }
         }

         forciblyLog(Level.INFO, "Shutdown of old CacheManager instances complete.");

         ICache.recordOverallCacheRestart();
      }

      // Server table removal and replaceInstance run after the tracking lock has been released.
      final ServerManagerImpl sm = ServerManagerImpl.getLocalInstance();

      for (CacheManager cm : cms) {
         final String className = cm.getClass().getName();
         try {
            sm.removeServer(className, cm);
         }
         catch (final RemoteException e) {
            staticLogger.error("Failed to remove " + className + " from server table", e);
         }
      }

      for (CacheManager cm : cms) {
         try {
            cm.replaceInstance();
         }
         catch (final VirtualMachineError e) {
            staticLogger.fatal("Rethrowing VirtualMachineError!", e);
            throw e;
         }
         catch (final Throwable t) {
            staticLogger.error("Ignoring throwable", t);
         }
      }

      forciblyLog(Level.INFO, "Finished cleanup after shutting down old CacheManager instances.");
   }

   /**
    * Issue a log message in the static logger, forcing delivery via
    * appenders.
    * 
    * @param level
    * @param message
    */
   private static void forciblyLog(Level level, Object message) {
      forciblyLog(level, message, null);
   }

   /**
    * Issue a log message in the static logger, forcing delivery via
    * appenders.
    * 
    * @param level
    * @param message
    * @param throwable
    */
   private static void forciblyLog(Level level, Object message, Throwable throwable) {
      forciblyLog(staticLogger, level, message, throwable);
   }

   /**
    * Issue a log message for the given logger through the static logger's
    * appenders, forcing delivery.
    * 
    * @param logger
    * @param level
    * @param message
    * @param throwable
    */
   private static void forciblyLog(Logger logger, Level level, Object message, Throwable throwable) {
      // Calls the static logger's appenders directly, so the event is written whatever level is
      // set on either logger; the event still names the given logger.
      staticLogger.callAppenders(new LoggingEvent(LOGGER_CLASSNAME, logger, level, message, throwable));
   }
   
   /**
    * Obtain and acquire the read lock for instance tracking-related
    * operations.
    *
    * @return the holder of the acquired lock, to be closed when done
    * @see #resetAllInstances()
    * @see #shutdownInstances()
    */
   public static LockHolder holdInstanceTrackingLock() {
      // The read lock is reentrant, so a holder can still construct cache managers, which take it
      // again. A thread holding it must not call shutdownInstances, because a read lock can't be
      // upgraded to the write lock.
      return trackingReadLockHolder.holdLock();
   }

   /**
    * Abstracts away whether a lock is present; acquires it on holdLock()
    * and releases it on close().
    * 
    * Intended for use with try-with-resources blocks.
    */
   public static final class LockHolder implements AutoCloseable {
      private final Lock lock;
      
      LockHolder(Lock lock) {
         this.lock = lock;
      }
      
      /**
       * With no lock this is a no-op, so callers can use try-with-resources whether or not
       * tracking locks exist. The holder is shared by all callers, so it keeps no per-caller
       * state.
       */
      public LockHolder holdLock() {
         if (lock != null) {
            lock.lock();
         }
         return this;
      }

      @Override
      public void close() {
         if (lock != null) {
            lock.unlock();
         }
      }
   }
}
