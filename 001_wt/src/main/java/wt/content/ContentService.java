package wt.content;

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
}
