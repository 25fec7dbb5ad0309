/*
 * Runs an upload and a download through a live HTTP gateway against one saved holder. A multipart
 * body is posted to uploadContent with the operation's identifier as the query. The refreshed
 * operation is then checked for completion and the stored file name, and its status item's
 * identifier is used in the downloadContent query to read the bytes back.
 */
package wt.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.jupiter.api.Test;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.httpgw.HTTPGateway;

/** A file posted through the HTTP gateway on the loopback address becomes the holder's content and downloads back. */
class ContentHttpTest {

    private static final String BOUNDARY = "b0undary";

    /**
     * Builds one multipart section. The filename attribute is added only when fileName is
     * non-null, so part("count", null, "1") yields the boundary line, a Content-Disposition header
     * naming only "count", a blank line, then "1" and CRLF.
     */
    private static String part(String name, String fileName, String value) {
        return "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (fileName == null ? "" : "; filename=\"" + fileName + "\"") + "\r\n\r\n" + value + "\r\n";
    }

    @Test
    void uploadThenDownload() throws Exception {
        ContentHolder holder = (ContentHolder) PersistenceHelper.manager.save(new ContentDownloadAccessTest.Holder());
        HttpContentOperation op = new HttpContentOperation();
        op.setHolderReference(ObjectReference.newObjectReference(holder));
        op = (HttpContentOperation) PersistenceHelper.manager.save(op);
        // Port 0 is passed, so the URL takes the port from getPort() instead of assuming one.
        HTTPGateway gateway = new HTTPGateway(0);
        try {
            String base = "http://127.0.0.1:" + gateway.getPort() + HTTPGateway.PATH + "wt.content.ContentHttp/";
            HttpURLConnection up = (HttpURLConnection) new URL(base + "uploadContent?" + PersistenceHelper.getObjectIdentifier(op)).openConnection();
            up.setDoOutput(true);
            up.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // Form fields come before the file, and count is 1 to match the single file1 part. The
            // body ends with the boundary followed by "--".
            up.getOutputStream().write((part("continueUpload", null, "true") + part("count", null, "1")
                    + part("file1", "C:\\docs\\hello.txt", "hello, vault") + "--" + BOUNDARY + "--\r\n").getBytes());
            assertEquals(200, up.getResponseCode());

            // The upload changes the operation on the server, so the local copy is reloaded before
            // its status is read.
            op = (HttpContentOperation) PersistenceHelper.manager.refresh(op);
            assertEquals(HttpOperationStatus.COMPLETE, op.getOperationStatus());
            HttpOperationItem item = (HttpOperationItem) ContentHelper.getStatusList(op).get(0);
            // The client sent a Windows path, and the stored name is expected to keep only the
            // final segment.
            assertEquals("hello.txt", ((ApplicationData) ContentHelper.getContentListAll(holder).get(0)).getFileName());

            HttpURLConnection down = (HttpURLConnection) new URL(base + "downloadContent?HttpContentOperation="
                    + PersistenceHelper.getObjectIdentifier(op) + "&HttpOperationItem=" + PersistenceHelper.getObjectIdentifier(item)).openConnection();
            assertEquals("hello, vault", new String(down.getInputStream().readAllBytes()));
        } finally {
            // Stopped in finally so a failed assertion does not leave the gateway running.
            gateway.stop();
        }
    }
}
