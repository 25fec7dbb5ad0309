// Stand-in for the platform's nested per-thread transaction; rollback undoes the inserts and removals made in the store.
package wt.pom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wt.util.WTException;

public class Transaction {

    private static final ThreadLocal<Transaction> current = new ThreadLocal<>();
    private static final Map<Object, Object> sharedMap = new HashMap<>();

    private Transaction outer;
    private boolean started;
    private final Map<Object, Object> globalMap = new HashMap<>();
    private final List<TransactionListener> listeners = new ArrayList<>();
    /** Undo steps of the outermost transaction, newest last. */
    final List<Runnable> undo = new ArrayList<>();
    final java.util.Set<Object> inserted = new java.util.HashSet<>();

    public Transaction() {
    }

    public void start() {
        outer = current.get();
        started = true;
        current.set(this);
    }

    static Transaction outermost() {
        Transaction t = current.get();
        while (t != null && t.outer != null) {
            t = t.outer;
        }
        return t;
    }

    /** Ends this transaction; the outermost one tells its listeners. */
    public void commit() throws WTException {
        if (!started) {
            return;
        }
        if (outer == null) {
            for (TransactionListener l : new ArrayList<>(listeners)) {
                if (l instanceof TransactionCommitListener) {
                    ((TransactionCommitListener) l).finishTransaction();
                    ((TransactionCommitListener) l).beforeCompletion();
                }
            }
        }
        // Unlike the platform, which commits the database work here, this stub writes nothing on
        // commit; the store changes are already in place, and only a rollback at the outermost
        // level takes them back through the undo steps.
        end();
        if (outer == null) {
            for (TransactionListener l : listeners) {
                l.notifyCommit();
            }
        }
    }

    /** Ends this transaction; the outermost one undoes its store changes and tells its listeners. */
    public void rollback() {
        if (!started) {
            return;
        }
        end();
        if (outer == null) {
            for (int i = undo.size() - 1; i >= 0; i--) {
                undo.get(i).run();
            }
            for (TransactionListener l : listeners) {
                l.notifyRollback();
            }
        }
    }

    private void end() {
        started = false;
        current.set(outer);
    }

    public static Transaction getCurrentTransaction() {
        return current.get();
    }

    /** The map of this (possibly nested) transaction. */
    public Map getLocalMap() {
        return localMap;
    }

    private final Map<Object, Object> localMap = new HashMap<>();

    public boolean isShared() {
        return false;
    }

    public static void addTransactionListener(TransactionListener listener) {
        Transaction t = outermost();
        if (t == null) {
            throw new IllegalStateException("No transaction is active");
        }
        if (!t.listeners.contains(listener)) {
            t.listeners.add(listener);
        }
    }

    public static void removeTransactionListener(TransactionListener listener) {
        Transaction t = outermost();
        if (t != null) {
            t.listeners.remove(listener);
        }
    }

    /** The map of the outermost transaction (a fresh one when none is active). */
    public static Map getGlobalMap() {
        Transaction t = outermost();
        return t == null ? new HashMap<>() : t.globalMap;
    }

    public static Map getSharedMap() {
        return sharedMap;
    }

    public static boolean containsKeyInContext(Object key, boolean global, boolean shared) {
        return (global && getGlobalMap().containsKey(key)) || (shared && sharedMap.containsKey(key));
    }

    public static Object getInContext(Object key, boolean global, boolean shared) {
        if (global && getGlobalMap().containsKey(key)) {
            return getGlobalMap().get(key);
        }
        return shared ? sharedMap.get(key) : null;
    }
}
