/*
 * Handles export and import of change order objects, adding order-specific steps to the inherited
 * change item handling. Before per-object export, prepareForExport lets the template attribute
 * handler prepare over the whole collection; exportObjectSpecificAttributes then writes master,
 * order and template values into each element. On import, checkConflicts checks order and template
 * attributes after the superclass check, importObjectsAttributes applies both groups after the
 * superclass pass, and importObjectsAttributesAfterStore applies the template attributes again
 * after the superclass after-store pass. The two factory methods build orders either without a
 * master or tied to a given one. Each import step is timed through nested profile points named
 * from a shared prefix.
 */
package wt.change2.ixb;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import org.apache.log4j.Logger;

import wt.change2.WTChangeOrder2;
import wt.change2.ixb.attr.ExpImpForChangeItemMasterAttr;
import wt.change2.ixb.attr.ExpImpForChangeItemTemplateAttr;
import wt.change2.ixb.attr.ExpImpForWTChangeOrder2Attr;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.profile.ProfilePoint;
import wt.fc.collections.WTCollection;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.IxbHndHelper.ElementObjectPair;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Mastered;
import wt.vc.Versioned;

@ExportableType(handlerType = "Class",
                className = WTChangeOrder2.class,
                generateCode = false,
                superClass = ExpImpForVersionableChangeItem.class,
                rootTag = "WTChangeOrder2")
public class ExpImpForWTChangeOrder2 extends _ExpImpForWTChangeOrder2 {
    /**
     * Profile names are this prefix, the method name and a suffix, e.g.
     * ProfAction_CMI_ExpImpForWTChangeOrder2_importObjectsAttributesAfterStore_common.
     */
    private static final String IMPORT_PROFILE_PREFIX  = "ProfAction_CMI_" + ExpImpForWTChangeOrder2.class.getSimpleName() + "_";
    private static final Logger                 logger = LogR.getLogger(ExpImpForWTChangeOrder2.class.getName());
    //required
    protected String getRootTag() {
        // Same value as rootTag in the ExportableType annotation; change both together.
        return "WTChangeOrder2";
    }

    //required
    public String getObjectClassName() {
        return "wt.change2.WTChangeOrder2";
    }

    //required
    public String getObjectMasterClassName() {
        // Plain string, not checked by the compiler against the master class.
        return "wt.change2.WTChangeOrder2Master";
    }

    public void prepareForExport( WTCollection theElements, Exporter exportState ) throws WTException {
        // The inherited preparation runs first, before the template handler sees the collection.
        super.prepareForExport( theElements, exportState );
        // The template handler is fetched from the exporter's attribute manager and given the
        // whole collection at once; in these handlers only the template attributes get this
        // collection-wide step.
        exportState.attributeExporterImporterManager.getAttributeExporterImporter( ExpImpForChangeItemTemplateAttr.class ).prepareAttributeForExport( theElements, exportState );
    }

    /**
     * @param obj Object being exported
     */
    protected void exportObjectSpecificAttributes( Object obj, IxbElement classOneElement, Exporter exporter ) throws WTException {
        IxbHndHelper.exportAttribute( ExpImpForChangeItemMasterAttr.class, obj, classOneElement, exporter );
        IxbHndHelper.exportAttribute( ExpImpForWTChangeOrder2Attr.class, obj, classOneElement, exporter );
        // Template values are written last, after master and order values, into the same element.
        IxbHndHelper.exportAttribute( ExpImpForChangeItemTemplateAttr.class, obj, classOneElement, exporter );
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
			    
			    //check conflict for all attributes in the attr dir, which are saved directly in the change order object.
			    IxbHndHelper.checkConflictForAttributeBatch( ExpImpForWTChangeOrder2Attr.class, pairs, importer, this );
			    
			    //check conflict for all attributes in the attr dir, which are saved in the local changeItemTemplate object.
			    IxbHndHelper.checkConflictForAttributeBatch( ExpImpForChangeItemTemplateAttr.class, pairs, importer, this );
	    	}
        }
    }

    @Override
    public List<ElementObjectPair> importObjectsAttributes( List<ElementObjectPair> elementObjectPairs, Importer importer) throws WTException {
        final String METHOD_NAME = "importObjectsAttributes";
        try ( ProfilePoint methodUnderTest_all = ProfilePoint.profileAction( IMPORT_PROFILE_PREFIX + METHOD_NAME + "_all" ) ) {
        	try ( ProfilePoint methodUnderTest_super = ProfilePoint.profileAction( IMPORT_PROFILE_PREFIX + METHOD_NAME + "_super" ) ) {
        		// Keeps the superclass result, so both local batches run on the list it returns.
        		elementObjectPairs = super.importObjectsAttributes( elementObjectPairs, importer );
        	}
        	try ( ProfilePoint methodUnderTest_local = ProfilePoint.profileAction( IMPORT_PROFILE_PREFIX + METHOD_NAME + "_local" ) ) {

	            //import all attributes in this attr class for all elements as batch
	            IxbHndHelper.importAttributeBatch( ExpImpForWTChangeOrder2Attr.class, elementObjectPairs, importer );
	            // Template attributes are imported here and again in
	            // importObjectsAttributesAfterStore.
	            IxbHndHelper.importAttributeBatch( ExpImpForChangeItemTemplateAttr.class, elementObjectPairs, importer );
        	}
        	
        }
        return elementObjectPairs;
        
    }

    @Override
    public List<ElementObjectPair> importObjectsAttributesAfterStore(List<ElementObjectPair> obj, Importer importer) throws WTException {
        final String METHOD_NAME = "importObjectsAttributesAfterStore";
        try ( ProfilePoint methodUnderTest_all = ProfilePoint.profileAction( IMPORT_PROFILE_PREFIX + METHOD_NAME + "_all" ) ) {
        	try ( ProfilePoint methodUnderTest_super = ProfilePoint.profileAction( IMPORT_PROFILE_PREFIX + METHOD_NAME + "_super" ) ) {
        		// As in the other import steps, the list returned by super replaces the argument.
        		obj = super.importObjectsAttributesAfterStore( obj, importer );
        	}
        	try ( ProfilePoint methodUnderTest_common = ProfilePoint.profileAction( IMPORT_PROFILE_PREFIX + METHOD_NAME + "_common" ) ) {
                // Only the template attributes take part in this after-store step, under the
                // _common suffix.
                IxbHndHelper.importAttributeBatch( ExpImpForChangeItemTemplateAttr.class, obj, importer );
        	}
        	//no local attributes
        }
        // Returns the superclass list after the template batch.
        return obj;
    }

    protected java.lang.String getIxbObjectRef() {
        // Fixed reference tag, formed from the root tag plus a Ref suffix.
        return "WTChangeOrder2Ref";
    }

    //required in import
    public Versioned createNewObject( IxbElement classOneElement, Importer importer ) throws WTException {
        logger.debug("creating new change notice.");
        // The element and importer are not read; the new order has no master.
        Versioned co = WTChangeOrder2.newWTChangeOrder2();
        return co;
    }

    //required in import
    public Versioned createEmptyObject( IxbElement elem, Importer importer, Mastered wtMaster ) throws WTException {
        // Built before logging; setMaster below can still veto it.
        Versioned co = WTChangeOrder2.newWTChangeOrder2();
        logger.debug("creating new change notice with master.");
        try {
            co.setMaster( wtMaster );
            return co;
        } catch( WTPropertyVetoException e ) {
            // A veto from setMaster is wrapped so callers only handle WTException.
            throw new WTException( e );
        }
    }
}
