package wt.content;

import wt.services.ServiceFactory;

/**
 * Hands out the server-side content service.
 */
public class ContentServerHelper {

    public static final ContentServiceSvr service = (ContentServiceSvr)ServiceFactory.getService(ContentServiceSvr.class);
}
