/*
 * Gathers per-transaction summary events. getSummaryEvent hands out one pending event per
 * subclass, kept in the transaction's global map or, outside a transaction, in a thread-local map,
 * and registers a transaction listener that dispatches the event on commit or drops it on
 * rollback. Callers add objects with contribute, which skips identifiers already in getTargetIDs
 * and adds new objects to the event's target collection. Outside a transaction, contribute takes
 * the event out of the thread-local map and dispatches it right away, so the next getSummaryEvent
 * makes a fresh one.
 */
package wt.events.summary;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.events.KeyedEvent;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.log4j.LogR;
import wt.notify.Notifiable;
import wt.pom.Transaction;
import wt.pom.TransactionListener;
import wt.services.ManagerServiceFactory;
import wt.util.WTException;

/**
 * An event that sums up, for one transaction, what happened to many objects: each object is
 * contributed once while the transaction runs, and listeners hear of them all together (the
 * event's target is the set of contributed objects) when it commits; nothing is sent on rollback.
 * Outside a transaction, each contribution is sent at once.
 */
public abstract class StandardSummaryEvent extends KeyedEvent {
    static final long serialVersionUID = 1L;

    /**
     * Event type that every subclass passes to KeyedEvent, so all summary events share one type.
     */
    public static final String SUMMARY_EVENT = "SUMMARY_EVENT";

    private static final Logger logger = LogR.getLogger("wt.events.summary");

    /**
     * Built from this base class's name, so every subclass shares one deleted-object set per
     * transaction.
     */
    private static final String DELETED_KEY = StandardSummaryEvent.class.getName() + ".deleted";

    /**
     * Pending events of the current thread made outside a transaction, one per event class.
     */
    private static final ThreadLocal<Map<Class, StandardSummaryEvent>> unbound = new ThreadLocal<Map<Class, StandardSummaryEvent>>();

    private final String eventID;
    /**
     * Set only by getSummaryEvent; an event built any other way keeps false, so each of its
     * contributions is sent at once.
     */
    private boolean inTransaction;

    protected StandardSummaryEvent(String eventID) {
        // The target starts as an empty WTHashSet; contribute adds to it, and send casts it to
        // WTCollection.
        super(SUMMARY_EVENT, new WTHashSet());
        this.eventID = eventID;
    }

    /**
     * The identifiers of the contributed objects.
     */
    public abstract WTHashSet getTargetIDs();

    /**
     * The pending event of the class for the current transaction, made on first use.
     */
    protected static StandardSummaryEvent getSummaryEvent(Class eventClass) throws WTException {
        // Fixed when the event is made: an event created outside a transaction keeps sending at
        // once even if a transaction starts later.
        boolean inTransaction = Transaction.getCurrentTransaction() != null;
        Map<Class, StandardSummaryEvent> pending = inTransaction ? Transaction.getGlobalMap() : unbound.get();
        // A null map from either branch is replaced by a fresh one stored in the thread-local.
        if (pending == null) {
            pending = new HashMap<Class, StandardSummaryEvent>();
            unbound.set(pending);
        }
        StandardSummaryEvent event = pending.get(eventClass);
        if (event == null) {
            try {
                // Needs a public constructor taking a String; the ID is the simple class name, a
                // dash and System.nanoTime(), such as "ShareSummaryEvent-" followed by the nanos.
                event = (StandardSummaryEvent) eventClass.getConstructor(String.class)
                        .newInstance(eventClass.getSimpleName() + "-" + System.nanoTime());
            } catch (ReflectiveOperationException e) {
                // A missing or failing constructor surfaces as a WTException wrapping the
                // reflection error.
                throw new WTException(e);
            }
            event.inTransaction = inTransaction;
            // Stored before the listener is added, so later calls in the same transaction get this
            // same event.
            pending.put(eventClass, event);
            if (inTransaction) {
                final StandardSummaryEvent toSend = event;
                final Map<Class, StandardSummaryEvent> map = pending;
                Transaction.addTransactionListener(new TransactionListener() {
                    public void notifyCommit() {
                        // Taken out of the captured map before dispatch, so the finished event is
                        // never handed out again.
                        map.remove(toSend.getClass());
                        toSend.send();
                    }

                    public void notifyRollback() {
                        // On rollback the event is dropped with whatever it gathered, and nothing
                        // is dispatched.
                        map.remove(toSend.getClass());
                    }
                });
            }
        }
        return event;
    }

