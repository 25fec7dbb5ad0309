package wt.events.eventNotificationDelegates;

/**
 * Notification delegate for moves: it also tells the folder the object was moved from.
 */
public class MoveEventNotificationDelegate extends StandardEventNotificationDelegate {
    static final long serialVersionUID = 1L;

    private String fromFolderPath;

    public String getFromFolderPath() {
        return fromFolderPath;
    }

    public void setFromFolderPath(String fromFolderPath) {
        this.fromFolderPath = fromFolderPath;
    }
}
