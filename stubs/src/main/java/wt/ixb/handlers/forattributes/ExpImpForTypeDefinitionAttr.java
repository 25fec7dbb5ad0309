// Stand-in for the platform's attribute handler of a typed object's type (externalTypeId).
package wt.ixb.handlers.forattributes;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.type.Typed;
import wt.type.TypedUtility;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class ExpImpForTypeDefinitionAttr extends AttributeExporterImporterTemplate {
   public void exportAttribute(Object obj, IxbElement element, Exporter exporter) throws WTException {
      if (obj instanceof Typed)
         element.addValue("externalTypeId", TypedUtility.getExternalTypeIdentifier(obj));
   }

   public Object importAttribute(Object obj, IxbElement element, Importer importer) throws WTException {
      String type = element.getValue("externalTypeId");
      if (obj instanceof Typed && type != null) {
         try {
            ((Typed) obj).setTypeDefinitionReference(TypedUtility.getTypeDefinitionReference(type));
         } catch (WTPropertyVetoException e) {
            throw new WTException(e);
         }
      }
      return obj;
   }

   public void checkConflictForAttribute(Object existingObj, IxbElement element, Importer importer) throws WTException {
      if (existingObj instanceof Typed)
         IxbHndHelper.checkConflictAgainstExistingObject(wt.ixb.publicforhandlers.LogHelper.RESOURCE, "TYPE", element.getValue("externalTypeId"),
               TypedUtility.getExternalTypeIdentifier(existingObj), importer.generalConflictSet.getCurrentObjectID(), importer);
   }
}
