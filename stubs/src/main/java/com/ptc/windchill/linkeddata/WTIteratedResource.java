// Stand-in for the platform's linked-data resource that stands for an iterated object kept on another system.
package com.ptc.windchill.linkeddata;

import wt.util.WTPropertyVetoException;

public abstract class WTIteratedResource extends LinkedResource {
    private static final long serialVersionUID = 1;

    private WTIteratedResourceMaster master;

    public WTIteratedResourceMaster getMaster() {
        return master;
    }

    public void setMaster(WTIteratedResourceMaster master) throws WTPropertyVetoException {
        this.master = master;
    }
}
