/*
 * Handles import and export of WTChangeRequest2 objects as XML elements. Export writes three
 * attribute groups in order: the change item master attributes, the request's own attributes, and
 * then the business decision audit attributes. On import, the inherited conflict check and
 * attribute import run first; after that, the request and audit handlers each run as a batch over
 * the same pairs. Nested profiling points time the whole call as well as the inherited and local
 * portions.
 */
package wt.change2.ixb;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import org.apache.log4j.Logger;

import wt.change2.WTChangeRequest2;
import wt.change2.WTChangeRequest2Master;
import wt.change2.ixb.attr.ExpImpForBusinessDecisionAuditAttr;
import wt.change2.ixb.attr.ExpImpForChangeItemMasterAttr;
import wt.change2.ixb.attr.ExpImpForWTChangeRequest2Attr;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.profile.ProfilePoint;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.vc.Mastered;
import wt.vc.Versioned;

@ExportableType(handlerType = "Class", className = WTChangeRequest2.class,
        generateCode = false, superClass = ExpImpForVersionableChangeItem.class, rootTag = "WTChangeRequest2" )
public class ExpImpForWTChangeRequest2 extends _ExpImpForWTChangeRequest2 {

	private static final Logger logger = LogR.getLogger(ExpImpForWTChangeRequest2.class.getName());

	/**
	 * The prefix works out to "ProfAction_CMI_ExpImpForWTChangeRequest2_", and each profiling
	 * point appends its own step label to it.
	 */
	private static final String IMPORT_PROFILE_PREFIX = "ProfAction_CMI_" + ExpImpForWTChangeRequest2.class.getSimpleName() + "_";

	protected String getRootTag() {
		return "WTChangeRequest2";
	}

	@Override
	public String getObjectClassName() {
        return WTChangeRequest2.class.getName();
    }

	/**
	 * Names the master class, which is separate from the versioned class returned by
	 * getObjectClassName.
	 */
	public String getObjectMasterClassName() {
	    return WTChangeRequest2Master.class.getName();
	}

	@Override
	protected void exportObjectSpecificAttributes(Object object, IxbElement element, Exporter exporter) throws WTException {
	    // The order here sets the order in which the groups are written to the element: master
	    // first, then request, then audit.
	    IxbHndHelper.exportAttribute(ExpImpForChangeItemMasterAttr.class, object, element, exporter);
		IxbHndHelper.exportAttribute(ExpImpForWTChangeRequest2Attr.class, object, element, exporter);
		IxbHndHelper.exportAttribute(ExpImpForBusinessDecisionAuditAttr.class, object, element, exporter);
	}

	@Override
	public void checkConflicts(List<IxbElement> list, Importer importer) throws WTException {
	    // The "_all" point encloses both inner points, so its time includes the inherited check as
	    // well as the two local batch checks.
	    try(ProfilePoint ignored = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "checkConflicts_all")) {
    	    try(ProfilePoint ignored2 = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "checkConflicts_super")) {
    	        super.checkConflicts(list, importer);
    	    }
    	    try(ProfilePoint ignored2 = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "checkConflicts_local")) {
    	        // The element and change item pairs are built once and then shared by both batch
    	        // checks below, the request attributes first and then the audit attributes.
    	        List pairs = getFileXMLChangeItemPairs(list, importer);
    	        IxbHndHelper.checkConflictForAttributeBatch(ExpImpForWTChangeRequest2Attr.class, pairs, importer, this);
    	        IxbHndHelper.checkConflictForAttributeBatch(ExpImpForBusinessDecisionAuditAttr.class, pairs, importer, this);
    	    }
    	}
	}

	@Override
    public List<IxbHndHelper.ElementObjectPair> importObjectsAttributes(List<IxbHndHelper.ElementObjectPair> importable, Importer importer) throws WTException {
        try(ProfilePoint ignored = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "importObjectsAttributes_all")) {
            List<IxbHndHelper.ElementObjectPair> currentObjects;
            try(ProfilePoint ignored2 = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "importObjectsAttributes_super")) {
                // The inherited import runs first, and its returned pairs are what both local
                // passes update and what this method returns.
                currentObjects = super.importObjectsAttributes(importable, importer);
            }
            try(ProfilePoint ignored2 = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "importObjectsAttributes_local")) {
                // The request attributes are imported before the audit attributes, and both passes
                // apply to the same objects.
                IxbHndHelper.importAttributeBatch(ExpImpForWTChangeRequest2Attr.class, currentObjects, importer);
                IxbHndHelper.importAttributeBatch(ExpImpForBusinessDecisionAuditAttr.class, currentObjects, importer);
            }
            return currentObjects;
        }
    }

    /** returns the reference name for objects of this type */
	@Override
	protected String getIxbObjectRef() {
        // Follows the pattern of root tag plus "Ref", matching the other change item handlers.
        return "WTChangeRequest2Ref";
    }

    /**
     * Returns a new request from the factory and attaches no master; the element and importer
     * arguments are not read.
     */
    public Versioned createNewObject(IxbElement ie, Importer i) throws WTException {
		logger.debug("    createMaster - NEW MASTER!" );
	    return WTChangeRequest2.newWTChangeRequest2();
	}

	/**
	 * Creates a request and attaches the given master to it.
	 */
	public Versioned createEmptyObject(IxbElement ie, Importer i, Mastered master) throws WTException {
		WTChangeRequest2 newObj = WTChangeRequest2.newWTChangeRequest2();
		try {
			newObj.setMaster(master);
	    	return newObj;
		} catch ( Exception e ) {
		    // Catching Exception covers both checked and runtime failures. A WTException is
		    // rethrown unchanged, and any other exception is wrapped in a new WTException.
		    throw e instanceof WTException ? (WTException)e : new WTException(e);
		}
	}
}
