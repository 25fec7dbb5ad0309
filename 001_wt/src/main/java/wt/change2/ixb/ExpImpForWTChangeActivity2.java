/*
 * Supplies the change-activity specifics to the shared versioned change item handler: class,
 * master class and tag names, how to build new items or further versions, and one extra attribute
 * handler. On export, the base writes the version attributes and then calls
 * exportObjectSpecificAttributes, which adds number and name and then the activity attributes. For
 * import and conflict checks, the base batches run first and ExpImpForWTChangeActivity2Attr's
 * batch runs after them.
 */
package wt.change2.ixb;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import wt.change2.WTChangeActivity2;
import wt.change2.WTChangeActivity2Master;
import wt.change2.ixb.attr.ExpImpForChangeItemMasterAttr;
import wt.change2.ixb.attr.ExpImpForWTChangeActivity2Attr;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.IxbHndHelper.ElementObjectPair;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Mastered;
import wt.vc.Versioned;

/**
 * The class ImpExp Handler for the change activity (change task); its own attributes are those of
 * ExpImpForWTChangeActivity2Attr.
 */
@ExportableType(handlerType = "Class", className = WTChangeActivity2.class, generateCode = false, superClass = ExpImpForVersionableChangeItem.class, rootTag = "WTChangeActivity2")
public class ExpImpForWTChangeActivity2 extends _ExpImpForWTChangeActivity2 {

    protected String getRootTag() {
        return "WTChangeActivity2";
    }

    public String getObjectClassName() {
        return WTChangeActivity2.class.getName();
    }

    public String getObjectMasterClassName() {
        // The base createObject loads this name with Class.forName to find a master by number; a
        // wrong name becomes a WTException.
        return WTChangeActivity2Master.class.getName();
    }

    protected String getIxbObjectRef() {
        return "WTChangeActivity2Ref";
    }

    public Versioned createNewObject(IxbElement elem, Importer importer) throws WTException {
        // The item is initialized by the factory; number and name are set on its master later, by
        // the master attribute batch.
        return WTChangeActivity2.newWTChangeActivity2();
    }

    public Versioned createEmptyObject(IxbElement elem, Importer importer, Mastered master) throws WTException {
        WTChangeActivity2 activity = WTChangeActivity2.newWTChangeActivity2();
        try {
            // Attaching the found master makes this item a further version of it; a veto is
            // rethrown as a WTException.
            activity.setMaster(master);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        return activity;
    }

    protected void exportObjectSpecificAttributes(Object obj, IxbElement element, Exporter exporter) throws WTException {
        // Number and name are written here, after the version attributes that the base has already
        // written.
        IxbHndHelper.exportAttribute(ExpImpForChangeItemMasterAttr.class, obj, element, exporter);
        IxbHndHelper.exportAttribute(ExpImpForWTChangeActivity2Attr.class, obj, element, exporter);
    }

    public void checkConflicts(List<IxbElement> elements, Importer importer) throws WTException {
        super.checkConflicts(elements, importer);
        // Only elements matched to an existing item are in these pairs, so unmatched ones are not
        // checked.
        IxbHndHelper.checkConflictForAttributeBatch(ExpImpForWTChangeActivity2Attr.class, getFileXMLChangeItemPairs(elements, importer), importer, this);
    }

    public List<ElementObjectPair> importObjectsAttributes(List<ElementObjectPair> pairs, Importer importer) throws WTException {
        List<ElementObjectPair> imported = super.importObjectsAttributes(pairs, importer);
        IxbHndHelper.importAttributeBatch(ExpImpForWTChangeActivity2Attr.class, imported, importer);
        return imported;
    }
}
