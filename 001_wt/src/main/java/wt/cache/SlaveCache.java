package wt.cache;

import java.io.ObjectStreamException;
import java.net.SocketTimeoutException;
import java.rmi.ConnectException;
import java.rmi.MarshalException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.UnmarshalException;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import wt.util.ThrowableUtils;

/**
 * Per-slave notification channel for a CacheManager. Entries queued by notifySlave are pushed to
 * the remote CacheServer over RMI by one worker thread. The worker exits after five idle seconds
 * and is recreated by the next notification.
 */
final class SlaveCache {
    /**
     * Upper bound on entries sent in one removeEntries call. A longer queue is drained over
     * several calls, e.g. 600 queued entries go out as 250, 250 and 100.
     */
    private static final int MAX_BATCH_SIZE = 250;

    /**
     * Shared by all instances, so ids are unique within this JVM and start at 1.
     */
    private static final AtomicInteger nextSlaveId = new AtomicInteger(1);

    /**
     * Lock around slave notification worker thread startup and additions to the notification queue.
     */
    private final Object notificationLock = new Object();

    /**
     * Guarded by notificationLock. It holds NULL_NOTIFICATION in place of null entries, because
     * ArrayDeque rejects null elements.
     */
    private final Queue<Object> notificationQueue = new ArrayDeque<>();

    /**
     * Maximum length of time to keep an inactive worker thread, in milliseconds.
     */
    private static final long IDLE_NOTIF_WORKER_TIMEOUT_MILLIS = 1000 * 5; // 5 seconds

    /**
     * 5000 ms, i.e. 5,000,000,000 ns, so the idle wait can be measured against System.nanoTime.
     */
    private static final long IDLE_NOTIF_WORKER_TIMEOUT_NANOS
            = TimeUnit.MILLISECONDS.toNanos(IDLE_NOTIF_WORKER_TIMEOUT_MILLIS);

    private final CacheServer slave;

    private final CacheManager master;

    /**
     * Appended to worker thread names so each restart of a worker for the same slave gets a
     * distinct name, e.g. master name plus "Notifier-3-7".
     */
    private static final AtomicLong nextThreadNumber = new AtomicLong(1L);

    /**
     * Guarded by notificationLock. Null means no worker is running and the next notifySlave must
     * start one; the worker clears it itself before it exits.
     */
    private Thread notificationWorker;

    /**
     * Sentinel queued in place of a null entry. It is compared by identity and turned back into
     * null just before sending.
     */
    private static final Object NULL_NOTIFICATION = new Object();

    int id;

    SlaveCache(CacheServer slave, CacheManager slaveManager) {
        this.slave = slave;
        this.master = slaveManager;
        this.id = nextSlaveId.getAndIncrement();
    }

    /**
     * Equal if the ids match or the wrapped slave servers are equal, so removing this instance
     * from the master's slave list also matches another wrapper for the same server.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof SlaveCache) {
            SlaveCache other = (SlaveCache) o;
            if (other.id == this.id || other.slave.equals(this.slave)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses only slave, so instances wrapping equal servers hash alike.
     */
    @Override
    public int hashCode() {
        return slave.hashCode();
    }

    /**
     * Queues one entry for asynchronous delivery and returns without waiting for the remote call.
     * At most one worker drains the queue at a time, so entries reach the slave in queue order.
     */
    void notifySlave(Object entry) {
        synchronized (notificationLock) {
            // Starting the thread while holding the lock is fine: the worker must take the same
            // lock to read the queue, so it sees this entry once this block exits.
            if (notificationWorker == null) {
                String threadName = master.name
                        + "Notifier-"
                        + this.id
                        + '-'
                        + nextThreadNumber.getAndIncrement();
                Thread worker = new Thread(this::processNotificationQueue, threadName);
                worker.start();
                notificationWorker = worker;
            }
            // Null is a valid entry but cannot be stored in an ArrayDeque.
            Object notif = (entry != null) ? entry : NULL_NOTIFICATION;
            notificationQueue.offer(notif);
            // Wakes a worker idling in getNotificationsToProcess.
            notificationLock.notifyAll();
        }
    }

