/*
 * Serves content holders. It reads and deletes their content through HolderToContent links, saves
 * uploaded bytes as StreamData, and links new ApplicationData to its holder. It also tracks HTTP
 * upload operations and their items through statuses. Every deletion goes through deleteContent,
 * which removes each item together with its links, and both updateContent and contentUpdate route
 * removals there. Status changes go through the private store method, which saves an object that
 * is not yet persistent and modifies one that is. initTrx registers a rollback listener so that a
 * failed transaction marks its operation or item FAILED.
 */
package wt.content;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import wt.container.batch.BatchAssertion;
import wt.container.batch.TransactionContainer;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.query.QuerySpec;
import wt.pom.Transaction;
import wt.pom.TransactionListener;
import wt.services.StandardManager;
import wt.util.MPInputStreamIfc;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Standard implementation of the content services over the HolderToContent links of the store.
 */
public class StandardContentService extends StandardManager implements ContentService, ContentServiceSvr {

    static final long serialVersionUID = 1;

    /**
     * Returns its argument unchanged; no lookup is done.
     */
    public Object getContents(Object holders) throws WTException {
        return holders;
    }

    /**
     * Filters the holder's full content list by role in memory; role must not be null, and an item
     * whose role is null never matches.
     */
    public QueryResult getContentsByRole(ContentHolder holder, ContentRoleType role) throws WTException {
        Vector found = new Vector();
        for (Object item : ContentHelper.getContentListAll(holder))
            if (role.equals(((ContentItem)item).getRole()))
                found.add(item);
        return new QueryResult(found);
    }

    /**
     * Collects each item together with every HolderToContent link that points at it, then deletes
     * the whole set in one call, so no link is left pointing at a deleted item.
     */
    public void deleteContent(WTSet contents) throws WTException {
        // A set, so an item or link reached twice is deleted only once.
        WTSet deleted = new WTHashSet();
        for (Iterator i = contents.persistableIterator(); i.hasNext();) {
            ContentItem item = (ContentItem)i.next();
            QueryResult links = PersistenceHelper.manager.navigate(item, HolderToContent.CONTENT_HOLDER_ROLE, HolderToContent.class, false);
            while (links.hasMoreElements())
                deleted.add(links.nextElement());
            deleted.add(item);
        }
        PersistenceHelper.manager.delete(deleted);
    }

