/*
 * Forwards cache operations from a local slave CacheManager to the master CacheServer for one
 * named region, which it looks up through a RemoteServerManager. Each public operation runs its
 * package-private *Internal method through callTimeAndLogRemoteCallableLow. That wrapper forces
 * deflate-on-write, times the call, logs an INFO event to a per-operation timing logger and
 * notifies every registered CallListener. The Internal methods share one retry loop that
 * re-obtains the master through the synchronized getCacheServer, and any failure clears
 * currentCacheServer so the next call looks it up again. registerSlave must run before put, update
 * or remove, since those send localCacheManager.id and otherwise fail with a wrapped
 * RemoteException.
 */
package wt.cache;

import java.io.ObjectStreamException;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.Attribute;
import javax.management.AttributeList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import wt.fc.ObjectReference;
import wt.jmx.core.AttributeListWrapper;
import wt.jmx.core.MBeanUtilities;
import wt.log4j.LogR;
import wt.manager.RemoteServerManager;
import wt.method.RemoteMethodServer;
import wt.tools.profiler.AdapterListMap;
import wt.tools.profiler.ProfilerServerHelper;
import wt.tools.profiler.ProfilingKey;
import wt.tools.profiler.ProfilingKeyAdapter;
import wt.util.CallInfo;
import wt.util.CallRegistrar;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WrappedRMISocketFactory;

/**
 * The RemoteCacheServer implemented a remote call
 * to a cache manager/server. Using an object of this class from
 * a slave cache results in a remote call being made to the master
 * cache server for a particular region/category
 *
 */
public final class RemoteCacheServer {
    private final static String RESOURCE = "wt.cache.cacheResource";

    /**
     * Parent of every per-instance logger; because instance loggers are named under it, setting it
     * to ALL when verbose client logging is on also raises the effective level of those instance
     * loggers unless their own level is set.
     */
    private final static Logger staticLogger = LogR.getLogger("wt.cache.client");

    /**
     * Named after this instance's serverName, so debug output can be enabled for one cache region
     * at a time.
     */
    private final Logger logger;

    /**
     * Each operation has its own timing logger, so callTimeAndLogRemoteCallableLow can enable
     * timing events per operation by that logger's level.
     */
    private final static Logger registerSlaveTimingLogger = LogR.getLogger("wt.cache.client.timing.registerSlave");
    private final static Logger getEntryTimingLogger = LogR.getLogger("wt.cache.client.timing.getEntry");
    private final static Logger putEntryTimingLogger = LogR.getLogger("wt.cache.client.timing.putEntry");
    private final static Logger updateEntryTimingLogger = LogR.getLogger("wt.cache.client.timing.updateEntry");
    private final static Logger removeEntryTimingLogger = LogR.getLogger("wt.cache.client.timing.removeEntry");

    /**
     * Number of extra attempts after a MarshalException or UnmarshalException; only the last of
     * them switches to a freshly obtained server.
     */
    private final static int MARSHAL_RETRY;
    /**
     * Number of extra attempts after any other RemoteException; each of them switches to a freshly
     * obtained server.
     */
    private final static int OTHER_RETRY;
    private final static boolean VERBOSE_CLIENT;
    private final static boolean CALL_INFO_ENABLED;

    /**
     * Supplies the start and elapsed nanosecond values used by every remote call wrapper in this
     * class.
     */
    public static final CallRegistrar callRegistrar;
    /**
     * Copy-on-write list, so listeners may be added or removed from other threads while a
     * completed call is iterating over a snapshot of the list.
     */
    private static final CopyOnWriteArrayList<CallListener> callListeners;
    /**
     * Passed to LoggingEvent as the caller class name so Log4j location information is resolved
     * relative to Logger.
     */
    private final static String loggerClassName = Logger.class.getName();

    public static void addCallListener(CallListener callListener) {
        callListeners.add(callListener);
    }

