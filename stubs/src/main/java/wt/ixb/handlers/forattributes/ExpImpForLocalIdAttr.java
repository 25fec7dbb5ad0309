// Stand-in for the platform's attribute handler of an object's local id (ObjectID/localId), its identifier in the exporting system.
package wt.ixb.handlers.forattributes;

import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.util.WTException;

public class ExpImpForLocalIdAttr extends AttributeExporterImporterTemplate {
   public void exportAttribute(Object obj, IxbElement element, Exporter exporter) throws WTException {
      element.addValue("ObjectID/localId", IxbHndHelper.getObjectIdImage((Persistable) obj));
   }

   /** Links to the exported object by its local id resolve to the imported one. */
   public Object importAttribute(Object obj, IxbElement element, Importer importer) throws WTException {
      importer.addImportedObject(element.getValue("ObjectID/localId"), (Persistable) obj);
      return obj;
   }
}
