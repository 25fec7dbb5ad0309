package wt.epm.workspaces;

import wt.epm.EPMAuthoringAppType;
import wt.inf.container.WTContainerRef;
import wt.services.ServiceFactory;

/**
 * Access to the CAD baseline service.
 */
public class EPMBaselineHelper {

    public static final EPMBaselineService service = (EPMBaselineService) ServiceFactory.getService(EPMBaselineService.class);

    /** Whether checking in a document of the authoring application in the container records an as-stored configuration: documents of an authoring application do. */
    public static boolean willCreateAsStored(WTContainerRef container, EPMAuthoringAppType authoringApplication) {
        return authoringApplication != null;
    }
}
