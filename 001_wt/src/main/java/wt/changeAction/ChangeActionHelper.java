/*
 * Exposes the ChangeActionService instance obtained from ServiceFactory when the class loads.
 */
package wt.changeAction;

import wt.services.ServiceFactory;

public class ChangeActionHelper {
	public static ChangeActionService service = (ChangeActionService) ServiceFactory.getService(ChangeActionService.class);
}
