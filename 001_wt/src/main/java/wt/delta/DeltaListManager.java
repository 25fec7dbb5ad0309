/*
 * Keeps one list of objects for each DeltaType; add, move, remove and contains each take either
 * one reference or a collection, and move names the type it takes from and the type it puts into.
 */
package wt.delta;

import wt.fc.ObjectReference;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

/**
 * The manager's lists of objects, one per DeltaType.
 */
public interface DeltaListManager {

	boolean add(DeltaType deltaType, WTCollection objects) throws WTException;

	boolean add(DeltaType deltaType, ObjectReference object) throws WTException;

	boolean move(DeltaType moveFrom, DeltaType moveTo, WTCollection objects) throws WTException;

	boolean move(DeltaType moveFrom, DeltaType moveTo, ObjectReference object) throws WTException;

	boolean remove(DeltaType deltaType, WTCollection objects) throws WTException;

	boolean remove(DeltaType deltaType, ObjectReference object) throws WTException;

	boolean contains(DeltaType deltaType, ObjectReference object) throws WTException;

	boolean contains(DeltaType deltaType, WTCollection objects) throws WTException;

	WTCollection get(DeltaType deltaType) throws WTException;

	/** The given objects that are UNCHANGED. */
	WTCollection get(DeltaType deltaType, WTCollection objects) throws WTException;

	/**
	 * The listener gets an event whose source is the collection of primaries that changed because
	 * objects embedded in them did.
	 */
	void setObjectChangedListener(ObjectChangedListener listener) throws WTException;
}
