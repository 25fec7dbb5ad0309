package wt.access.bac;

import com.ptc.windchill.bac.BACDeleteInfo;
import com.ptc.windchill.bac.BACDeleteRecord;
import com.ptc.windchill.bac.delegates.BACDeleteTrackingDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.access.AccessControlEvent;
import wt.access.AccessControlRule;
import wt.access.AccessPolicyRule;
import wt.access.WTAclEntry;
import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import wt.facade.ixb.IxbElement;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.identity.IdentityFactory;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.impl.doc.IxbDomDocument;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.IxbHelper;
import wt.log4j.LogR;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.org.ixb.handlers.forattributes.ExpImpForWTPrincipalReferenceAttr;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

/**
 * BAC delete tracking delegate for PACR - listens to AccessControlEvent.DELETE_POLICY_RULE event
 *
 */
public class BACPACRDeleteTrackingDelegate implements BACDeleteTrackingDelegate {

    private static final String CLASSNAME = BACPACRDeleteTrackingDelegate.class.getName();
    private static final Logger logger = LogR.getLogger(CLASSNAME);
    /**
     * Timing goes to its own ".performance" category, so it can be switched on apart from the main
     * debug log.
     */
    private static final Logger performanceLogger = LogR.getLogger(CLASSNAME + ".performance");

    /***
     * Returns the delete info from the AccessControlEvent.DELETE_POLICY_RULE event
     */
    public Map<Persistable, BACDeleteRecord> getDeleteInfo(Object event) throws WTException {

        // This is taken before any check, but the elapsed time is logged only on the full path;
        // every early return skips it.
        long startTime = System.currentTimeMillis();
        // checks the parameters
        if (!(event instanceof AccessControlEvent)) {
            if (logger.isDebugEnabled()) {
                if (event == null)
                    logger.debug("BACPACRDeleteTrackingDelegate: received a null event");
                else
                    logger.debug("BACPACRDeleteTrackingDelegate: received an event of type " + event.getClass().getName() + "(!= AccessControlEvent) - ignoring");
            }
            // Anything that is not an AccessControlEvent, including null, yields null rather than
            // an empty map, so callers must test for null.
            return null;
        }

        // cast the object
        AccessControlEvent acEvent = (AccessControlEvent) event;
        // Only the exact event type "DELETE_POLICY_RULE" is handled; every other access event
        // returns null.
        if (!acEvent.getEventType().equals("DELETE_POLICY_RULE")) {
            // not interested
            if (logger.isDebugEnabled()) {
                logger.debug("BACPACRDeleteTrackingDelegate: received an event with key != DELETE_POLICY_RULE - ignoring");
            }
            return null;
        }

        Object obj = acEvent.getEventTarget();

        if (obj == null) {
            if (logger.isDebugEnabled()) {
                logger
                        .debug("BACPACRDeleteTrackingDelegate: received an event with null target object - ignoring");
            }
            return null;
        }

        // The event target can also be an empty map
        HashMap<AccessControlRule, ArrayList<WTAclEntry>> map = (HashMap) obj;
        // The target is read as a HashMap from each rule to its persisted entries. An empty map
        // yields null, like the other ignored cases.
        if (map.size() == 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("BACPACRDeleteTrackingDelegate: received an event with empty target object - ignoring");
            }
            return null;
        }

        // Map of all deleteInfos related to this event:    map entry (WTAclEntry) --> deleteRecord
        Map<Persistable, BACDeleteRecord> deleteInfosMap = new HashMap<Persistable, BACDeleteRecord>() {
        };

