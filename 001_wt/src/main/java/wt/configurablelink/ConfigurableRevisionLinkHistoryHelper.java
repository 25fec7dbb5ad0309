package wt.configurablelink;

import com.ptc.core.meta.server.TypeIdentifierUtility;

import java.util.Iterator;

import org.apache.log4j.Logger;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.admin.AdminDomainRef;
import wt.admin.DomainAdministered;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.inf.container.WTContained;
import wt.log4j.LogR;
import wt.org.WTPrincipalReference;
import wt.pds.StatementSpec;
import wt.query.ClassAttribute;
import wt.query.OrderBy;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.VersionReference;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * Builds, saves and reads ConfigurableRevisionLinkHistory records, which are keyed by the branch
 * of role A.
 */
public class ConfigurableRevisionLinkHistoryHelper {

    private static final Logger log = LogR.getLogger(ConfigurableRevisionLinkHistoryHelper.class.getName());

	/**
	 * @param roleAObject roleAObject of the ConfigurableRevisionLink
	 * @param roleBObject roleBObject of the ConfigurableRevisionLink
	 * @return ConfigurableRevisionLinkHistory
	 * @exception wt.util.WTException
	 */
	public static ConfigurableRevisionLinkHistory newConfigurableRevisionLinkHistory(Iterated roleAObject, Iterated roleBObject) throws WTException {
		return ConfigurableRevisionLinkHistory.newConfigurableRevisionLinkHistory(roleAObject, roleBObject);
	}

	/**
	 * Get the associated ConfigurableRevisionLink history for an iterated in Last to first ordering of creation. If the
     * the logged in user does not have read permission on the ConfigurableRevisionLink then an empty collection is returned.
     *
	 * @param iterated - The iterated whose link creation history is to be retrieved.
	 * @return Collection of ConfigurableRevisionLinkHistory objects
	 * @exception wt.util.WTException - Exception
	 */
	public static WTCollection getRevisionLinkHistory(Iterated iterated) throws WTException {

        // Without read permission the caller gets an empty list rather than an error, so an empty
        // result can also mean no access.
        if (!hasConfigurableRevisionLinkReadAccess(iterated)) {
            return new WTArrayList();
        }

        //Branch identifier is retrieved from original BO if working copy
        if (iterated instanceof Workable) {
            // A working copy has its own branch, while history is recorded against the original;
            // only a copy checked out by the current principal is mapped back.
            if (WorkInProgressHelper.isCheckedOut((Workable)iterated, SessionHelper.getPrincipal()) && WorkInProgressHelper.isWorkingCopy((Workable)iterated)) {
                iterated = (Iterated)WorkInProgressHelper.service.originalCopyOf((Workable)iterated);
            }
        }

        //Get the branch id of the iterated
        long branchId = iterated.getBranchIdentifier();

        //Get the QuerySpec to query on ConfigurableRevisionLinkHistory where roleA branch identifier is equal to branchIdentifier
        QuerySpec querySpec = new QuerySpec(ConfigurableRevisionLinkHistory.class);

        // Query ConfigurableRevisionLinkHistory where roleAVerRef.branchId = iterated branchIdentifier
        SearchCondition searchRoleAVerRefBranchId = new SearchCondition(ConfigurableRevisionLinkHistory.class,
                                                                        "roleAVerRef.key.branchId",
                                                                        SearchCondition.EQUAL,
                                                                        branchId);
        // Index 0 is ConfigurableRevisionLinkHistory, the only class in the from clause.
        querySpec.appendWhere(searchRoleAVerRefBranchId, new int[] {0});

        // The creation stamp is added to the select list so that it can be ordered on, so each
        // result row is an Object array with the history object at index 0.
        ClassAttribute creationDate = new ClassAttribute(WTObject.class, "thePersistInfo.createStamp");
        try {
            creationDate.setColumnAlias("CREATESTAMPA2");
            querySpec.appendSelect(creationDate, true);
        } catch (WTPropertyVetoException wtpve) {
            throw new WTException(wtpve);
        }

        // Order by createSamp in Last to First ordering
        OrderBy orderBy1 = new OrderBy(creationDate, true);
        querySpec.appendOrderBy(orderBy1, new int[] {0});

        // execute the query
        QueryResult queryResult = PersistenceHelper.manager.find((StatementSpec)querySpec);

        WTCollection uniqueCollection = new WTArrayList(queryResult.size());

        //Retrieve result objects and add them to the collection
        while (queryResult.hasMoreElements()) {
            Object[] queryResultObject = (Object[])queryResult.nextElement();
            ConfigurableRevisionLinkHistory ConfigurableRevisionLinkHistory1 = (ConfigurableRevisionLinkHistory)queryResultObject[0];
            uniqueCollection.add(ConfigurableRevisionLinkHistory1);
        }
        return uniqueCollection;
    }


