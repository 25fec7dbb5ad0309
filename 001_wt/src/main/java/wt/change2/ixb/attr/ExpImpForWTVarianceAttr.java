/*
 * Writes a WTVariance's fields as string values of an attribute element and reads them back.
 * Export converts the quantity with Double.toString, the category and resolution date with
 * convertToString(..., true), and the owner with convertToString. Import reverses these with
 * Double.parseDouble, VarianceCategory.toVarianceCategory, getDateFromFormat and
 * convertToPrincipalRef. Conflict checks compare only the description. Export and import both log
 * any exception instead of rethrowing it.
 */
package wt.change2.ixb.attr;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import wt.change2.VarianceCategory;
import wt.change2.WTVariance;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ElementImporter;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.util.WTException;

/**
 * The attribute ImpExp Handler for the WTVariance: its description, reason, corrective action,
 * effects, approved quantity, category and owner.
 */
@ExportableType(handlerType = "Attribute", className = WTVariance.class, generateCode = false, superClass = ExpImpChangeHelper.class)
public class ExpImpForWTVarianceAttr extends _ExpImpForWTVarianceAttr
{
    @Override
    public void exportAttribute(Object obj, IxbElement attributeElement, Exporter exporter) throws WTException
    {
        // A failure part way through is logged and swallowed, so values added before it stay in
        // the element and the rest are absent.
        try
        {
            WTVariance variance = (WTVariance) obj;
            attributeElement.addValue("description", variance.getDescription());
            attributeElement.addValue("reason", variance.getReason());
            attributeElement.addValue("correctiveAction", variance.getCorrectiveAction());
            attributeElement.addValue("effectOnCost", variance.getEffectOnCost());
            attributeElement.addValue("effectOnSchedule", variance.getEffectOnSchedule());
            attributeElement.addValue("effectOnSupport", variance.getEffectOnSupport());
            // Written as text, so 12.5 becomes "12.5"; import parses it back with
            // Double.parseDouble.
            attributeElement.addValue("approvedQuantity", Double.toString(variance.getApprovedQuantity()));
            attributeElement.addValue("theVarianceCategory", convertToString(variance.getVarianceCategory(), true));
            attributeElement.addValue("varianceOwner", convertToString(variance.getVarianceOwner()));
            attributeElement.addValue("resolutionDate", convertToString(variance.getResolutionDate(), true));
        }
        catch (Exception e)
        {
            LogHelper.devExc(e, "Exception in ExpImpForWTVarianceAttr, ob=<" + obj + ">");
        }
    }

    public void checkConflictForAttributeBatch(List<IxbHndHelper.ElementObjectPair> batch, Importer importer, ElementImporter objImportHandler)
            throws WTException
    {
        for (IxbHndHelper.ElementObjectPair nextPair : batch)
        {
            // An element with no matching existing variance has nothing to conflict with.
            if (nextPair.object == null)
                continue;
            try
            {
                if (objImportHandler != null)
                {
                    // The display ID is set only when a handler is given; otherwise the ID already
                    // current is used.
                    importer.generalConflictSet.setCurrentObjectID(objImportHandler.getObjectDisplayID(nextPair.element, importer));
                }
                importer.setCurrentObjId(nextPair.element);
                // Only the description is compared with the existing variance, so the other fields
                // never raise a conflict here.
                IxbHndHelper.checkConflictAgainstExistingObject(
                        "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "26",
                        nextPair.element.getValue("description"), ((WTVariance) nextPair.object).getDescription(),
                        importer.generalConflictSet.getCurrentObjectID(), importer);
            }
            finally
            {
                // Both IDs are reset in finally so that neither carries over to the next pair,
                // even when the check throws.
                importer.generalConflictSet.setCurrentObjectID("");
                importer.setCurrentObjId(null);
            }
        }
    }

    /**
     * Sets each attribute present in the element. Returns null if the import failed.
     */
    @Override
    public Object importAttribute(Object obj, IxbElement attributeElement, Importer importer) throws WTException
    {
        // The cast is outside the try, so an object that is not a variance throws
        // ClassCastException to the caller instead of being logged.
        WTVariance variance = (WTVariance) obj;
        try
        {
            // Each setter runs only when exists reports the attribute; an absent attribute keeps
            // the variance's current value.
            if (exists(attributeElement, "description"))
                variance.setDescription(attributeElement.getValue("description"));
            if (exists(attributeElement, "reason"))
                variance.setReason(attributeElement.getValue("reason"));
            if (exists(attributeElement, "correctiveAction"))
                variance.setCorrectiveAction(attributeElement.getValue("correctiveAction"));
            if (exists(attributeElement, "effectOnCost"))
                variance.setEffectOnCost(attributeElement.getValue("effectOnCost"));
            if (exists(attributeElement, "effectOnSchedule"))
                variance.setEffectOnSchedule(attributeElement.getValue("effectOnSchedule"));
            if (exists(attributeElement, "effectOnSupport"))
                variance.setEffectOnSupport(attributeElement.getValue("effectOnSupport"));
            if (exists(attributeElement, "approvedQuantity"))
                variance.setApprovedQuantity(Double.parseDouble(attributeElement.getValue("approvedQuantity")));
            if (exists(attributeElement, "theVarianceCategory"))
                variance.setVarianceCategory(VarianceCategory.toVarianceCategory(attributeElement.getValue("theVarianceCategory")));
            if (exists(attributeElement, "varianceOwner"))
                variance.setVarianceOwner(convertToPrincipalRef(attributeElement.getValue("varianceOwner")));
            if (exists(attributeElement, "resolutionDate"))
                variance.setResolutionDate(getDateFromFormat(attributeElement.getValue("resolutionDate")));
            // The same object that was passed in, now updated.
            return variance;
        }
        catch (Exception e)
        {
            LogHelper.devExc(e, "Exception in ExpImpForWTVarianceAttr, ob=<" + variance + ">");
        }
        // Null tells the caller that the import failed.
        return null;
    }
}
