/*
 * Handles import and export of WTChangeProposal objects to and from XML elements. On export, the
 * shared change item master attributes are written first, followed by the proposal's own
 * attributes. On import, checkConflicts and importObjectsAttributes each run the inherited step
 * first and then a batch step for the proposal-specific attribute handler. Every import step sits
 * inside nested profiling points, so the whole call and its inherited and local halves are timed
 * separately.
 */
package wt.change2.ixb;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import org.apache.log4j.Logger;

import wt.change2.WTChangeProposal;
import wt.change2.WTChangeProposalMaster;
import wt.change2.ixb.attr.ExpImpForChangeItemMasterAttr;
import wt.change2.ixb.attr.ExpImpForWTChangeProposalAttr;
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

/**
 * The rootTag given here and the value from getRootTag are both "WTChangeProposal"; keep them
 * equal if either one changes.
 */
@ExportableType(handlerType = "Class", className = WTChangeProposal.class,
        generateCode = false, superClass = ExpImpForVersionableChangeItem.class, rootTag = "WTChangeProposal" )
public class ExpImpForWTChangeProposal extends _ExpImpForWTChangeProposal {

    private static final Logger logger = LogR.getLogger(ExpImpForWTChangeProposal.class.getName());

    /**
     * Profiling name prefix, which works out to "ProfAction_CMI_ExpImpForWTChangeProposal_";
     * adding a step label such as "checkConflicts_all" gives each handler and step its own action
     * name.
     */
    private static final String IMPORT_PROFILE_PREFIX = "ProfAction_CMI_" + ExpImpForWTChangeProposal.class.getSimpleName() + "_";

    protected String getRootTag() {
        return "WTChangeProposal";
    }

    @Override
    public String getObjectClassName() {
        return WTChangeProposal.class.getName();
    }

    /**
     * Names the master class, as distinct from the versioned class given by getObjectClassName.
     */
    public String getObjectMasterClassName() {
        return WTChangeProposalMaster.class.getName();
    }

    /**
     * Returns a new proposal from the factory without reading the element or the importer; unlike
     * createEmptyObject, it attaches no master here.
     */
    public Versioned createNewObject(IxbElement ie, Importer i) throws WTException {
        logger.debug("creating new change proposal.");

        return WTChangeProposal.newWTChangeProposal();
    }

    /**
     * Attaches the given master to a new proposal; a veto from setMaster is rethrown wrapped in a
     * WTException, so callers only have to handle that one checked type.
     */
    public Versioned createEmptyObject(IxbElement ie, Importer i, Mastered master) throws WTException {
        Versioned obj = WTChangeProposal.newWTChangeProposal();
        try {
            obj.setMaster(master);
            return obj;
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }

    @Override
    protected void exportObjectSpecificAttributes(Object object, IxbElement element, Exporter exporter) throws WTException {
        // The master attributes are exported before the proposal's own attributes, and both are
        // written into the same element.
        IxbHndHelper.exportAttribute(ExpImpForChangeItemMasterAttr.class, object, element, exporter);
        IxbHndHelper.exportAttribute(ExpImpForWTChangeProposalAttr.class, object, element, exporter);
    }

    @Override
    public void checkConflicts(List<IxbElement> list, Importer importer) throws WTException {
        // The outer point covers both the inherited check and the local check; each inner point
        // times only one of them.
        try(ProfilePoint ignored = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "checkConflicts_all")) {
            try(ProfilePoint ignored2 = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "checkConflicts_super")) {
                super.checkConflicts(list, importer);
            }
            try(ProfilePoint ignored2 = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "checkConflicts_local")) {
                // Pairs the XML elements being imported with their change items through the
                // inherited helper, and then checks the proposal attributes for the whole batch in
                // one call.
                List pairs = getFileXMLChangeItemPairs(list, importer);
                IxbHndHelper.checkConflictForAttributeBatch(ExpImpForWTChangeProposalAttr.class, pairs, importer, this);
            }
        }
    }

    @Override
    public List<IxbHndHelper.ElementObjectPair> importObjectsAttributes(List<IxbHndHelper.ElementObjectPair> importable, Importer importer) throws WTException {
        try(ProfilePoint ignored = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "importObjectsAttributes_all")) {
            List<IxbHndHelper.ElementObjectPair> currentObjects;
            try(ProfilePoint ignored2 = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "importObjectsAttributes_super")) {
                // The inherited import runs first, and the local attribute pass works on the pairs
                // it returns rather than on the incoming list.
                currentObjects = super.importObjectsAttributes(importable, importer);
            }
            try(ProfilePoint ignored2 = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "importObjectsAttributes_local")) {
                IxbHndHelper.importAttributeBatch(ExpImpForWTChangeProposalAttr.class, currentObjects, importer);
            }
            // Returns the same list the inherited step produced, after the proposal attributes
            // have also been applied to it.
            return currentObjects;
        }
    }

    /** returns the reference name for objects of this type */
    @Override
    protected String getIxbObjectRef() {
        // Follows the pattern of root tag plus "Ref".
        return "WTChangeProposalRef";
    }
}
