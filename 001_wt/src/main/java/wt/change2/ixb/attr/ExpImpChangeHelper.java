package wt.change2.ixb.attr;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import wt.facade.ixb.IxbElement;
import wt.facade.ixb.profile.ProfilePoint;
import wt.fc.EnumeratedType;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryKey;
import wt.fc.WTReference;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.log4j.LogR;
import wt.org.WTPrincipalReference;
import wt.pom.Transaction;
import wt.pom.TransactionListener;
import wt.ufid.Federatable;
import wt.ufid.FederatableServerHelper;
import wt.ufid.Ufid;
import wt.util.WTException;
import wt.util.WTStandardDateFormat;
import wt.vc.Iterated;
import wt.vc.VersionReference;

/**
 * Contains common methods used by the change import/export handlers.
 *
 */
@ExportableType(handlerType = "Attribute", generateCode = false)
public abstract class ExpImpChangeHelper extends _ExpImpChangeHelper {

    /**
     * The listener is created by class name through reflection and stored in the transaction
     * shared map under this same name, so one instance serves each transaction.
     */
    private static final String PENDING_CHANGE_TRANSACTION_LISTENER_CLASS_NAME = "wt.change2.listeners.PendingChangeTransactionListener";

    /**
     * The log4j logger.
     */
    private static final Logger logger = LogR.getLogger(ExpImpChangeHelper.class.getName());

    /**
     * Key of the transaction-scoped set of query keys for objects that already existed before the
     * import.
     */
    private static String EXISTING_QUERY_KEYS = "EICH_HANDLER_EXISTING_OBJECT_IDENTIFIERS";

    /**
     * Key of the transaction-scoped set of query keys for objects created by the import;
     * isImportedObject checks it after the existing-object set.
     */
    public static final String NEW_QUERY_KEYS = "EICH_HANDLER_NEW_OBJECT_IDENTIFIERS";

    /**
     * A String used during exports to prefix logging that corresponds to an
     * attribute (e.g. "attr_1") not a value.
     */
    public static final String LOGGING_EXPORT_PREFIX = "Exporting change link: ";

    /**
     * A String used during imports to prefix logging that corresponds to an
     * attribute (e.g. "attr_1") not a value.
     */
    public static final String LOGGING_IMPORT_PREFIX = "Importing change link: ";

    /**
     * A String used during imports to prefix logging that corresponds to an
     * update operation.
     */
    public static final String LOGGING_UPDATE_PREFIX = " Updating change link: ";

    /**
     * A String used during exports to prefix logging that corresponds to an
     * attribute (e.g. "attr_1") not a value.
     */
    public static final String LOGGING_ATTR_PREFIX = "                     : ";

    /**
     * A String used during exports to name Profile Actions corresponding to an
     * attribute (e.g. "attr_1") not a value.
     */
    public static final String EXPORT_PROFILE_PREFIX = "ProfAction_CME_";

    /**
     * A String used during imports to name Profile Actions corresponding to an
     * attribute (e.g. "attr_1") not a value.
     */
    public static final String IMPORT_PROFILE_PREFIX = "ProfAction_CMI_";

    /**
     * Profile action names look like "ProfAction_ExpImpChangeHelper_getObjectsForUfids".
     */
    private static final String PROFILE_PREFIX = "ProfAction_" + ExpImpChangeHelper.class.getSimpleName() + "_";

    // Suffixes of relative date values such as "3 days ago"
    private static String day_ago = "day ago";
    /**
     * The suffix test is case-sensitive, so only these three spellings are accepted, e.g. "3 days
     * ago", "1 Day Ago", "2 DAYS AGO".
     */
    private static String days_ago = "days ago";
    private static String Day_Ago = "Day Ago";
    private static String Days_Ago = "Days Ago";
    private static String DAY_AGO = "DAY AGO";
    private static String DAYS_AGO = "DAYS AGO";

    /**
     * @return <code>true</code> if object exists.
     * @throws WTException
     */
    public static boolean isExistingObject(Object object) throws WTException {
        // An object that yields no query key is never counted as existing.
        QueryKey key = getObjectQueryKey(object);
        if (key == null) {
            return false;
        }
        Set<QueryKey> queryKeys = getCachedSet(EXISTING_QUERY_KEYS);
        return queryKeys == null ? false : queryKeys.contains(key);
    }

