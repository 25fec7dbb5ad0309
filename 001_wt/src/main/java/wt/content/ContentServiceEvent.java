package wt.content;

import wt.events.KeyedEvent;

/**
 * An event of the content service (POST_UPLOAD, POST_DOWNLOAD, ...); the target is the holder, or a
 * map of holders for multi-object events; the content concerned, when one, travels with it.
 */
public class ContentServiceEvent extends KeyedEvent {

    static final long serialVersionUID = 1;

    public static final String POST_UPLOAD = "POST_UPLOAD";
    public static final String POST_DOWNLOAD = "POST_DOWNLOAD";

    private final ApplicationData applicationData;

    public ContentServiceEvent(String eventType, Object target, ApplicationData applicationData) {
        super(eventType, target);
        this.applicationData = applicationData;
    }

    public static String generateEventKey(String eventType) {
        return KeyedEvent.generateEventKey(ContentServiceEvent.class, eventType);
    }

    public ApplicationData getApplicationData() {
        return applicationData;
    }
}
