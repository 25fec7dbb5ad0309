package wt.change2.ixb;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforhandlers.IxbHndHelper;

/**
 * An incoming change item element with the existing object it matches (null when there is none).
 */
public class Pair extends IxbHndHelper.ElementObjectPair {

    public Pair(IxbElement element, Object object) {
        super(element, object);
    }
}