        // Get the entries in the map
        for (final Map.Entry<AccessControlRule, ArrayList<WTAclEntry>> acr : map.entrySet()) {

            AccessControlRule controlRule = acr.getKey();
            ArrayList<WTAclEntry> entries = acr.getValue();

            //Get the domain from the AccessControlRule
            AdminDomainRef domainRef = controlRule.getDomainRef();
            // The container comes from the rule's domain, so every record built for one rule
            // shares it.
            AdministrativeDomain domain = (AdministrativeDomain) domainRef.getObject();
            WTContainerRef containerRef = domain.getContainerReference();


            // Generate a display identifier for the rule
            WTMessage aclRuleName;
            // Enforcement is switched off so the name is built whatever the session user may read.
            // The finally restores the previous setting even if the call throws.
            boolean access = SessionServerHelper.manager.setAccessEnforced(false);

            try {
                // ignore access control
                aclRuleName = (WTMessage) IdentityFactory.getDisplayIdentifier(controlRule);
            } finally {
                // revert access control
                SessionServerHelper.manager.setAccessEnforced(access);
            }


            // From the persisted Policies, we can recover the ACL there policy belongs to
            AccessPolicyRule owningPolicy = (AccessPolicyRule) entries.get(0).getAcl();
            // The policy is taken from the first entry alone, so the list must not be empty and
            // every entry of a rule must share one ACL.
            ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier(owningPolicy);
            String oidAsString = oid.idAsString();


            // This is kept as the text "true" or "false" because it goes both into the key and
            // into each record.
            String isAllExceptPrincipalAsString = controlRule.isAllExceptPrincipal() ? "true" : "false";

            // add the principal oid to make sure the BAC key is unique
            ObjectIdentifier principalOid = (ObjectIdentifier) controlRule.getPrincipalRef().getKey();
            String principalOidAsString = principalOid.idAsString();

            // Build a key for our BAC (will be used for the delete)
            String bacKey = oidAsString + "," + isAllExceptPrincipalAsString + "," + principalOidAsString;

            // Every entry of one rule gets the same key and display name, e.g. "<policy
            // oid>,false,<principal oid>"; the records differ only by the entry they reference.
            for (WTAclEntry policyEntry : entries) {

                // Create a deleteInfo for each persisted rule ("aclentry") from the AccessControlRule
                BACDeleteInfo deleteInfo = null;
                try {
                    // A veto here is rethrown as WTException, so the whole event fails and no
                    // partial map is returned.
                    deleteInfo = BACDeleteInfo.newBacDeleteInfo(containerRef, aclRuleName, bacKey);
                    if (logger.isTraceEnabled()) {
                        logger.trace("deleteInfo created: " + deleteInfo);
                    }
                } catch (WTPropertyVetoException e) {
                    throw new WTException(e);
                }

                // Create a deleteRecord common to this particular rule ("aclEntry")
                BACPACRDeleteRecord deleteRecord = BACPACRDeleteRecord.newPACRDeleteRecord(ObjectReference.newObjectReference(policyEntry), deleteInfo);

                // Set some custom attributes
                try {
                    deleteRecord.setTypeId(controlRule.getTypeId());
                    deleteRecord.setStateName(owningPolicy.getSelector().getStateName());
                    deleteRecord.setDomainPath(AdministrativeDomainHelper.manager.getDomainPath(domainRef));
                    deleteRecord.setIsAllExceptPrincipal(isAllExceptPrincipalAsString);
                    deleteRecord.setContainerPath(WTContainerHelper.getPath(containerRef));

                    // The resolved principal is used only for its class name further down.
                    WTPrincipal principal = null;

                    //Extract principal object using principal reference
                    WTPrincipalReference wtPrincipalRef = controlRule.getPrincipalRef();

                    //Extract principal object from principal reference object
                    access = SessionServerHelper.manager.setAccessEnforced(false);
                    try {
                        // ignore access control while retrieving principal
                        principal = wtPrincipalRef.getPrincipal();
                    } finally {
                        // revert access control
                        SessionServerHelper.manager.setAccessEnforced(access);

                    }

                    //Export the WTPrincipalReference into a dummy element to introspect its attributes
                    IxbDomDocument dummyDoc = (IxbDomDocument) IxbHelper.newIxbDocument();
                    // The document and the "dummy" element only receive the handler's output so it
                    // can be read back; nothing is exported.
                    IxbElement wtPrincipalReference = dummyDoc.createElement("dummy");
                    Exporter exporter = IxbHelper.newExporter(null, containerRef, null, null);  //Dummy exporter

                    //create DOM handler for WTPrincipalReference object
                    ExpImpForWTPrincipalReferenceAttr handler = new ExpImpForWTPrincipalReferenceAttr();
                    handler.exportAttribute(wtPrincipalRef, wtPrincipalReference, exporter);    //wtPrincipalReference will be populated with attributes of WTPrincipalReference

                    // the sub-tree created by the handler is rooted at 'WTPrincipalReference'
                    IxbElement subTree = wtPrincipalReference.getElement("WTPrincipalReference");

                    // Blank values become null, so a missing field and an empty one are stored
                    // alike. Some fields come from child values and others from attributes of the
                    // same element.
                    String is_internal = verifyIfempty(subTree.getAttribute("isInternal"));
                    String groupName = verifyIfempty(subTree.getValue("groupName"));
                    String groupType = verifyIfempty(subTree.getValue("groupType"));
                    String displayName = verifyIfempty(subTree.getValue("name"));
                    String ufid = verifyIfempty(subTree.getValue("ufid"));
                    String name = verifyIfempty(subTree.getAttribute("name"));
                    String userEmail = verifyIfempty(subTree.getAttribute("userEmail"));
                    String fullName = verifyIfempty(subTree.getAttribute("fullName"));
                    String surname = verifyIfempty(subTree.getAttribute("surname"));
                    String disabled = verifyIfempty(subTree.getAttribute("disabled"));
                    String principalStatus = verifyIfempty(subTree.getAttribute("principalStatus"));

                    //if user name is in Element's Value then take it from Value else from Element's attribute
                    String principalName = (displayName != null && !displayName.isEmpty()) ? displayName : name;

                    deleteRecord.setDisabled(disabled);
                    deleteRecord.setPrincipalName(principalName);
                    deleteRecord.setPrincipalUfid(ufid);

                    deleteRecord.setPrincipalClass(principal.getClass().getName());
                    // This is set to the rule's container path, the same value given to
                    // setContainerPath above.
                    deleteRecord.setPrincipalContainerpath(WTContainerHelper.getPath(containerRef));

                    // Custom attributes
                    deleteRecord.setGroupName(groupName);
                    deleteRecord.setGroupType(groupType);
                    deleteRecord.setPrincipalFullName(fullName);
                    deleteRecord.setPrincipalSurName(surname);
                    deleteRecord.setUserEmail(userEmail);
                    deleteRecord.setPrincipalStatus(principalStatus);
                    deleteRecord.setPrincipalIsInternal(is_internal);

                    // This is logged at info for every entry, not only when debug is on.
                    logger.info("BACPACRDeleteRecord object is created successfuly.");
                } catch (WTPropertyVetoException e) {
                    throw new WTException(e);
                }

                // Add the deleterecord to the map
                deleteInfosMap.put(policyEntry, deleteRecord);
            }

        }


        if (logger.isDebugEnabled()) {
            logger.debug("Number of deleteInfos = " + deleteInfosMap.size());
        }

        if (performanceLogger.isDebugEnabled()) {
            long endTime = System.currentTimeMillis();
            long duration = endTime - startTime;
            StringBuilder sb = new StringBuilder();
            sb.append("getDeleteInfo: Time spent to create " + deleteInfosMap.size() + " deleteInfos = ");
            sb.append(String.valueOf(duration));
            sb.append(" ms");
            performanceLogger.debug(sb.toString());
        }

        // Keys are the WTAclEntry objects, one record per entry; a repeated entry keeps only the
        // record built last.
        return deleteInfosMap;
    }

    /**
     * Verify if string value is empty
     *
     * @param str - String to be verified for empty value
     * @return String if not empty, otherwise null
     */

    private String verifyIfempty(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        return str;
    }
}
