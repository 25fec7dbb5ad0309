// Stand-in for the platform's master of a type definition: its name, the path of names from the root (internal hid) and display keys.
package com.ptc.core.meta.type.mgmt.server.impl;

import wt.fc.WTObject;
import wt.util.WTPropertyVetoException;
import wt.vc.Mastered;

public class WTTypeDefinitionMaster extends WTObject implements Mastered {

    private static final long serialVersionUID = 1L;

    private String name;
    private String intHid;
    private String displayNameKey;
    private String hierarchyDisplayNameKey;
    private String series;

    public static WTTypeDefinitionMaster newWTTypeDefinitionMaster(String name, String intHid) {
        WTTypeDefinitionMaster master = new WTTypeDefinitionMaster();
        master.name = name;
        master.intHid = intHid;
        return master;
    }

    public String getNumber() {
        return intHid;
    }

    public String getName() {
        return name;
    }

    /** The names from the root type down to this one, joined by "|". */
    public String getIntHid() {
        return intHid;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getDisplayNameKey() {
        return displayNameKey;
    }

    public void setDisplayNameKey(String displayNameKey) throws WTPropertyVetoException {
        this.displayNameKey = displayNameKey;
    }

    public String getHierarchyDisplayNameKey() {
        return hierarchyDisplayNameKey;
    }

    public void setHierarchyDisplayNameKey(String hierarchyDisplayNameKey) throws WTPropertyVetoException {
        this.hierarchyDisplayNameKey = hierarchyDisplayNameKey;
    }
}
