package wt.content;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.fv.master.RedirectDownload;
import wt.services.ServiceFactory;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * Hands out the content service and lists the content of a holder.
 */
public class ContentHelper {

    public static final ContentService service = (ContentService)ServiceFactory.getService(ContentService.class);

    /** Every content item of the holder. */
    public static Vector getContentListAll(ContentHolder holder) throws WTException {
        Vector items = new Vector();
        QueryResult qr = PersistenceHelper.manager.navigate(holder, HolderToContent.CONTENT_ROLE, HolderToContent.class);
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

    /**
     * The holder whose access rights guard the holder's content: for a working copy, its original;
     * any other holder guards its own content.
     */
    public static ContentHolder getContentHolderForAccessCheck(ContentHolder holder) throws WTException {
        if (holder instanceof Workable && WorkInProgressHelper.isWorkingCopy((Workable)holder))
            return (ContentHolder)WorkInProgressHelper.service.originalCopyOf((Workable)holder);
        return holder;
    }

    /** Each holder mapped to the holder guarding its content (see the single-holder form). */
    public static WTValuedMap getContentHolderForAccessCheck(WTCollection holders) throws WTException {
        WTValuedMap guards = new WTValuedHashMap();
        for (Iterator i = holders.persistableIterator(); i.hasNext();) {
            ContentHolder holder = (ContentHolder)i.next();
            guards.put(holder, getContentHolderForAccessCheck(holder));
        }
        return guards;
    }

    /** The items of the operation, in order. */
    public static Vector getStatusList(HttpContentOperation operation) {
        Vector items = new Vector();
        for (ObjectReference ref : operation.getItemReferences())
            items.add(ref.getObject());
        return items;
    }

    /** The text URL-encoded in the encoding, spaces as %20. */
    public static String encode(String text, String encoding) {
        try {
            return URLEncoder.encode(text, encoding).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
