package wt.change2.ixb.attr;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.sql.Timestamp;
import java.util.List;

import wt.change2.WTAnalysisActivity;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ElementImporter;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.util.WTException;

/**
 * The attribute ImpExp Handler for the WTAnalysisActivity
 */
@ExportableType(handlerType = "Attribute", className = WTAnalysisActivity.class, generateCode = false, superClass = ExpImpChangeHelper.class)
public class ExpImpForWTAnalysisActivityAttr extends _ExpImpForWTAnalysisActivityAttr
{
    /**
     * Exports the description, change application lock, resolution date, need date
     * and results of the analysis activity into the attribute element.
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
            WTAnalysisActivity analysisActivity = (WTAnalysisActivity) obj;

            attributeElement.addValue("description", analysisActivity.getDescription());
            attributeElement.addValue("changeApplicationLock",
                    analysisActivity.getChangeApplicationLock());
            // resolutionDate is always passed to addValue, even when unset, and convertToString
            // decides its text. needDate and results are written only when present.
            attributeElement.addValue("resolutionDate", convertToString(
                    analysisActivity.getResolutionDate(), true));
            if (analysisActivity.getNeedDate() != null )
            {
                // needDate is written as epoch milliseconds: a need date whose getTime() is 1000
                // becomes "1000". The conflict check builds the existing value the same way.
                attributeElement.addValue("needDate", Long.toString(
                        analysisActivity.getNeedDate().getTime()));
            }
            // When results is omitted, importing the element leaves the target's results
            // unchanged.
            if (analysisActivity.getResults() != null ) {
                attributeElement.addValue("results", analysisActivity.getResults());
            }
        }
        catch (Exception e)
        {
            LogHelper.devExc(e, "Exception in ExpImpForWTAnalysisActivityAttr, ob=<" + obj + ">");
        }
    }

    /**
     * Checks the incoming description, need date, results and resolution date
     * against the existing object for conflicts.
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

                // This is read after the display ID is set, so every check for this pair is
                // qualified with the same object ID.
                String QualifierPart1 = importer.generalConflictSet.getCurrentObjectID();

                String incomingDescription = elem.getValue("description");
                String incomingNeedDate = elem.getValue("needDate");
                String incomingResults = elem.getValue("results");
                String incomingResolutionDate = elem.getValue("resolutionDate");

                WTAnalysisActivity analysisActivity = (WTAnalysisActivity) obj;

                String descr = analysisActivity.getDescription();
                // Existing dates are turned into epoch millisecond text, and a missing date or
                // missing results becomes "". For needDate this matches the export form, so an
                // unchanged value compares equal.
                String needDate = analysisActivity.getNeedDate() != null?
                    Long.toString(analysisActivity.getNeedDate().getTime()):"";
                String results = analysisActivity.getResults() != null?
                    analysisActivity.getResults():"";
                String resolutionDate =  analysisActivity.getResolutionDate() != null?
                    Long.toString(analysisActivity.getResolutionDate().getTime()):"";

                // Each field is checked on its own, and the resource key selects the conflict
                // message to report.
                IxbHndHelper.checkConflictAgainstExistingObject(
                        "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "26",
                        incomingDescription, descr, QualifierPart1, importer);

                IxbHndHelper.checkConflictAgainstExistingObject(
                        "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "73",
                        incomingNeedDate, needDate, QualifierPart1, importer);

                IxbHndHelper.checkConflictAgainstExistingObject(
                        "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "95",
                        incomingResults, results, QualifierPart1, importer);

                IxbHndHelper.checkConflictAgainstExistingObject(
                        "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "86",
                        incomingResolutionDate, resolutionDate, QualifierPart1, importer);
            }
            finally
            {
                // clean up "current object against which various conflict checks will be made"
                importer.generalConflictSet.setCurrentObjectID("");
                // Reset for every pair, even when a check throws, so no stale ID carries into the
                // next pair or a later handler.
                importer.setCurrentObjId(null);
            }
        }
    }

    /**
     * An object is being imported. Sets the description, change application lock, resolution date,
     * need date and results from the attribute element on the object.
     *
     * @param obj the object that is being imported.
     * @param attributeElement the XML element of the attribute from which we can get the values.
     * @return the object that was passed in, or null if the import failed.
     **/
    @Override
    public Object importAttribute(
            Object obj,
            wt.facade.ixb.IxbElement attributeElement,
            wt.ixb.publicforapps.Importer importer)
            throws WTException
    {
        // The cast is outside the try, so a wrong type reaches the caller as ClassCastException
        // instead of being logged.
        WTAnalysisActivity analysisActivity = (WTAnalysisActivity) obj;

        try
        {
            String incomingDescription = attributeElement.getValue("description");
            // Only values that are present overwrite. An element without a description keeps the
            // object's current one.
            if (incomingDescription != null)
                analysisActivity.setDescription(incomingDescription);

            if (exists(attributeElement, "changeApplicationLock")) {
                analysisActivity.setChangeApplicationLock(convertToLong(attributeElement.getValue("changeApplicationLock")));
            }
            
            if ( exists(attributeElement, "resolutionDate")) {
                analysisActivity.setResolutionDate(getDateFromFormat(attributeElement.getValue("resolutionDate")));
            }

            new Timestamp(0L);
            // A missing needDate leaves the current need date as it is.
            String needDateLong = attributeElement.getValue("needDate");
            if (needDateLong != null)
            {
                analysisActivity.setNeedDate(ExpImpChangeHelper.getDateFromFormat(needDateLong));
            }

            String results = attributeElement.getValue("results");
            if (results != null) {
                analysisActivity.setResults(results);
            }
            
            return analysisActivity;
        }
        catch (Exception e)
        {
            // On failure, setters that already ran stay applied to the object, and null is
            // returned in place of the object.
            LogHelper.devExc(e, "Exception in ExpImpForWTAnalysisActivityAttr, ob=<" + analysisActivity + ">");
        }

        return null;
    }
}