    public static void removeCallListener(CallListener callListener) {
        callListeners.remove(callListener);
    }

    static {
        // Any failure here becomes an ExceptionInInitializerError, which leaves the class unusable
        // in this JVM rather than running with unset retry counts.
        try {
            WTProperties props = WTProperties.getServerProperties();
            MARSHAL_RETRY = props.getProperty("wt.cache.rmi.marshalExceptionRetry", 5);
            OTHER_RETRY = props.getProperty("wt.cache.rmi.otherExceptionRetry", 2);
            VERBOSE_CLIENT = props.getProperty("wt.cache.verboseClient", false);
            CALL_INFO_ENABLED = props.getProperty("wt.cache.client.callInfoEnabled", false);
            if (VERBOSE_CLIENT) {
                staticLogger.setLevel(Level.ALL);
            }
            WrappedRMISocketFactory.install(0, VERBOSE_CLIENT);
        } catch (Throwable e) {
            staticLogger.error("Error initializing " + RemoteCacheServer.class.getName(), e);
            throw new ExceptionInInitializerError(e);
        }

        callRegistrar = new CallRegistrar();
        callListeners = new CopyOnWriteArrayList<>();

        // Profiling hooks are registered only when running inside a method server; elsewhere the
        // isXxxProfEnabled flags stay false and no profiling data is reported.
        if(RemoteMethodServer.ServerFlag) {
            registerProfOperations();
        }
    }

    private final String serverName;
    private final RemoteServerManager serverManager;
    /**
     * Cached master reference shared by all calls on this instance; null means the next
     * getCacheServer call must look the master up again.
     */
    private CacheServer currentCacheServer;
    /**
     * When true, getCacheServer rejects an in-process CacheManager returned by the server manager,
     * so this object only ever talks to a remote stub.
     */
    private final boolean errorOutIfInMaster;
    /**
     * Slave set by registerSlave; its id is sent with put, update and remove, and it is reset
     * whenever a new master is obtained.
     */
    private CacheManager localCacheManager;

    /**
     * Same as the three-argument constructor with errorOutIfInMaster false, so an in-process
     * master is accepted.
     */
    public RemoteCacheServer(String serverName, RemoteServerManager serverManager) {
        this(serverName, serverManager, false);
    }

    public RemoteCacheServer(String serverName, RemoteServerManager serverManager, boolean errorOutIfInMaster) {
        this.serverName = serverName;
        this.serverManager = serverManager;
        this.errorOutIfInMaster = errorOutIfInMaster;
        this.logger = LogR.getLogger(staticLogger.getName() + "." + serverName);

    }

    /**
     * Registers the slave through the timing and logging wrapper, with no cache keys recorded, and
     * returns the master's integer result unchanged.
     */
    @SuppressWarnings({"cs:JavadocMethod", "cs:JavadocVariable"})
    public int registerSlave(CacheManager slave) throws RemoteException {
        return callTimeAndLogRemoteCallable("registerSlave", null, null, registerSlaveTimingLogger,
                () -> registerSlaveInternal(slave));
    }

