package wt.epm;

import wt.folder.Folder;
import wt.lifecycle.LifeCycleTemplate;
import wt.team.TeamTemplate;
import wt.vc.VersionIdentifier;

/**
 * The options of a revise of CAD documents and parts: the team template of the new versions and,
 * for parts and documents each, the version identifier, life cycle and folder.
 */
public class ReviseOptions {
    /** Team template of the new versions; null keeps the team. */
    public TeamTemplate teamTemplate;
    /** Options for parts. */
    public ObjectOptions part = new ObjectOptions();
    /** Options for CAD documents. */
    public ObjectOptions document = new ObjectOptions();

    /** The options of one kind of object. */
    public static class ObjectOptions {
        /** The version identifier of the new version; null assigns the next label. */
        public VersionIdentifier versionId;
        /** Life cycle of the new version; null keeps the life cycle. */
        public LifeCycleTemplate lifeCycle;
        /** Folder of the new version; null keeps the original's folder. */
        public Folder folder;
    }
}
