package wt.epm.util;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

import wt.epm.EPMAuthoringAppType;
import wt.epm.EPMObject;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Asks the authoring application of a CAD object whether an operation on it (checkout, checkin,
 * delete, revise, add.link, add.iba, ...) may go ahead. An application lists the operations it
 * vetoes in the property wt.epm.applicationVeto.&lt;authoring application&gt; (comma separated);
 * a listed operation is refused with a WTException.
 */
public class EPMApplicationVeto implements Serializable {
    static final long serialVersionUID = 1;

    static final String VETO_PROPERTY = "wt.epm.applicationVeto.";

    public static EPMApplicationVeto newEPMApplicationVeto() throws WTException {
        return new EPMApplicationVeto();
    }

    public void vetoOperation(EPMObject object, String operation) throws WTException {
        EPMAuthoringAppType application = object == null ? null : object.getAuthoringApplication();
        if (application == null)
            return;
        String vetoed;
        try {
            vetoed = WTProperties.getLocalProperties().getProperty(VETO_PROPERTY + application.toString());
        } catch (IOException e) {
            throw new WTException(e);
        }
        if (vetoed != null && Arrays.asList(vetoed.split("\\s*,\\s*")).contains(operation))
            throw new WTException("The application " + application + " vetoes " + operation + " of " + object);
    }
}
