package wt.change2.ixb.attr;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import org.apache.log4j.Logger;

import wt.change2.ExecutionMode;
import wt.change2.WTChangeActivity2;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ElementImporter;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.log4j.LogR;
import wt.util.WTException;

/**
 * The attribute ImpExp Handler for the WTChangeActivity2
 */
@ExportableType(handlerType = "Attribute", className = WTChangeActivity2.class, superClass = ExpImpChangeHelper.class, generateCode = false)
public class ExpImpForWTChangeActivity2Attr extends _ExpImpForWTChangeActivity2Attr
{
    /** Logger for this handler */
    static private final Logger logger = LogR.getLogger(ExpImpForWTChangeActivity2Attr.class.getName());

    /**
     * Exports the description, change application lock, resolution date, need date, execution mode,
     * review required and populate affected objects flags of the change task into the attribute element.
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
        // Any failure is logged and not rethrown. Values added before the failure stay in the
        // element.
        try {
            WTChangeActivity2 changeTask = (WTChangeActivity2) obj;

            attributeElement.addValue("description", changeTask.getDescription());
            attributeElement.addValue("changeApplicationLock", changeTask.getChangeApplicationLock());
            attributeElement.addValue("resolutionDate", convertToString(changeTask.getResolutionDate(), true));
            // Here needDate goes through convertToString in the same way as resolutionDate.
            attributeElement.addValue("needDate", convertToString(changeTask.getNeedDate(), true));
            // The execution mode and both flags are written as text. Import turns them back with
            // ExecutionMode.toExecutionMode and convertToBoolean.
            attributeElement.addValue("theExecutionMode", convertToString(changeTask.getExecutionMode()));
            attributeElement.addValue("reviewRequired", convertToString(changeTask.isReviewRequired()));
            attributeElement.addValue("populateAffectedObjects", convertToString(changeTask.isPopulateAffectedObjects()));

            // Logged after all values are added, so the log shows what was exported.
            if (logger.isDebugEnabled()) {
                logAllAttributes(attributeElement);
            }
        }
        catch (Exception e) {
            LogHelper.devExc(e, "Exception in ExpImpForWTChangeActivity2Attr, changeTask=<" + obj + ">");
        }
    }

    /**
     * Checks the incoming description, need date, execution mode, populate affected objects flag
     * and resolution date against the existing object for conflicts.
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

            // A pair with no existing object is skipped before any conflict state is set.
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

                // This is read after the display ID is set, so all five checks share the same
                // qualifier.
                String QualifierPart1 = importer.generalConflictSet.getCurrentObjectID();

                String incomingDescription = elem.getValue("description");
                String incomingNeedingDate = elem.getValue("needDate");
                String incomingExecutionMode = elem.getValue("theExecutionMode");
                String incomingPopulateAffectedObjects = elem.getValue("populateAffectedObjects");
                String incomingResolutionDate = elem.getValue("resolutionDate");

                WTChangeActivity2 changeTask = (WTChangeActivity2) obj;

                // Missing existing values are compared as "".
                String descr = changeTask.getDescription() != null ? changeTask.getDescription() : "";
                String needDate = changeTask.getNeedDate() != null ? Long.toString(changeTask.getNeedDate().getTime()) : "";
                String executionMode = changeTask.getExecutionMode() != null ? changeTask.getExecutionMode().toString() : "";
                // The flag is never null, so it is always compared as "true" or "false". That is
                // the text export wrote through convertToString.
                String populateAffectedObjects = Boolean.toString(changeTask.isPopulateAffectedObjects());
                String resolutionDate = changeTask.getResolutionDate() != null ? Long.toString(changeTask.getResolutionDate().getTime()) : "";

                IxbHndHelper.checkConflictAgainstExistingObject(
                        "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "26",
                        incomingDescription, descr, QualifierPart1, importer);

                IxbHndHelper.checkConflictAgainstExistingObject(
                        "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "73",
                        incomingNeedingDate, needDate, QualifierPart1, importer);

                IxbHndHelper.checkConflictAgainstExistingObject(
                        "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "100",
                        incomingExecutionMode, executionMode, QualifierPart1, importer);

                // This check uses a named resource key, "populateAffectedObjects", where the
                // others use numeric keys.
                IxbHndHelper.checkConflictAgainstExistingObject(
                        "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "populateAffectedObjects",
                        incomingPopulateAffectedObjects, populateAffectedObjects, QualifierPart1, importer);

                IxbHndHelper.checkConflictAgainstExistingObject(
                        "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "86",
                        incomingResolutionDate, resolutionDate, QualifierPart1, importer);
            }
            finally
            {
                // clean up "current object against which various conflict checks will be made"
                importer.generalConflictSet.setCurrentObjectID("");
                // Reset for every pair, even when a check throws, so no stale ID carries over.
                importer.setCurrentObjId(null);
            }
        }
    }

    /**
     * An object is being imported. Sets the description, change application lock, resolution date,
     * need date, execution mode and the review required and populate affected objects flags
     * from the attribute element on the change task.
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
        // The cast is outside the try, so a wrong type reaches the caller instead of being logged
        // and turned into null.
        WTChangeActivity2 changeTask = (WTChangeActivity2) obj;

        // Logged before any setter runs, so the log shows the incoming values.
        if (logger.isDebugEnabled()) {
            logAllAttributes(attributeElement);
        }

        try {
            // Every setter is guarded by exists. An element that lacks a value leaves the task's
            // current value in place.
            if (exists(attributeElement, "description")) {
                changeTask.setDescription(attributeElement.getValue("description"));                
            }

            if (exists(attributeElement, "changeApplicationLock")) {
                changeTask.setChangeApplicationLock(convertToLong(attributeElement.getValue("changeApplicationLock")));
            }

            if (exists(attributeElement, "resolutionDate")) {
                changeTask.setResolutionDate(getDateFromFormat(attributeElement.getValue("resolutionDate")));
            }

            if (exists(attributeElement, "needDate")) {
                // needDate is read with convertToTimestamp, while resolutionDate is read with
                // getDateFromFormat.
                changeTask.setNeedDate(convertToTimestamp(attributeElement.getValue("needDate"), false));
            }

            if (exists(attributeElement, "theExecutionMode")) {
                changeTask.setExecutionMode(ExecutionMode.toExecutionMode(attributeElement.getValue("theExecutionMode")));
            }

            if (exists(attributeElement, "reviewRequired")) {
                changeTask.setReviewRequired(convertToBoolean(attributeElement.getValue("reviewRequired")));
            }

            if (exists(attributeElement, "populateAffectedObjects")) {
                changeTask.setPopulateAffectedObjects(convertToBoolean(attributeElement.getValue("populateAffectedObjects")));
            }

            return changeTask;
        }
        catch (Exception e)
        {
            // On failure, setters that already ran stay applied to the task, and null is returned
            // in place of the task.
            LogHelper.devExc(e, "Exception in ExpImpForWTChangeActivity2Attr, changeTask=<" + changeTask + ">");
        }
        return null;
    }

    /**
     * Only these five names are logged. changeApplicationLock and resolutionDate do not appear in
     * the debug output.
     */
    private void logAllAttributes(wt.facade.ixb.IxbElement attributeElement)
            throws WTException
    {
        logAttribute(logger, attributeElement, "description");
        logAttribute(logger, attributeElement, "needDate");
        logAttribute(logger, attributeElement, "theExecutionMode");
        logAttribute(logger, attributeElement, "reviewRequired");
        logAttribute(logger, attributeElement, "populateAffectedObjects");
    }
}
