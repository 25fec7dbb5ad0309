// Stand-in for the platform's base class of attribute handlers: write some of an object's values, read them back, compare them.
package wt.ixb.publicforhandlers;

import java.util.List;

import wt.facade.ixb.IxbElement;
import wt.fc.collections.WTCollection;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper.ElementObjectPair;
import wt.util.WTException;

public abstract class AttributeExporterImporterTemplate {
   /** Called once with all objects about to be exported. */
   public void prepareAttributeForExport(WTCollection objects, Exporter exporter) throws WTException {
   }

   public void exportAttribute(Object obj, IxbElement element, Exporter exporter) throws WTException {
   }

   /** Sets the values of the element on the object; returns the object (or a replacement). */
   public Object importAttribute(Object obj, IxbElement element, Importer importer) throws WTException {
      return obj;
   }

   /** Each pair's object gets the values of its element, replaced by what importAttribute returns. */
   public void importAttributeBatch(List<ElementObjectPair> pairs, Importer importer) throws WTException {
      for (ElementObjectPair pair : pairs)
         pair.object = importAttribute(pair.object, pair.element, importer);
   }

   /** Reports where the element's values differ from those of the existing object. */
   public void checkConflictForAttribute(Object existingObj, IxbElement element, Importer importer) throws WTException {
   }

   /** checkConflictForAttribute for each pair that has an existing object. */
   public void checkConflictForAttributeBatch(List<ElementObjectPair> pairs, Importer importer, ElementImporter elementImporter) throws WTException {
      for (ElementObjectPair pair : pairs)
         if (pair.object != null)
            checkConflictForAttribute(pair.object, pair.element, importer);
   }
}
