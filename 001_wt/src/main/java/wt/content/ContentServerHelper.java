package wt.content;

import wt.services.ServiceFactory;

/**
 * Hands out the server-side content service.
 */
public class ContentServerHelper {

    public static final ContentServiceSvr service = (ContentServiceSvr)ServiceFactory.getService(ContentServiceSvr.class);

    /** The file name at the end of a client path (either separator). */
    public static String getFileName(String path) {
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }
}
