// Stand-in for the platform's server-side container helpers.
package wt.inf.container;

import wt.util.WTException;

public class WTContainerServerHelper {

    /** The object's container, loaded from the store whatever inflate says. */
    public static WTContainer getContainer(WTContained contained, boolean inflate) throws WTException {
        return WTContainerHelper.getContainer(contained);
    }
}
