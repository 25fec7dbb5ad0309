package wt.change2.ixb;

import java.util.ArrayList;
import java.util.List;

import wt.change2.ixb.attr.ExpImpForChangeItemMasterAttr;
import wt.change2.ixb.attr.ExpImpForChangeItemVersionAttr;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ClassExporterImporterTemplate;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.IxbHndHelper.ElementObjectPair;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.vc.Mastered;
import wt.vc.Versioned;

/**
 * Base export/import handler of the versioned change items. It writes and reads what every change
 * item has (identity, version), and leaves each item type's own attributes to its subclass: export
 * through exportObjectSpecificAttributes, import through importObjectsAttributes after this class's
 * batch.
 */
public abstract class ExpImpForVersionableChangeItem extends ClassExporterImporterTemplate {

    public abstract String getObjectClassName();

    public abstract String getObjectMasterClassName();

    /** The tag under which other documents refer to objects of this type. */
    protected abstract String getIxbObjectRef();

    /** A new item, with a master of its own, for an incoming element. */
    public abstract Versioned createNewObject(IxbElement element, Importer importer) throws WTException;

    /** A new item that is to be another version of the existing master. */
    public abstract Versioned createEmptyObject(IxbElement element, Importer importer, Mastered master) throws WTException;

    /** Writes the attributes the item type adds. */
    protected abstract void exportObjectSpecificAttributes(Object obj, IxbElement element, Exporter exporter) throws WTException;

    @Override
    protected void exportAttributes(Object obj, IxbDocument doc, Exporter exporter) throws WTException {
        super.exportAttributes(obj, doc, exporter);
        IxbHndHelper.exportAttribute(ExpImpForChangeItemVersionAttr.class, obj, doc, exporter);
        exportObjectSpecificAttributes(obj, doc, exporter);
    }

    @Override
    public void checkConflicts(List<IxbElement> elements, Importer importer) throws WTException {
        super.checkConflicts(elements, importer);
        List<Pair> pairs = getFileXMLChangeItemPairs(elements, importer);
        IxbHndHelper.checkConflictForAttributeBatch(ExpImpForChangeItemMasterAttr.class, pairs, importer, this);
        IxbHndHelper.checkConflictForAttributeBatch(ExpImpForChangeItemVersionAttr.class, pairs, importer, this);
    }

    /** Another version of the existing master of the element's number, else a new item. */
    @Override
    public Object createObject(IxbElement element, Importer importer) throws WTException {
        String number = element.getValue("number");
        if (number != null) {
            try {
                Class masterClass = Class.forName(getObjectMasterClassName());
                QuerySpec query = new QuerySpec(masterClass);
                query.appendWhere(new SearchCondition(masterClass, "number", SearchCondition.EQUAL, number), new int[] { 0 });
                QueryResult masters = PersistenceHelper.manager.find(query);
                if (masters.hasMoreElements()) {
                    return createEmptyObject(element, importer, (Mastered) masters.nextElement());
                }
            } catch (ClassNotFoundException e) {
                throw new WTException(e);
            }
        }
        return createNewObject(element, importer);
    }

    /** Number and name go to the new item's master, then the version, before the item type's own attributes. */
    @Override
    public List<ElementObjectPair> importObjectsAttributes(List<ElementObjectPair> pairs, Importer importer) throws WTException {
        List<ElementObjectPair> imported = super.importObjectsAttributes(pairs, importer);
        IxbHndHelper.importAttributeBatch(ExpImpForChangeItemMasterAttr.class, imported, importer);
        IxbHndHelper.importAttributeBatch(ExpImpForChangeItemVersionAttr.class, imported, importer);
        return imported;
    }

    /** Each incoming element with the existing item it stands for; elements without one are left out. */
    protected List<Pair> getFileXMLChangeItemPairs(List<IxbElement> elements, Importer importer) throws WTException {
        List<Pair> pairs = new ArrayList<Pair>();
        for (ElementObjectPair pair : findAmongExistingObjectsInternal(elements, importer)) {
            if (pair.object != null) {
                pairs.add(new Pair(pair.element, pair.object));
            }
        }
        return pairs;
    }
}
