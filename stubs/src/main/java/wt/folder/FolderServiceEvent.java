// Stand-in for the platform's event of the folder service (POST_CHANGE_FOLDER, ...): the object moved and the folder it goes to.
package wt.folder;

import wt.events.KeyedEvent;

public class FolderServiceEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    private final Folder destinationFolder;

    public FolderServiceEvent(String eventType, Object target, Folder destinationFolder) {
        super(eventType, target);
        this.destinationFolder = destinationFolder;
    }

    public static String generateEventKey(String eventType) {
        return KeyedEvent.generateEventKey(FolderServiceEvent.class, eventType);
    }

    public Folder getDestinationFolder() {
        return destinationFolder;
    }
}
