package wt.epm.structure;

import java.util.Collection;

import wt.util.WTException;

/**
 * Loads and stores the ids that ID space containers hold in the ID spaces of the CAD applications
 * (EPMIDSpaceRecords of their EPMIDGroup). StandardEPMIDSpaceManager implements it;
 * EPMIDSpaceHelper.manager hands it out.
 */
public interface EPMIDSpaceManager {

    /** Loads the stored ids into each container that has an ID group. */
    void refreshIDSpaceContainers(Collection<EPMIDSpaceContainer> containers) throws WTException;

    /** Stores the ids added to the containers that are not stored yet. */
    void storeIDSpaceContainers(Collection<EPMIDSpaceContainer> containers) throws WTException;
}
