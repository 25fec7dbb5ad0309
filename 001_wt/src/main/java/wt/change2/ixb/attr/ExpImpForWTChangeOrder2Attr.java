package wt.change2.ixb.attr;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import wt.change2.ChangeNoticeComplexity;
import wt.change2.WTChangeOrder2;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ElementImporter;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.log4j.LogR;
import wt.util.WTException;

/**
 * Attribute handler for WTChangeOrder2. The keys written in exportAttribute must match those read
 * in checkConflictForAttributeBatch and importAttribute.
 */
@ExportableType(
        handlerType="Attribute",
        className=wt.change2.WTChangeOrder2.class, superClass =
        ExpImpFlexibleChangeHelper.class, generateCode = false
)
public class ExpImpForWTChangeOrder2Attr extends _ExpImpForWTChangeOrder2Attr {

  private static final Logger logger = LogR.getLogger(ExpImpForWTChangeOrder2Attr.class.getName());

  /**
   * While the Exporter exports this object, the attributes of this object
   * which were not included in the default handler will be exported
   * as IxbElements to be written to the Ixb file to represent this object in the data model
   *
   * @param obj is the current exported object
   * @param ixbElement is the IxbElement that represents the exported object and its attributes
   * @param theExporter is used to handle the serialization
   * @throws WTException
   */
  @Override
  public void exportAttribute(Object obj, IxbElement ixbElement, Exporter theExporter) throws WTException {
    // Exceptions are logged and not rethrown, so a failure leaves only the values added before it
    // in the element.
    try {
      WTChangeOrder2 changeOrder = (WTChangeOrder2) obj;
      // also save a false value for the Boolean
      ixbElement.addValue("flexible", convertToString(Boolean.valueOf(changeOrder.isFlexible())));
      ixbElement.addValue("description", changeOrder.getDescription());
      ixbElement.addValue("changeApplicationLock", changeOrder.getChangeApplicationLock());
      // The complexity goes out as its string form and comes back through
      // ChangeNoticeComplexity.toChangeNoticeComplexity.
      if (changeOrder.getChangeNoticeComplexity() != null) {
        ixbElement.addValue("theChangeNoticeComplexity", convertToString(changeOrder.getChangeNoticeComplexity().toString()));
      }
      ixbElement.addValue("needDate", convertToString(changeOrder.getNeedDate(), true));
      ixbElement.addValue("cycleTime", convertToString(changeOrder.getCycleTime(), true));
      ixbElement.addValue("resolutionDate", convertToString(changeOrder.getResolutionDate(),
          true));


      if (logger.isDebugEnabled()) {
        logAllAttributes(ixbElement);
      }
    } catch (Exception ex) {
      LogHelper.devExc(ex, "Exception in ExpImpForWTChangeOrder2Attr, ob=<" + obj + ">");
    }
  }

