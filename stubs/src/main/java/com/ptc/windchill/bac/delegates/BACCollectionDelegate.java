// Stand-in for the platform's delegate that collects the objects of one category for a BAC collection.
package com.ptc.windchill.bac.delegates;

import com.ptc.windchill.bac.BACCollectionSpec;

import wt.fc.collections.WTCollection;
import wt.util.WTException;

public interface BACCollectionDelegate {

    /** The objects (or their identifiers) the specification selects. */
    WTCollection collect(BACCollectionSpec spec) throws WTException;

    /** Further objects the collected ones need. */
    WTCollection getDependents(WTCollection objects) throws WTException;
}
