/*
 * Checks that summary events gather their contributions and publish them as one multi-object
 * event. Inside a transaction, two contributions of the same domain are held until commit, then
 * heard once with a single target. Outside a transaction, a collection is sent at once. The heard
 * helper registers a listener on the key made from the event class and SUMMARY_EVENT, and each
 * test reads the listener's list after its calls.
 */
package wt.events.summary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import wt.events.KeyedEvent;
import wt.events.KeyedEventListenerAdapter;
import wt.events.eventNotificationDelegates.ExportEventNotificationDelegate;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.pom.Transaction;
import wt.services.ManagerServiceFactory;

class SummaryEventTest {

    @Test
    void exportsOfATransactionAreSentOnceAtCommitWithTheirDelegates() throws Exception {
        AdministrativeDomain user = AdministrativeDomainHelper.manager.getDomain("/User");
        WTContainerRef site = WTContainerHelper.getExchangeRef();
        // The listener is registered before the transaction starts, so anything published during
        // it would show up in heard.
        List<KeyedEvent> heard = heard(ExportSummaryEvent.class);

        Transaction transaction = new Transaction();
        transaction.start();
        ExportSummaryEvent.getSummaryEvent().contribute(user, site);
        ExportSummaryEvent.getSummaryEvent().contribute(user, site);
        // Nothing is heard before commit, because the contributions are held for the transaction.
        assertTrue(heard.isEmpty());
        transaction.commit();

        assertEquals(1, heard.size());
        // Two contributions of the same domain give a target collection of size 1, so duplicates
        // are merged.
        assertEquals(1, ((WTCollection) heard.get(0).getEventTarget()).size());
        // The delegate reports the container that was passed to contribute and the domain's name,
        // "User" from the path "/User".
        ExportEventNotificationDelegate delegate = heard.get(0).getEventNotificationDelegate(user, 2);
        assertEquals(site, delegate.getSourceContainerRef());
        assertEquals("User", delegate.getObjectName());
    }

    @Test
    void aCollectionContributedOutsideATransactionIsSentOnce() throws Exception {
        List<KeyedEvent> heard = heard(OneOffVersionSummaryEvent.class);
        WTHashSet targets = new WTHashSet();
        targets.add(AdministrativeDomainHelper.manager.getDomain("/User"));
        targets.add(AdministrativeDomainHelper.manager.getDomain("/System"));

        // No transaction is active, so the event is expected without any commit, as the next
        // assertion checks.
        StandardSummaryEvent.getSummaryEvent(OneOffVersionSummaryEvent.class).contribute(targets);

        assertEquals(1, heard.size());
        // Both domains of the set arrive in the single event's target.
        assertEquals(2, ((WTCollection) heard.get(0).getEventTarget()).size());
    }

    /** The summary events of the class, as a listener registered for them hears them. */
    private static List<KeyedEvent> heard(Class<? extends StandardSummaryEvent> eventClass) throws Exception {
        List<KeyedEvent> heard = new ArrayList<>();
        // Summary events reach the adapter's multi-object callback, and each one is cast to
        // KeyedEvent there.
        ManagerServiceFactory.getDefault().addEventListener(new KeyedEventListenerAdapter() {
            public void notifyMultiObjectEvent(Object event) {
                heard.add((KeyedEvent) event);
            }
        }, KeyedEvent.generateEventKey(eventClass, StandardSummaryEvent.SUMMARY_EVENT));
        return heard;
    }
}
