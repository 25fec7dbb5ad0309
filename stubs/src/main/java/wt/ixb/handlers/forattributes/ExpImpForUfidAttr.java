// Stand-in for the platform's attribute handler of an object's ufid (ObjectID/ufid).
package wt.ixb.handlers.forattributes;

import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ufid.Federatable;
import wt.util.WTException;

public class ExpImpForUfidAttr extends AttributeExporterImporterTemplate {
   public void exportAttribute(Object obj, IxbElement element, Exporter exporter) throws WTException {
      element.addValue("ObjectID/ufid", IxbHndHelper.getUfidString((Persistable) obj, exporter));
   }

   /** A federatable object keeps the ufid it was exported with as its birth ufid. */
   public Object importAttribute(Object obj, IxbElement element, Importer importer) throws WTException {
      if (obj instanceof Federatable)
         IxbHndHelper.storeObjectsBirthUfid((Federatable) obj, element.getValue("ObjectID/ufid"), null);
      return obj;
   }
}
