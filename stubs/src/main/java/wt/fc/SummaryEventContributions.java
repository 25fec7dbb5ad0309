// Part of the platform stand-in: what it exports, deletes and imports goes to the server code's summary events (wt.events.summary), found by name.
package wt.fc;

import wt.notify.Notifiable;
import wt.pom.Transaction;
import wt.services.applicationcontext.implementation.ServiceProperties;
import wt.util.WTException;

public final class SummaryEventContributions {

    private SummaryEventContributions() {
    }

    /** Calls contribute(args) of the pending summary event of the class named (in wt.events.summary) for each Notifiable target; none when the class is absent. */
    public static void contribute(String eventName, Iterable<?> targets, Class<?>[] moreTypes, Object... moreArgs) throws WTException {
        Class<?> eventClass;
        try {
            eventClass = ServiceProperties.loadClass("wt.events.summary." + eventName);
        } catch (ClassNotFoundException e) {
            return;
        }
        Class<?>[] types = new Class<?>[moreTypes.length + 1];
        types[0] = Notifiable.class;
        System.arraycopy(moreTypes, 0, types, 1, moreTypes.length);
        Object[] args = new Object[types.length];
        System.arraycopy(moreArgs, 0, args, 1, moreArgs.length);
        // as in the platform, the event is sent when the transaction the work ran in commits
        Transaction transaction = Transaction.getCurrentTransaction() == null ? new Transaction() : null;
        if (transaction != null) {
            transaction.start();
        }
        try {
            Object event = eventClass.getMethod("getSummaryEvent").invoke(null);
            for (Object target : targets) {
                if (target instanceof Notifiable) {
                    args[0] = target;
                    event.getClass().getMethod("contribute", types).invoke(event, args);
                }
            }
            if (transaction != null) {
                transaction.commit();
                transaction = null;
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof WTException ? (WTException) e.getCause() : new WTException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new WTException(e);
        } finally {
            if (transaction != null) {
                transaction.rollback();
            }
        }
    }
}