    /**
     * Keeps each FvFraction whose content reference points at this data and hands them to the data
     * as its chapter info; with no match the data gets an empty collection.
     */
    public void populateChapterInfo(ApplicationData data) throws WTException {
        WTCollection chapters = new WTArrayList();
        // Queries all fractions without a filter; the loop below does the match to data.
        QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(FvFraction.class));
        while (qr.hasMoreElements()) {
            FvFraction fraction = (FvFraction)qr.nextElement();
            if (fraction.getContent().references(data))
                chapters.add(fraction);
        }
        data.setChapterInfo(chapters);
    }

    /**
     * Reloads the operation from the store, so the statuses written by updateStatus are seen.
     */
    public HttpContentOperation getHttpContentOperationStatuses(HttpContentOperation operation) throws WTException {
        return (HttpContentOperation)PersistenceHelper.manager.refresh(operation);
    }

    /**
     * Deletes, with their links, the targets of the batch's remove assertions; other assertions
     * are ignored and the holder is returned as passed in.
     */
    public ContentHolder contentUpdate(ContentHolder holder, TransactionContainer changes) throws WTException {
        WTSet removed = new WTHashSet();
        for (Enumeration e = changes.getAssertions(); e.hasMoreElements();) {
            BatchAssertion assertion = (BatchAssertion)e.nextElement();
            // A target that is not yet stored has nothing to delete, so only persistent targets
            // are collected.
            if (assertion.isRemove() && PersistenceHelper.isPersistent(assertion.getTarget()))
                removed.add(assertion.getTarget());
        }
        // Skips the delete call when no stored target was removed.
        if (!removed.isEmpty())
            deleteContent(removed);
        return holder;
    }

    public ContentHolder getContentHolder(ObjectIdentifier oid) throws WTException {
        return (ContentHolder)PersistenceHelper.manager.refresh(oid);
    }

    public ContentHolder getContentHolder(HttpContentOperation operation) throws WTException {
        return (ContentHolder)operation.getHolderReference().getObject();
    }

    public HttpContentOperation getHttpContentOperation(ObjectIdentifier oid) throws WTException {
        return (HttpContentOperation)PersistenceHelper.manager.refresh(oid);
    }

    public HttpOperationItem getHttpOperationItem(ObjectIdentifier oid) throws WTException {
        return (HttpOperationItem)PersistenceHelper.manager.refresh(oid);
    }

    public ApplicationData getApplicationData(ObjectIdentifier oid) throws WTException {
        return (ApplicationData)PersistenceHelper.manager.refresh(oid);
    }

    /**
     * Registers a transaction listener. On rollback, an operation goes through
     * updateStatusAsFailed, which also fails its unfinished items, and any other object is set
     * FAILED directly; commit does nothing.
     */
    public void initTrx(final Persistable operationOrItem) throws WTException {
        Transaction.addTransactionListener(new TransactionListener() {
            public void notifyCommit() {
            }

            public void notifyRollback() {
                try {
                    if (operationOrItem instanceof HttpContentOperation)
                        updateStatusAsFailed((HttpContentOperation)operationOrItem);
                    else
                        store(operationOrItem, HttpOperationStatus.FAILED);
                } catch (WTException e) {
                    // notifyRollback cannot throw a checked exception, so the WTException is
                    // wrapped in an unchecked one.
                    throw new wt.util.WTRuntimeException(e);
                }
            }
        });
    }

    /**
     * For each of count uploads, makes a fresh ApplicationData for the holder, saves an item
     * pointing at it and adds the item's reference to the operation, then modifies the operation
     * once; with count 0 it only modifies the operation.
     */
    public HttpContentOperation initializeNewUploads(ContentHolder holder, HttpContentOperation operation, int count) throws WTException {
        for (int i = 0; i < count; i++) {
            HttpOperationItem item = new HttpOperationItem();
            item.setContentItemReference(ObjectReference.newObjectReference(ApplicationData.newApplicationData(holder)));
            operation.getItemReferences().add(ObjectReference.newObjectReference(PersistenceHelper.manager.save(item)));
        }
        return (HttpContentOperation)PersistenceHelper.manager.modify(operation);
    }

    public HttpContentOperation updateStatus(HttpContentOperation operation, HttpOperationStatus status) throws WTException {
        return (HttpContentOperation)store(operation, status);
    }

    /**
     * Stores only the item's status; the operation is returned as passed in and is not reloaded.
     */
    public HttpContentOperation updateStatus(HttpContentOperation operation, HttpOperationItem item, HttpOperationStatus status) throws WTException {
        store(item, status);
        return operation;
    }

    /**
     * Fails every item that is not already COMPLETE, then the operation itself; for example, items
     * COMPLETE and PENDING end as COMPLETE and FAILED, and the operation ends FAILED.
     */
    public HttpContentOperation updateStatusAsFailed(HttpContentOperation operation) throws WTException {
        for (Object item : ContentHelper.getStatusList(operation))
            if (!HttpOperationStatus.COMPLETE.equals(((HttpOperationItem)item).getStatus()))
                store((HttpOperationItem)item, HttpOperationStatus.FAILED);
        return (HttpContentOperation)store(operation, HttpOperationStatus.FAILED);
    }

    /**
     * Sets the status on an operation, or else casts to HttpOperationItem and sets it there; then
     * saves a new object or modifies a stored one, and returns what the store returns.
     */
    private Persistable store(Persistable operationOrItem, HttpOperationStatus status) throws WTException {
        if (operationOrItem instanceof HttpContentOperation)
            ((HttpContentOperation)operationOrItem).setOperationStatus(status);
        else
            ((HttpOperationItem)operationOrItem).setStatus(status);
        return PersistenceHelper.isPersistent(operationOrItem) ? PersistenceHelper.manager.modify(operationOrItem)
                : PersistenceHelper.manager.save(operationOrItem);
    }

    /**
     * Reads the whole stream into memory, optionally deletes the holder's other content with the
     * same file name, saves the bytes as StreamData, points the data at it and stores the data;
     * data that was not yet persistent is also linked to the holder.
     */
    public ApplicationData updateContent(ContentHolder holder, ApplicationData data, MPInputStreamIfc stream, boolean allowOverwrite) throws WTException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            // Reads until read returns -1; a read of 0 bytes just loops again.
            for (int n; (n = stream.read(buf, 0, buf.length)) >= 0;)
                bytes.write(buf, 0, n);
        } catch (IOException e) {
            throw new WTException(e);
        }
        // With overwrite, each other ApplicationData of the holder with an equal, non-null file
        // name is deleted while the passed data is kept, so re-uploading a.txt replaces the older
        // a.txt item.
        if (allowOverwrite) {
            WTSet replaced = new WTHashSet();
            for (Object item : ContentHelper.getContentListAll(holder))
                if (item instanceof ApplicationData && !PersistenceHelper.isEquivalent((ApplicationData)item, data)
                        && ((ApplicationData)item).getFileName() != null && ((ApplicationData)item).getFileName().equals(data.getFileName()))
                    replaced.add(item);
            if (!replaced.isEmpty())
                deleteContent(replaced);
        }
        // The bytes are saved before the data, so the data's reference can point at a stored
        // object.
        StreamData streamData = (StreamData)PersistenceHelper.manager.save(new StreamData(bytes.toByteArray()));
        // Taken before saving: data that was not yet persistent has no HolderToContent link yet
        // and gets one below.
        boolean linked = PersistenceHelper.isPersistent(data);
        try {
            data.setStreamData(ObjectReference.newObjectReference(streamData));
            // The file size is the stored byte count; for example, 20000 bytes read in chunks of
            // 8192, 8192 and 3616 give 20000.
            data.setFileSize(streamData.getSize());
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        data = (ApplicationData)(linked ? PersistenceHelper.manager.modify(data) : PersistenceHelper.manager.save(data));
        if (!linked)
            PersistenceHelper.manager.save(HolderToContent.newHolderToContent(holder, data));
        return data;
    }

    /**
     * Copies the primary content's format onto the holder and saves the holder; with no primary
     * content, or a primary with no format, the holder is left untouched.
     */
    public void updateHolderFormat(FormatContentHolder holder) throws WTException {
        ContentItem primary = ContentHelper.getPrimary(holder);
        if (primary != null && primary.getFormat() != null) {
            try {
                holder.setFormat(primary.getFormat());
            } catch (WTPropertyVetoException e) {
                throw new WTException(e);
            }
            PersistenceHelper.manager.modify(holder);
        }
    }

    /** The format's MIME type, else the one the file name tells, else application/octet-stream. */
    public String getMimeType(ApplicationData data) throws WTException {
        if (data.getFormat() != null && data.getFormat().getMimeType() != null)
            return data.getFormat().getMimeType();
        // Guesses from the file name through the JDK's file name map; a name it does not recognise
        // yields null, which falls through to the default.
        String type = data.getFileName() == null ? null : URLConnection.guessContentTypeFromName(data.getFileName());
        return type != null ? type : "application/octet-stream";
    }

    /**
     * Resolves the data's stream reference and reads from it; the object behind the reference must
     * implement Streamed.
     */
    public InputStream findContentStream(ApplicationData data) throws WTException {
        return ((Streamed)data.getStreamData().getObject()).retrieveStream();
    }

    /**
     * Fires a vetoable POST_DOWNLOAD event through the manager service, keyed by that event type,
     * so listeners can veto it.
     */
    public void dispatchPostDownloadEvent(ContentHolder holder, ApplicationData data) throws WTException {
        getManagerService().dispatchVetoableEvent(new ContentServiceEvent(ContentServiceEvent.POST_DOWNLOAD, holder, data),
                ContentServiceEvent.generateEventKey(ContentServiceEvent.POST_DOWNLOAD));
    }
}
