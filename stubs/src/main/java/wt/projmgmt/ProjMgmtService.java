// Stand-in for the platform's project management service: its events on project objects.
package wt.projmgmt;

import wt.events.KeyedEvent;
import wt.services.ManagerServiceFactory;

public class ProjMgmtService {

    /** Dispatches the event (such as VIEW_CONTENT) on the object to the listeners of project events. */
    public void emitEvent(String eventType, Object target, Object data) {
        ManagerServiceFactory.getDefault().dispatchEvent(new KeyedEvent(eventType, target),
                KeyedEvent.generateEventKey(ProjMgmtService.class, eventType));
    }
}
