// Stand-in for the platform's delegate that turns a delete event into the BAC delete records of the deleted objects.
package com.ptc.windchill.bac.delegates;

import java.util.Map;

import com.ptc.windchill.bac.BACDeleteRecord;

import wt.fc.Persistable;
import wt.util.WTException;

public interface BACDeleteTrackingDelegate {

    /** The delete record of each object the event deletes; null for an event of no interest. */
    Map<Persistable, BACDeleteRecord> getDeleteInfo(Object event) throws WTException;
}