    /**
     * Worker loop. It ends when the idle timeout passes or a VirtualMachineError surfaces. Any
     * other failure is logged and the loop moves on to the next batch; the failed batch was
     * already removed from the queue and is not sent again.
     */
    private void processNotificationQueue() {
        while (true) {
            try {
                Object[] batch = getNotificationsToProcess();
                if (batch == null) {
                    return;
                }
                processNotifications(batch);
            } catch (Throwable e) {
                // The root cause decides, so a VirtualMachineError wrapped in other exceptions
                // still ends the thread.
                Throwable t = ThrowableUtils.getRootCause(e);
                if (t instanceof VirtualMachineError) {
                    // Clear the worker under the lock before the thread dies, so the next
                    // notifySlave starts a replacement instead of queueing to a dead thread.
                    synchronized (notificationLock) {
                        notificationWorker = null;
                    }
                    throw (VirtualMachineError) t;
                }
                master.logger.error(
                        "Error occurred while processing slave notification queue; continuing...",
                        t);
            }
        }
    }

    /**
     * Waits for and gets the next batch of notifications to send to the slave, or
     * <code>null</code> if none arrived before the idle timeout.
     */
    private Object[] getNotificationsToProcess() {
        // The first wait uses the full idle timeout; later waits use only the time left.
        long millis = IDLE_NOTIF_WORKER_TIMEOUT_MILLIS;
        synchronized (notificationLock) {
            // With entries already queued, drain at once without waiting.
            if (notificationQueue.isEmpty()) {
                long startTimeNanos = System.nanoTime();
                // Loops because wait can return early on notifyAll, interruption or a spurious
                // wakeup. Elapsed time is measured from the first wait, so the total idle time
                // stays at five seconds.
                while (true) {
                    try {
                        // An interrupt is ignored; the loop simply rechecks the queue and the time
                        // left.
                        notificationLock.wait(millis);
                    } catch (InterruptedException e) {
                    }
                    if (!notificationQueue.isEmpty()) {
                        break;
                    }
                    long elapsedTimeNanos = System.nanoTime() - startTimeNanos;
                    long expirationNanos = IDLE_NOTIF_WORKER_TIMEOUT_NANOS - elapsedTimeNanos;
                    if (expirationNanos > 0) {
                        // Remaining nanoseconds become milliseconds rounded half up, never below
                        // 1, because wait(0) would wait without limit. E.g. 2,600,000 ns gives 3
                        // ms, 2,400,000 ns gives 2 ms and 400,000 ns gives 1 ms.
                        millis = expirationNanos / 1000000;
                        if (millis == 0) {
                            millis = 1;
                        } else if (expirationNanos % 1000000 >= 500000) {
                            ++millis;
                        }
                    } else {
                        // Timed out waiting for a notification. No more notifications will be sent
                        // to this slave until the next notification is recorded, which will spawn
                        // another notification worker thread.
                        notificationWorker = null;
                        return null;
                    }
                }
            }
            // Still under the lock, so notifySlave cannot add entries mid-drain.
            return drainQueue(notificationQueue);
        }
    }

    /**
     * Returns every entry when at most MAX_BATCH_SIZE are queued, otherwise the oldest
     * MAX_BATCH_SIZE. The rest stay queued and the next call returns them without waiting. The
     * queue is never empty here, so the batch has at least one entry.
     */
    private static Object[] drainQueue(Queue queue) {
        Object[] batch;
        if (queue.size() <= MAX_BATCH_SIZE) {
            batch = queue.toArray();
            queue.clear();
        } else {
            batch = new Object[MAX_BATCH_SIZE];
            for (int i = 0; i < MAX_BATCH_SIZE; ++i) {
                batch[i] = queue.poll();
            }
        }
        return batch;
    }

