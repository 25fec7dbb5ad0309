// Stand-in for the platform's event sent when a representation's content is viewed.
package wt.representation;

import wt.events.KeyedEvent;

public class ViewEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    private final String representationName;
    private final String contentFilename;

    public ViewEvent(String eventType, Object target, String representationName, String contentFilename) {
        super(eventType, target);
        this.representationName = representationName;
        this.contentFilename = contentFilename;
    }

    public String getRepresentationName() { return representationName; }
    public String getContentFilename() { return contentFilename; }
}
