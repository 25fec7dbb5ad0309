package wt.change2.ixb.attr;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.Iterator;
import java.util.List;

import wt.change2.WTChangeProposal;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ElementImporter;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.util.WTException;

/**
 * Attribute handler for WTChangeProposal. It builds on ExpImpChangeHelper rather than the flexible
 * helper, so no flexible value is written or read.
 */
@ExportableType(
        handlerType="Attribute",
        className=wt.change2.WTChangeProposal.class, generateCode = false, superClass =
        ExpImpChangeHelper.class
)
public class ExpImpForWTChangeProposalAttr extends _ExpImpForWTChangeProposalAttr {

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
    // Exceptions are logged, not rethrown. The element then keeps only the values added before the
    // failure.
    try {
      WTChangeProposal changeProposal = (WTChangeProposal) obj;
      ixbElement.addValue("description", changeProposal.getDescription());
      ixbElement.addValue("changeApplicationLock", changeProposal.getChangeApplicationLock());
      ixbElement.addValue("resolutionDate", convertToString(changeProposal.getResolutionDate(),
          true));
    } catch (Exception ex) {
      LogHelper.devExc(ex, "Exception in ExpImpForWTChangeProposalAttr, ob=<" + obj + ">");
    }
  }

  /**
   * Checks only description and resolutionDate. The superclass batch check is not called here.
   */
  public void checkConflictForAttributeBatch(List<IxbHndHelper.ElementObjectPair> v, Importer importer, ElementImporter ei) throws
      WTException {
    Iterator<IxbHndHelper.ElementObjectPair> i = v.iterator();
    while (i.hasNext()) {
      IxbHndHelper.ElementObjectPair pair = i.next();
      IxbElement ixbElement = pair.element;
      Object existingObj = pair.object;
      // A pair with no existing object has nothing to conflict with.
      if (existingObj == null) continue;
      try {
        // objID is read after the display ID is set. Without an ElementImporter, it is whatever
        // the conflict set already holds.
        if (ei != null) {
          importer.generalConflictSet.setCurrentObjectID(ei.getObjectDisplayID(ixbElement,
              importer));
        }
        importer.setCurrentObjId(ixbElement);
        String objID = importer.generalConflictSet.getCurrentObjectID();
        String description = ixbElement.getValue("description");
        WTChangeProposal cd = (WTChangeProposal) existingObj;
        // The existing description is passed unchanged, with no "" substitution. The date is
        // compared as its millisecond value.
        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
            "26", description, cd.getDescription(), objID,
            importer);
        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
            "86",
            ixbElement.getValue("resolutionDate"),
            (cd.getResolutionDate() != null) ? Long.toString(cd.getResolutionDate().getTime()) : "",
            objID, importer);
      } finally {
        // Reset in finally so that the next pair starts without this element's ID.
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
    WTChangeProposal changeProposal = (WTChangeProposal) obj;
    try {
      // Description is applied whenever its value is non-null. The other attributes use the exists
      // check instead.
      String description = ixbElement.getValue("description");
      if (description != null) {
        changeProposal.setDescription(description);
      }

      if (exists(ixbElement, "changeApplicationLock")) {
        changeProposal.setChangeApplicationLock(convertToLong(ixbElement.getValue("changeApplicationLock")));
      }
      if (exists(ixbElement, "resolutionDate")) {
        // resolutionDate is parsed with getDateFromFormat, so the exported string must be in a
        // form it accepts.
        changeProposal.setResolutionDate(getDateFromFormat(ixbElement.getValue("resolutionDate")));
      }
      return changeProposal;
    } catch (Exception ex) {
      // A failure is logged and null is returned. Earlier setters stay applied to the proposal.
      LogHelper.devExc(ex, "Exception in ExpImpForWTChangeProposalAttr, ob=<" + changeProposal + ">");
      return null;
    }
  }
}
