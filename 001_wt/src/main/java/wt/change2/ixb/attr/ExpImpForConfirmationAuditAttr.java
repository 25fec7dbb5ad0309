/*
 * Exports and imports a ConfirmationAudit through reflective getConfirmationAudit and
 * setConfirmationAudit calls, so any object class with those methods can use it. Export writes
 * four child values: newValue, oldValue, changeDate and user. The batch conflict check compares
 * those values with the audit the object already holds. Import leaves the object alone when the
 * whole audit tag is absent, clears the audit when all four values are null, and otherwise creates
 * an audit if needed and sets only the fields whose tags exist. Conversion, existence and logging
 * helpers come from the inherited helper class.
 */
package wt.change2.ixb.attr;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.sql.Timestamp;
import java.util.List;

import org.apache.log4j.Logger;

import wt.change2.ConfirmationAudit;
import wt.facade.ixb.IxbElement;
import wt.fc.EnumeratedType;
import wt.fc.EnumeratedTypeUtil;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ElementImporter;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.log4j.LogR;
import wt.util.WTException;

/**
 * Exports and imports the ConfirmationAudit of objects exposing
 * getConfirmationAudit/setConfirmationAudit, accessed by reflection.
 */
@ExportableType(handlerType = "Attribute", className = wt.change2.ConfirmationAudit.class, generateCode = false,superClass=ExpImpChangeHelper.class)
public class ExpImpForConfirmationAuditAttr extends _ExpImpForConfirmationAuditAttr {
	/**
	 * Debug level on this logger decides whether the four audit values are dumped on export and
	 * import.
	 */
	private static final Logger logger = LogR.getLogger(ExpImpForConfirmationAuditAttr.class.getName());
	
	@Override
	public void exportAttribute(Object object, IxbElement element, Exporter exporter) throws WTException {
		// This call sits outside the try, so a failed reflective lookup reaches the caller as a
		// WTException instead of only being logged.
		ConfirmationAudit ca = getConfirmationAudit(object);

		try {
			if (ca == null) {
				// Null is written for all four paths when there is no audit, which matches the
				// all-null case that importAttribute treats as clearing the audit.
				element.addValue("theConfirmationAudit/newValue", null);
				element.addValue("theConfirmationAudit/oldValue", null);
				element.addValue("theConfirmationAudit/changeDate", null);
				element.addValue("theConfirmationAudit/user", null);
			}
			else {
				element.addValue("theConfirmationAudit/newValue", convertToString(ca.getNewValue(), true));
				element.addValue("theConfirmationAudit/oldValue", convertToString(ca.getOldValue(), true));
				element.addValue("theConfirmationAudit/changeDate", convertToString(ca.getChangeDate(), true));
				element.addValue("theConfirmationAudit/user", convertToString(ca.getUser()));
			}
			
			if (logger.isDebugEnabled()) {
				logAllAttributes(element);
			}
		} catch (Exception exc) {
			// Conversion failures are logged and swallowed, so export carries on with whatever
			// values were already added.
			LogHelper.devExc(exc, "Exception in ExpImpForConfirmationAuditAttr, bda=<" + ca + "> for ChangeIssue obj=<" + object + ">");
		}
	}


