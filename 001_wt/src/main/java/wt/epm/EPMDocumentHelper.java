package wt.epm;

import wt.method.MethodContext;
import wt.services.ServiceFactory;

/** Hands out the CAD document service and answers what the current method context is doing. */
public class EPMDocumentHelper {

    /** The CAD document service. */
    public static final EPMDocumentManager service = (EPMDocumentManager) ServiceFactory.getService(EPMDocumentManager.class);

    /**
     * True while the document service revises several objects together (reviseAll), which is
     * how the members of a family are revised.
     */
    public static boolean isEPMFamilyReviseInProgress() {
        return MethodContext.getContext().get(EPMDocumentManager.EPM_MULTI_REVISE_IN_PROGRESS) != null;
    }
}