    /**
     * Determines if the logged in user has read permission on the ConfigurableRevisionLink linking to or from the iterated.
     *
     * @param persistable - The iterated or ConfigurableRevisionLink on which permission is being determined.
     * @return boolean access flag
     * @exception wt.util.WTException
     */
    private static boolean hasConfigurableRevisionLinkReadAccess(Persistable persistable) throws WTException {
          // The object must be DomainAdministered; when it has no domain, it must also be
          // WTContained so that its container's default domain can stand in.
          boolean READ_ACCESS_GRANTED = true;

          //if iterated is a workingCopy the domain is retrieved off of the original BO
          if (persistable instanceof Workable && WorkInProgressHelper.isWorkingCopy((Workable)persistable)) {
              persistable = WorkInProgressHelper.service.originalCopyOf((Workable)persistable);
          }

          AdminDomainRef adminRef = ((DomainAdministered)persistable).getDomainRef();

          if (adminRef == null) {
              adminRef = ((WTContained)persistable).getContainer().getDefaultDomainReference();
          }

          // Permission is asked for the link class in that domain, not for any single link
          // instance.
          String clsName = ConfigurableRevisionLink.class.getName();

          //check for ConfigurableRevisionLink widget read permission
          READ_ACCESS_GRANTED = AccessControlHelper.manager.hasAccess(SessionHelper.getPrincipal(), clsName, adminRef, null, AccessPermission.READ);
          if (!READ_ACCESS_GRANTED) {
              log.debug("Read permission on ConfigurableRevisionLink not available for user");
          }

          return READ_ACCESS_GRANTED;
    }


    /**
     * Constructs ConfigurableRevisionLinkHistory for the given link.
     *
     * @param link the ConfigurableRevisionLink for which the history is created
     * @param eventName the event type recorded on the history
     * @return the history, or null if role A is a working copy
     * @exception wt.util.WTException
     */
    private static ConfigurableRevisionLinkHistory createRevisionLinkHistory(ConfigurableRevisionLink link, String eventName) throws WTException {

        // Role A must be an Iterated and its reference a VersionReference, since both are cast
        // without a check.
        Iterated roleAObject = (Iterated)link.getRoleAObject();

        //If role A is working coppy do not create link history
        if (roleAObject instanceof Workable && WorkInProgressHelper.isWorkingCopy((Workable)roleAObject)) {
            return null;
        }

        Iterated roleBObject = null;

        //Set entry for roleBObject
        boolean access = false;
        // Role B is read with access checks turned off, so the history still names role B even
        // when the current user cannot read it. The previous setting is restored even when the
        // read fails.
        access = SessionServerHelper.manager.setAccessEnforced(false);
        try {
            roleBObject = (Iterated)link.getRoleBObject();
        } finally {
            SessionServerHelper.manager.setAccessEnforced(access);
        }

        //set entry for verRoleAVerRef
        VersionReference roleAVerRef = (VersionReference)link.getRoleAObjectRef();

        //Create ConfigurableRevisionLinkHistory object
        ConfigurableRevisionLinkHistory ConfigurableRevisionLinkHistory1 = ConfigurableRevisionLinkHistoryHelper.newConfigurableRevisionLinkHistory(roleAObject, roleBObject);

        try {
            //roleAVerRef
            ConfigurableRevisionLinkHistory1.setRoleAVerRef(roleAVerRef);

            // event
            ConfigurableRevisionLinkHistory1.setEventType(eventName);

            // set event creator
            WTPrincipalReference wtPrincipalReference = WTPrincipalReference.newWTPrincipalReference(SessionHelper.getPrincipal());
            ConfigurableRevisionLinkHistory1.setPrincipal(wtPrincipalReference);

            //The link type to be saved on history
            String linkType = TypeIdentifierUtility.getTypeIdentifier(link).toExternalForm();
            ConfigurableRevisionLinkHistory1.setLinkType(linkType);

        } catch (WTPropertyVetoException wtpve) {
            throw new WTException(wtpve);
        }

        return ConfigurableRevisionLinkHistory1;
    }


   /**
    * Adds add operation history for a collection of ConfigurableRevisionLinks.
    *
    * @param A collection of ConfigurableRevisionLinks to which the history is being added.
    * @exception - wt.util.WTException
    */
    protected static void addHistoryByAddOperation(WTCollection collection) throws WTException {
        // A null or empty collection saves nothing.
        if (collection == null || collection.isEmpty()) {
            return;
        }
        //Convert collection
        WTCollection param = new WTArrayList(collection.size());
        for (Iterator iter = collection.iterator(); iter.hasNext();) {
            // Elements must be ObjectReferences to ConfigurableRevisionLinks. Links whose role A
            // is a working copy are skipped, so param may hold fewer items than the input.
            ObjectReference row = (ObjectReference)iter.next();
            ConfigurableRevisionLink ConfigurableRevisionLink = (ConfigurableRevisionLink)row.getObject();
            ConfigurableRevisionLinkHistory VerToVerLink1 = createRevisionLinkHistory(ConfigurableRevisionLink, "Create");
            if (VerToVerLink1 != null)
                param.add(VerToVerLink1);
        }

        //Persist the ConfigurableRevisionLinkHistory collection
        PersistenceHelper.manager.save(param);
    }


   /**
    * Adds delete operation history for a collection of ConfigurableRevisionLinks.
    *
    * @param A collection of ConfigurableRevisionLinks to which the history is being added.
    * @exception - wt.util.WTException
    */
    protected static void addHistoryByDeleteOperation(WTCollection collection) throws WTException {
       // Same as the add case, except that the event is recorded as "Delete".
       if (collection == null || collection.isEmpty()) {
            return;
        }

        //convert collection
        WTCollection param = new WTArrayList(collection.size());
        for (Iterator iter = collection.iterator(); iter.hasNext();) {
         ObjectReference row = (ObjectReference)iter.next();
         ConfigurableRevisionLink ConfigurableRevisionLink = (ConfigurableRevisionLink)row.getObject();
         ConfigurableRevisionLinkHistory VerToVerLink1 = createRevisionLinkHistory(ConfigurableRevisionLink, "Delete");
         if (VerToVerLink1 != null)
            param.add(VerToVerLink1);
        }
        //Save the ConfigurableRevisionLinkHistory collection
        PersistenceHelper.manager.save(param);
    }

}
