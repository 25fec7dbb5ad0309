package wt.csm.navigation.service;

import wt.services.ServiceFactory;

/**
 * Hands out the classification navigation service.
 */
public class NavigationHelper {

	public static final NavigationService service = (NavigationService) ServiceFactory.getService(NavigationService.class);
}
