// Stand-in for the platform's identity and container of a deleted object, carried by its BAC delete record.
package com.ptc.windchill.bac;

import java.io.Serializable;

import wt.inf.container.WTContainerRef;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

public class BACDeleteInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private WTContainerRef containerRef;
    private WTMessage objectIdentity;
    private String bacKey;

    /** The container and display identity of the deleted object, and the key BAC knows it by. */
    public static BACDeleteInfo newBacDeleteInfo(WTContainerRef containerRef, WTMessage objectIdentity, String bacKey)
            throws WTPropertyVetoException {
        BACDeleteInfo info = new BACDeleteInfo();
        info.containerRef = containerRef;
        info.objectIdentity = objectIdentity;
        info.bacKey = bacKey;
        return info;
    }

    public WTContainerRef getContainerRef() {
        return containerRef;
    }

    public WTMessage getObjectIdentity() {
        return objectIdentity;
    }

    public String toString() {
        return bacKey + " " + objectIdentity;
    }
}
