package wt.epm;

import java.util.Iterator;

import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedMap;
import wt.method.MethodContext;
import wt.util.WTException;

/**
 * Follows content uploaded to CAD documents in the current method context: a document whose
 * content was uploaded is recorded until the modify that stores the upload comes.
 */
public class ContentTransactionListener {

    private static final String UPLOADED = ContentTransactionListener.class.getName() + ".UPLOADED";

    /** The holders (keys) that got content. */
    public static void processContentUploadEvent(WTKeyedMap holdersToContent) throws WTException {
        uploaded().addAll(holdersToContent.wtKeySet().subCollection(EPMDocument.class, true));
    }

    /** The documents being modified store their uploads: they are no longer pending. */
    public static void processPreModifyEvent(WTCollection objects) throws WTException {
        WTCollection uploaded = uploaded();
        for (Iterator i = objects.persistableIterator(EPMDocument.class, true); i.hasNext();) {
            uploaded.remove(i.next());
        }
    }

    private static WTCollection uploaded() {
        MethodContext context = MethodContext.getContext();
        WTCollection uploaded = (WTCollection) context.get(UPLOADED);
        if (uploaded == null) {
            context.put(UPLOADED, uploaded = new WTHashSet());
        }
        return uploaded;
    }
}