    /** Registers the slave with the master cache server and returns the master's result. */
    @SuppressWarnings({"cs:InnerAssignment",
            "cs:FinallyInControl",
            "cs:SuppressWarningsHolder"})
    int
    registerSlaveInternal(final CacheManager slave) throws RemoteException {
        // Retry loop: with the default MARSHAL_RETRY of 5, marshal failures get six attempts in
        // all, and only the sixth uses a newly obtained server. With the default OTHER_RETRY of 2,
        // other failures get three attempts, each retry on a new server. Every failure that
        // escapes, including an OutOfMemoryError carried in the detail, is wrapped in a
        // RemoteException and clears currentCacheServer. The finally block records the slave even
        // when registration fails.
        final boolean debugEnabled = logger.isDebugEnabled();
        CacheServer server;
        try {
            if (debugEnabled) {
                logger.debug("Registering " + serverName + " slave cache");
            }
            int retry1 = MARSHAL_RETRY;
            int retry2 = OTHER_RETRY;
            server = getCacheServer(null);

            while (true) {
                try {
                    return server.registerSlave(slave);
                } catch (RemoteException e) {
                    if (debugEnabled) {
                        printRemoteException(e);
                    }
                    // An OutOfMemoryError on the far side skips all retries; the outer catch still
                    // wraps it in a RemoteException.
                    if (e.detail != null && e.detail instanceof OutOfMemoryError) {
                        throw (OutOfMemoryError) e.detail;
                    } else if (e.detail != null && e.detail instanceof SecurityException) {
                        // A SecurityException detail is not retried; fillInStackTrace replaces the
                        // stack trace with the current one before the exception is rethrown and
                        // then wrapped by the outer catch.
                        throw (RemoteException) e.fillInStackTrace();
                    } else if (e instanceof UnmarshalException || e instanceof MarshalException) {
                        // Post-decrement: a count of 5 allows five retries, and when it reaches 0
                        // the last retry goes to a newly obtained server instead of the same stub.
                        if (retry1-- > 0) {
                            if (debugEnabled) {
                                logger.debug("retrying...");
                            }
                            if (retry1 == 0) {
                                server = getCacheServer(server);
                            }
                        } else {
                            throw e;
                        }
                    } else if (retry2-- > 0) {
                        if (debugEnabled) {
                            logger.debug("retrying...");
                        }
                        // Passing the failed stub lets getCacheServer report it as dead and fetch
                        // a replacement, unless another thread already did so.
                        server = getCacheServer(server);
                    } else {
                        throw e;
                    } // else
                } // catch
            } // while(true)

        } catch (Exception | OutOfMemoryError ex) {
            currentCacheServer = null;
            throw new RemoteException(WTMessage.getLocalizedMessage(RESOURCE,
                    "1", null), ex);
        } finally {
            // localCacheManager is set here, after the lookups above, so a first registration's
            // lookups find it null and reset nothing.
            localCacheManager = slave;
        }
    } // registerSlave (...)

    /**
     * Returns whatever the master holds for cacheKey, timed and logged with the key recorded.
     */
    @SuppressWarnings({"cs:JavadocMethod", "cs:JavadocVariable"})
    public Object getEntry(Object cacheKey) throws RemoteException {
        return callTimeAndLogRemoteCallable("getEntry", cacheKey, null, getEntryTimingLogger,

                () -> getEntryInternal(cacheKey));
    }

    @SuppressWarnings({"cs:InnerAssignment",
            "cs:FinallyInControl",
            "cs:SuppressWarningsHolder"})
    Object getEntryInternal(Object cacheKey) throws RemoteException {
        // Uses the same retry rules as registerSlaveInternal, except that an ObjectStreamException
        // detail, rather than a SecurityException detail, is rethrown at once; wrapped failures
        // use message key 2.
        final boolean debugEnabled = logger.isDebugEnabled();
        CacheServer server;
        try {
            if (debugEnabled) {
                logger.debug("Getting value from master " + serverName);
            }

            int retry1 = MARSHAL_RETRY;
            int retry2 = OTHER_RETRY;
            server = getCacheServer(null);

            while (true) {
                try {
                    final Object retval = server.getEntry(cacheKey);
                    // A get is reported to the profiler only after the master answered, and only
                    // when running in a method server with get profiling switched on.
                    if(RemoteMethodServer.ServerFlag && isGetProfEnabled) {
                        repProfGetEntry(cacheKey, retval);
                    }
                    return retval;
                } catch (RemoteException e) {
                    if (debugEnabled) {
                        printRemoteException(e);
                    }
                    if (e.detail != null && e.detail instanceof OutOfMemoryError) {
                        throw (OutOfMemoryError) e.detail;
                    } else if (e.detail != null && e.detail instanceof ObjectStreamException) {
                        throw e;
                    } else if (e instanceof UnmarshalException || e instanceof MarshalException) {
                        if (retry1-- > 0) {
                            if (debugEnabled) {
                                logger.debug("retrying...");
                            }
                            if (retry1 == 0) {
                                server = getCacheServer(server);
                            }
                        } else {
                            throw e;
                        }
                    } else if (retry2-- > 0) {
                        if (debugEnabled) {
                            logger.debug("retrying...");
                        }
                        server = getCacheServer(server);
                    } else {
                        throw e;
                    } // else
                } // catch
            } // while (true)
        } catch (Exception | OutOfMemoryError ex) {
            currentCacheServer = null;
            throw new RemoteException(WTMessage.getLocalizedMessage(RESOURCE,
                    "2", null), ex);
        }
    } // getEntry (...)

