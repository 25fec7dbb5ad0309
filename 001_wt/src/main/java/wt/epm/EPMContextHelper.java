package wt.epm;

import java.beans.PropertyChangeEvent;

import wt.method.MethodContext;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The EPM context of the current request: which client application runs it. Changes to an EPM
 * object are refused when the object is owned by another application than the current one.
 */
public class EPMContextHelper {

    /** MethodContext key of the client application that runs the current request. */
    public static final String APPLICATION_KEY = "wt.epm.EPMContextHelper.APPLICATION";

    /** The application that runs the current request; the default application when none is set. */
    public static EPMApplicationType getApplication() {
        MethodContext context = MethodContext.getContext(Thread.currentThread());
        Object app = context == null ? null : context.get(APPLICATION_KEY);
        return app instanceof EPMApplicationType ? (EPMApplicationType) app : EPMApplicationType.getEPMApplicationTypeDefault();
    }

    /**
     * Checks that the current application may change the property of source: an EPM object owned
     * by another application is protected from changes.
     */
    public static void fireVetoableChange(Object source, String propertyName, Object oldValue, Object newValue)
            throws WTPropertyVetoException {
        if (oldValue == null ? newValue == null : oldValue.equals(newValue)) {
            return;
        }
        if (source instanceof EPMObject) {
            EPMApplicationType owner = ((EPMObject) source).getOwnerApplication();
            if (owner != null && !owner.equals(getApplication())) {
                throw new WTPropertyVetoException("wt.epm.util.EPMResource", "OWNED_BY_APPLICATION",
                        new Object[] { propertyName, owner }, new PropertyChangeEvent(source, propertyName, oldValue, newValue));
            }
        }
    }

    /** Checks that the current application may create the object. */
    public static void fireConstructor(Object source) throws WTException {
        try {
            fireVetoableChange(source, "constructor", null, source);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }
}
