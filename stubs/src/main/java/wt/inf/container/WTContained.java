// Stand-in for the platform's interface of objects kept in a container (product, library, organization, site).
package wt.inf.container;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/** A generated class that lists this interface gets the containerReference property; the rest follows from it. */
@GenAsUnPersistable(properties = { @GeneratedProperty(name = "containerReference", type = WTContainerRef.class) })
public interface WTContained {

    default WTContainer getContainer() {
        return getContainerReference() == null ? null : getContainerReference().getReferencedContainer();
    }

    WTContainerRef getContainerReference();

    default void setContainer(WTContainer container) throws WTPropertyVetoException, WTException {
        setContainerReference(container == null ? null : WTContainerRef.newWTContainerRef(container));
    }

    void setContainerReference(WTContainerRef containerReference) throws WTPropertyVetoException;

    default String getContainerName() {
        return getContainerReference() == null ? null : getContainerReference().getName();
    }
}
