package wt.epm.listeners;

import wt.util.WTException;

/**
 * The CAD event service, reached through EPMEventServiceHelper.service.
 */
public interface EPMEventService {

    /** Tells the listeners that the objects were checked in, with the config spec the check-in used. */
    void dispatchCheckInCompleteEvent(java.util.Vector checkedIn, wt.vc.config.ConfigSpec configSpec) throws WTException;
}
