package wt.delta;

import java.util.EventObject;

import wt.util.WTException;

/**
 * Told which primaries changed because objects embedded in them did (the event's source is the
 * collection of primaries).
 */
public interface ObjectChangedListener {

	void notifyObjectsChanged(EventObject event) throws WTException;
}
