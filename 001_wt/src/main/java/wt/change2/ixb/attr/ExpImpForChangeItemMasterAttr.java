package wt.change2.ixb.attr;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import wt.change2.VersionableChangeItem;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ElementImporter;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.util.WTException;

/**
 * The attribute ImpExp Handler for the number and name that a change item keeps on its master.
 * They are set through the master's setNumber and setName, found by reflection, because each
 * change item type has its own master class.
 */
@ExportableType(handlerType = "Attribute", className = VersionableChangeItem.class, generateCode = false, superClass = ExpImpChangeHelper.class)
public class ExpImpForChangeItemMasterAttr extends _ExpImpForChangeItemMasterAttr
{
    @Override
    public void exportAttribute(Object obj, IxbElement attributeElement, Exporter exporter) throws WTException
    {
        VersionableChangeItem item = (VersionableChangeItem) obj;
        attributeElement.addValue("number", item.getNumber());
        attributeElement.addValue("name", item.getName());
    }

    /**
     * Number and name identify the existing object the incoming one is matched to; a different
     * name is reported as a conflict.
     */
    public void checkConflictForAttributeBatch(List<IxbHndHelper.ElementObjectPair> batch, Importer importer, ElementImporter objImportHandler)
            throws WTException
    {
        for (IxbHndHelper.ElementObjectPair nextPair : batch)
        {
            if (nextPair.object == null)
                continue;
            try
            {
                if (objImportHandler != null)
                {
                    importer.generalConflictSet.setCurrentObjectID(objImportHandler.getObjectDisplayID(nextPair.element, importer));
                }
                importer.setCurrentObjId(nextPair.element);
                IxbHndHelper.checkConflictAgainstExistingObject(
                        "wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "26",
                        nextPair.element.getValue("name"), ((VersionableChangeItem) nextPair.object).getName(),
                        importer.generalConflictSet.getCurrentObjectID(), importer);
            }
            finally
            {
                importer.generalConflictSet.setCurrentObjectID("");
                importer.setCurrentObjId(null);
            }
        }
    }

    /**
     * Sets the number and name present in the element; an absent one leaves the value as it is.
     * Returns null if the import failed.
     */
    @Override
    public Object importAttribute(Object obj, IxbElement attributeElement, Importer importer) throws WTException
    {
        try
        {
            for (String attribute : new String[] { "number", "name" })
            {
                String value = attributeElement.getValue(attribute);
                if (value != null)
                {
                    String setter = "set" + Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);
                    Object master = ((VersionableChangeItem) obj).getMaster();
                    master.getClass().getMethod(setter, String.class).invoke(master, value);
                }
            }
            return obj;
        }
        catch (Exception e)
        {
            LogHelper.devExc(e, "Exception in ExpImpForChangeItemMasterAttr, ob=<" + obj + ">");
        }
        return null;
    }
}
