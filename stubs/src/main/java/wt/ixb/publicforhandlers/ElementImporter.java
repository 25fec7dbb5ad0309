// Stand-in for the platform's interface of a class handler as the importer and attribute handlers see it.
package wt.ixb.publicforhandlers;

import java.util.List;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;

public interface ElementImporter {
   /** The object's name in conflict and log messages. */
   String getObjectDisplayID(IxbElement element, Importer importer) throws WTException;

   int getImportPriority() throws WTException;

   void checkConflicts(List<IxbElement> elements, Importer importer) throws WTException;

   List<IxbHndHelper.ElementObjectPair> importElements(List<IxbElement> elements, Importer importer, String path, String context) throws WTException;
}
