/*
 * Checks the download gate for content: an ApplicationData downloads only when a HolderToContent
 * link ties it to the holder. Both the single-item check, which throws when refused, and the map
 * form, which answers true or false per content, are exercised with the same linked and unlinked
 * items.
 */
package wt.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import wt.access.NotAuthorizedException;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.fc.collections.WTKeyedMap;

/** Content of a holder downloads through the default delegate; content of no holder is refused. */
class ContentDownloadAccessTest {

    /**
     * Minimal ContentHolder whose accessors only store and return fields; the HTTP and event tests
     * in this package save it as their holder too.
     */
    static class Holder extends WTObject implements ContentHolder {
        private Vector contents, http;
        private boolean hasContents;
        private HttpContentOperation operation;
        public Vector getContentVector() { return contents; }
        public void setContentVector(Vector v) { contents = v; }
        public boolean isHasContents() { return hasContents; }
        public void setHasContents(boolean b) { hasContents = b; }
        public Vector getHttpVector() { return http; }
        public void setHttpVector(Vector v) { http = v; }
        public HttpContentOperation getOperation() { return operation; }
        public void setOperation(HttpContentOperation o) { operation = o; }
    }

    @Test
    void onlyLinkedContentDownloads() throws Exception {
        Holder holder = (Holder) PersistenceHelper.manager.save(new Holder());
        // Both items are created for the same holder, but only this one gets a HolderToContent
        // link saved on the next line.
        ApplicationData linked = (ApplicationData) PersistenceHelper.manager.save(ApplicationData.newApplicationData(holder));
        PersistenceHelper.manager.save(HolderToContent.newHolderToContent(holder, linked));
        ApplicationData loose = (ApplicationData) PersistenceHelper.manager.save(ApplicationData.newApplicationData(holder));

        // Passes when no exception is thrown; the third argument is null in every call here.
        ContentDownloadAccessHelper.checkDownloadAccess(holder, linked, null);
        assertThrows(NotAuthorizedException.class, () -> ContentDownloadAccessHelper.checkDownloadAccess(holder, loose, null));

        // Keys are content items and values the holder each claims to belong to, so the unlinked
        // item claims the holder just as the linked one does.
        Map<Object, Object> claimed = new HashMap<>();
        claimed.put(linked, holder);
        claimed.put(loose, holder);
        WTKeyedMap access = ContentDownloadAccessHelper.hasDownloadAccess(claimed, null);
        assertEquals(Boolean.TRUE, access.get(linked));
        // The claim alone is not enough: without the link the answer is FALSE rather than an
        // exception.
        assertEquals(Boolean.FALSE, access.get(loose));
    }
}
