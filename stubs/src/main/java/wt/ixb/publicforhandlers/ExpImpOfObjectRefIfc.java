// Stand-in for the platform's interface of class handlers whose objects are referred to from other elements by a reference element.
package wt.ixb.publicforhandlers;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;

public interface ExpImpOfObjectRefIfc {
   /** Writes a reference element for the object under the element. */
   void exportObjectRef(Object obj, IxbElement element, Exporter exporter) throws WTException;

   /** The object a reference element names. */
   Object findObjectFromXML(IxbElement element, Importer importer) throws WTException;

   /** Whether the object a reference element names existed before this import. */
   boolean objectExistPriorImport(IxbElement element, Importer importer) throws WTException;
}
