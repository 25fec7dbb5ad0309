package wt.change2.ixb.attr;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import wt.change2.WTChangeInvestigation;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ElementImporter;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.util.WTException;

/**
 * The attribute ImpExp Handler for the WTChangeInvestigation
 */
@ExportableType(handlerType = "Attribute", className = WTChangeInvestigation.class, generateCode = false, superClass = ExpImpChangeHelper.class)
public class ExpImpForWTChangeInvestigationAttr extends _ExpImpForWTChangeInvestigationAttr
{
    /**
     * Exports the description, change application lock and resolution date
     * of the change investigation into the attribute element.
     *
     * @param obj the object that is being exported.
     * @param attributeElement the element of the attribute being exported.
     * @param exporter the object that is doing the exporting. The exporter is a singleton for the entire message 
     * that is being exported.
     * @exception WTException thrown if the subclass that is ovveriding this method needs to throw a WTException.
     **/
    @Override
    public void exportAttribute(Object obj, IxbElement attributeElement, Exporter exporter) 
        throws WTException
    {
        // Any failure, including a wrong object type, is logged and not rethrown. Values added
        // before the failure stay in the element.
        try
        {
            WTChangeInvestigation changeInvestigation = (WTChangeInvestigation)obj;

            attributeElement.addValue("description", changeInvestigation.getDescription());
			// The lock is written as returned. Import reads it back with convertToLong.
			attributeElement.addValue("changeApplicationLock", changeInvestigation.getChangeApplicationLock());
            // resolutionDate is always passed to addValue, even when unset, and convertToString
            // decides its text.
            attributeElement.addValue("resolutionDate", convertToString(changeInvestigation.getResolutionDate(), true));
        }
        catch (Exception e)
        {
            LogHelper.devExc(e, "Exception in ExpImpForWTChangeInvestigationAttr, ob=<" + obj + ">");
        }
    }

    /**
     * Checks the incoming description and resolution date against the existing object for conflicts.
     *
     * @param batch the objects to be checked.
     * @param importer the object that is doing the importing. The importer is a singleton for the entire message
     * that is being imported.
     * @param objImportHandler an optional delegate handler (may be null). Use this handler to handle tasks like identifier resolution.
     * @throws WTException thrown if the conflict check fails.
     **/
    public void checkConflictForAttributeBatch(List<IxbHndHelper.ElementObjectPair> batch,
            Importer importer,
            ElementImporter objImportHandler)
            throws WTException
    {
        for (IxbHndHelper.ElementObjectPair nextPair : batch)
        {
            IxbElement elem = nextPair.element;
            Object obj = nextPair.object;

            // A pair with no existing object has nothing to compare against and is skipped before
            // any conflict state is set.
            if (obj == null)
                continue;

            try
            {
                // set "current object against which various conflict checks will be made"
                if (objImportHandler != null)
                {
                    importer.generalConflictSet.setCurrentObjectID(objImportHandler.getObjectDisplayID(elem, importer));
                }
                importer.setCurrentObjId(elem);

                // This is read after the display ID is set, so both checks are qualified with this
                // object's ID.
                String QualifierPart1 = importer.generalConflictSet.getCurrentObjectID();

                String incomingDescription = elem.getValue("description");
                String incomingResolutionDate = elem.getValue("resolutionDate");

                WTChangeInvestigation changeInvestigation = (WTChangeInvestigation) obj;

                // The existing description is passed as returned. Unlike resolutionDate, it is not
                // replaced by "" when missing.
                String descr = changeInvestigation.getDescription();
                // A set resolution date becomes epoch millisecond text, for example getTime() 1000
                // becomes "1000". An unset one becomes "".
                String resolutionDate =  changeInvestigation.getResolutionDate() != null?
                    Long.toString(changeInvestigation.getResolutionDate().getTime()):"";

                // Each field is checked on its own, and the resource key selects the conflict
                // message to report.
                IxbHndHelper.checkConflictAgainstExistingObject(
                        "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "26",
                        incomingDescription, descr, QualifierPart1, importer);

                IxbHndHelper.checkConflictAgainstExistingObject(
                        "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "86",
                        incomingResolutionDate, resolutionDate, QualifierPart1, importer);
            }
            finally
            {
                // clean up "current object against which various conflict checks will be made"
                importer.generalConflictSet.setCurrentObjectID("");
                // Reset for every pair, even when a check throws, so no stale ID carries into the
                // next pair.
                importer.setCurrentObjId(null);
            }
        }
    }

    /**
     * An object is being imported. Sets the description, change application lock and resolution date
     * from the attribute element on the change investigation.
     *
     * @param obj the object that is being imported.
     * @param attributeElement the XML element of the attribute from which we can get the values.
     * @return the object that was passed in, or null if the import failed.
     **/
    @Override
    public Object importAttribute(
          Object obj,
          wt.facade.ixb.IxbElement              attributeElement,
          wt.ixb.publicforapps.Importer         importer)
          throws WTException
    {
        // The cast is outside the try, so a wrong type reaches the caller as ClassCastException
        // instead of being logged.
        WTChangeInvestigation changeInvestigation = (WTChangeInvestigation)obj;

        try
        {
            String incomingDescription = attributeElement.getValue("description");
            // Only a present description overwrites. An absent one keeps the current description.
            if (incomingDescription != null)
                changeInvestigation.setDescription(incomingDescription);
			
			// The lock and resolution date are set only when present in the element.
			if (exists(attributeElement, "changeApplicationLock")) {
                changeInvestigation.setChangeApplicationLock(convertToLong(attributeElement.getValue("changeApplicationLock")));
            }
            
            if (exists(attributeElement, "resolutionDate")) {
                changeInvestigation.setResolutionDate(getDateFromFormat(attributeElement.getValue("resolutionDate")));
            }
            
            return changeInvestigation;
        }
        catch (Exception e)
        {
            // On failure, setters that already ran stay applied, and null is returned in place of
            // the object.
            LogHelper.devExc(e, "Exception in ExpImpForWTChangeInvestigationAttr, ob=<" + changeInvestigation + ">");
        }

        return null;
    }
}
