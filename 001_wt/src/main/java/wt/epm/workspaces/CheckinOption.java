package wt.epm.workspaces;

import java.io.Serializable;

import wt.folder.Folder;

/**
 * How one object is checked in from a workspace: the note of the new iteration and, for a new
 * object, the folder it goes to (null: the default folder).
 */
public class CheckinOption implements Serializable {
    static final long serialVersionUID = 1;

    public String note;
    public Folder folder;
}
