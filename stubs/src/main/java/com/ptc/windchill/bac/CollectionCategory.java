// Stand-in for the platform's category of objects a BAC collection gathers.
package com.ptc.windchill.bac;

import java.io.Serializable;

public final class CollectionCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Policy access control rules. */
    public static final CollectionCategory POLICY_ACCESS_CONTROL_RULE = new CollectionCategory("POLICY_ACCESS_CONTROL_RULE");

    private final String name;

    private CollectionCategory(String name) {
        this.name = name;
    }

    public boolean equals(Object o) {
        return o instanceof CollectionCategory && ((CollectionCategory) o).name.equals(name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
