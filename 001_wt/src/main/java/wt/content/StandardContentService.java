package wt.content;

import java.util.Iterator;
import java.util.Vector;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.query.QuerySpec;
import wt.services.StandardManager;
import wt.util.WTException;

/**
 * Standard implementation of the content services over the HolderToContent links of the store.
 */
public class StandardContentService extends StandardManager implements ContentService, ContentServiceSvr {

    static final long serialVersionUID = 1;

    public Object getContents(Object holders) throws WTException {
        return holders;
    }

    public QueryResult getContentsByRole(ContentHolder holder, ContentRoleType role) throws WTException {
        Vector found = new Vector();
        for (Object item : ContentHelper.getContentListAll(holder))
            if (role.equals(((ContentItem)item).getRole()))
                found.add(item);
        return new QueryResult(found);
    }

    public void deleteContent(WTSet contents) throws WTException {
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

    public void populateChapterInfo(ApplicationData data) throws WTException {
        WTCollection chapters = new WTArrayList();
        QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(FvFraction.class));
        while (qr.hasMoreElements()) {
            FvFraction fraction = (FvFraction)qr.nextElement();
            if (fraction.getContent().references(data))
                chapters.add(fraction);
        }
        data.setChapterInfo(chapters);
    }
}
