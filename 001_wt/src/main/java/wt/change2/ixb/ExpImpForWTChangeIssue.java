/*
 * Handles export and import of change issue objects, adding issue-specific steps to the inherited
 * change item handling. Export writes three attribute groups into the object's element: master,
 * issue and confirmation audit values. On import, checkConflicts runs the superclass check and
 * then batch checks for the issue and confirmation audit attributes, and importObjectsAttributes
 * applies the same two groups in that order after the superclass pass. createNewObject builds an
 * issue with no master, and createEmptyObject attaches a given master. Both import steps are timed
 * through nested profile points named from a shared prefix.
 */
package wt.change2.ixb;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import org.apache.log4j.Logger;

import wt.change2.WTChangeIssue;
import wt.change2.ixb.attr.ExpImpForChangeItemMasterAttr;
import wt.change2.ixb.attr.ExpImpForConfirmationAuditAttr;
import wt.change2.ixb.attr.ExpImpForWTChangeIssueAttr;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.profile.ProfilePoint;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.IxbHndHelper.ElementObjectPair;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.vc.Mastered;
import wt.vc.Versioned;

@ExportableType(handlerType = "Class",
                className = WTChangeIssue.class,
                generateCode = false,
                superClass = ExpImpForVersionableChangeItem.class,
                rootTag = "WTChangeIssue")
public class ExpImpForWTChangeIssue extends _ExpImpForWTChangeIssue {
    /**
     * Profile names are this prefix, the method name and a suffix, e.g.
     * ProfAction_CMI_ExpImpForWTChangeIssue_importObjectsAttributes_local.
     */
    private static final String IMPORT_PROFILE_PREFIX  = "ProfAction_CMI_" + ExpImpForWTChangeIssue.class.getSimpleName() + "_";
    private static final Logger                 logger = LogR.getLogger(ExpImpForWTChangeIssue.class.getName());
    //required
    protected String getRootTag() {
        // Same value as rootTag in the ExportableType annotation; change both together.
        return "WTChangeIssue";
    }

    //required
    public String getObjectClassName() {
        return "wt.change2.WTChangeIssue";
    }

    //required
    public String getObjectMasterClassName() {
        // Plain string, not checked by the compiler against the master class.
        return "wt.change2.WTChangeIssueMaster";
    }

    /**
     * @param obj Object being exported
     */
    protected void exportObjectSpecificAttributes( Object obj, IxbElement classOneElement, Exporter exporter ) throws WTException {
        IxbHndHelper.exportAttribute( ExpImpForChangeItemMasterAttr.class, obj, classOneElement, exporter );
        IxbHndHelper.exportAttribute( ExpImpForWTChangeIssueAttr.class, obj, classOneElement, exporter );
        // Confirmation audit values go into the same element as the issue values, after them.
        IxbHndHelper.exportAttribute( ExpImpForConfirmationAuditAttr.class, obj, classOneElement, exporter );
    }

    @Override
    public void checkConflicts( List<IxbElement> xmlObjects, Importer importer ) throws WTException {
    	final String METHOD_NAME = "checkConflicts";
        // The _all point encloses both inner points and closes last, even when an inner block
        // throws.
        try ( ProfilePoint checkConflictActionPoint_all = ProfilePoint.profileAction( IMPORT_PROFILE_PREFIX + METHOD_NAME + "_all" ) ) {
	    	try ( ProfilePoint checkConflictActionPoint_super = ProfilePoint.profileAction( IMPORT_PROFILE_PREFIX + METHOD_NAME + "_super" ) ) {
	    		super.checkConflicts( xmlObjects, importer );
	    	}
        
	    	try ( ProfilePoint checkConflictActionPoint_local = ProfilePoint.profileAction( IMPORT_PROFILE_PREFIX + METHOD_NAME + "_local" ) ) {
			    //get xml objects and local objects
			    final List<Pair> pairs = getFileXMLChangeItemPairs( xmlObjects, importer );
			    
			    //check conflict for all attributes in the attr dir, which are saved directly in the change issue object.
			    IxbHndHelper.checkConflictForAttributeBatch( ExpImpForWTChangeIssueAttr.class, pairs, importer, this );
			    
			    //check conflict for all attributes in the attr dir, which are saved in the local confirmationAudit object.         
			    IxbHndHelper.checkConflictForAttributeBatch( ExpImpForConfirmationAuditAttr.class, pairs, importer, this );
	    	}
        }
    }
    
    @Override
    public List<ElementObjectPair> importObjectsAttributes( List<ElementObjectPair> elementObjectPairs, Importer importer) throws WTException {
        final String METHOD_NAME = "importObjectsAttributes";
        try ( ProfilePoint methodUnderTest_all = ProfilePoint.profileAction( IMPORT_PROFILE_PREFIX + METHOD_NAME + "_all" ) ) {
        	try ( ProfilePoint methodUnderTest_super = ProfilePoint.profileAction( IMPORT_PROFILE_PREFIX + METHOD_NAME + "_super" ) ) {
        		// Keeps the superclass result, so the two local batches run on the list it
        		// returns.
        		elementObjectPairs = super.importObjectsAttributes( elementObjectPairs, importer );
        	}
        	try ( ProfilePoint methodUnderTest_local = ProfilePoint.profileAction( IMPORT_PROFILE_PREFIX + METHOD_NAME + "_local" ) ) {
	            //import all attributes in this attr class for all elements as batch
	            IxbHndHelper.importAttributeBatch( ExpImpForWTChangeIssueAttr.class, elementObjectPairs, importer );
	            // Runs after the issue attributes, on the same pairs.
	            IxbHndHelper.importAttributeBatch( ExpImpForConfirmationAuditAttr.class, elementObjectPairs, importer );
        	}
        }
        return elementObjectPairs;
    }
    
    /**
     * Fixed reference tag, formed from the root tag plus a Ref suffix.
     */
    protected java.lang.String getIxbObjectRef() {
        return "WTChangeIssueRef";
    }

    public Versioned createNewObject( IxbElement classOneElement, Importer importer ) throws WTException {
    	logger.debug("    createMaster - NEW MASTER!");
        // The element and importer are not used; the new issue has no master.
        return WTChangeIssue.newWTChangeIssue();
    }

    public Versioned createEmptyObject( IxbElement elem, Importer importer, Mastered wtMaster ) throws WTException {
        // Typed as Versioned, so setMaster is called through that type.
        Versioned cr = WTChangeIssue.newWTChangeIssue();
        try {
            cr.setMaster( wtMaster );
            return cr;
        } catch( Exception e ) {
            // A WTException is rethrown as is; any other exception, e.g. a property veto from
            // setMaster, is wrapped in a new WTException, so nothing is wrapped twice.
            throw ( e instanceof WTException ) ? (WTException) e : new WTException( e );
        }
    }
    
}
