package wt.change2;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.WTReference;
import wt.fc.collections.WTCollection;
import wt.identity.IdentityFactory;
import wt.inf.container.WTContained;
import wt.log4j.LogR;
import wt.method.MethodLocal;
import wt.query.QuerySpec;
import wt.services.ServiceFactory;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTRuntimeException;
import wt.vc.VersionControlHelper;
import wt.vc.VersionReference;

/**
 * This class is a utility class for the Change process. It currently supports
 * the determination of whether or not an object is being tracked by a Change
 * object, and computes branchIds from collections of Iterated objects.
 *
 */
public class ChangeHelper2 {

    /**
     * Resource bundle that supplies the localized text of the ChangeException2 thrown by
     * isTrackingChange.
     */
    private static final String RESOURCE = "wt.change2.change2Resource";

    /** ChangeService2 reference for use from within methods. */
    public static ChangeService2 service = (ChangeService2) ServiceFactory.getService(ChangeService2.class);

    public static final String CHANGE_SERVICES_LOGGER = "wt.change2";

    private static Logger logger = LogR.getLogger(CHANGE_SERVICES_LOGGER);

    public static final String ALLOW_ORPHANED_CHANGE_TASK_CREATION = "ALLOW_ORPHANED_CHANGE_TASK_CREATION";

    /**
     * Enable/disable HangingChange object
     */
    public static final String hangingChangePrefString = "/wt/change2/hangingChange/TurnOnHangingChange";

    /**
     * Marker instance with no state. Only a reference comparison can tell it apart from other
     * values.
     */
    public static final Object PERSISTABLES_NOT_ADDED = new Object();

    /**
     * Preference flag to override actively tracking change feature
     */
    public static final String OVERRIDE_CHANGE_PREFERENCE_FOR_MIGRATION = "OVERRIDE_CHANGE PREFERENCE_FOR_MIGRATION";

    /**
     * Returns true if the object is being Tracked by a Change object
     * ("on the docket" for a particular change).
     * 
     * @param contained
     *            object to check for a Change (ChangeIssue2, ChangeRequest2, or
     *            ChangeNotice2).
     * @return true if contained is being tracked by a Change object. Otherwise,
     *         returns false.
     * 
     * @exception WTException
     *                if errors occur on the server end.
     * @exception ChangeException2
     *                if input argument values are null.
     */
    public static boolean isTrackingChange(WTContained contained) throws WTException, ChangeException2 {
        // Null is rejected here, so the caller gets a localized ChangeException2 that names the
        // argument type and this method, rather than a failure from inside the service.
        if (contained == null) {
            Object[] params = { "WTContained", "1", "ChangeHelper2.isTrackingChange" };
            throw new ChangeException2(RESOURCE, "23", params);
        }
        return service.getTrackingChange(contained);
    }

    /**
     * Explicitly set an object's resolution date.
     * 
     * @param vci
     *            target change item
     * @param resolutionDate
     *            the resolution date
     * @see VersionableChangeItem
     */
    @Deprecated
    public static void setResolutionDate(VersionableChangeItem vci, Timestamp resolutionDate) {
        vci.setResolutionDate(resolutionDate);
    }

    /**
     * Convenient static method for retrieving resolution date from a change
     * item.
     * 
     * @param vci
     *            target change item
     * @return the resolution date
     * @see VersionableChangeItem
     * 
     */
    public static Timestamp getResolutionDate(VersionableChangeItem vci) {
        // The getter is looked up on the runtime class, so a subclass's public no-argument
        // getResolutionDate is used. Any failure returns null and is logged only at debug level.
        // This covers a null vci, a missing method, a non-Timestamp result and an exception thrown
        // by the getter.
        Timestamp resolutionDate = null;
        try {
            Method method = vci.getClass().getMethod("getResolutionDate", (Class[]) null);
            resolutionDate = (Timestamp) method.invoke(vci, (Object[]) null);
        } catch (Exception ex) {
            logger.debug("Unable to get the resolution date from the change item", ex);
        }
        return resolutionDate;
    }