    /**
     * Stores object under cacheKey on the master; the wrapper's callable returns null because the
     * operation has no result.
     */
    @SuppressWarnings({"cs:JavadocMethod", "cs:JavadocVariable"})
    public void putEntry(Object cacheKey, Object object) throws RemoteException {
        callTimeAndLogRemoteCallable("putEntry", cacheKey, null, putEntryTimingLogger, () -> {
            putEntryInternal(cacheKey, object);
            return null;
        });
    }

    @SuppressWarnings({"cs:InnerAssignment",
            "cs:FinallyInControl",
            "cs:SuppressWarningsHolder"})
    void putEntryInternal(Object cacheKey, Object object) throws RemoteException {
        // Uses the same retry and wrapping rules as getEntryInternal, with message key 3; if no
        // slave has been registered, reading localCacheManager.id throws NullPointerException,
        // which the outer catch wraps.
        final boolean debugEnabled = logger.isDebugEnabled();
        CacheServer server;
        try {
            if (debugEnabled) {
                logger.debug("Putting value to master " + serverName);
            }
            int retry1 = MARSHAL_RETRY;
            int retry2 = OTHER_RETRY;
            server = getCacheServer(null);

            while (true) {
                try {
                    // Do the call.
                    server.putEntry(cacheKey, object, localCacheManager.id);
                    if(RemoteMethodServer.ServerFlag && isPutProfEnabled) {
                        repProfPutEntry(cacheKey);
                    }
                    return;
                } catch (RemoteException e) {
                    if (debugEnabled) {
                        printRemoteException(e);
                    }
                    if (e.detail != null && e.detail instanceof OutOfMemoryError) {
                        throw (OutOfMemoryError) e.detail;
                    } else if (e.detail != null && e.detail instanceof ObjectStreamException) {
                        throw e;
                    } else if (e instanceof UnmarshalException || e instanceof MarshalException) {
                        if (retry1-- > 0) {
                            if (debugEnabled) {
                                logger.debug("retrying...");
                            }
                            if (retry1 == 0) {
                                server = getCacheServer(server);
                            }
                        } else {
                            throw e;
                        }
                    } else if (retry2-- > 0) {
                        if (debugEnabled) {
                            logger.debug("retrying...");
                        }
                        server = getCacheServer(server);
                    } else {
                        throw e;
                    } // else
                } // catch
            } // while (true)
        } catch (Exception | OutOfMemoryError ex) {
            currentCacheServer = null;
            throw new RemoteException(WTMessage.getLocalizedMessage(RESOURCE,
                    "3", null), ex);
        }
    } // putEntry (...)

    /**
     * Both the old and the new key are recorded by the timing wrapper and passed to listeners.
     */
    @SuppressWarnings({"cs:JavadocMethod", "cs:JavadocVariable"})
    public void updateEntry(Object oldCacheKey, Object newCacheKey, Object object) throws RemoteException {
        callTimeAndLogRemoteCallable("updateEntry", oldCacheKey, newCacheKey, updateEntryTimingLogger,
                () -> {
                    updateEntryInternal(oldCacheKey, newCacheKey, object);
                    return null;
                });
    }

