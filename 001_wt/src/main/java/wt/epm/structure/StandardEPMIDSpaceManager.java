/*
 * Keeps the ids that ID space containers carry in step with the EPMIDSpaceRecord rows of each
 * container's EPMIDGroup. At startup one listener is registered for post-store and post-modify
 * events, so any stored or modified batch that holds containers runs storeIDSpaceContainers on
 * that container subset. refreshIDSpaceContainers reads the rows back into the containers while a
 * method-context flag is set. Storing touches only dirty containers, creates a group when a
 * container has none, and compares the container's map with the existing rows so that unchanged
 * ids are not written again.
 */
package wt.epm.structure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import wt.epm.facade.EPMCommonFacade;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceManagerEvent;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.method.MethodContext;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.ManagerException;
import wt.services.ServiceEventListenerAdapter;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The ID space manager: loads a container's ids from the records of its group, and after a
 * container is stored or modified stores the ids that were added to it, one record per space
 * (the server's own space and the space of the container's own identifier excepted).
 */
public class StandardEPMIDSpaceManager extends StandardManager implements EPMIDSpaceManager {
    static final long serialVersionUID = 1;

    @Override
    protected void performStartupProcess() throws ManagerException {
        // The same listener is registered under both event keys, so both storing and modifying a
        // container lead to storeIDSpaceContainers.
        ServiceEventListenerAdapter listener = new ServiceEventListenerAdapter(getClass().getName()) {
            @Override
            public void notifyVetoableMultiObjectEvent(Object event) throws WTException {
                WTCollection targets = (WTCollection) ((PersistenceManagerEvent) event).getEventTarget();
                // Batches that hold no container need no further work.
                if (targets.containsInstance(EPMIDSpaceContainer.class)) {
                    storeIDSpaceContainers(targets.subCollection(EPMIDSpaceContainer.class, true).persistableCollection());
                }
            }
        };
        getManagerService().addEventListener(listener, PersistenceManagerEvent.generateEventKey(PersistenceManagerEvent.POST_STORE));
        getManagerService().addEventListener(listener, PersistenceManagerEvent.generateEventKey(PersistenceManagerEvent.POST_MODIFY));
    }

    public void refreshIDSpaceContainers(Collection<EPMIDSpaceContainer> containers) throws WTException {
        MethodContext context = MethodContext.getContext();
        // put returns the flag's previous value, which the finally block restores, so a refresh
        // nested inside another leaves the outer flag set.
        Object before = context.put(EPMIDSpaceHelper.IDSPACECONTAINER_REFRESH_IN_PROGRESS, Boolean.TRUE);
        try {
            for (EPMIDSpaceContainer container : containers) {
                ObjectReference group = container.getIDGroupReference();
                // A container with no group has no records to load.
                if (group == null) {
                    continue;
                }
                QuerySpec qs = new QuerySpec(EPMIDSpaceRecord.class);
                // Records are matched by the numeric id in the object identifier of the group's
                // object.
                qs.appendWhere(new SearchCondition(EPMIDSpaceRecord.class, EPMIDSpaceRecord.GROUPREFKEY, SearchCondition.EQUAL,
                        PersistenceHelper.getObjectIdentifier(group.getObject()).getId()), new int[] { 0 });
                for (QueryResult qr = PersistenceHelper.manager.find(qs); qr.hasMoreElements();) {
                    EPMIDSpaceRecord record = (EPMIDSpaceRecord) qr.nextElement();
                    container.addID(record.getSpaceName(), record.getID());
                }
            }
        } finally {
            if (before == null) {
                context.remove(EPMIDSpaceHelper.IDSPACECONTAINER_REFRESH_IN_PROGRESS);
            } else {
                context.put(EPMIDSpaceHelper.IDSPACECONTAINER_REFRESH_IN_PROGRESS, before);
            }
        }
    }

    public void storeIDSpaceContainers(Collection<EPMIDSpaceContainer> containers) throws WTException {
        // The loop runs over a copy of the collection, so it does not depend on the passed
        // collection staying unchanged while containers are modified below.
        for (EPMIDSpaceContainer container : new ArrayList<EPMIDSpaceContainer>(containers)) {
            if (!container.isIdSpaceContainerDirty()) {
                continue;
            }
            Map<String, Object> ids = container.getIDSpaceInfo();
            // What the container holds in its own fields is not kept as a record.
            ids.remove(EPMCommonFacade.getFacade().getLocalServerSpaceName());
            EPMIDGroup group = container.getIDGroupReference() == null ? null
                    : (EPMIDGroup) container.getIDGroupReference().getObject();
            try {
                if (group == null) {
                    // The group is saved first so that the container can reference a persistent
                    // group, and the container is then modified to persist that reference.
                    group = (EPMIDGroup) PersistenceHelper.manager.save(EPMIDGroup.newEPMIDGroup());
                    container.setIDGroupReference(ObjectReference.newObjectReference(group));
                    PersistenceHelper.manager.modify(container);
                }
            } catch (WTPropertyVetoException e) {
                // A veto from setting the reference is wrapped because the method declares only
                // WTException.
                throw new WTException(e);
            }
            QuerySpec qs = new QuerySpec(EPMIDSpaceRecord.class);
            qs.appendWhere(new SearchCondition(EPMIDSpaceRecord.class, EPMIDSpaceRecord.GROUPREFKEY, SearchCondition.EQUAL,
                    PersistenceHelper.getObjectIdentifier(group).getId()), new int[] { 0 });
            for (QueryResult qr = PersistenceHelper.manager.find(qs); qr.hasMoreElements();) {
                EPMIDSpaceRecord record = (EPMIDSpaceRecord) qr.nextElement();
                // Each existing record takes its space out of the map. An equal id needs no write,
                // and a changed id replaces the record: it is deleted, then put back in the map to
                // be saved. A space absent from the map keeps its record. For example, the map
                // {A=1, B=2} against records A=1, B=3 and C=5 deletes B=3, saves only B=2 and
                // leaves C=5.
                Object id = ids.remove(record.getSpaceName());
                if (id != null && !id.equals(record.getID())) {
                    PersistenceHelper.manager.delete(record);
                    ids.put(record.getSpaceName(), id);
                }
            }
            for (Iterator<Map.Entry<String, Object>> i = ids.entrySet().iterator(); i.hasNext();) {
                Map.Entry<String, Object> entry = i.next();
                // Entries with a null space name or id are skipped rather than stored.
                if (entry.getKey() != null && entry.getValue() != null) {
                    PersistenceHelper.manager.save(EPMIDSpaceRecord.newEPMIDSpaceRecord(group, entry.getKey(), entry.getValue()));
                }
            }
        }
    }
}
