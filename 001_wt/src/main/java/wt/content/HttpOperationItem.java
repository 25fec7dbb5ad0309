/*
 * Tracks one piece of content moved by an HTTP content operation: a reference to the content item
 * and a status that StandardContentService sets through the package-private setters.
 */
package wt.content;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

/**
 * One piece of content moved by an HTTP content operation, with its own status.
 */
public class HttpOperationItem extends WTObject {
    static final long serialVersionUID = 1;

    private ObjectReference contentItemReference;
    /**
     * Starts as PENDING; StandardContentService.store moves it on, for example to FAILED when a
     * transaction rolls back.
     */
    private HttpOperationStatus status = HttpOperationStatus.PENDING;

    public ContentItem getContentItem() {
        // Resolves the reference on each call, and gives null when no item has been attached yet.
        return contentItemReference == null ? null : (ContentItem) contentItemReference.getObject();
    }

    void setContentItemReference(ObjectReference contentItemReference) {
        this.contentItemReference = contentItemReference;
    }

    public HttpOperationStatus getStatus() {
        return status;
    }

    void setStatus(HttpOperationStatus status) {
        this.status = status;
    }
}
