package wt.content;

import wt.container.batch.TransactionContainer;
import wt.fc.QueryResult;
import wt.method.RemoteInterface;
import wt.util.WTException;

/**
 * The content service: reads the content items linked to holders.
 */
@RemoteInterface
public interface ContentService {

    /**
     * Loads the contents of a holder, or of the holders keying a map; what was passed comes back.
     * ContentHelper then lists them.
     */
    Object getContents(Object holders) throws WTException;

    QueryResult getContentsByRole(ContentHolder holder, ContentRoleType role) throws WTException;

    /** The operation as last saved, with its items' statuses. */
    HttpContentOperation getHttpContentOperationStatuses(HttpContentOperation operation) throws WTException;

    /** Applies the content changes asserted on the transaction container (removals delete the content). */
    ContentHolder contentUpdate(ContentHolder holder, TransactionContainer changes) throws WTException;
}
