// Stand-in for the platform's cache of the documents of a download.
package wt.epm.download.cache.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

public class DocumentCacheHandler {

    private final WTCollection objects;

    public DocumentCacheHandler(WTCollection objects) {
        this.objects = objects;
    }

    /** The documents being downloaded. */
    public Collection getDocuments() throws WTException {
        Collection documents = new ArrayList();
        for (Iterator i = objects.persistableIterator(); i.hasNext();) {
            documents.add(i.next());
        }
        return documents;
    }
}
