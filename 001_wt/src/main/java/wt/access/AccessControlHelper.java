package wt.access;

import wt.services.ServiceFactory;

/**
 * Client access to the access control service.
 */
public class AccessControlHelper {
    public static final AccessControlManager manager = (AccessControlManager) ServiceFactory
            .getService(AccessControlManager.class);
}