    @SuppressWarnings({"cs:InnerAssignment",
            "cs:FinallyInControl",
            "cs:SuppressWarningsHolder"})
    void updateEntryInternal(Object oldCacheKey, Object newCacheKey, Object object) throws RemoteException {
        // Uses the same retry and wrapping rules as putEntryInternal, with message key 4;
        // profiling reports the new key, not the old one.
        final boolean debugEnabled = logger.isDebugEnabled();
        CacheServer server;
        try {
            if (debugEnabled) {
                logger.debug("Updating value in master " + serverName);
            }

            int retry1 = MARSHAL_RETRY;
            int retry2 = OTHER_RETRY;
            server = getCacheServer(null);

            while (true) {
                try {
                    server.updateEntry(oldCacheKey, newCacheKey, object, localCacheManager.id);
                    if(RemoteMethodServer.ServerFlag && isUpdateProfEnabled) {
                        repProfUpdateEntry(newCacheKey);
                    }
                    return;
                } catch (RemoteException e) {
                    if (debugEnabled) {
                        printRemoteException(e);
                    }
                    if (e.detail != null && e.detail instanceof OutOfMemoryError) {
                        throw (OutOfMemoryError) e.detail;
                    } else if (e.detail != null && e.detail instanceof ObjectStreamException) {
                        throw e;
                    } else if (e instanceof UnmarshalException || e instanceof MarshalException) {
                        if (retry1-- > 0) {
                            if (debugEnabled) {
                                logger.debug("retrying...");
                            }
                            if (retry1 == 0) {
                                server = getCacheServer(server);
                            }
                        } else {
                            throw e;
                        }
                    } else if (retry2-- > 0) {
                        if (debugEnabled) {
                            logger.debug("retrying...");
                        }
                        server = getCacheServer(server);
                    } else {
                        throw e;
                    } // else
                } // catch
            } // while(true)
        }
        catch (Exception | OutOfMemoryError ex) {
            currentCacheServer = null;
            throw new RemoteException(WTMessage.getLocalizedMessage(RESOURCE,
                    "4", null), ex);
        }
    } // updateEntry (...)

    /**
     * Removes cacheKey on the master through the timing wrapper; the callable returns null.
     */
    @SuppressWarnings({"cs:JavadocMethod", "cs:JavadocVariable"})
    public void removeEntry(Object cacheKey) throws RemoteException {
        callTimeAndLogRemoteCallable("removeEntry", cacheKey, null, removeEntryTimingLogger, () -> {
            removeEntryInternal(cacheKey);
            return null;
        });
    }

    @SuppressWarnings({"cs:InnerAssignment",
            "cs:FinallyInControl",
            "cs:SuppressWarningsHolder"})
    void removeEntryInternal(Object cacheKey) throws RemoteException {
        // Retry rules match putEntryInternal except that there is no ObjectStreamException branch,
        // so such a detail is handled as an ordinary marshal or other failure and may be retried.
        // Both catch blocks wrap with message key 5.
        final boolean debugEnabled = logger.isDebugEnabled();
        CacheServer server;
        try {
            if (debugEnabled) {
                logger.debug("Removing entry from master " + serverName);
            }

            int retry1 = MARSHAL_RETRY;
            int retry2 = OTHER_RETRY;
            server = getCacheServer(null);

            while (true) {
                try {
                    server.removeEntry(cacheKey, localCacheManager.id);
                    if(RemoteMethodServer.ServerFlag && isRemoveProfEnabled) {
                        repProfRemoveEntry(cacheKey);
                    }
                    return;
                } catch (RemoteException e) {
                    if (debugEnabled) {
                        printRemoteException(e);
                    }
                    if (e.detail != null && e.detail instanceof OutOfMemoryError) {
                        throw (OutOfMemoryError) e.detail;
                    } else if (e instanceof UnmarshalException || e instanceof MarshalException) {
                        if (retry1-- > 0) {
                            if (debugEnabled) {
                                logger.debug("retrying...");
                            }
                            if (retry1 == 0) {
                                server = getCacheServer(server);
                            }
                        } else {
                            throw e;
                        }
                    } else if (retry2-- > 0) {
                        if (debugEnabled) {
                            logger.debug("retrying...");
                        }
                        server = getCacheServer(server);
                    } else {
                        throw e;
                    } // else
                } // catch
            } // while(true)
        } catch (Exception ex) {
            currentCacheServer = null;
            throw new RemoteException(WTMessage.getLocalizedMessage(RESOURCE,
                    "5", null), ex);
        } catch (OutOfMemoryError ex) {
            currentCacheServer = null;
            throw new RemoteException(WTMessage.getLocalizedMessage(RESOURCE,
                    "5", null), ex);
        }
    } // removeEntry (...)

