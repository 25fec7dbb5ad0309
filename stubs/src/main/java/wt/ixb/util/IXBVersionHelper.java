// Stand-in for the platform's helper writing a version label into an element and reading it back.
package wt.ixb.util;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.LogHelper;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.series.MultilevelSeries;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionIdentifier;

public class IXBVersionHelper {
   public static final String XML_ATTR_VERSIONID_ID = "versionInfo/versionId";
   static final String XML_ATTR_VERSIONLEVEL = "versionInfo/versionLevel";

   public static void exportVersionIdentifier(VersionIdentifier vid, IxbElement element, Exporter exporter) {
      element.addValue(XML_ATTR_VERSIONID_ID, vid.getValue());
      element.addValue(XML_ATTR_VERSIONLEVEL, String.valueOf(vid.getValue().split("\\.").length));
   }

   /** The element's version label in the named series; fails when it is not a valid label. */
   public static VersionIdentifier importVersionIdentifier(String series, IxbElement element, Importer importer) throws WTException {
      try {
         return VersionIdentifier.newVersionIdentifier(MultilevelSeries.newMultilevelSeries(series, element.getValue(XML_ATTR_VERSIONID_ID),
               Integer.valueOf(element.getValue(XML_ATTR_VERSIONLEVEL))));
      } catch (WTPropertyVetoException | NumberFormatException e) {
         throw new WTException(e);
      }
   }

   /** Adds a conflict when the element's version label is not valid in the named series. */
   public static void checkConflictForVersionIdentifier(String series, IxbElement element, Importer importer) {
      try {
         importVersionIdentifier(series, element, importer);
      } catch (WTException e) {
         importer.generalConflictSet.addConflict(new IXBImpConflict(LogHelper.RESOURCE, "VERSION", new Object[] {
               element.getValue(XML_ATTR_VERSIONID_ID), series }, importer.generalConflictSet.getCurrentObjectID(), false));
      }
   }
}