  /**
   * Checks each pair against its existing object after the superclass has checked the whole batch.
   */
  @Override
  public void checkConflictForAttributeBatch(List<IxbHndHelper.ElementObjectPair> v, Importer importer,
      ElementImporter ei) throws WTException {
    super.checkConflictForAttributeBatch(v, importer, ei);
    Iterator<IxbHndHelper.ElementObjectPair> i = v.iterator();
    while (i.hasNext()) {
      IxbHndHelper.ElementObjectPair pair = i.next();
      IxbElement ixbElement = pair.element;
      Object existingObj = pair.object;
      // No existing object means nothing to compare against.
      if (existingObj == null) continue;
      try {
        // The display ID is set before objID is read. Without an ElementImporter, objID is
        // whatever the conflict set already holds.
        if (ei != null) {
          importer.generalConflictSet.setCurrentObjectID(ei.getObjectDisplayID(ixbElement,
              importer));
        }
        importer.setCurrentObjId(ixbElement);
        String objID = importer.generalConflictSet.getCurrentObjectID();
        String description = ixbElement.getValue("description");
        String theChangeNoticeComplexity = ixbElement.getValue("theChangeNoticeComplexity");
        String needDate = ixbElement.getValue("needDate");
        String cycleTime = ixbElement.getValue("cycleTime");
        String resolutionDate = ixbElement.getValue("resolutionDate");

        WTChangeOrder2 cd = (WTChangeOrder2) existingObj;


        // dates are compared as their long values
        String siDescription = (cd.getDescription() != null) ? cd.getDescription() : "";
        // A null existing value is compared as "". The complexity is compared by its toString
        // form, the same form it was exported in.
        String siTheChangeNoticeComplexity = (cd.getChangeNoticeComplexity() != null) ? cd
            .getChangeNoticeComplexity().toString() : "";
        String siNeedDate = (cd.getNeedDate() != null) ? Long
            .toString(cd.getNeedDate().getTime()) : "";
        String siCycleTime = (cd.getCycleTime() != null) ? Long.toString(cd.getCycleTime()
            .getTime()) : "";
        String siResolutionDate = (cd.getResolutionDate() != null) ? Long.toString(cd
            .getResolutionDate().getTime()) : "";

        // Only description, complexity and the three dates are checked. flexible and
        // changeApplicationLock are not.
        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
            "26", description, siDescription, objID,
            importer);

        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
            "96", theChangeNoticeComplexity,
            siTheChangeNoticeComplexity, objID, importer);

        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
            "73", needDate, siNeedDate, objID, importer);

        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
            "85", cycleTime, siCycleTime, objID, importer);

        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
            "86", resolutionDate, siResolutionDate, objID, importer);

      } finally {
        // Cleared in finally so that the next pair, or a pair that throws, does not keep this
        // element's ID.
        importer.generalConflictSet.setCurrentObjectID("");
        importer.setCurrentObjId(null);
      }
    }
  }

  /**
   * While the Importer imports this object, the attributes of this object
   * which were not included in the default handler will be set on this object
   * so that this object will contain information from the IxbElement (from the Ixb file) after this
   * operation
   *
   * @param obj is the current imported object
   * @param ixbElement is the IxbElement that represents the imported object and its attributes
   * @param theImporter is used to handle the deserialization
   * @throws WTException
   */
  @Override
  public Object importAttribute(Object obj, IxbElement ixbElement, Importer theImporter) throws WTException {
    WTChangeOrder2 changeOrder = (WTChangeOrder2) obj;
    if (logger.isDebugEnabled()) {
      logAllAttributes(ixbElement);
    }
    try {
      // The file's flexible value is used only when the order has none yet.
      if ((exists(ixbElement, "flexible")) && (changeOrder.getFlexible() == null)) {
        changeOrder.setFlexible(convertToBoolean(ixbElement.getValue("flexible")));
      }
      // Attributes whose key is missing from the element leave the current value unchanged.
      if (exists(ixbElement, "description")) {
        changeOrder.setDescription(ixbElement.getValue("description"));
      }

      if (exists(ixbElement, "changeApplicationLock")) {
        changeOrder.setChangeApplicationLock(convertToLong(ixbElement.getValue("changeApplicationLock")));
      }
      if (exists(ixbElement, "theChangeNoticeComplexity")) {
        changeOrder.setChangeNoticeComplexity(ChangeNoticeComplexity.toChangeNoticeComplexity(ixbElement.getValue("theChangeNoticeComplexity")));
      }
      if (exists(ixbElement, "needDate")) {
        changeOrder.setNeedDate(convertToTimestamp(ixbElement.getValue("needDate"), false));
      }
      if (exists(ixbElement, "cycleTime")) {
        changeOrder.setCycleTime(convertToTimestamp(ixbElement.getValue("cycleTime"), false));
      }
      if (exists(ixbElement, "resolutionDate")) {
        // resolutionDate uses getDateFromFormat, not convertToTimestamp like needDate and
        // cycleTime, so its exported form must suit that reader.
        changeOrder.setResolutionDate(getDateFromFormat(ixbElement.getValue("resolutionDate")));
      }
      return changeOrder;
    } catch (Exception ex) {
      // A failure is logged and null is returned. Values set before the failure remain on the
      // order.
      LogHelper.devExc(ex, "Exception in ExpImpForWTChangeOrder2Attr, ob=<" + changeOrder + ">");
      return null;
    }
  }

  private void logAllAttributes(IxbElement ixbElement) throws WTException {
    logAttribute(logger, ixbElement, "description");
    logAttribute(logger, ixbElement, "theChangeNoticeComplexity");
    logAttribute(logger, ixbElement, "needDate");
    logAttribute(logger, ixbElement, "cycleTime");
    logAttribute(logger, ixbElement, "resolutionDate");
  }
}