    /**
     * Debug-only helper that logs the caught exception and, separately, its detail when one is
     * present.
     */
    private void printRemoteException(RemoteException re) {
        logger.debug("caught cache server call exception", re);
        if (re.detail != null) {
            logger.debug("nested exception traceback", re.detail);
        }
    }

    /**
     * getCacheServer throws this exact message, and causedByObtainingInProcessCacheServer matches
     * on it, so the two must stay identical.
     */
    private final static String IN_PROCESS_CACHE_SERVER_MSG = "Obtained local, in-process CacheServer where remote stub is required";

    /**
     * Lets callers test whether an exception was caused by obtaining an in-process cache server
     * where a remote stub was required, by checking the root cause for the IllegalStateException
     * thrown from getCacheServer.
     */
    static boolean causedByObtainingInProcessCacheServer(Throwable t) {
        // Walks getCause to the innermost throwable. For example, a RemoteException with message
        // key 1 wrapping a RemoteException with key 6 wrapping the IllegalStateException ends at
        // that IllegalStateException.
        if (t == null) {
            return false;
        }
        Throwable s = t;
        Throwable cause;

        while ((cause = s.getCause()) != null) {
            s = cause;
        }

        if (!(s instanceof IllegalStateException)) {
            return false;
        }

        return IN_PROCESS_CACHE_SERVER_MSG.equals(s.getMessage());
    } // causedByObtainingInProcessCacheServer


    /**
     * Re-fetches the master only when the caller's stub is still the current one, or when none is
     * cached. Passing null returns the cached master if there is one. Passing a stub another
     * thread already replaced returns the replacement without reporting it dead again. Being
     * synchronized, concurrent failing callers trigger one lookup per dead server.
     */
    protected synchronized CacheServer getCacheServer(CacheServer server) throws RemoteException {
        if (currentCacheServer == server || currentCacheServer == null) {
            try {
                if (currentCacheServer != null) {
                    // The server manager is told which stub failed before a new one is requested.
                    serverManager.reportDeadServer(serverName, currentCacheServer);
                }
                currentCacheServer = (CacheServer) serverManager.getServer(serverName);
                if (logger.isDebugEnabled()) {
                    logger.debug("CacheServer.getCacheServer = " + currentCacheServer);
                }

                // An in-process CacheManager means this JVM hosts the master; when that is
                // disallowed, the IllegalStateException is wrapped below with message key 6.
                if (errorOutIfInMaster && (currentCacheServer instanceof CacheManager)) {
                    throw new IllegalStateException(IN_PROCESS_CACHE_SERVER_MSG);
                }

                // After switching to a newly obtained master, the registered slave is reset.
                if (localCacheManager != null) {
                    localCacheManager.reset();
                }
            } catch (Exception ex) {
                // Clearing the cache on any lookup failure forces a fresh lookup on the next call.
                currentCacheServer = null;
                throw new RemoteException(WTMessage.getLocalizedMessage(RESOURCE,
                        "6", null), ex);
            }
        }
        // return the new or already known master cache
        return currentCacheServer;
    }

