/*
 * Handles import and export of WTVariance objects as XML elements. Export writes the shared change
 * item master attributes and then the variance's own attributes into one element. On import,
 * conflict checking and attribute import each run the inherited step first and then a batch pass
 * for the variance attribute handler over the resulting pairs. Profiling points nest so that the
 * whole call and its inherited and local parts are each timed.
 */
package wt.change2.ixb;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import org.apache.log4j.Logger;

import wt.change2.WTVariance;
import wt.change2.WTVarianceMaster;
import wt.change2.ixb.attr.ExpImpForChangeItemMasterAttr;
import wt.change2.ixb.attr.ExpImpForWTVarianceAttr;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.profile.ProfilePoint;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Mastered;
import wt.vc.Versioned;

@ExportableType(handlerType = "Class", className = WTVariance.class,
        generateCode = false, superClass = ExpImpForVersionableChangeItem.class, rootTag = "WTVariance" )
public class ExpImpForWTVariance extends _ExpImpForWTVariance {

    private static final Logger logger = LogR.getLogger(ExpImpForWTVariance.class.getName());

    /**
     * The prefix works out to "ProfAction_CMI_ExpImpForWTVariance_", and every profiling point
     * appends its step label to it.
     */
    private static final String IMPORT_PROFILE_PREFIX = "ProfAction_CMI_" + ExpImpForWTVariance.class.getSimpleName() + "_";

    protected String getRootTag() {
        return "WTVariance";
    }

    @Override
    public String getObjectClassName() {
        return WTVariance.class.getName();
    }

    /**
     * Names the master class, as opposed to the versioned class given by getObjectClassName.
     */
    public String getObjectMasterClassName() {
        return WTVarianceMaster.class.getName();
    }

    @Override
    protected void exportObjectSpecificAttributes(Object object, IxbElement element, Exporter exporter) throws WTException {
        // Master attributes are written before the variance's own attributes, so the element holds
        // them in that order.
        IxbHndHelper.exportAttribute(ExpImpForChangeItemMasterAttr.class, object, element, exporter);
        IxbHndHelper.exportAttribute(ExpImpForWTVarianceAttr.class, object, element, exporter);
    }

    @Override
    public void checkConflicts(List<IxbElement> list, Importer importer) throws WTException {
        // The outer point spans both halves; the inner points separate the time spent in the
        // inherited check from the time spent in the local batch check.
        try(ProfilePoint ignored = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "checkConflicts_all")) {
            try(ProfilePoint ignored2 = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "checkConflicts_super")) {
                super.checkConflicts(list, importer);
            }
            try(ProfilePoint ignored2 = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "checkConflicts_local")) {
                // Pairs the incoming elements with their change items through the inherited
                // helper, then checks the variance attributes for all of them in one batch.
                List pairs = getFileXMLChangeItemPairs(list, importer);
                IxbHndHelper.checkConflictForAttributeBatch(ExpImpForWTVarianceAttr.class, pairs, importer, this);
            }
        }
    }

    @Override
    public List<IxbHndHelper.ElementObjectPair> importObjectsAttributes(List<IxbHndHelper.ElementObjectPair> importable, Importer importer) throws WTException {
        try(ProfilePoint ignored = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "importObjectsAttributes_all")) {
            List<IxbHndHelper.ElementObjectPair> currentObjects;
            try(ProfilePoint ignored2 = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "importObjectsAttributes_super")) {
                // The inherited import runs first, and its returned pairs are what the variance
                // pass updates and what this method returns.
                currentObjects = super.importObjectsAttributes(importable, importer);
            }
            try(ProfilePoint ignored2 = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "importObjectsAttributes_local")) {
                IxbHndHelper.importAttributeBatch(ExpImpForWTVarianceAttr.class, currentObjects, importer);
            }
            // The caller receives the list from the inherited step, after the variance attributes
            // have also been applied.
            return currentObjects;
        }
    }

    /** returns the reference name for objects of this type */
    @Override
    protected String getIxbObjectRef() {
        // Follows the pattern of root tag plus "Ref".
        return "WTVarianceRef";
    }

    /**
     * Returns a new variance from the no-argument factory; it attaches no master and does not read
     * the element or the importer.
     */
    public Versioned createNewObject(IxbElement ie, Importer i) throws WTException {
        logger.debug("creating new variance");

        return WTVariance.newWTVariance();
    }

    public Versioned createEmptyObject(IxbElement ie, Importer i, Mastered master) throws WTException {
        logger.debug("creating new variance master");

        // The master is cast to WTVarianceMaster before it is passed to the factory, so a master
        // of any other type fails here with a ClassCastException before setMaster runs.
        Versioned obj = WTVariance.newWTVariance((WTVarianceMaster) master);
        try {
            // The master is also set directly on the new object; a veto raised at this point is
            // wrapped in a WTException.
            obj.setMaster(master);
            return obj;
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }
}