    /**
     *
     * Creates a long[] representing the branch ids of the supplied collection.
     * 
     * @param collection
     *            collection of Iterated objects whose ids will be added to the
     *            array.
     * 
     * @return a long[] of the branch ids from the objects in the collection.
     *         The size of the returned long[] may not correspond to the size of
     *         the collection being processed, if objects in the collection do
     *         not meet predicate tests for being used in this method or they
     *         aren't persistent. In the degenerate case where no members in the
     *         collection are deemed to be suitable, an "empty" array (long[0])
     *         is returned.
     * @exception WTException
     *                if errors occur on the server end.
     */
    public static long[] getBranchIds(Collection collection) throws WTException {
        // Null and empty input both give a zero-length array, never null.
        if (collection == null || collection.isEmpty()) {
            return new long[0];
        }
        if (collection instanceof WTCollection) {
            // Only the Iterated members are kept. If none remain, the result is empty before any
            // id work is done.
            Collection strongCollection = ((WTCollection) collection).subCollection(wt.vc.Iterated.class);
            if (strongCollection.isEmpty()) {
                return new long[0];
            }
            //If the collection is enabled, by all means use it.
            if (((WTCollection) strongCollection).isEnabled(2)) {
                return ((WTCollection) strongCollection).toIdArray();
            }
            // Otherwise the narrowed collection's persistables are handled by the generic loop
            // like any plain Collection.
            collection = ((WTCollection) strongCollection).persistableCollection();
        }
        // Sized for the worst case. Slots left by skipped elements are trimmed afterwards.
        long[] ans = new long[collection.size()];
        Iterator i = collection.iterator();
        int j = 0;
        while (i.hasNext()) {
            Object ob = i.next();
            // Elements that are not Iterated or not persistent are skipped silently. Duplicates
            // are kept, so two iterations of one branch yield the same id twice.
            if (!(ob instanceof wt.vc.Iterated) || !PersistenceHelper.isPersistent(ob))
                continue;
            ans[j++] = VersionControlHelper.getBranchIdentifier((wt.vc.Iterated) ob);
        }
        // Trims the unused tail. For example, 5 elements with 2 skipped give j = 3, and copyOf
        // keeps the first three ids. If every element is skipped, long[0] results.
        if (j < collection.size()) {
            long[] temp = Arrays.copyOf(ans, j);
            ans = temp;
        }
        return ans;
    }

    /**
     * Obtains the display identity of the referenced object or proxy. This is
     * meant to provide a an alternative form of identity to display to users.
     * For a {@code ObjectReference} or {@code VersionReference}, if the object
     * or proxy is present, the identity is acquired from the referenced object;
     * the object is not acquired by employing this operation. For other forms
     * of {@code WTReference}, or in those cases in which the referenced object
     * is absent, the toString operation is used to render the identity of the
     * reference.
     * 
     * @param reference
     *            the target reference
     * @return the display identity
     */
    public static Object getDisplayIdentity(WTReference reference) {
        // A null reference and a reference with a null key both render as the string "null".
        if (reference == null) {
            return "null";
        }
        if (reference.getKey() == null) {
            return "null";
        } else if (reference instanceof ObjectReference && ((ObjectReference) reference).isObjectInflated()
                || reference instanceof VersionReference && ((VersionReference) reference).isInflated()) {
            return IdentityFactory.getDisplayIdentity(reference.getObject());
        }
        return reference.toString();
    }