    /**
     * Narrows Callable.call to throw only RemoteException, so the timing wrapper can declare just
     * that checked exception.
     */
    private interface RemoteCallable<T> extends Callable<T> {
        @Override
        T call() throws RemoteException;
    } // interface RemoteCallable

    /**
     * Supplies this instance's serverName to the shared wrapper.
     */
    private <T> T callTimeAndLogRemoteCallable(String operationName, Object cacheKey, Object newCacheKey,
            Logger loggerForCall, RemoteCallable<T> callable) throws RemoteException {

        return callTimeAndLogRemoteCallableLow(serverName, operationName, cacheKey, newCacheKey, loggerForCall,
                callable);
    }

    private <T> T callTimeAndLogRemoteCallableLow(String serverName, String operationName, Object cacheKey,
            Object newCacheKey, Logger loggerForCall, RemoteCallable<T> callable) throws RemoteException {
        // Holds the failure, if any, so the finally block can attach it to the log event and pass
        // it to listeners.
        Throwable error = null;

        // Force objects destined for cache over the wire as bytes.
        boolean origValue = ObjectReference.getDeflateOnWrite();
        long startCallNanos = callRegistrar.startCallNanos();
        try {
            ObjectReference.setDeflateOnWrite(true);
            // When enabled, the call is pushed as a CallInfo labelled with the operation and
            // server name and popped in finally even if the call throws.
            if (CALL_INFO_ENABLED) {
                final String callToggle = operationName + ' ' + serverName;
                final CallInfo callInfo = CallInfo.push("RemoteCacheServer", startCallNanos, null, callToggle);
                try {
                    return callable.call();
                } finally {
                    callInfo.pop();
                }
            } else {
                return callable.call();
            }
        } catch (Throwable t) {
            // Catching Throwable only records it; the rethrow keeps the original exception, which
            // can only be a RemoteException or unchecked.
            error = t;
            throw t;
        } finally {
            ObjectReference.setDeflateOnWrite(origValue);
            long elapsedNanos = callRegistrar.endCallNanos(startCallNanos);
            Level level = loggerForCall.getEffectiveLevel();
            // True when the timing logger's effective level is INFO or finer; DEBUG adds the keys
            // and TRACE also adds the thread's stack. The list capacity of 3, 5 or 6 matches the
            // number of attributes added.
            if (Level.INFO.isGreaterOrEqual(level)) {
                final long timeStamp = System.currentTimeMillis();
                final boolean isDebugEnabled = Level.DEBUG.isGreaterOrEqual(level);
                final boolean isTraceEnabled = isDebugEnabled && Level.TRACE.isGreaterOrEqual(level);
                AttributeList attrList = new AttributeList(isTraceEnabled ? 6 : (isDebugEnabled ? 5 : 3));
                attrList.add(new Attribute("CacheServerName", serverName));
                attrList.add(new Attribute("OperationName", operationName));
                // Nanoseconds converted to seconds, for example 2,500,000 ns becomes 0.0025.
                attrList.add(new Attribute("ElapsedSeconds", elapsedNanos / 1.0e9));
                if (isDebugEnabled) {
                    attrList.add(new Attribute("CacheKey", cacheKey));
                    attrList.add(new Attribute("UpdateKey", newCacheKey));
                    if (isTraceEnabled) {
                        final Thread thisThread = Thread.currentThread();
                        attrList.add(new Attribute("StackTrace",
                                MBeanUtilities.getThreadInfoAsStringArray(thisThread.getId(), thisThread)));
                    }
                }
                AttributeListWrapper attrListWrapper = AttributeListWrapper.newInstance(attrList);
                // The level was already checked above, so the event is passed straight to the
                // appenders at INFO with the attribute list as its message and any failure as its
                // throwable.
                LoggingEvent loggingEvent = new LoggingEvent(loggerClassName, loggerForCall, timeStamp, Level.INFO,
                        attrListWrapper, error);
                loggerForCall.callAppenders(loggingEvent);
            }

            // An effectively final copy is needed for the lambda; each listener sees the same
            // timing, keys and error as the log event.
            final Throwable finalError = error;
            callListeners.forEach(callListener -> callListener.completed(serverName, operationName, elapsedNanos,
                    cacheKey, newCacheKey, finalError));
        }

    }

