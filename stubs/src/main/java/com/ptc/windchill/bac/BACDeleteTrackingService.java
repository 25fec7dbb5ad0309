// Stand-in for the platform's BAC delete tracking: each event a BACDeleteTrackingDelegate is registered for has its delete records saved.
package com.ptc.windchill.bac;

import java.util.Map;

import com.ptc.windchill.bac.delegates.BACDeleteTrackingDelegate;

import wt.events.KeyedEvent;
import wt.events.KeyedEventListenerAdapter;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.services.ManagerService;
import wt.services.StandardManager;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.services.applicationcontext.implementation.ServiceProperties;
import wt.util.WTException;
import wt.util.WTRuntimeException;

public class BACDeleteTrackingService extends StandardManager {

    private static final long serialVersionUID = 1L;

    /** Delegates are registered as BACDeleteTrackingDelegate/&lt;event type&gt;/&lt;event class&gt;. */
    private static final String PREFIX = ServiceProperties.DELEGATE_PREFIX + BACDeleteTrackingDelegate.class.getName() + "/";

    @Override
    public void registerEvents(ManagerService managerService) {
        for (String key : ServiceProperties.getProperties().stringPropertyNames()) {
            if (!key.startsWith(PREFIX)) {
                continue;
            }
            String[] typeAndClass = key.substring(PREFIX.length()).split("/");
            String eventType = typeAndClass[0];
            managerService.addEventListener(new KeyedEventListenerAdapter() {
                public void notifyEvent(Object event) {
                    try {
                        notifyVetoableEvent(event);
                    } catch (WTException e) {
                        throw new WTRuntimeException(e);
                    }
                }

                public void notifyVetoableEvent(Object event) throws WTException {
                    BACDeleteTrackingDelegate delegate = (BACDeleteTrackingDelegate) DefaultServiceProvider.getService(
                            BACDeleteTrackingDelegate.class, eventType, event);
                    Map<Persistable, BACDeleteRecord> records = delegate.getDeleteInfo(event);
                    if (records != null) {
                        for (BACDeleteRecord record : records.values()) {
                            PersistenceHelper.manager.save(record);
                        }
                    }
                }
            }, KeyedEvent.generateEventKey(typeAndClass[1], eventType));
        }
    }
}
