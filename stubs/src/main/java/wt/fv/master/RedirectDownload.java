// Stand-in for the platform's choice of the site a content download is served from: here always the server's own gateway.
package wt.fv.master;

import java.io.IOException;
import java.net.URL;

import wt.fc.PersistenceHelper;
import wt.fc.Persistable;
import wt.util.WTProperties;

public class RedirectDownload {

    /** The URL of the server's content gateway for the content, in the holder's context. */
    public static URL getPreferredURL(Persistable content, Persistable holder, boolean considerDefaultViewer) throws IOException {
        StringBuilder url = new StringBuilder(String.valueOf(WTProperties.getServerCodebase()))
                .append("/servlet/HTTPGateway/wt.content.ContentHttp/viewContent?oid=")
                .append(PersistenceHelper.getObjectIdentifier(content));
        if (holder != null) {
            url.append("&ContentHolder=").append(PersistenceHelper.getObjectIdentifier(holder));
        }
        return new URL(url.toString());
    }
}