    /**
     * Notified after every call made through the timing wrapper, on the calling thread; error is
     * null when the call succeeded.
     */
    public static interface CallListener {
        void completed(String serverName, String operationName, long nanos, Object cacheKey, Object newCacheKey, Throwable error);
    }

    /**
     * Created only by registerProfOperations, so these keys are set only in a method server, where
     * the reporting methods below are the only ones reached.
     */
    private static Object getProfilingKey;
    private static Object putProfilingKey;
    private static Object removeProfilingKey;
    private static Object updateProfilingKey;

    /**
     * Switched on and off by the profiler callbacks registered below and read on every matching
     * cache call.
     */
    public static boolean isGetProfEnabled;
    public static boolean isPutProfEnabled;
    public static boolean isRemoveProfEnabled;
    public static boolean isUpdateProfEnabled;

    /**
     * Registers one profiling key per operation with a callback that stores the enabled flag and
     * logs the change.
     */
    private static void registerProfOperations() {
        getProfilingKey =  new ProfilingKeyAdapter("CacheManager Get", "Misses", "Value");
        AdapterListMap.getInstance().regProfOperation((ProfilingKey)getProfilingKey, flag -> {
            isGetProfEnabled = flag;
            staticLogger.info("CacheManager Get profiling enabled:" + flag);
        });
        putProfilingKey =  new ProfilingKeyAdapter("CacheManager Put", "Puts", "Value");
        AdapterListMap.getInstance().regProfOperation((ProfilingKey)putProfilingKey, flag -> {
            isPutProfEnabled = flag;
            staticLogger.info("CacheManager Put profiling enabled:" + flag);
        });
        removeProfilingKey =  new ProfilingKeyAdapter("CacheManager Remove", "Removes", "Value");
        AdapterListMap.getInstance().regProfOperation((ProfilingKey)removeProfilingKey, flag -> {
            isRemoveProfEnabled = flag;
            staticLogger.info("CacheManager Remove profiling enabled:" + flag);
        });
        updateProfilingKey =  new ProfilingKeyAdapter("CacheManager Update", "Updates", "Value");
        AdapterListMap.getInstance().regProfOperation((ProfilingKey)updateProfilingKey, flag -> {
            isUpdateProfEnabled = flag;
            staticLogger.info("CacheManager Update profiling enabled:" + flag);
        });
    }

    private void repProfGetEntry(Object cacheKey, Object value) {
        // Reports 1 for a miss, that is a null value, and 0 for a hit, matching the key's Misses
        // counter.
        ProfilerServerHelper.repProfilingData((ProfilingKey)getProfilingKey, serverName, ((value != null) ? 0 : 1), cacheKey);
    }

    private void repProfPutEntry(Object cacheKey) {
        // Each successful put, remove or update reports a count of 1 against the region's
        // serverName.
        ProfilerServerHelper.repProfilingData((ProfilingKey)putProfilingKey, serverName, 1, cacheKey);
    }

    private void repProfRemoveEntry(Object cacheKey) {
        ProfilerServerHelper.repProfilingData((ProfilingKey)removeProfilingKey, serverName, 1, cacheKey);
    }

    private void repProfUpdateEntry(Object cacheKey) {
        ProfilerServerHelper.repProfilingData((ProfilingKey)updateProfilingKey, serverName, 1, cacheKey);
    }
}
