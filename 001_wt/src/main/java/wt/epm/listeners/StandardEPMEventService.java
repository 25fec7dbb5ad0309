package wt.epm.listeners;

import wt.events.KeyedEvent;
import wt.fc.PersistenceManagerEvent;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedMap;
import wt.folder.FolderServiceEvent;
import wt.services.ManagerException;
import wt.services.ServiceEventListenerAdapter;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.vc.VersionControlServiceEvent;
import wt.vc.wip.WorkInProgressServiceEvent;

/**
 * The CAD event service: listens to the platform's persistence, check-out, version and folder
 * events and lets the authoring applications veto them (ApplicationVetoManager); an archive may
 * not take the latest family table members (ArchiveManager). Moves and deletes are checked as their
 * transaction completes (EPMEventServiceTransactionListener).
 */
public class StandardEPMEventService extends StandardManager implements EPMEventService {
    static final long serialVersionUID = 1;

    public static StandardEPMEventService newStandardEPMEventService() throws WTException {
        StandardEPMEventService service = new StandardEPMEventService();
        service.initialize();
        return service;
    }

    @Override
    protected void performStartupProcess() throws ManagerException {
        ServiceEventListenerAdapter listener = new ServiceEventListenerAdapter(getClass().getName()) {
            @Override
            public void notifyVetoableMultiObjectEvent(Object event) throws WTException {
                processEvent((KeyedEvent) event);
            }
        };
        for (String type : new String[] { PersistenceManagerEvent.PRE_DELETE, PersistenceManagerEvent.PRE_STORE })
            getManagerService().addEventListener(listener, PersistenceManagerEvent.generateEventKey(type));
        for (String type : new String[] { "PRE_CHECKOUT", "PRE_CHECKIN" })
            getManagerService().addEventListener(listener, WorkInProgressServiceEvent.generateEventKey(type));
        getManagerService().addEventListener(listener, VersionControlServiceEvent.generateEventKey("NEW_VERSION"));
        getManagerService().addEventListener(listener, FolderServiceEvent.generateEventKey("PRE_CHANGE_FOLDER"));
    }

    public void dispatchCheckInCompleteEvent(java.util.Vector checkedIn, wt.vc.config.ConfigSpec configSpec) throws WTException {
        getManagerService().dispatchVetoableEvent(new EPMEventServiceEvent(EPMEventServiceEvent.CHECKIN_COMPLETE, checkedIn, configSpec),
                EPMEventServiceEvent.generateEventKey(EPMEventServiceEvent.CHECKIN_COMPLETE));
    }

    /** Hands the event's objects to the application veto of its kind. */
    void processEvent(KeyedEvent event) throws WTException {
        Object target = event.getEventTarget();
        // moves are checked as the transaction completes
        if (target instanceof WTValuedMap && event instanceof FolderServiceEvent)
            EPMEventServiceTransactionListener.getTransactionListener().toMove((WTValuedMap) target);
        if (target instanceof WTValuedMap)
            target = ((WTValuedMap) target).wtKeySet();
        if (!(target instanceof WTCollection))
            return;
        WTCollection objects = (WTCollection) target;
        ApplicationVetoManager vetoes = ApplicationVetoManager.newApplicationVetoManager();
        String type = event.getEventType();
        if (event instanceof PersistenceManagerEvent)
            if (PersistenceManagerEvent.PRE_DELETE.equals(type)) {
                vetoes.processPreDeleteEvent(objects);
                // deletes are checked before the transaction completes
                EPMEventServiceTransactionListener.getTransactionListener().toDelete(objects);
                // a delete while archiving is the archive of the objects
                ArchiveManager.processPreArchiveEvent(objects);
            } else {
                vetoes.processPreStoreEvent(objects);
                // build rules may not meet effectivity
                EventServiceManagerUtility.processPreStoreEvent(objects);
            }
        else if (event instanceof WorkInProgressServiceEvent)
            if ("PRE_CHECKOUT".equals(type))
                vetoes.processPreCheckoutEvent(objects);
            else
                vetoes.processPreCheckinEvent(objects);
        else if (event instanceof VersionControlServiceEvent) {
            vetoes.processNewVersionEvent(objects);
            // new versions take the build rules and links of the versions they came from
            try {
                EventServiceManagerUtility.processNewVersionEvent(objects);
            } catch (wt.util.WTPropertyVetoException e) {
                throw new WTException(e);
            }
        } else
            vetoes.processPreChangeFolderEvent(objects);
    }
}