	public void checkConflictForAttributeBatch(List<IxbHndHelper.ElementObjectPair> theElementObjectPairs, Importer importer, ElementImporter mh) throws WTException {
		for (IxbHndHelper.ElementObjectPair pair : theElementObjectPairs) {
			IxbElement element = pair.element;
			Object object = pair.object;

			if (object != null) {
				try {
					// Store the current object being conflict check - used to build informative debug log message
					if (mh != null) {
						importer.generalConflictSet.setCurrentObjectID(mh.getObjectDisplayID(element, importer));
					}
					String objectKey = importer.generalConflictSet.getCurrentObjectID();
					
					importer.setCurrentObjId(element);
					
					// Comparison happens only when the object already has an audit; an object
					// without one never gets an audit conflict reported, whatever the XML holds.
					ConfirmationAudit ca = getConfirmationAudit(object);
					if (ca != null) {
						String newValue = element.getValue("theConfirmationAudit/newValue");
						String oldValue = element.getValue("theConfirmationAudit/oldValue");
						String changeDate = element.getValue("theConfirmationAudit/changeDate");
						String user = element.getValue("theConfirmationAudit/user");

						// Existing values become strings for comparison: an enumerated type gives
						// its string value, the change date gives epoch milliseconds from getTime
						// (a timestamp 1500 ms after the epoch gives "1500"), and the user uses
						// toString.
						String existingNewValue = ca.getNewValue() == null ? null : ca.getNewValue().getStringValue();
						String existingOldValue = ca.getOldValue() == null ? null : ca.getOldValue().getStringValue();
						String existingChangeDate = ca.getChangeDate() == null ? null : Long.toString(ca.getChangeDate().getTime());
						String existingUser = ca.getUser() == null ? null : ca.getUser().toString();

						IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "87", newValue, existingNewValue, objectKey, importer);
						IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "88", oldValue, existingOldValue, objectKey, importer);
						IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "89", changeDate, existingChangeDate, objectKey, importer);
						IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "90", user, existingUser, objectKey, importer);
					}
				}
				finally {
					// The finally block clears the shared current-object ID even when a comparison
					// throws.
					importer.generalConflictSet.setCurrentObjectID("");
					importer.setCurrentObjId(null);
				}
			}
		}
	}


	@Override
	public Object importAttribute(Object object, IxbElement element, Importer importer) throws WTException {
		if (logger.isDebugEnabled()) {
			logAllAttributes(element);
		}
		
		// If the whole audit tag is absent, the object comes back unchanged and keeps any existing
		// audit.
		if( ! exists( element, "theConfirmationAudit" ) ) {
			return object;
		}
		
		// This is read before the try, so a reflection failure propagates instead of turning into
		// a null return.
		ConfirmationAudit ca = getConfirmationAudit(object);

		try {
			EnumeratedType newValue = EnumeratedTypeUtil.toEnumeratedType(element.getValue("theConfirmationAudit/newValue"));
			EnumeratedType oldValue = EnumeratedTypeUtil.toEnumeratedType(element.getValue("theConfirmationAudit/oldValue"));
			Timestamp changeDate = convertToTimestamp(element.getValue("theConfirmationAudit/changeDate"), false);
			String user = element.getValue("theConfirmationAudit/user");

			// Only when all four values are null is the audit removed; a single non-null value
			// keeps or creates one.
			if(newValue==null && oldValue==null && changeDate==null && user==null ) {
				setConfirmationAudit(object,null);
			}
			else {
		
				// The new audit is attached before its fields are set, and the setters below
				// change this same instance.
				if (ca == null) {
					ca = ConfirmationAudit.newConfirmationAudit();
					setConfirmationAudit(object,ca);
				}
				
				// Each field is overwritten only when its tag exists, so a field missing from the
				// XML keeps the value the existing audit already had.
				if (exists(element, "theConfirmationAudit/newValue")) {
					ca.setNewValue(newValue);
				}

				if (exists(element, "theConfirmationAudit/oldValue")) {
					ca.setOldValue(oldValue);
				}
				
				if (exists(element, "theConfirmationAudit/changeDate")) {
					ca.setChangeDate(changeDate);
				}
			
				if (exists(element, "theConfirmationAudit/user")) {
					ca.setUser(convertToPrincipalRef(user));
				}
			}

		} catch (Exception exc) {
			LogHelper.devExc(exc, "Exception in ExpImpForConfirmationAuditAttr, confirmationAudit=<" + ca + "> for ChangeIssue obj=<" + object + ">");
			// Null tells the caller the import of this attribute failed; the exception itself is
			// only logged.
			return null;
		}

		return object;
	}


	/**
	 * The public no-argument getter is looked up on the runtime class, and lookup or invocation
	 * failures are rethrown as WTException.
	 */
	private ConfirmationAudit getConfirmationAudit(Object object) throws WTException {
		try {
			return (ConfirmationAudit) object.getClass().getMethod("getConfirmationAudit").invoke(object);
		}
		catch (Exception e) {
			throw e instanceof WTException ? (WTException)e : new WTException(e);
		}
	}
	
	/**
	 * The setter must take exactly ConfirmationAudit as its parameter type, or the lookup fails
	 * and is rethrown as WTException.
	 */
	private void setConfirmationAudit(Object object, ConfirmationAudit theConfirmationAudit) throws WTException {
		try {
			object.getClass().getMethod("setConfirmationAudit", ConfirmationAudit.class).invoke(object, theConfirmationAudit);
		}
		catch (Exception e) {
			throw e instanceof WTException ? (WTException)e : new WTException(e);
		}
	}
	
	

	private void logAllAttributes(IxbElement element) throws WTException {
		logAttribute(logger, element, "theConfirmationAudit/newValue");
		logAttribute(logger, element, "theConfirmationAudit/oldValue");
		logAttribute(logger, element, "theConfirmationAudit/changeDate");
		logAttribute(logger, element, "theConfirmationAudit/user");
	}

}
