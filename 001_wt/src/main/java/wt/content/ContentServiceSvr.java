package wt.content;

import java.io.InputStream;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.collections.WTSet;
import wt.util.MPInputStreamIfc;
import wt.util.WTException;

/**
 * The server-side part of the content service.
 */
public interface ContentServiceSvr {

    /** Deletes the content items and their links to their holders. */
    void deleteContent(WTSet contents) throws WTException, wt.util.WTPropertyVetoException;

    /** Reads the chapters (FvFraction) of chaptered content into its chapter info. */
    void populateChapterInfo(ApplicationData data) throws WTException;

    ContentHolder getContentHolder(ObjectIdentifier oid) throws WTException;

    ContentHolder getContentHolder(HttpContentOperation operation) throws WTException;

    HttpContentOperation getHttpContentOperation(ObjectIdentifier oid) throws WTException;

    HttpOperationItem getHttpOperationItem(ObjectIdentifier oid) throws WTException;

    ApplicationData getApplicationData(ObjectIdentifier oid) throws WTException;

    /** Within the current transaction: marks the operation (or item) failed if it rolls back. */
    void initTrx(Persistable operationOrItem) throws WTException;

    /** Gives the operation one new item, with new content of the holder, per upload to come. */
    HttpContentOperation initializeNewUploads(ContentHolder holder, HttpContentOperation operation, int count) throws WTException;

    HttpContentOperation updateStatus(HttpContentOperation operation, HttpOperationStatus status) throws WTException;

    HttpContentOperation updateStatus(HttpContentOperation operation, HttpOperationItem item, HttpOperationStatus status) throws WTException;

    /** The operation and its unfinished items fail. */
    HttpContentOperation updateStatusAsFailed(HttpContentOperation operation) throws WTException;

    /**
     * Stores the rest of the stream's current body as the content's bytes and links the content
     * to the holder; with allowOverwrite, other content of the holder with the same file name goes.
     */
    ApplicationData updateContent(ContentHolder holder, ApplicationData data, MPInputStreamIfc stream, boolean allowOverwrite) throws WTException;

    /** The holder takes the format of its primary content. */
    void updateHolderFormat(FormatContentHolder holder) throws WTException;

    String getMimeType(ApplicationData data) throws WTException;

    InputStream findContentStream(ApplicationData data) throws WTException;

    void dispatchPostDownloadEvent(ContentHolder holder, ApplicationData data) throws WTException;
}
