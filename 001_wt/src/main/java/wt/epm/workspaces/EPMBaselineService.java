package wt.epm.workspaces;

import java.util.Vector;

import wt.util.WTException;

/**
 * Keeps the baselines of CAD work: the checkpoint of each workspace (the iterations in the
 * workspace) and the as-stored configurations recorded at check-in. Reached through
 * EPMBaselineHelper.service.
 */
public interface EPMBaselineService {

    /** The workspace's current checkpoint. */
    EPMCheckpoint getAssociatedCheckpoint(EPMWorkspace workspace) throws WTException;

    /** Puts the objects in the workspace's checkpoint, each in place of other iterations of its master. */
    void add(EPMWorkspace workspace, Vector objects) throws WTException;

    /** Puts the objects in the workspace's checkpoint as the populate rule says. */
    void populate(EPMWorkspace workspace, Vector objects, EPMPopulateRule rule) throws WTException;

    /** Records an as-stored configuration of the owners and their members. */
    EPMAsStoredConfig createEPMAsStoredConfig(EPMConfigurationType type, Vector owners, Vector members) throws WTException;
}
