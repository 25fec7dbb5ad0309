/*
 * Holds the ChangeTemplateService implementation that ServiceFactory returns, looked up once at
 * class load.
 */
package wt.change2.templates;

import wt.services.ServiceFactory;

/**
 * Helper class for ChangeTemplateService
 */
public class ChangeTemplateHelper {
	public static final ChangeTemplateService service = (ChangeTemplateService)ServiceFactory.getService(ChangeTemplateService.class);
}