    /**
     * Sets the query key of the input object into the shared map.
     *
     * @param object
     * @throws WTException
     */
    public static void setExistingObject(Object object) throws WTException {
        // The cache set is backed by a ConcurrentHashMap, which rejects null, so objects without a
        // query key must be skipped before adding.
        if (getObjectQueryKey(object) == null) {
            return;
        }
        addObjectsToFinalizeCache(EXISTING_QUERY_KEYS, object);
    }

    /**
     * Accepts a Persistable, a WTReference or a QueryKey; anything else is logged as an error and
     * yields null, as does null input.
     */
    private static QueryKey getObjectQueryKey(Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof Persistable) {
            return PersistenceHelper.getObjectIdentifier((Persistable) object);
        }
        if (object instanceof WTReference) {
            return ((WTReference) object).getKey();
        }
        if (object instanceof QueryKey) {
            return (QueryKey) object;
        }
        logger.error("getObjectQueryKey : Unable to get QueryKey for " + object);
        return null;
    }

    /**
     * Returns null for null input. The order of tests matters: any string containing "-" is parsed
     * as a dash date, so a negative millisecond value such as "-5" never reaches the long branch.
     * A string with both "-" and "/" takes a dash format.
     */
    public static Timestamp getDateFromFormat(String dateStrIn) throws ParseException, Exception {
        Timestamp tsOut = null;
        Date date = null;
        String dateStr = dateStrIn;

        if (dateStrIn == null) {
            return tsOut;
        }
        logger.trace(" ExpImpChangeHelper getDateFromFormat value : " + dateStrIn);
        // Both separators present means a dash date with a time part.
        if (dateStr.contains("-") && dateStr.contains(":")) {
            date = WTStandardDateFormat.parse(dateStr, 25);
            tsOut = new Timestamp(date.getTime());
            logger.trace("ExpImpChangeHelper getDateFromFormat ts : " + tsOut);
        } else if (dateStr.contains("-") && !dateStr.contains(":")) {
            date = WTStandardDateFormat.parse(dateStr, "yyyy-MM-dd");
            tsOut = new Timestamp(date.getTime());
            logger.trace("ExpImpChangeHelper getDateFromFormat ts : " + tsOut);
        } else if (dateStr.contains("/") && dateStr.contains(":")) {
            date = WTStandardDateFormat.parse(dateStr, "MM/dd/yyyy HH:mm:ss");
            tsOut = new Timestamp(date.getTime());
            logger.trace("ExpImpChangeHelper getDateFromFormat ts : " + tsOut);
        } else if (dateStr.contains("/") && !dateStr.contains(":")) {
            date = WTStandardDateFormat.parse(dateStr, 22);
            tsOut = new Timestamp(date.getTime());
            logger.trace("ExpImpChangeHelper getDateFromFormat ts : " + tsOut);
        } else if (dateStr.endsWith(day_ago) || dateStr.endsWith(days_ago)
                || dateStr.endsWith(Day_Ago) || dateStr.endsWith(Days_Ago)
                || dateStr.endsWith(DAY_AGO) || dateStr.endsWith(DAYS_AGO)) {
            Calendar cal = Calendar.getInstance();
            // The count is the text before the first space. For "3 days ago" this is "3" and the
            // result is the current time minus 3 days, keeping the time of day. Non-numeric text
            // throws NumberFormatException.
            String days = dateStr.substring(0, dateStr.indexOf(" "));
            logger.trace("ExpImpChangeHelper getDateFromFormat days : " + days);
            cal.add(Calendar.DATE, Integer.valueOf("-" + days));
            tsOut = new Timestamp(cal.getTimeInMillis());
        } else {
            // if long value provided to handler then assume provider corrects
            // for timezone
            logger.trace("ExpImpChangeHelper Long value provided ");
            // Anything not matched above must be epoch milliseconds, or NumberFormatException is
            // thrown. The zone correction is subtracted.
            long millis = offsetTimeZone(Long.parseLong(dateStr), false);
            tsOut = new Timestamp(millis);
        }
        return tsOut;
    }

    /**
     * Takes in a long value having units milliseconds and assumes UTC.
     * The inbound dateStr must be an epoch style date time string in UTC that will represent the datetime in the server timezone.
     *
     * @param value
     *            a UTC long date-time value.
     * @return a long date-time value corrected for the timezone.
     */
    public static long offsetTimeZone(long value, boolean isUtcDateTimeValue) {
        // The correction is the zone offset plus the DST offset in effect at that instant. On a
        // server at UTC+1 without DST, value 0 gives 3600000 when isUtcDateTimeValue is true and
        // -3600000 when false.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(value);
        int tzOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        int timeZoneCorrection = tzOffset + dstOffset;
        return isUtcDateTimeValue ? value + (long) timeZoneCorrection : value - (long) timeZoneCorrection;
    }

    /**
     * Takes a date string value having units milliseconds and assumes UTC and converts it to a server timezone date-time.
     * The inbound dateStr must be a long epoch style date_time string in UTC that will represent the datetime in the server timezone.
     *
     * @param dateStr
     *            a string representing a UTC long date-time value.
     * @return a timestamp formed from the long value adjusted with the system timezone offset, or null if dateStr is null.
     */
    public static Timestamp convertToTimestamp(String dateStr, boolean isUtcDateTimeValue) {
        if (dateStr == null) {
            return null;
        }
        // A non-numeric string throws NumberFormatException.
        long value = Long.parseLong(dateStr);
        return new Timestamp(offsetTimeZone(value, isUtcDateTimeValue));
    }

    /**
     * Takes a Timestamp and converts it to a long UTC offset date-time string.
     * 
     * @param inboundTimestamp
     *            a local server timezone Timestamp from which the UTC date and time is taken
     * @return a string value representing the UTC date_time long value
     */
    public static String convertToString(Timestamp inboundTimestamp, boolean isUtcDateTimeValue) {
        if (inboundTimestamp == null) {
            return null;
        }
        // The flag has the same direction as in offsetTimeZone. A string made with true is
        // restored by convertToTimestamp with false.
        return Long.toString(offsetTimeZone(inboundTimestamp.getTime(), isUtcDateTimeValue));
    }

    public static String convertToString(EnumeratedType enumeratedType, boolean stringValue) {
        if (enumeratedType == null) {
            return null;
        }
        return stringValue ? enumeratedType.getStringValue() : enumeratedType.toString();
    }

    public static String convertToString(Object obj) {
        return obj == null ? null : obj.toString();
    }

    public static Boolean convertToBoolean(String str) {
        return str == null ? null : Boolean.valueOf(str);
    }

    public static Long convertToLong(String str) {
        // Unlike the other converters, null yields 0 rather than null.
        return str == null ? 0 : Long.valueOf(str);
    }

    /**
     * @param objId
     *            a String like "OR:wt:change....."
     * @return a principal reference under the passed id.
     * @throws WTException
     */
    public static WTPrincipalReference convertToPrincipalRef(String objId) throws WTException {
        if (objId == null) {
            return null;
        }
        // objId must be a full object identifier string such as "OR:..."; it is not checked to
        // name a principal.
        ObjectIdentifier principalId = ObjectIdentifier.newObjectIdentifier(objId);
        return WTPrincipalReference.newWTPrincipalReference(principalId);
    }

    /**
     * Checks if a subElement of the given name exists.
     *
     * @param element
     *            the element to be checked
     * @param elementName
     *            the name of the sub element to be checked
     * @return true if the sub element exists
     */
    public static boolean exists(IxbElement element, String elementName) {
        // A WTException from the lookup counts as the element being absent.
        try {
            return element.getElement(elementName) != null;
        } catch (wt.util.WTException e) {
            return false;
        }
    }

    /**
     * Retrieves the Ufid objects corresponding to the Ufids in XML.
     *
     * @param elements
     *            a collection of IxbElements.
     * @param ufidElementPath
     *            the path leading to the Ufid element in XML.
     * @return a map having the Ufid objects mapped by their corresponding Ixb
     *         Elements.
     * @throws WTException
     */
    public static Map<IxbElement, Ufid> getUfids(Collection<IxbElement> elements, String ufidElementPath)
            throws WTException {
        // Elements whose Ufid cannot be built are left out, so the map may hold fewer entries than
        // the input.
        if (elements == null || elements.isEmpty()) {
            return new HashMap<IxbElement, Ufid>(0);
        }
        Map<IxbElement, Ufid> ufidMap = new HashMap<IxbElement, Ufid>(elements.size());
        for (IxbElement element : elements) {
            Ufid ufid = ExpImpChangeHelper.getUfid(element, ufidElementPath);
            if (ufid != null) {
                ufidMap.put(element, ufid);
            }
        }
        return ufidMap;
    }

    /**
     * Retrieves the Ufid object corresponding to the Ufid in XML.
     *
     * @param ufidElement
     *            the IxbElement containing Ufid value.
     * @param ufidElementName
     *            the path leading to the Ufid element in XML.
     * @return the Ufid object corresponding to the XML Ufid value.
     * @throws WTException
     */
    public static Ufid getUfid(IxbElement ufidElement, String ufidElementName) throws WTException {
        if (ufidElement == null) {
            return null;
        }
        String xml = ufidElement.getValue(ufidElementName);
        Ufid ufid = null;
        if (xml != null) {
            ufid = IxbHndHelper.getUfidOfUfidXmlImage(xml);
        }
        if (ufid == null && logger.isDebugEnabled()) {
            logger.debug("getUfid: Ufid could not be created from XML value: " + xml);
        }
        return ufid;
    }

    /**
     * Retrieves references to the objects corresponding to the given Ufids.
     *
     * @param ufids
     *            a Collection of Ufid objects.
     * @param returnVersionCoded
     *            true to return version references, false to return object
     *            references.
     * @param createWtCollectionToReturn
     *            true to also build a deflated WTSet of the references
     * @return a map of the references keyed by their Ufids
     * @throws WTException
     */
    public static Map<Ufid, WTReference> getReferencesForUfids(Collection<Ufid> ufids, boolean returnVersionCoded,
            boolean createWtCollectionToReturn) throws WTException {
        // Ufids with no matching object are absent from the returned map.
        if (ufids == null || ufids.isEmpty()) {
            return new HashMap<Ufid, WTReference>(0);
        }

        // Duplicate Ufids collapse into one entry.
        Map<Ufid, Federatable> objects = getObjectsForUfids(ufids instanceof Set ? (Set<Ufid>) ufids
                : new HashSet<Ufid>(ufids));
        int wrapType = returnVersionCoded ? 2 : 1;

        WTSet refs = createWtCollectionToReturn ? new WTHashSet(objects.size(), wrapType) : null;
        Map<Ufid, WTReference> ufidToReference = new HashMap<Ufid, WTReference>(objects.size());
        for (Map.Entry<Ufid, Federatable> entry : objects.entrySet()) {
            Federatable object = entry.getValue();
            // With returnVersionCoded every found object must be Iterated, or the cast throws
            // ClassCastException.
            WTReference ref = returnVersionCoded ? VersionReference.newVersionReference((Iterated) object)
                    : ObjectReference.newObjectReference(object);
            ufidToReference.put(entry.getKey(), ref);
            if (createWtCollectionToReturn) {
                refs.add(ref);
            }
        }
        if (createWtCollectionToReturn) {
            refs.deflate();
        }
        return ufidToReference;
    }

    /**
     * Finds the objects corresponding to the given Ufids and returns them in a
     * map.
     *
     * @param ufids
     *            a collection of Ufid objects for which we want to find
     *            corresponding Federatable objects
     * @return a map containing the corresponding Federatable objects mapped by
     *         their Ufids
     * @throws WTException
     */
    public static Map<Ufid, Federatable> getObjectsForUfids(Collection<Ufid> ufids) throws WTException {
        if (ufids == null || ufids.isEmpty()) {
            return new HashMap<Ufid, Federatable>(0);
        }
        // The profile point is closed by try-with-resources on every exit path.
        try (ProfilePoint p = ProfilePoint.profileAction(PROFILE_PREFIX + "getObjectsForUfids")) {
            Set<Ufid> ufidSet = ufids instanceof Set ? (Set<Ufid>) ufids : new HashSet<Ufid>(ufids);
            Map<Ufid, Federatable> map = FederatableServerHelper.service
                    .findCorrespondingObjectSet(new Vector<Ufid>(ufidSet));
            // A null result from the service is treated as "nothing found".
            map = map == null ? new HashMap<Ufid, Federatable>(0) : map;
            // The missing Ufids are only computed when debug logging is on.
            if ((map.size() != ufidSet.size()) && logger.isDebugEnabled()) {
                Set<Ufid> missedUfids = new HashSet<Ufid>(ufidSet);
                missedUfids.removeAll(map.keySet());
                if (!missedUfids.isEmpty()) {
                    StringBuilder builder = new StringBuilder(
                            "getObjectsByUfids: Federatable objects not found for the following Ufids:\n");
                    for (Ufid missed : missedUfids) {
                        builder.append(missed).append('\n');
                    }
                    logger.debug(builder);
                }
            }
            return map;
        }

    }

    /**
     * Find the object corresponding to the given Ufid
     *
     * @param ufid
     *            the ufid for which we want to find the corresponding object
     * @return the object corresponding to the given ufid, or null
     *         if no such object exists
     * @throws WTException
     */
    public static Federatable getObjectForUfid(Ufid ufid) throws WTException {
        Collection<Ufid> ufids = new ArrayList<Ufid>();
        ufids.add(ufid);
        // Returns null when no object matches the Ufid.
        return getObjectsForUfids(ufids).get(ufid);
    }

    /**
     * Checks whether the objects corresponding to the given ufids exist in the
     * database.
     *
     * @param ufids
     * @return a set containing the Ufids which have corresponding objects
     *         existing in the database
     * @throws WTException
     */
    public static Set<Ufid> objectsForUfidsExist(Collection<Ufid> ufids) throws WTException {
        Map<Ufid, Federatable> map = getObjectsForUfids(ufids);
        return new HashSet<Ufid>(map.keySet());
    }

    /**
     * A null logger falls back to this class's logger. The message is written at debug level only.
     */
    public static void logAttribute(Logger logger, IxbElement element, String attributeName) throws WTException {
        StringBuilder message = new StringBuilder();
        message.append(LOGGING_ATTR_PREFIX).append(attributeName).append(" = ");
        if (exists(element, attributeName)) {
            message.append(element.getValue(attributeName));
        } else {
            message.append("(value not specified in import file)");
        }
        // The value line has the same width as the import and export prefixes, so it lines up
        // under them.
        if (logger == null) {
            logger = ExpImpChangeHelper.logger;
        }
        logger.debug(message.toString());
    }

    /**
     * Every element must be a WTReference or the cast throws ClassCastException. Keys add to
     * whatever the set already holds for this transaction.
     */
    public static void addObjectsToFinalizeCache(String attributeName, WTCollection collection)
            throws WTException {
        Set<QueryKey> keys = getCachedSet(attributeName);
        for (Iterator<?> i = collection.iterator(); i.hasNext();) {
            WTReference ref = (WTReference) i.next();
            QueryKey key = ref.getKey();
            keys.add(key);
        }
    }

    /**
     * The object must yield a query key. A null key is rejected by the ConcurrentHashMap-backed
     * set with NullPointerException.
     */
    public static void addObjectsToFinalizeCache(String attributeName, Object object)
            throws WTException {
        Set<QueryKey> keys = getCachedSet(attributeName);
        keys.add(getObjectQueryKey(object));
    }

    /**
     * Both keys and values are stored as query keys. Either one resolving to null throws
     * NullPointerException from the ConcurrentHashMap.
     */
    public static void addObjectsToFinalizeCache(String attributeName, WTValuedMap objMap) throws WTException {
        Map<QueryKey, QueryKey> map = getCachedMap(attributeName);
        for (Object key : objMap.keySet()) {
            map.put(getObjectQueryKey(key), getObjectQueryKey(objMap.get(key)));
        }
    }

    /**
     * The set is created on first use for each key and lives in the current transaction's shared
     * map, so later calls in the same transaction see the same contents.
     */
    @SuppressWarnings("unchecked")
    private static Set<QueryKey> getCachedSet(String key) throws WTException {
        Map<Object, Object> transactionSharedMap = Transaction.getSharedMap();
        if (null == transactionSharedMap.get(key)) {
            transactionSharedMap.put(key, Collections.newSetFromMap(new ConcurrentHashMap<QueryKey, Boolean>()));
        }
        return (Set<QueryKey>) transactionSharedMap.get(key);
    }

    /**
     * Like getCachedSet, but holds key-to-key pairs. It must not share a cache key with a set, or
     * the cast fails.
     */
    private static Map<QueryKey, QueryKey> getCachedMap(String key) throws WTException {
        Map<Object, Object> transactionSharedMap = Transaction.getSharedMap();
        if (null == transactionSharedMap.get(key)) {
            transactionSharedMap.put(key, new ConcurrentHashMap<QueryKey, QueryKey>());
        }
        return (ConcurrentHashMap<QueryKey, QueryKey>) transactionSharedMap.get(key);
    }

    /**
     * Returns a new collection filled from the cache. Changes to it are not written back.
     */
    public static WTHashSet getCachedWTCollection(String cacheKey) throws WTException {
        Set<QueryKey> objs = getCachedSet(cacheKey);
        WTHashSet ret = new WTHashSet();
        ret.addAll(objs);
        return ret;
    }

    public static WTValuedMap getCachedWTValuedMap(String cacheKey) throws WTException {
        Map<QueryKey, QueryKey> objs = getCachedMap(cacheKey);
        WTValuedMap ret = new WTValuedHashMap();
        ret.putAll(objs);
        return ret;
    }

    /**
     * After removal the next getCachedSet or getCachedMap for this key starts empty.
     */
    public static void clearCacheForKey(String key) throws WTException {
        Map<Object, Object> transactionSharedMap = Transaction.getSharedMap();
        if (null != transactionSharedMap.get(key)) {
            transactionSharedMap.remove(key);
        }
    }

    /**
     * Adds the given collection of changeItems to the pending change
     * transaction listener of the current transaction.
     *
     * @param changeItems
     *            the collection of ChangeItems to be considered pending
     * @throws WTException
     */
    // The pending change transaction listener is reached through reflection.
    public static void addPendingChangeItems(WTCollection changeItems) throws WTException {
        // A null collection is ignored. An empty one is still passed to the listener.
        if (changeItems == null) {
            logger.debug("changeItems was null.");
            return;
        }
        Map<Object, Object> sharedTransactionMap = Transaction.getSharedMap();
        // Access the cache with the tag that we specified for the pending change
        // service
        TransactionListener listener = (TransactionListener) sharedTransactionMap
                .get(PENDING_CHANGE_TRANSACTION_LISTENER_CLASS_NAME);
        // if the transaction listener is not in this thread, we will need to
        // create it
        if (listener == null) {
            // The listener is registered with the transaction only when it is first created, so it
            // is added once per transaction.
            try {
                // Create an instance of the pending change transaction listener using Java's reflection capabilities.
                Class<?> c = Class.forName(PENDING_CHANGE_TRANSACTION_LISTENER_CLASS_NAME);
                listener = (TransactionListener) c.newInstance();
                // Add the listener to the shared map so it is accessible later.
                sharedTransactionMap.put(PENDING_CHANGE_TRANSACTION_LISTENER_CLASS_NAME, listener);
                // Add the transaction listener to the current transaction.
                Transaction.addTransactionListener(listener);
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                logger.debug("Unable to create new pending change transaction listener instance.");
                throw new WTException(e);
            }
        }
        // Add the changeItems to the listener with a true flag value.
        Class<?> listenerClass = listener.getClass();
        try {
            // The listener must expose a public addPendingChangeItems(WTCollection, boolean). Any
            // reflection failure is wrapped in a WTException.
            Method addPendingChangeItemsMethod =
                    listenerClass.getMethod("addPendingChangeItems", WTCollection.class, boolean.class);
            addPendingChangeItemsMethod.invoke(listener, new Object[] { changeItems, true });
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException
                | SecurityException e) {
            logger.debug("Unable to add Change Items to the pending change transaction listener.");
            throw new WTException(e);
        }
    }

    /**
     * Checks whether the given object is cached as an existing or a new
     * object of the import process.
     *
     * @param object
     * @return <code>true</code> if the object is in either cache.
     * @throws WTException
     */
    public static boolean isImportedObject(Object object) throws WTException {
        // An object that yields no query key is never counted as imported.
        QueryKey key = getObjectQueryKey(object);
        if (key == null) {
            return false;
        }

        boolean isImportedObject = false;

        // check if object is in the list of existing objects
        Set<QueryKey> queryKeys = getCachedSet(EXISTING_QUERY_KEYS);
        // The existing-object set is checked first. The new-object set is only consulted on a
        // miss.
        isImportedObject = queryKeys == null ? false : queryKeys.contains(key);
        if (!isImportedObject) {
            // check if object is in the list of new objects
            queryKeys = getCachedSet(NEW_QUERY_KEYS);
            isImportedObject = queryKeys == null ? false : queryKeys.contains(key);
        }
        if (logger.isDebugEnabled()) {
            logger.debug(object.toString() + " isImportedObject: " + isImportedObject);
        }
        return isImportedObject;
    }

}
