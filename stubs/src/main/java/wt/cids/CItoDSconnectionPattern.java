// Stand-in for the platform's ways a change item can connect to the design solution that fulfils it.
package wt.cids;

import java.io.Serializable;

public final class CItoDSconnectionPattern implements Serializable {
    private static final long serialVersionUID = 1;

    /** The change item is fulfilled directly by the design solution. */
    public static final CItoDSconnectionPattern CIDS = new CItoDSconnectionPattern("CIDS");
    /** The change item is fulfilled by a logical object whose design solution uses it. */
    public static final CItoDSconnectionPattern CILODS = new CItoDSconnectionPattern("CILODS");

    private final String name;

    private CItoDSconnectionPattern(String name) {
        this.name = name;
    }

    /** The pattern of that name, or null for an unknown name. */
    public static CItoDSconnectionPattern toPattern(String name) {
        return CILODS.name.equalsIgnoreCase(name) ? CILODS : CIDS.name.equalsIgnoreCase(name) ? CIDS : null;
    }

    private Object readResolve() {
        return toPattern(name);
    }

    public String toString() {
        return name;
    }
}
