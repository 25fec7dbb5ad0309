/*
 * Exports and imports the business decision audit of a ChangeRequest2 as four values under
 * "businessDecisionAudit": newValue, oldValue, changeDate and user. Export writes the string
 * values of the two enumerated values, the change date as epoch milliseconds and the user
 * reference's string form. Import parses the same strings back and sets the rebuilt audit on the
 * request. The batch conflict check compares those four strings against the audit already held by
 * the existing request. Export and import failures are logged through LogHelper.devExc rather than
 * thrown.
 */
package wt.change2.ixb.attr;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.sql.Timestamp;
import java.util.List;

import wt.change2.BusinessDecisionAudit;
import wt.change2.ChangeRequest2;
import wt.facade.ixb.IxbElement;
import wt.fc.EnumeratedTypeUtil;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.ReferenceFactory;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ElementImporter;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.org.WTPrincipalReference;
import wt.util.WTException;

/**
 * Export/Import for the business decision audit of a ChangeRequest2
 *
 */
@ExportableType(handlerType = "Attribute", className = ChangeRequest2.class, generateCode = false)
public class ExpImpForBusinessDecisionAuditAttr extends _ExpImpForBusinessDecisionAuditAttr {

    @Override
    public void exportAttribute(Object obj, IxbElement element, Exporter exporter) throws WTException {
        BusinessDecisionAudit bda = null;
        try {
            ChangeRequest2 cr = (ChangeRequest2) obj;
            bda = cr.getBusinessDecisionAudit();
            // A request without an audit exports nothing for this attribute, so no
            // "businessDecisionAudit" element is written.
            if (bda == null)
                return;
            // Any exception in these steps, for example a null value on the audit, is logged below
            // and stops further writing; values already added stay in the element.
            element.addValue("businessDecisionAudit/newValue", bda.getNewValue().getStringValue());
            element.addValue("businessDecisionAudit/oldValue", bda.getOldValue().getStringValue());
            // The date is written as raw epoch milliseconds with no time zone offset, and import
            // parses it back the same way, so "5000" round-trips to a timestamp 5000 ms after the
            // epoch.
            element.addValue("businessDecisionAudit/changeDate", Long.toString(bda.getChangeDate().getTime()));
            element.addValue("businessDecisionAudit/user", bda.getUser().toString());
        } catch (Exception e) {
            LogHelper.devExc(e, "Exception in ExpImpForBusinessDecisionAuditAttr, bda=<"
                    + bda + "> for ChangeRequest2 obj=<" + obj + ">");
        }
    }

    @SuppressWarnings("unused")
    public void checkConflictForAttributeBatch(final List<IxbHndHelper.ElementObjectPair> elementObjectPairList, final Importer importer,
            final ElementImporter handler) throws WTException {

        for (IxbHndHelper.ElementObjectPair pair : elementObjectPairList) {
            IxbElement el = pair.element;
            Object obj = pair.object;
            if (obj != null) {
                try {
                    // Without a handler, whatever ID is already set on the conflict set is reused
                    // as the display ID.
                    if (handler != null)
                        importer.generalConflictSet.setCurrentObjectID(handler.getObjectDisplayID(el, importer));
                    String objectDisplayID = importer.generalConflictSet.getCurrentObjectID();
                    importer.setCurrentObjId(el);
                    BusinessDecisionAudit bda = ((ChangeRequest2) obj).getBusinessDecisionAudit();
                    // Conflicts are only checked when the existing request already has an audit;
                    // otherwise the imported values are accepted without comparison.
                    if (bda != null) {
                        String newValue = el.getValue("businessDecisionAudit/newValue");
                        String oldValue = el.getValue("businessDecisionAudit/oldValue");
                        String changeDate = el.getValue("businessDecisionAudit/changeDate");
                        String user = el.getValue("businessDecisionAudit/user");
                        // The existing values are turned into strings exactly as export writes
                        // them, null-safe, so equal audits compare as equal strings.
                        String bdaNewValue = bda.getNewValue() == null ? null : bda.getNewValue().getStringValue();
                        String bdaOldValue = bda.getOldValue() == null ? null : bda.getOldValue().getStringValue();
                        String bdaChangeDate = bda.getChangeDate() == null ? null : Long.toString(bda.getChangeDate().getTime());
                        String bdaUser = bda.getUser() == null ? null : bda.getUser().toString();
                        // Each field is compared separately under its own message key, so one
                        // mismatching field raises one conflict.
                        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                                "87", newValue, bdaNewValue, objectDisplayID, importer);
                        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                                "88", oldValue, bdaOldValue, objectDisplayID, importer);
                        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                                "89", changeDate, bdaChangeDate, objectDisplayID, importer);
                        IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                                "90", user, bdaUser, objectDisplayID, importer);
                    }

                } finally {
                    // Resetting in finally keeps a later pair or a thrown exception from leaving
                    // this pair's ID on the importer.
                    importer.generalConflictSet.setCurrentObjectID("");
                    importer.setCurrentObjId(null);
                }
            }
        }
    }

    @Override
    public Object importAttribute(Object obj, IxbElement element, Importer importer) throws WTException {
        // Without the element the request and any audit it already has are left unchanged.
        if (null == element.getElement("businessDecisionAudit"))
            return obj;
        BusinessDecisionAudit bda = ((ChangeRequest2) obj).getBusinessDecisionAudit();
        if (bda == null) {
            // A fresh audit is created only when the request has none; otherwise the existing
            // audit object is updated in place.
            bda = BusinessDecisionAudit.newBusinessDecisionAudit();
        }
        String newValue = element.getValue("businessDecisionAudit/newValue");
        String oldValue = element.getValue("businessDecisionAudit/oldValue");
        String changeDate = element.getValue("businessDecisionAudit/changeDate");
        String user = element.getValue("businessDecisionAudit/user");
        try {
            bda.setNewValue(EnumeratedTypeUtil.toEnumeratedType(newValue));
            bda.setOldValue(EnumeratedTypeUtil.toEnumeratedType(oldValue));
            // A missing or non-numeric changeDate makes parseLong throw, which sends control to
            // the catch block.
            Timestamp ts = new Timestamp(0);
            ts.setTime(Long.parseLong(changeDate));
            bda.setChangeDate(ts);
            // The user is optional; when absent, an updated existing audit keeps its previous
            // user.
            if (user != null) {
                // The reference string is resolved through ReferenceFactory and its key is taken
                // as the principal's object identifier.
                ObjectIdentifier userId = (ObjectIdentifier) ((ObjectReference) new ReferenceFactory().getReference(user)).getKey();
                bda.setUser(WTPrincipalReference.newWTPrincipalReference(userId));
            }
            ((ChangeRequest2) obj).setBusinessDecisionAudit(bda);
        } catch (Exception e) {
            LogHelper.devExc(e, "Exception in ExpImpForBusinessDecisionAuditAttr, bda=<"
                    + bda + "> for ChangeRequest2 obj=<" + obj + ">");
            // On failure null is returned instead of obj, and the audit is not set on the request,
            // although an existing audit may already hold some of the new values.
            return null;
        }
        return obj;
    }
}
