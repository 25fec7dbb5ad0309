// Stand-in for the platform's content operation of an HTTP request; kept here, not in 001_wt, because the stand-in ContentHolder names it.
package wt.content;

import java.util.Vector;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

/**
 * The content operation (upload or download) pending on a content holder in an HTTP request: its
 * holder, its status and one item per piece of content.
 */
public class HttpContentOperation extends WTObject {
    static final long serialVersionUID = 1;

    private ObjectReference holderReference;
    private HttpOperationStatus operationStatus;
    private Vector<ObjectReference> itemReferences = new Vector<>();

    public HttpOperationStatus getOperationStatus() {
        return operationStatus;
    }

    void setOperationStatus(HttpOperationStatus operationStatus) {
        this.operationStatus = operationStatus;
    }

    ObjectReference getHolderReference() {
        return holderReference;
    }

    void setHolderReference(ObjectReference holderReference) {
        this.holderReference = holderReference;
    }

    Vector<ObjectReference> getItemReferences() {
        return itemReferences;
    }
}
