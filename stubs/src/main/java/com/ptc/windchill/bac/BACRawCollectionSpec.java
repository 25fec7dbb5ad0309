// Stand-in for the platform's specification of a BAC collection of deleted objects: containers or domain paths, and attribute values by name.
package com.ptc.windchill.bac;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

import wt.fc.collections.WTHashSet;

public class BACRawCollectionSpec implements Serializable {

    private static final long serialVersionUID = 1L;

    private final WTHashSet containers = new WTHashSet();
    private final HashSet domainPaths = new HashSet();
    private final HashMap attributes = new HashMap();

    public WTHashSet getContainers() {
        return containers;
    }

    public HashSet getDomainPaths() {
        return domainPaths;
    }

    public HashMap getAttributes() {
        return attributes;
    }
}
