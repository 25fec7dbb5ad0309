/*
 * Handles export and import of change investigation objects, adding investigation-specific steps
 * to the inherited change item handling. On export, exportObjectSpecificAttributes writes the
 * master attributes and then the investigation attributes into the object's element. On import,
 * createNewObject and createEmptyObject supply the objects, checkConflicts compares file data with
 * stored objects after the superclass check, and importObjectsAttributes applies the investigation
 * attributes in one batch after the superclass has handled the same pairs. Both import steps are
 * timed through nested profile points whose names are built from one shared prefix.
 */
package wt.change2.ixb;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import org.apache.log4j.Logger;

import wt.change2.WTChangeInvestigation;
import wt.change2.ixb.attr.ExpImpForChangeItemMasterAttr;
import wt.change2.ixb.attr.ExpImpForWTChangeInvestigationAttr;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.profile.ProfilePoint;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.IxbHndHelper.ElementObjectPair;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Mastered;
import wt.vc.Versioned;

/**
 * used in preparing data for both export and import
 */
@ExportableType(handlerType = "Class",
                className = WTChangeInvestigation.class,
                generateCode = false,
                superClass = ExpImpForVersionableChangeItem.class,
                rootTag = "WTChangeInvestigation")
public class ExpImpForWTChangeInvestigation extends _ExpImpForWTChangeInvestigation {
    /**
     * Profile action names are this prefix plus the method name plus a suffix, e.g.
     * ProfAction_CMI_ExpImpForWTChangeInvestigation_checkConflicts_super.
     */
    private static final String IMPORT_PROFILE_PREFIX  = "ProfAction_CMI_" + ExpImpForWTChangeInvestigation.class.getSimpleName() + "_";
    private static final Logger                 logger = LogR.getLogger(ExpImpForWTChangeInvestigation.class.getName());

    //required
    protected String getRootTag() {
        // Same value as rootTag in the ExportableType annotation; change both together.
        return "WTChangeInvestigation";
    }

    //required
    public String getObjectClassName() {
        // Plain string, so the compiler will not catch it if the class is renamed or moved.
        return "wt.change2.WTChangeInvestigation";
    }

    //required
    public String getObjectMasterClassName() {
        return "wt.change2.WTChangeInvestigationMaster";
    }

    /**
     * Neither the element nor the importer is read; the result has no master yet.
     */
    public Versioned createNewObject( IxbElement classElement, Importer importer ) throws WTException {
    	logger.debug("creating new change investigation");
        Versioned ci = WTChangeInvestigation.newWTChangeInvestigation();
        return ci;
    }

    /**
     * Fixed reference tag, formed from the root tag plus a Ref suffix.
     */
    protected java.lang.String getIxbObjectRef() {
        return "WTChangeInvestigationRef";
    }

    /**
     * Unlike createNewObject, this ties the new investigation to the supplied master before
     * returning it.
     */
    public wt.vc.Versioned createEmptyObject( IxbElement elem, Importer importer, Mastered wtMaster ) throws WTException {

        WTChangeInvestigation emptyWTChangeInvestigation = WTChangeInvestigation.newWTChangeInvestigation();
        try {
            emptyWTChangeInvestigation.setMaster( wtMaster );
            return emptyWTChangeInvestigation;
        } catch( WTPropertyVetoException ex ) {
            // setMaster can veto with WTPropertyVetoException; wrapping it keeps callers to the
            // declared WTException.
            throw new WTException( ex );
        }
    }

    /**
     * exports values from the ExpImpForChangeItemMasterAttr
     * exports values from the ExpImpForWTChangeInvestigationAttr
     * 
     * @param   obj         The change investigation being exported
     * @param   ciElement   The ixb XML element of the change investigation
     * @param   exporter    The exporter process
     */
    protected void exportObjectSpecificAttributes(Object obj, IxbElement ciElement, Exporter exporter) throws WTException {
        // Both handlers write into the same ciElement, the master values before the investigation
        // values.
        IxbHndHelper.exportAttribute( ExpImpForChangeItemMasterAttr.class, obj, ciElement, exporter );
        IxbHndHelper.exportAttribute( ExpImpForWTChangeInvestigationAttr.class, obj, ciElement, exporter );
    }
    
    @Override
    public void checkConflicts( List<IxbElement> xmlObjects, Importer importer ) throws WTException {
    	final String METHOD_NAME = "checkConflicts";
        // Try-with-resources closes the inner points first, so the _all point spans both inner
        // blocks and still closes if super throws.
        try ( ProfilePoint checkConflictActionPoint_all = ProfilePoint.profileAction( IMPORT_PROFILE_PREFIX + METHOD_NAME + "_all" ) ) {
	    	try ( ProfilePoint checkConflictActionPoint_super = ProfilePoint.profileAction( IMPORT_PROFILE_PREFIX + METHOD_NAME + "_super" ) ) {
	    		// The inherited check runs before the local one, timed separately under the _super
	    		// suffix.
	    		super.checkConflicts( xmlObjects, importer );
	    	}
        
	    	// Only ExpImpForWTChangeInvestigationAttr is checked here, against pairs of file
	    	// elements and stored objects.
	    	try ( ProfilePoint checkConflictActionPoint_local = ProfilePoint.profileAction( IMPORT_PROFILE_PREFIX + METHOD_NAME + "_local" ) ) {
			    //get xml objects and local objects
			    final List<Pair> pairs = getFileXMLChangeItemPairs( xmlObjects, importer );
			    
			    //check conflict for all attributes in the attr dir, which are saved directly in the change investigation object.
			    IxbHndHelper.checkConflictForAttributeBatch( ExpImpForWTChangeInvestigationAttr.class, pairs, importer, this );
	    	}
        }
    }
    
    
    @Override
    public List<ElementObjectPair> importObjectsAttributes( List<ElementObjectPair> elementObjectPairs, Importer importer) throws WTException {
        final String METHOD_NAME = "importObjectsAttributes";
        try ( ProfilePoint methodUnderTest_all = ProfilePoint.profileAction( IMPORT_PROFILE_PREFIX + METHOD_NAME + "_all" ) ) {
        	try ( ProfilePoint methodUnderTest_super = ProfilePoint.profileAction( IMPORT_PROFILE_PREFIX + METHOD_NAME + "_super" ) ) {
        		// The list that super returns replaces the argument, so the local batch and the
        		// return value use the superclass result.
        		elementObjectPairs = super.importObjectsAttributes( elementObjectPairs, importer );
        	}
        	try ( ProfilePoint methodUnderTest_local = ProfilePoint.profileAction( IMPORT_PROFILE_PREFIX + METHOD_NAME + "_local" ) ) {
	            //import all attributes in this attr class for all elements as batch
	            IxbHndHelper.importAttributeBatch( ExpImpForWTChangeInvestigationAttr.class, elementObjectPairs, importer );
        	}
        }
        // Returns the superclass list after the investigation attributes were imported into it.
        return elementObjectPairs;
    }

}
