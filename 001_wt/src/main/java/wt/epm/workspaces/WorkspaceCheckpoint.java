package wt.epm.workspaces;

import wt.fc.ObjectToObjectLink;

/**
 * The link of a workspace (role A) to its current checkpoint (role B), as the workspace's
 * checkpoint reference (foreign key WorkspaceCheckpoint) holds it.
 */
public class WorkspaceCheckpoint extends ObjectToObjectLink {
    static final long serialVersionUID = 1;
}