    /**
     * Appends the link class to the from clause and adds its oid to the select
     * clause if that class isn't in the from clause or if {@code forceAdd} is
     * {@code true}.
     * 
     * @param qs
     *            the query spec
     * @param segment
     *            the link class to be appended
     * @param forceAdd
     *            if the class is to be added despite it being present in the
     *            from clause.
     * @return the position at which segment was added. If the class isn't added
     *         to the from clause it returns -1
     */
    public static int addLinkClass(QuerySpec qs, Class<?> segment, boolean forceAdd, boolean selectionHint)
            throws WTException {

        // The guard avoids building the concatenated debug strings when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("addLinkClass qs=" + qs);
            logger.debug("addLinkClass linkClass=" + segment);
            logger.debug("addLinkClass forceAdd=" + forceAdd);
            logger.debug("addLinkClass selectLinkOid=" + selectionHint);
        }

        //Check if the class is already in the from clause...
        int alias = -1;
        // A negative position means the class is not in the from clause yet. forceAdd appends a
        // further occurrence even when it is, with its own alias.
        if ((qs.getFromClause().getPosition(segment) < 0) || forceAdd) {
            // ...if it's not add it to the from clause
            if (logger.isDebugEnabled()) {
                logger.debug("addLinkClass adding linkClass=" + segment);
            }
            // The returned index is the alias that the select reference below must be qualified
            // with.
            alias = qs.appendClassList(segment, false);

            // selectionHint only matters when the class is appended. If the class was already
            // present and forceAdd is false, nothing is selected and -1 is returned.
            if (selectionHint) {// append the oid of the class to the select
                qs.appendSelectReference("thePersistInfo.theObjectIdentifier", alias, false);
            }
        }

        return alias;
    }

    /**
     * Appends an 'and'
     * 
     * @param qs
     *            the query spec
     */
    public static QuerySpec appendAnd(QuerySpec qs) {
        // AND is added only after an existing where-clause entry. Callers can therefore call this
        // before every condition without producing a leading AND. A null qs is returned as null.
        if (qs != null && qs.getWhereClause().getCount() > 0)
            qs.appendAnd();
        return qs;
    }

    // ----------------------------------------------------------------------------
    // Remote Change Items
    // ----------------------------------------------------------------------------

    // Performance caches
    private static final String REMOTE_CHANGE_OBJECT_ENABLED_NAME = "wt.change.remoteChangeObjects.enabled";

    private static final MethodLocal<Boolean> REMOTE_CHANGE_OBJECT_ENABLED_CACHE = new MethodLocal<Boolean>();

    /**
     * @return {@code true} if remote change item resource mode is enabled
     */
    public static boolean isRemoteChangeObjectEnabled() {
        try {
            // The server property is read only when the cache holds no value. Later calls within
            // the cache's scope reuse the stored Boolean.
            Boolean crAuto = REMOTE_CHANGE_OBJECT_ENABLED_CACHE.get();
            if (crAuto == null) {
                // Defaults to false when the property is absent.
                crAuto = WTProperties.getServerProperties().getProperty(REMOTE_CHANGE_OBJECT_ENABLED_NAME, false);
                REMOTE_CHANGE_OBJECT_ENABLED_CACHE.set(crAuto);
            }
            return crAuto;
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so callers of this boolean check need no throws
            // clause.
            throw new WTRuntimeException(e);
        }
    }

    /**
     * @param subject
     *            the target subject
     * @return true if the subject is a remote change item resource, a class of
     *         one, or a reference to one
     */
    public static boolean isRemoteChangeObject(Object subject) {
        // True for instances of either type, for Class objects assignable to either type, and for
        // references whose referenced class qualifies. Anything else, including null, is false.
        if (subject instanceof ChangeItemResource || subject instanceof ChangeItemResourceMaster) {
            return true;
        } else if (subject instanceof Class) {
            return ChangeItemResource.class.isAssignableFrom((Class) subject)
                    || ChangeItemResourceMaster.class.isAssignableFrom((Class) subject);
        } else if (subject instanceof WTReference) {
            // Recurses into the Class branch. A null referenced class falls through to false.
            return isRemoteChangeObject(((WTReference) subject).getReferencedClass());
        }
        return false;
    }

}
