// Stand-in for the platform's reference to a container.
package wt.inf.container;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.util.WTException;

public class WTContainerRef extends ObjectReference {

    private static final long serialVersionUID = 1L;

    public static WTContainerRef newWTContainerRef(WTContainer container) throws WTException {
        WTContainerRef ref = new WTContainerRef();
        ref.setObject(container);
        return ref;
    }

    /** A reference to the saved container with that identifier, loaded from the store when used. */
    /** The reference of the class name and id at index and index + 1 of a query row. */
    public static WTContainerRef newWTContainerRef(Object[] fields, int index) throws WTException {
        return newWTContainerRef(new ObjectIdentifier((String) fields[index], ((Number) fields[index + 1]).longValue()));
    }

    public static WTContainerRef newWTContainerRef(ObjectIdentifier oid) throws WTException {
        WTContainerRef ref = new WTContainerRef();
        ref.setKey(oid);
        return ref;
    }

    public WTContainer getReferencedContainer() {
        return (WTContainer) getObject();
    }

    public WTContainer getContainer() {
        return getReferencedContainer();
    }

    public String getName() {
        WTContainer container = getReferencedContainer();
        return container == null ? null : container.getName();
    }
}
