package wt.content;

import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fv.master.RedirectDownload;
import wt.services.ServiceFactory;
import wt.util.WTException;

/**
 * Hands out the content service and lists the content of a holder.
 */
public class ContentHelper {

    public static final ContentService service = (ContentService)ServiceFactory.getService(ContentService.class);

    /** Every content item of the holder. */
    public static Vector getContentListAll(ContentHolder holder) throws WTException {
        Vector items = new Vector();
        QueryResult qr = PersistenceHelper.manager.navigate(holder, HolderToContent.THE_CONTENT_ROLE, HolderToContent.class);
        while (qr.hasMoreElements())
            items.add(qr.nextElement());
        return items;
    }

    /** The content items of the holder other than its primary. */
    public static Vector getContentList(ContentHolder holder) throws WTException {
        Vector items = getContentListAll(holder);
        items.remove(getPrimary(holder));
        return items;
    }

    /** The holder's primary content, or null. */
    public static ContentItem getPrimary(ContentHolder holder) throws WTException {
        QueryResult qr = service.getContentsByRole(holder, ContentRoleType.PRIMARY);
        return qr.hasMoreElements() ? (ContentItem)qr.nextElement() : null;
    }

    /**
     * The URL that downloads the content from the server's content gateway, in the context of its
     * holder (may be null).
     */
    public static URL getDownloadURL(ContentHolder holder, ApplicationData data, boolean forceDownload, String fileName) throws WTException {
        try {
            URL view = RedirectDownload.getPreferredURL(data, holder, false);
            return forceDownload ? new URL(view.toString().replace("/viewContent?", "/downloadContent?")) : view;
        } catch (IOException e) {
            throw new WTException(e);
        }
    }
}
