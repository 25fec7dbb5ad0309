package wt.change2.ixb.attr;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import org.apache.log4j.Logger;

import wt.change2.Changeable2;
import wt.change2.HangingChangeLink;
import wt.change2.ixb.ExpImpForHangingChangeLink;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.IxbHndCommonHelper;
import wt.fc.ObjectReference;
import wt.fc.collections.WTKeyedMap;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ElementImporter;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.util.IXBVersionHelper;
import wt.log4j.LogR;
import wt.series.MultilevelSeries;
import wt.ufid.Ufid;
import wt.util.WTException;
import wt.vc.Mastered;
import wt.vc.VersionIdentifier;
import wt.vc.VersionReference;

/**
 * Attribute handler for HangingChangeLink. The planned revision is exported, checked and imported
 * only when the master of the link's changeable has a non-empty series. The incorporation status
 * is always exported.
 */
@ExportableType(handlerType = "Attribute", className = HangingChangeLink.class, generateCode = false, superClass = ExpImpChangeHelper.class)
public class ExpImpForHangingChangeLinkAttr extends _ExpImpForHangingChangeLinkAttr {
    
    /** Logger for this handler */
    static private final Logger logger = LogR.getLogger(ExpImpForHangingChangeLinkAttr.class.getName());

    /**
     * Exports the planned revision, the incorporation status and the known ufids of the
     * incorpChange and originalLink of the link into the attribute element.
     * <p>
     * @param obj the object that is being exported.
     * @param attributeElement the element of the attribute being exported.
     * @param exporter the object that is doing the exporting. The exporter is a singleton for the entire message that is being exported.
     * @exception WTException thrown if the planned revision cannot be exported.
     **/
    @Override
    public void exportAttribute(Object obj, IxbElement attributeElement, Exporter exporter)
        throws WTException
    {
        HangingChangeLink hcl = (HangingChangeLink)obj;
        // A planned revision can only be expressed within a series, so without one no version
        // identifier is written for this link.
        String series = getSeriesName(hcl);

        if (series != null)
        {
            try
            {
                // The series is rebuilt from its name and given the stored planned revision value
                // without validation, so the value is exported exactly as stored.
                MultilevelSeries mlseries = MultilevelSeries.newMultiLevelSeriesFromSeriesName(series);
                mlseries.setValueWithoutValidating(hcl.getPlannedRevision().getValue());
                VersionIdentifier vid = VersionIdentifier.newVersionIdentifier(mlseries);
                IXBVersionHelper.exportVersionIdentifier(vid, attributeElement, exporter);
            }
            catch (Exception e)
            {
                // A WTException passes through unchanged and anything else is wrapped, so callers
                // only ever see WTException.
                throw e instanceof WTException ? (WTException)e : new WTException (e);
            }
        }

        attributeElement.addValue ("incorpStatus", hcl.getIncorpStatus());
        
        // Add the ufid of the incorpChange if one is known for it
        VersionReference vr = hcl.getIncorpChange();
        // The map may be null when no ufids were collected for incorpChange references; then no
        // incorpChange ufid is written.
        WTKeyedMap map = ExpImpForHangingChangeLink.incorpChangeLinkUfids.get();
        // A reference without a key is not looked up and gets no ufid.
        if (map != null && vr != null && vr.getKey() != null) 
        {
            // A reference that is not in the map gives null and adds nothing to the element.
            Ufid ufid = (Ufid) map.get(vr);
            if (ufid != null)
            {
            	attributeElement.addValue("incorpChange/ObjectReference/ufid", IxbHndCommonHelper.getUfidXmlImage(ufid));
            }
        }
        
        // Add the ufid of the originalLink if one is known for it
        ObjectReference oref = hcl.getOriginalLink();
        // The same rules apply to originalLink, using its own map.
        map = ExpImpForHangingChangeLink.originalLinkUfids.get();
        if (map != null && oref != null && oref.getKey() != null) 
        {
        	Ufid ufid = (Ufid) map.get(oref);
            if (ufid != null)
            {
            	attributeElement.addValue("originalLink/ObjectReference/ufid", IxbHndCommonHelper.getUfidXmlImage(ufid));
            }
        }
      
        
        // The debug check skips the attribute lookups when debug logging is off.
        if (logger.isDebugEnabled())
            logAllAttributes(attributeElement);
    }

    
    /**
     * Checks the planned revision of each link that has a series for conflicts.
     *
     * @param batch the objects to be checked.
     * @param importer the object that is doing the importing. The importer is a singleton for the entire message that is being imported.
     * @param objImportHandler an optional delegate handler (may be null). Use this handler to handle tasks like identifier resolution.
     * 
     * @throws WTException thrown if the conflict check fails.
     **/
    public void checkConflictForAttributeBatch(List<IxbHndHelper.ElementObjectPair> batch,
            Importer importer,
            ElementImporter objImportHandler)
            throws WTException
    {
        try {
            for (IxbHndHelper.ElementObjectPair p : batch) 
            {
                HangingChangeLink hcl = (HangingChangeLink)p.object;
                String series = getSeriesName(hcl);

                // Links without a series are not checked. This matches export, which writes no
                // version identifier for them.
                if (series != null)
                {
                    IxbElement elem = p.element;
                    // set "current object against which various conflict checks will be made"
                    if (objImportHandler != null) {
                        // The display ID is only set when a delegate handler is given. Without
                        // one, the conflict set keeps the ID it already holds.
                        importer.generalConflictSet.setCurrentObjectID (objImportHandler.getObjectDisplayID(elem, importer));
                    }
                    importer.setCurrentObjId(elem);

                    IXBVersionHelper.checkConflictForVersionIdentifier(series, elem, importer);
                }
            }
        }
        finally 
        {
            // clean up "current object against which various conflict checks will be made"
            importer.generalConflictSet.setCurrentObjectID ("");
            // Both current-object markers are reset in finally, even if a check throws, so later
            // conflicts are not reported against this batch's last link.
            importer.setCurrentObjId(null);
        }
    }

    
    /**
     * An object is being imported. Sets the planned revision and the incorporation status
     * from the attribute element on the link.
     *
     * @param obj The object that is being imported.
     * @param attributeElement The XML element of the attribute from which we can get the values.
     * @return the object that was passed in. Errors will be reported through a WTException.
     **/
    @Override
    public Object importAttribute (
          Object obj,
          wt.facade.ixb.IxbElement              attributeElement,
          wt.ixb.publicforapps.Importer         importer)
          throws WTException
    {
        if (logger.isDebugEnabled())
        {
            logAllAttributes(attributeElement);
        }

        try {

            HangingChangeLink hcl = (HangingChangeLink)obj;

            // The planned revision is replaced only when the element carries a version identifier
            // and the link resolves to a series. Otherwise the link keeps its current planned
            // revision.
            if (exists(attributeElement, IXBVersionHelper.XML_ATTR_VERSIONID_ID))
            {
                String series = getSeriesName(hcl);
                if (series != null)
                {
                    hcl.setPlannedRevision(IXBVersionHelper.importVersionIdentifier(series, attributeElement, importer));
                }
            }

            // An element without incorpStatus leaves the link's current status in place.
            if (exists(attributeElement, "incorpStatus"))
            {
                hcl.setIncorpStatus(attributeElement.getValue("incorpStatus"));
            }

            return hcl;
        }
        catch (Exception e)
        {
            // As on export, only WTException reaches the caller.
            throw e instanceof WTException ? (WTException)e : new WTException (e);
        }
    }

    
    /**
     * Given a HangingChangeLink, returns the series name of the master of its changeable.
     *  
     *  @param hcl - the HangingChangeLink.
     *  @return - The series name, or null.
     *      A null can be returned because there's no series, an empty series, no master, or no changeable.
     **/
    private String getSeriesName (HangingChangeLink hcl)
    {
        String retval = null;
    	if (hcl != null) {	
            wt.change2.Changeable2 changeable = hcl.getChangeable();
    		if (changeable != null) {
    		    Mastered master = changeable.getMaster();
                    if (master != null) {
                        retval = master.getSeries();
                        // An empty series name is treated the same as a missing one, so callers
                        // only need to test for null.
                        if ((retval != null) && retval.isEmpty()) {
                            retval = null;
                        }
                    }
                }
            }
        return retval;
    }

    /**
     * This only runs when debug logging is enabled. It lists the names this handler writes, plus
     * originalLink.
     */
    private void logAllAttributes(wt.facade.ixb.IxbElement attributeElement)
            throws WTException
    {
        logAttribute(logger, attributeElement, "incorpStatus");
        logAttribute(logger, attributeElement, "originalLink");
        logAttribute(logger, attributeElement, "incorpChange/ObjectReference/ufid");
        logAttribute(logger, attributeElement, "originalLink/ObjectReference/ufid");
    }
}
