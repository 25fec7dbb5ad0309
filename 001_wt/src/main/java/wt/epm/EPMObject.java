package wt.epm;

import wt.fc.Persistable;

/**
 * An object of the EPM model: it knows the client application that owns it and the CAD
 * application that authored it.
 */
public interface EPMObject extends Persistable {

    /** The client application that owns this object. */
    EPMApplicationType getOwnerApplication();

    /** The CAD application that authored this object. */
    EPMAuthoringAppType getAuthoringApplication();
}
