// Stand-in for the platform's specification of a BAC collection: the domains or containers and the attribute values (by name) of the objects to collect.
package com.ptc.windchill.bac;

import java.io.Serializable;
import java.util.HashMap;

import wt.fc.collections.WTHashSet;

public class BACCollectionSpec implements Serializable {

    private static final long serialVersionUID = 1L;

    private final WTHashSet domains = new WTHashSet();
    private final WTHashSet containers = new WTHashSet();
    private final HashMap attributes = new HashMap();

    public WTHashSet getDomains() {
        return domains;
    }

    public WTHashSet getContainers() {
        return containers;
    }

    public HashMap getAttributes() {
        return attributes;
    }
}