    private void send() {
        // An event whose every contribution was filtered out is never dispatched.
        if (!((WTCollection) getEventTarget()).isEmpty()) {
            ManagerServiceFactory.getDefault().dispatchEvent(this, getEventKey());
        }
    }

    /**
     * Returns the identifier of a Persistable, the referenced object's identifier for an
     * ObjectReference, and null for anything else.
     */
    public ObjectIdentifier getTargetID(Object target) {
        if (target instanceof Persistable) {
            return PersistenceHelper.getObjectIdentifier((Persistable) target);
        }
        return target instanceof ObjectReference ? ((ObjectReference) target).getObjectId() : null;
    }

    public void contribute(Notifiable target) throws WTException {
        // Defaults to leaving out objects saved in the same transaction.
        contribute(target, true);
    }

    /**
     * An object saved in this same transaction is left out when checkPersistedInTransaction is
     * set; an object already contributed is not added again.
     */
    public void contribute(Notifiable target, boolean checkPersistedInTransaction) throws WTException {
        ObjectIdentifier id = getTargetID(target);
        // With a null ID the persisted-in-transaction check is skipped.
        if (checkPersistedInTransaction && id != null && PersistenceServerHelper.isPersistedInTransaction(id)) {
            return;
        }
        boolean added = false;
        // An object with no identifier is added on every call, since there is nothing to match; a
        // repeated identifier leaves both sets unchanged.
        if (id == null || !getTargetIDs().contains(id)) {
            if (id != null) {
                getTargetIDs().add(id);
            }
            ((WTCollection) getEventTarget()).add(target);
            added = true;
        }
        // A duplicate outside a transaction sends nothing, and the event stays in the thread-local
        // map.
        if (!inTransaction && added) {
            // Removed before sending, so the next getSummaryEvent on this thread makes a new
            // event.
            unbound.get().remove(getClass());
            send();
        }
    }

    public void contribute(WTCollection targets) throws WTException {
        if (targets != null) {
            // The flag is forced true while looping so each single contribute only collects; the
            // batch is sent once afterwards.
            boolean wasInTransaction = inTransaction;
            // The size before the loop decides whether anything new came in. Example: outside a
            // transaction with an empty target, before is 0; three Notifiable objects, two sharing
            // an identifier, leave size 2, so one dispatch carries both.
            int before = ((WTCollection) getEventTarget()).size();
            inTransaction = true;
            try {
                for (Iterator i = targets.persistableIterator(); i.hasNext();) {
                    Object target = i.next();
                    // Members that are not Notifiable are skipped without notice.
                    if (target instanceof Notifiable) {
                        contribute((Notifiable) target);
                    }
                }
            } finally {
                // Restored in finally, so an exception from one contribution does not leave the
                // event collecting for good.
                inTransaction = wasInTransaction;
            }
            if (!inTransaction && ((WTCollection) getEventTarget()).size() > before) {
                unbound.get().remove(getClass());
                send();
            }
        }
    }

    /**
     * Remembers, for the rest of the transaction, that the object is deleted.
     */
    protected void addToGlobalDeletedTargetMap(ObjectIdentifier targetID) {
        Map global = Transaction.getGlobalMap();
        // One set per transaction, made on first use and found again by later calls through the
        // same key; nothing in this class reads it.
        Set<ObjectIdentifier> deleted = (Set<ObjectIdentifier>) global.get(DELETED_KEY);
        if (deleted == null) {
            deleted = new HashSet<ObjectIdentifier>();
            global.put(DELETED_KEY, deleted);
        }
        deleted.add(targetID);
    }

    /**
     * Logs why a target was not contributed: no ID set, or saved in this same transaction.
     */
    protected static void printErrorDebug(StandardSummaryEvent event, Notifiable target, WTHashSet targetIDs,
            boolean persistedInTransaction) {
        if (logger.isDebugEnabled()) {
            // The reason is chosen in order: null targetIDs gives "no target IDs", else
            // persistedInTransaction gives "saved in this transaction", else "no ID"; the string
            // is built only with debug logging on.
            logger.debug(event.getClass().getSimpleName() + " did not take " + target + ": "
                    + (targetIDs == null ? "no target IDs" : persistedInTransaction ? "saved in this transaction" : "no ID"));
        }
    }

    protected static void printTargetObjects(StandardSummaryEvent event, WTCollection targets, String message) {
        // Logs the whole collection through its string form, only at debug level.
        if (logger.isDebugEnabled()) {
            logger.debug(message + " " + event.getClass().getSimpleName() + ": " + targets);
        }
    }
}
