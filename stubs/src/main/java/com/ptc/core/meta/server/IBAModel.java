// Stand-in for the platform's server-side model of instance-based attributes.
package com.ptc.core.meta.server;

public class IBAModel {

    /** The external name of an attribute definition from its hierarchy id (organizer path "|"-separated, name last). */
    public static String getExternalHid(String hierarchyId) {
        return hierarchyId == null ? null : hierarchyId.substring(hierarchyId.lastIndexOf('|') + 1);
    }
}