    private void processNotifications(Object[] batch) {
        // Must run before sending so the slave receives null, not the sentinel.
        restoreNullNotifications(batch);
        // Try to update the slave. If we can't, assume he's dead and remove him.
        if (!notifySlaveServerBatch(batch)) {
            if (master.logger.isDebugEnabled()) {
                master.logger.debug("removing slave id " + this.id);
            }
            // Remove it from the vector.
            master.slaves.removeElement(this);

            // Runs once per failed batch; the worker itself keeps looping until it idles out.
            master.slaveRemoved(this.slave);
        }
    }

    private static void restoreNullNotifications(Object[] batch) {
        for (int i = 0; i < batch.length; ++i) {
            if (batch[i] == NULL_NOTIFICATION) {
                batch[i] = null;
            }
        }
    }

    private boolean notifySlaveServerBatch(Object[] batch) {
        // A single entry goes through removeEntry unwrapped; two or more go as one removeEntries
        // call.
        return (batch.length == 1) ? notifySlaveServer(batch[0], false) : notifySlaveServer(batch, true);
    }


    /**
     * Notify a remote server that a cached object has been changed. This
     * is done over an RMI connection.
     *
     * @param entry cache entry to notify the slaves about
     * @param isBatch whether <code>entry</code> is an array of entries
     * @return <code>true</code> if we should continue to talk to this 
     * slave or <code>false</code> if it has seriously failed and should be 
     * forgotten.
     */
    private boolean notifySlaveServer(Object entry, boolean isBatch) {
        boolean debugEnabled = master.logger.isDebugEnabled();

        if (debugEnabled) {
            master.logger.debug("Notifying slave " + master.name);
        }

        // RMI:
        int marshalRetries = CacheManager.MARSHAL_RETRY;
        // Each failure class has its own retry budget, so one call makes at most 1 + TIMEOUT_RETRY
        // + MARSHAL_RETRY + OTHER_RETRY attempts. The budgets start afresh on every call.
        int otherRetries = CacheManager.OTHER_RETRY;
        int timeoutRetries = CacheManager.TIMEOUT_RETRY;
        boolean ignoreTimeout = CacheManager.IGNORE_TIMEOUT;
        try {

            while (true) {
                try {
                    if (isBatch) {
                        Object[] batch = (Object[]) entry;
                        slave.removeEntries(batch, -1);
                        break;
                    }
                    slave.removeEntry(entry, -1);
                    break;
                } catch (RemoteException e) {
                    if (debugEnabled) {
                        this.printSlaveException(e);
                    }
                    // A remote OutOfMemoryError skips all retries. It is rethrown as
                    // RemoteOutOfMemoryError so the outer catch handles it rather than the retry
                    // logic.
                    if (e.detail != null && e.detail instanceof OutOfMemoryError) {
                        throw new RemoteOutOfMemoryError((OutOfMemoryError) e.detail);
                    }
                    /* the server threw an exception, or the connection had a problem. */
                    if (e.detail != null && e.detail instanceof ObjectStreamException) {
                        // Serialization error; give up on this slave.
                        return false;
                    }

                    // Unwraps nested RemoteException details until it reaches a non-remote cause
                    // or one of the listed types. Root is null when a detail is null.
                    Throwable root = e;
                    // look at the cause exception
                    // if we can find a java.net.SocketTimeoutException, then treat it like a 
                    // timeout
                    while (root instanceof RemoteException
                            && !(root instanceof ConnectException)
                            && !(root instanceof NoSuchObjectException)
                            && !(root instanceof SocketTimeoutException)
                            && !(root instanceof ServerException)) {
                        root = ((RemoteException) root).detail;
                    }

                    // Timeouts are classified by the unwrapped cause, marshalling failures by the
                    // outer exception type, and everything else uses the generic budget.
                    if (root instanceof SocketTimeoutException) {
                        if (timeoutRetries-- > 0) {
                            // retry the notify
                            if (debugEnabled) {
                                master.logger.debug("retrying...");
                            }
                            continue;
                        }
                    } else if (e instanceof UnmarshalException
                            || e instanceof MarshalException) {
                        if (marshalRetries-- > 0) {
                            // retry the notify
                            if (debugEnabled) {
                                master.logger.debug("retrying...");
                            }
                            continue;
                        }
                    } else {
                        if (otherRetries-- > 0) {
                            // retry the notify
                            if (debugEnabled) {
                                master.logger.debug("retrying...");
                            }
                            continue;
                        }
                    }

                    // Getting here means the slave has failed to respond. 
                    // we're removing him.

                    if (root instanceof ConnectException
                            || root instanceof NoSuchObjectException) {
                        // An unreachable server or unexported remote object drops the slave
                        // without logging the exception, unless debug logged it on each attempt.
                        return false;
                    }

                    // With debug on, every attempt was already logged; otherwise only the final
                    // failure is logged.
                    if (!debugEnabled) {
                        this.printSlaveException(e);
                    }

                    // Some Network connection errors should be ignored.
                    // Add other errors to the following statement.
                    // Otherwise return false, meaning that we should give
                    // up on this slave server.
                    if ((ignoreTimeout && root instanceof SocketTimeoutException)
                            || root instanceof ServerException) {
                        // Once retries are spent, a ServerException keeps the slave registered,
                        // and so does a timeout when IGNORE_TIMEOUT is set.
                        master.logger.info("Ignoring...");
                        return true;
                    } else {
                        master.logger.info("Unregistering slave " + master.name);
                        return false;
                    }
                }
            }
        } catch (RemoteOutOfMemoryError error) {
            /* The slave ran out of memory handling the notification;
             * send a null notification instead.
             */
            return this.notifySlaveServer(null, false);
        }
        // No exception was thrown, so clearly it works.
        return true;
    }

