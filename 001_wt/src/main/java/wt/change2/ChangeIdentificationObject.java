package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;

import java.io.Externalizable;

/**
 * Base identification object for change objects. The identity is the change
 * class name followed by a colon.
 * 
 * @see wt.org.OrganizationOwnedIdentificationObjectNamespace
 * 
 * @see wt.inf.container.WTContainerNamespace
 */
@GenAsUnPersistable(superClass = wt.fc.IdentificationObject.class,
        interfaces = { wt.org.OrganizationOwnedIdentificationObjectNamespace.class, wt.inf.container.WTContainerNamespace.class,
                Externalizable.class })
public abstract class ChangeIdentificationObject extends _ChangeIdentificationObject {
    static final long serialVersionUID = 1L;

    protected String getKeyClassName() {
        return ChangeKey.class.getName();
    }

    protected abstract String getChangeClassname();

    @Override
    public String getIdentity() {
        // The identity is only the subclass-supplied class name plus a colon. For example, "X"
        // yields "X:".
        return getChangeClassname() + ":";
    }
}
