/*
 * Copies the WTChangeIssue attributes that the default handler leaves out between the object and
 * an IxbElement of named string values. Export reads each getter, turns dates, enums and booleans
 * into strings with the inherited convertToString helpers, and adds them under fixed keys. Import
 * reads the same keys back and sets only those that exist() finds. Before import,
 * checkConflictForAttributeBatch compares incoming strings with those of an already existing
 * object and reports differences through the importer's conflict set. The key strings must match
 * across all three methods.
 */
package wt.change2.ixb.attr;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import wt.change2.Category;
import wt.change2.ConfirmationCategory;
import wt.change2.IssuePriority;
import wt.change2.WTChangeIssue;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ElementImporter;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.log4j.LogR;
import wt.util.WTException;

@ExportableType(
        handlerType="Attribute",
        className=wt.change2.WTChangeIssue.class, generateCode = false, superClass =
        ExpImpFlexibleChangeHelper.class
)
public class ExpImpForWTChangeIssueAttr extends _ExpImpForWTChangeIssueAttr {

  /**
   * Used only to decide whether logAllAttributes runs, in both export and import.
   */
  private static final Logger logger =
      LogR.getLogger(ExpImpForWTChangeIssueAttr.class.getName());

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
    // Any exception, including a ClassCastException when obj is not a WTChangeIssue, goes to
    // LogHelper.devExc and is not rethrown. The method then returns normally, and the element
    // keeps whatever values were added before the failure.
    try {
      WTChangeIssue changeIssue = (WTChangeIssue) obj;
      // also save a false value for the Boolean
      ixbElement.addValue("flexible", convertToString(Boolean.valueOf(changeIssue.isFlexible())));
      ixbElement.addValue("description", changeIssue.getDescription());
      // Added without conversion; importAttribute parses it back with convertToLong. The conflict
      // check does not compare this key or "flexible".
      ixbElement.addValue("changeApplicationLock", changeIssue.getChangeApplicationLock());
      ixbElement.addValue("theCategory", convertToString(changeIssue.getCategory()));
      // Timestamps use the two-argument convertToString, while recurring and the enum fields use
      // the one-argument form.
      ixbElement.addValue("cycleTime", convertToString(changeIssue.getCycleTime(), true));
      ixbElement.addValue("resolutionDate", convertToString(changeIssue.getResolutionDate(),
          true));
      ixbElement.addValue("requester", changeIssue.getRequester());
      ixbElement.addValue("theConfirmationCategory", convertToString(changeIssue
          .getConfirmationCategory()));
      ixbElement.addValue("theIssuePriority", convertToString(changeIssue.getIssuePriority()));
      ixbElement.addValue("recurring", convertToString(changeIssue.getRecurring()));

      ixbElement.addValue("needDate", convertToString(changeIssue.getNeedDate(), true));
      ixbElement.addValue("occurrenceDate", convertToString(changeIssue.getOccurrenceDate(),
          true));

      // Runs after every addValue, so the log shows the values just written.
      if (logger.isDebugEnabled()) {
        logAllAttributes(ixbElement);
      }
    } catch (Exception ex) {
      LogHelper.devExc(ex, "Exception in ExpImpForWTChangeIssueAttr, ob=<" + obj + ">");
    }
  }

  @Override
  public void checkConflictForAttributeBatch(List<IxbHndHelper.ElementObjectPair> v, Importer importer,
      ElementImporter ei) throws WTException {
    // The superclass checks its own attributes first; this loop then adds checks for the
    // issue-specific keys.
    super.checkConflictForAttributeBatch(v, importer, ei);
    Iterator<IxbHndHelper.ElementObjectPair> i = v.iterator();
    while (i.hasNext()) {
      IxbHndHelper.ElementObjectPair pair = i.next();
      IxbElement ixbElement = pair.element;
      Object existingObj = pair.object;
      // A pair with no existing object has nothing to conflict with, so no check runs for it.
      if (existingObj == null) continue;
      try {
        // The display ID is set only when an element importer is given, but setCurrentObjId always
        // runs. objID is read after both calls, so each conflict reported below is tagged with
        // this element.
        if (ei != null) {
          importer.generalConflictSet.setCurrentObjectID(ei.getObjectDisplayID(ixbElement,
              importer));
        }
        importer.setCurrentObjId(ixbElement);
        String objID = importer.generalConflictSet.getCurrentObjectID();

        String description = ixbElement.getValue("description");
        String theCategory = ixbElement.getValue("theCategory");
        String cycleTime = ixbElement.getValue("cycleTime");
        String resolutionDate = ixbElement.getValue("resolutionDate");
        String requester = ixbElement.getValue("requester");
        String theConfirmationCategory = ixbElement.getValue("theConfirmationCategory");
        String theIssuePriority = ixbElement.getValue("theIssuePriority");
        String recurring = ixbElement.getValue("recurring");
        String needDate = ixbElement.getValue("needDate");
        String occurrenceDate = ixbElement.getValue("occurrenceDate");

        // Existing values are turned into strings before comparison. A null becomes "", a
        // timestamp becomes its getTime() milliseconds, and an enum becomes its toString(). For
        // example, a needDate whose getTime() is 5000 gives "5000", and a null needDate gives "".
        WTChangeIssue cd = (WTChangeIssue) existingObj;

        // dates are compared as their long values
        String siDescription = (cd.getDescription() != null) ? cd.getDescription() : "";
        String siTheCategory = (cd.getCategory() != null) ? cd.getCategory().toString() : "";
        String siCycleTime = (cd.getCycleTime() != null) ? Long.toString(cd.getCycleTime()
            .getTime()) : "";
        String siResolutionDate = (cd.getResolutionDate() != null) ? Long.toString(cd
            .getResolutionDate().getTime()) : "";
        String siRequester = (cd.getRequester() != null) ? cd.getRequester() : "";
        String siTheConfirmationCategory = (cd.getConfirmationCategory() != null) ? cd
            .getConfirmationCategory().toString() : "";
        String siTheIssuePriority = (cd.getIssuePriority() != null) ? cd.getIssuePriority()
            .toString() : "";
        String siRecurring = (cd.getRecurring() != null) ? cd.getRecurring().toString() : "";
        String siNeedDate = (cd.getNeedDate() != null) ? Long
            .toString(cd.getNeedDate().getTime()) : "";
        String siOccurrenceDate = (cd.getOccurrenceDate() != null) ? Long.toString(cd
            .getOccurrenceDate().getTime()) : "";

        // Each call passes the resource bundle, a message key, the incoming value, the existing
        // value, objID and the importer. Every attribute uses its own message key.
        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
            "26", description, siDescription, objID,
            importer);

        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
            "83", theCategory, siTheCategory, objID, importer);

        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
            "85", cycleTime, siCycleTime, objID, importer);

        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
            "86", resolutionDate, siResolutionDate, objID, importer);

        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
            "92", requester, siRequester, objID, importer);

        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
            "93", theConfirmationCategory,
            siTheConfirmationCategory, objID, importer);

        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
            "94", theIssuePriority, siTheIssuePriority, objID,
            importer);

        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
            "74", recurring, siRecurring, objID, importer);

        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
            "73", needDate, siNeedDate, objID, importer);

        // This key is a symbolic name, while the other checks use numeric keys.
        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
            "OCCURRENCE_DATE", occurrenceDate, siOccurrenceDate, objID, importer);

      } finally {
        // Both IDs are cleared even when a check throws, so the next pair does not carry this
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
    // Logs the incoming values before any setter changes the object.
    if (logger.isDebugEnabled()) {
      logAllAttributes(ixbElement);
    }
    WTChangeIssue changeIssue = (WTChangeIssue) obj;
    try {
      // Sets flexible only when the element carries it and the issue has no value yet, so a flag
      // that is already set is never overwritten.
      if ((exists(ixbElement, "flexible")) && (changeIssue.getFlexible() == null)) {
        changeIssue.setFlexible(convertToBoolean(ixbElement.getValue("flexible")));
      }
      if (exists(ixbElement, "description")) {
        changeIssue.setDescription(ixbElement.getValue("description"));
      }

      // Each later block is guarded by exists(). A key missing from the file leaves the object's
      // current value unchanged instead of clearing it.
      if (exists(ixbElement, "changeApplicationLock")) {
        changeIssue.setChangeApplicationLock(convertToLong(ixbElement.getValue("changeApplicationLock")));
      }
      if (exists(ixbElement, "theCategory")) {
        changeIssue.setCategory(Category.toCategory(ixbElement.getValue("theCategory")));
      }
      if (exists(ixbElement, "cycleTime")) {
        changeIssue.setCycleTime(convertToTimestamp(ixbElement.getValue("cycleTime"), false));
      }
      if (exists(ixbElement, "resolutionDate")) {
        // resolutionDate is parsed with getDateFromFormat, while the other timestamps go through
        // convertToTimestamp with false.
        changeIssue.setResolutionDate(getDateFromFormat(ixbElement.getValue("resolutionDate")));
      }
      if (exists(ixbElement, "requester")) {
        changeIssue.setRequester(ixbElement.getValue("requester"));
      }
      if (exists(ixbElement, "theConfirmationCategory")) {
        changeIssue.setConfirmationCategory(ConfirmationCategory.toConfirmationCategory(ixbElement.getValue("theConfirmationCategory")));
      }
      if (exists(ixbElement, "theIssuePriority")) {
        changeIssue.setIssuePriority(IssuePriority.toIssuePriority(ixbElement.getValue("theIssuePriority")));
      }
      if (exists(ixbElement, "recurring")) {
        changeIssue.setRecurring(convertToBoolean(ixbElement.getValue("recurring")));
      }
      if (exists(ixbElement, "needDate")) {
        changeIssue.setNeedDate(convertToTimestamp(ixbElement.getValue("needDate"), false));
      }
      if (exists(ixbElement, "occurrenceDate")) {
        changeIssue.setOccurrenceDate(convertToTimestamp(ixbElement.getValue("occurrenceDate"),
            false));
      }
      // Returns the same instance that was passed in, now changed in place.
      return changeIssue;
    } catch (Exception ex) {
      // A failure in parsing or in a setter is logged and null is returned instead of an
      // exception. Setters that ran before the failure stay applied to the object.
      LogHelper.devExc(ex, "Exception in ExpImpForWTChangeIssueAttr, ob=<" + changeIssue + ">");
      return null;
    }
  }

  /**
   * Logs each named key through the inherited logAttribute. The two investigation keys at the end
   * are neither written by exportAttribute nor read by importAttribute in this class.
   */
  private void logAllAttributes(IxbElement ixbElement) throws WTException {
    logAttribute(logger, ixbElement, "description");
    logAttribute(logger, ixbElement, "theCategory");
    logAttribute(logger, ixbElement, "cycleTime");
    logAttribute(logger, ixbElement, "resolutionDate");
    logAttribute(logger, ixbElement, "requester");
    logAttribute(logger, ixbElement, "theConfirmationCategory");
    logAttribute(logger, ixbElement, "theIssuePriority");
    logAttribute(logger, ixbElement, "recurring");
    logAttribute(logger, ixbElement, "needDate");
    logAttribute(logger, ixbElement, "occurrenceDate");
    logAttribute(logger, ixbElement, "investigationCompleted");
    logAttribute(logger, ixbElement, "investigationRequired");
  }
}