    /**
     * Wraps an OutOfMemoryError reported by the remote slave.
     */
    private static final class RemoteOutOfMemoryError extends Error {
        private static final long serialVersionUID = 1L;

        RemoteOutOfMemoryError(OutOfMemoryError error) {
            super(error);
        }
    }

    /**
     * Gets the value the slave server holds for the given key over RMI.
     *
     * @param objId cache id to key off
     * @return the slave's entry, or <code>null</code> if the slave could not be reached
     */
    Object getSlaveEntry(Object objId) {
        // Unlike notifySlaveServer, timeouts have no separate budget and count against
        // OTHER_RETRY. A remote OutOfMemoryError is rethrown to the caller as is.
        boolean debugEnabled = master.logger.isDebugEnabled();

        if (debugEnabled) {
            master.logger.debug("Getting value from slave " + master.name);
        }

        // RMI:
        int marshalRetries = CacheManager.MARSHAL_RETRY;
        int otherRetries = CacheManager.OTHER_RETRY;
        // Stays null when retries run out.
        Object obj = null;

        while (true) {
            try {
                obj = slave.getEntry(objId);
                break;
            } catch (RemoteException e) {
                if (debugEnabled) {
                    this.printSlaveException(e);
                }
                if (e.detail != null && e.detail instanceof OutOfMemoryError) {
                    throw (OutOfMemoryError) e.detail;
                }

                /* the server threw an exception, or the connection had a problem. */
                if (e instanceof UnmarshalException
                        || e instanceof MarshalException) {
                    if (marshalRetries-- > 0) {
                        // retry the get
                        if (debugEnabled) {
                            master.logger.debug("retrying...");
                        }
                        continue;
                    }
                } else {
                    if (otherRetries-- > 0) {
                        // retry the get
                        if (debugEnabled) {
                            master.logger.debug("retrying...");
                        }
                        continue;
                    }
                }

                // Getting here means the slave has failed to respond.
                break;
            }
        }
        return obj;
    }

    /**
     * Logs the outer exception and then, separately, its detail.
     */
    private void printSlaveException(RemoteException e) {
        master.logger.error("caught slave cache call exception", e);
        if (e.detail != null) {
            master.logger.error("nested exception traceback", e.detail);
        }
    }
}
