package wt.build;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;
import wt.epm.util.log.EPMLogger;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectVector;
import wt.fc.ObjectVectorIfc;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.method.MethodContext;
import wt.occurrence.OccurrenceableLink;
import wt.occurrence.UsesOccurrence;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;

/**
 * This service keeps no link or occurrence state in its fields. All its caches live in the current
 * MethodContext under "StandardBuildService." keys, so they last only for that context.
 */
public class StandardBuildService extends StandardManager implements BuildService,
        Serializable {
    private static final EPMLogger logger = EPMLogger.getLogger(StandardBuildService.class);

    /**
     * This moves each link in the collection out of the built and other-buildable caches and into
     * the non-buildable cache. The collection must hold only BuildableLink objects.
     */
    void cacheAsNonBuildableLink(WTCollection collection) throws WTException {
        if (logger.isTraceEnabled()) {
            logger.trace(" Entering cacheAsNonBuildableLink with " + collection);
        }
        // All four tables are read from the current MethodContext with no null check, so they must
        // already be stored there. If one is missing, the first get on it throws a
        // NullPointerException.
        Hashtable builtLinksCache = (Hashtable) MethodContext.getContext().get("StandardBuildService.BuiltLinksCache");
        Hashtable builtLinksCacheP2C = (Hashtable) MethodContext.getContext()
                .get("StandardBuildService.BuiltLinksCacheParent2Child");
        Hashtable otherLinksCache = (Hashtable) MethodContext.getContext()
                .get("StandardBuildService.OtherBuildableLinksCache");
        Hashtable otherNonBuildableLinksCache =
                (Hashtable) MethodContext.getContext().get("StandardBuildService.OtherNonBuildableLinksCache");

        Iterator itor = collection.persistableIterator();
        while (itor.hasNext()) {
            BuildableLink link = (BuildableLink) itor.next();
            Persistable target = link.getPersistable();
            Persistable source = link.getRoleAObject();
            BuildReference sourceIdentification = link.getSourceIdentification();
            if (sourceIdentification != null) {
                String key = getKey(link.getRoleAObjectId(), sourceIdentification);
                WTHashSet aBuiltLinks = (WTHashSet) builtLinksCache.get(key);
                if (aBuiltLinks != null) {
                    aBuiltLinks.remove(link);
                    // Empty sets are dropped so that getBuiltLink sees a null entry, not an empty
                    // set, when no built link is left for the key.
                    if (aBuiltLinks.isEmpty()) {
                        builtLinksCache.remove(key);
                    }
                }
                // This call is made only for links that have a source identification, which are
                // the only links that can be keyed in the built cache.
                BuildHelper.markAsBuilt(link, null);
            }
            Long roleAOID = PersistenceHelper.getObjectIdentifier(source).getId();
            Long roleBOID = PersistenceHelper.getObjectIdentifier(target).getId();
            // The parent-child key is the decimal role A id followed directly by the role B id,
            // with no separator. For example, ids 12 and 345 give "12345". getBuiltLinks,
            // getCandidateLinks and getNonBuildableLinks build the same string in the same
            // A-then-B order, so any change here must be made in all four places.
            String searchKey = "" + roleAOID + roleBOID;

            ObjectVectorIfc asp = (ObjectVectorIfc) otherLinksCache.get(searchKey);
            if (asp != null) {
                asp.removeElement(link);
            }

            WTHashSet builtLinksPC = (WTHashSet) builtLinksCacheP2C.get(searchKey);
            if (builtLinksPC != null) {
                builtLinksPC.remove(link);
                if (builtLinksPC.isEmpty()) {
                    builtLinksCacheP2C.remove(searchKey);
                }
            }
        }

        // This second pass starts only after the first pass has removed every link in the
        // collection from the built and other-buildable caches. Each link then ends up only in the
        // non-buildable cache under its parent-child key.
        itor = collection.persistableIterator();
        while (itor.hasNext()) {
            BuildableLink link = (BuildableLink) itor.next();
            Persistable target = link.getPersistable();
            Persistable source = link.getRoleAObject();
            Long roleAOID = PersistenceHelper.getObjectIdentifier(source).getId();
            Long roleBOID = PersistenceHelper.getObjectIdentifier(target).getId();
            String searchKey = "" + roleAOID + roleBOID;
            ObjectVectorIfc asp = (ObjectVectorIfc) otherNonBuildableLinksCache.get(searchKey);
            if (asp == null) {
                asp = new ObjectVector();
                otherNonBuildableLinksCache.put(searchKey, asp);
            }
            asp.addElement(link);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("builtLinksTable = " + builtLinksCache);
            logger.debug("otherLinksTable = " + otherLinksCache);
            logger.debug("otherNonBuildableLinksTable = " + otherNonBuildableLinksCache);
        }

        if (logger.isTraceEnabled()) {
            logger.trace("leaving cacheAsNonBuildableLink");
        }
    }

    @Override
    public WTCollection getUnusedBuildableLinks() throws WTException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getUnusedBuildableLinks");
        }

        Enumeration enum1 = ((Hashtable) MethodContext.getContext().get("StandardBuildService.BuiltLinksCache"))
                .elements();
        // A set, so a link found in both caches is reported once.
        WTSet unusedLinks = new WTHashSet();
        while (enum1.hasMoreElements()) {
            WTHashSet hs = (WTHashSet) enum1.nextElement();
            Iterator itor = hs.persistableIterator();
            while (itor.hasNext()) {
                BuildableLink link = (BuildableLink) itor.next();
                // Every link in the built cache was stored under a source identification, so it is
                // not null here.
                if (!link.getSourceIdentification().isBuiltByApplication()) {
                    unusedLinks.add(link);
                }

            }
        }

        // Unlike getBuiltLink, this throws if the other-buildable cache has not been put in the
        // MethodContext.
        Enumeration enum2 = ((Hashtable) MethodContext.getContext()
                .get("StandardBuildService.OtherBuildableLinksCache")).elements();
        while (enum2.hasMoreElements()) {
            ObjectVector table = (ObjectVector) enum2.nextElement();
            ListIterator itor = table.getVector().listIterator();
            while (itor.hasNext()) {
                BuildableLink link = (BuildableLink) itor.next();
                if (!BuildHelper.isMarkedAsBuilt(link)) {
                    unusedLinks.add(link);
                }

            }

        }

        if (logger.isTraceEnabled()) {
            logger.trace("leaving getUnusedBuildableLinks with unusedLinks = " + unusedLinks);
        }
        return unusedLinks;
    }

    @Override
    public QueryResult getBuiltLinks(Persistable roleA, Persistable roleB) throws WTException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getBuiltLinks with parent = " + roleA + " child = " + roleB);
        }
        Long roleAOID = PersistenceHelper.getObjectIdentifier(roleA).getId();
        Long roleBOID = PersistenceHelper.getObjectIdentifier(roleB).getId();
        String searchKey = "" + roleAOID + roleBOID;
        ObjectVector asp = new ObjectVector();
        Hashtable builtLinksCacheP2C =
                (Hashtable) MethodContext.getContext().get("StandardBuildService.BuiltLinksCacheParent2Child");
        WTHashSet builtLinks = (WTHashSet) builtLinksCacheP2C.get(searchKey);
        if (builtLinks != null) {
            Iterator itor = builtLinks.persistableIterator();
            while (itor.hasNext()) {
                BuildableLink link = (BuildableLink) itor.next();
                // Links still indexed under the key but no longer marked as built are left out.
                // The result is empty, not null, when nothing matches.
                if (BuildHelper.isMarkedAsBuilt(link)) {
                    asp.addElement(link);
                }
            }
        }

        if (logger.isTraceEnabled()) {
            logger.trace("Leaving getBuiltLinks with result = " + asp);
        }
        return new QueryResult(asp);
    }

    @Override
    public QueryResult getCandidateLinks(Persistable roleA, Persistable roleB) throws WTException {
        ObjectVector asp = new ObjectVector();
        Long roleAOID = PersistenceHelper.getObjectIdentifier(roleA).getId();
        Long roleBOID = PersistenceHelper.getObjectIdentifier(roleB).getId();
        String searchKey = "" + roleAOID + roleBOID;
        Hashtable otherLinksCache =
                (Hashtable) MethodContext.getContext().get("StandardBuildService.OtherBuildableLinksCache");
        ObjectVectorIfc table = (ObjectVectorIfc) otherLinksCache.get(searchKey);
        if (table != null) {
            ListIterator itor = table.getVector().listIterator();
            while (itor.hasNext()) {
                BuildableLink link = (BuildableLink) itor.next();
                // Only links not yet marked as built are candidates.
                if (!BuildHelper.isMarkedAsBuilt(link)) {
                    asp.addElement(link);
                }
            }
        }

        QueryResult r = new QueryResult(asp);
        return r;
    }

    @Override
    public QueryResult getNonBuildableLinks(Persistable roleA, Persistable roleB)
            throws WTException {
        ObjectVector aspPOV = new ObjectVector();
        Long roleAOID = PersistenceHelper.getObjectIdentifier(roleA).getId();
        Long roleBOID = PersistenceHelper.getObjectIdentifier(roleB).getId();
        String searchKey = "" + roleAOID + roleBOID;
        Hashtable otherNonBuildableLinksCache =
                (Hashtable) MethodContext.getContext().get("StandardBuildService.OtherNonBuildableLinksCache");
        ObjectVectorIfc table = (ObjectVectorIfc) otherNonBuildableLinksCache.get(searchKey);
        if (table != null) {
            ListIterator itor = table.getVector().listIterator();
            while (itor.hasNext()) {
                BuildableLink link = (BuildableLink) itor.next();
                // Links marked as built are skipped even if they are still held in the
                // non-buildable cache.
                if (!BuildHelper.isMarkedAsBuilt(link)) {
                    aspPOV.addElement(link);
                }
            }
        }

        QueryResult result = new QueryResult(aspPOV);
        return result;
    }

    @Override
    public QueryResult buildTarget(BuildTarget[] roleA, ConfigSpec spec) throws WTException,
            wt.build.NoRulesToBuildException {

        WTCollection source = new WTArrayList(Arrays.asList(roleA));
        WTValuedMap pc = buildTarget(source, spec);
        Vector targets = new Vector();
        // The result has one entry per array element, in the same order as the input array, so
        // callers can match targets to inputs by position.
        for (int i = 0; i < roleA.length; ++i) {
            BuildTarget bt = roleA[i];
            Persistable target = pc.getPersistable(bt);
            targets.addElement(target);
        }
        return new QueryResult(new ObjectVector(targets));

    }

    @Override
    public QueryResult buildTargetsForSource(BuildSource[] roleA, ConfigSpec spec)
            throws WTException, NoRulesToBuildException {
        // A set, so duplicate sources in the array are built once.
        WTCollection coll = new WTHashSet(Arrays.asList(roleA));
        return buildTargetsForSource(coll, spec);

    }

    @Override
    public BuildableLink getBuiltLink(BuildTarget targetParent, BuildReference identification)
            throws WTException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getBuiltLink with targetParent = " + targetParent
                    + " buildReference = " + identification);
        }
        // Stays null when the built cache is absent or has no entry for this parent and build
        // reference.
        BuildableLink returnValue = null;
        Hashtable builtLinksCache = (Hashtable) MethodContext.getContext().get("StandardBuildService.BuiltLinksCache");
        if (builtLinksCache != null) {
            String key = getKey(
                    PersistenceHelper.getObjectIdentifier(targetParent), identification);
            WTHashSet builtLinks = (WTHashSet) builtLinksCache.get(key);
            if (logger.isDebugEnabled()) {
                logger.debug("builtLinks = " + builtLinks);
            }
            if (builtLinks != null) {
                // When there are several candidates, links built by the application are passed
                // over. The first choice is one with no built occurrences, then any such link. If
                // every link was built by the application, the first one in the set's iteration
                // order is returned.
                if (builtLinks.size() != 1) {
                    Iterator i = builtLinks.persistableIterator();
                    while (i.hasNext()) {
                        BuildableLink next = (BuildableLink) i.next();
                        if (!BuildHelper.isBuiltByApplication(next)
                                && getBuiltOccurrences((OccurrenceableLink) next).isEmpty()) {
                            returnValue = next;
                            break;
                        }
                    }
                    if (returnValue == null) {
                        i = builtLinks.persistableIterator();
                        while (i.hasNext()) {
                            BuildableLink next = (BuildableLink) i.next();
                            if (BuildHelper.isBuiltByApplication(next)) {
                                continue;
                            }
                            returnValue = next;
                            break;
                        }
                    }

                    if (returnValue == null) {
                        returnValue = (BuildableLink) builtLinks.persistableIterator().next();
                    }
                } else {
                    // A single cached link is returned as is, whether or not it was built by the
                    // application.
                    returnValue = (BuildableLink) builtLinks.persistableIterator().next();
                }
            }
        }
        if (logger.isTraceEnabled()) {
            logger.trace("Leaving getBuiltLink with buildableLink = " + returnValue);
        }
        return returnValue;
    }

    @Override
    public BuildableLink getBuiltLink(BuildTarget targetParent, BuildReference identification,
            boolean bulk) throws WTException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering getBuiltLink with targetParent = " + targetParent
                    + " buildReference = " + identification + " bulkItem = " + bulk);
        }

        BuildableLink returnValue = null;
        Hashtable builtLinksCache = (Hashtable) MethodContext.getContext().get("StandardBuildService.BuiltLinksCache");
        if (builtLinksCache != null) {
            String key = getKey(
                    PersistenceHelper.getObjectIdentifier(targetParent), identification);
            WTHashSet builtLinks = (WTHashSet) builtLinksCache.get(key);
            if (logger.isDebugEnabled()) {
                logger.debug("key = " + key + " builtLinks = " + builtLinks);
            }
            if (builtLinks != null) {
                // The first link whose bulk-item status matches the flag wins, in set iteration
                // order. Null is returned if none matches.
                Iterator i = builtLinks.persistableIterator();
                while (i.hasNext()) {
                    OccurrenceableLink next = (OccurrenceableLink) i.next();
                    if (bulk) {
                        if (BuildServiceUtility.isLinkForBulkItem(next)) {
                            returnValue = (BuildableLink) next;
                            break;
                        }
                    } else if (!BuildServiceUtility.isLinkForBulkItem(next)) {
                        returnValue = (BuildableLink) next;
                        break;
                    }
                }
            }
        }
        if (logger.isTraceEnabled()) {
            logger.trace("Leaving getBuiltLink with buildableLink = " + returnValue);
        }
        return returnValue;
    }

    @Override
    public QueryResult saveUsesOccurrenceAndData(UsesOccurrence occurrence,
            WTCollection occurrenceData) throws WTException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering saveUsesOccurrenceAndData with occurrence = " + occurrence
                    + " occurrenceData = " + occurrenceData);
        }
        HashMap cache1 = (HashMap) MethodContext.getContext().get("StandardBuildService.BuiltCache");
        HashMap localMap = (HashMap) MethodContext.getContext().get("StandardBuildService.OtherBuildableOccsCache");
        HashMap cache3 = (HashMap) MethodContext.getContext().get("StandardBuildService.OtherNonBuildableOccsCache");
        if (logger.isDebugEnabled()) {
            logger.debug("builtOccurrences = " + cache1);
            logger.debug("otherBuildableOccurrences = " + localMap);
            logger.debug("otherNonBuildableOccurrences = " + cache3);
        }

        // A buildable occurrence that is not yet saved has no cached entry to move from. It goes
        // straight into the built cache under its parent's id.
        if (!PersistenceHelper.isPersistent(occurrence) && occurrence instanceof BuildableOccurrence) {
            // The context reference key must be an ObjectIdentifier, and its id is the parent key
            // in the built cache.
            Long parentOID = ((ObjectIdentifier) occurrence.getContextReference().getKey()).getId();
            WTCollection coll = (WTCollection) cache1.get(parentOID);
            if (coll == null) {
                coll = new WTHashSet();
                cache1.put(parentOID, coll);
            }
            coll.add(occurrence);
            if (logger.isDebugEnabled()) {
                logger.debug("parentId = " + parentOID + " occs = " + coll);
            }
        }

        Long oid;
        if (logger.isDebugEnabled()) {
            logger.debug("removing occurrence from OTHERBUILDABLEOCCSCACHE");
        }
        // A saved buildable occurrence is moved from the other-buildable cache, indexed by its
        // link's id, into the built cache. Only the first equivalent entry is moved.
        if (PersistenceHelper.isPersistent(occurrence) && occurrence instanceof BuildableOccurrence) {
            oid = PersistenceHelper.getObjectIdentifier(occurrence.getLink()).getId();
            ObjectVectorIfc occurrencesVector = (ObjectVectorIfc) localMap.get(oid);
            if (logger.isDebugEnabled()) {
                logger.debug("oid = " + oid);
            }
            if (occurrencesVector != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug(" occurrencesVector = " + occurrencesVector.getVector());
                }
                ListIterator itor = occurrencesVector.getVector().listIterator();
                while (itor.hasNext()) {
                    BuildableOccurrence bo = (BuildableOccurrence) itor.next();
                    if (logger.isDebugEnabled()) {
                        logger.debug("bo = " + bo);
                    }
                    if (PersistenceHelper.isEquivalent(bo, occurrence)) {
                        // Removing through the iterator keeps the vector usable while it is being
                        // walked.
                        itor.remove();
                        Long parentOID = ((ObjectIdentifier) occurrence.getContextReference()
                                .getKey()).getId();
                        WTCollection coll = (WTCollection) cache1.get(parentOID);
                        if (coll == null) {
                            coll = new WTHashSet();
                            cache1.put(parentOID, coll);
                        }
                        coll.add(occurrence);
                        if (logger.isDebugEnabled()) {
                            logger.debug("parentId = " + parentOID + " occs = " + coll);
                        }
                        break;
                    }
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("removing occurrence from OTHERNONBUILDABLEOCCSCACHE");
        }
        // The same move is done from the non-buildable cache. If the occurrence appears in both
        // caches, it is added to the same built set twice, and the set keeps it once.
        if (PersistenceHelper.isPersistent(occurrence) && occurrence instanceof BuildableOccurrence) {
            oid = PersistenceHelper.getObjectIdentifier(occurrence.getLink()).getId();
            WTHashSet subsumableOccurrences = (WTHashSet) cache3.get(oid);
            if (logger.isDebugEnabled()) {
                logger.debug("oid = " + oid + " subsumableOccurrences = " + subsumableOccurrences);
            }

            if (subsumableOccurrences != null) {
                Iterator itor = subsumableOccurrences.persistableIterator();
                while (itor.hasNext()) {
                    BuildableOccurrence bo = (BuildableOccurrence) itor.next();
                    if (logger.isDebugEnabled()) {
                        logger.debug("bo = " + bo);
                    }
                    if (PersistenceHelper.isEquivalent(bo, occurrence)) {
                        itor.remove();
                        Long parentOID = ((ObjectIdentifier) occurrence.getContextReference()
                                .getKey()).getId();
                        WTCollection coll = (WTCollection) cache1.get(parentOID);
                        if (coll == null) {
                            coll = new WTHashSet();
                            cache1.put(parentOID, coll);
                        }
                        coll.add(occurrence);
                        if (logger.isDebugEnabled()) {
                            logger.debug("parentId = " + parentOID + " occs = " + coll);
                        }
                        break;
                    }
                }
            }
        }

        WTKeyedHashMap occurrencesToSave =
                (WTKeyedHashMap) MethodContext.getContext().get("StandardBuildService.OccurrencesToSave");
        // Any earlier entry for this occurrence is dropped before the new one is stored, so both
        // maps hold only the latest data.
        occurrencesToSave.remove(occurrence);
        WTKeyedHashMap usesOccurrencesData =
                (WTKeyedHashMap) MethodContext.getContext().get("StandardBuildService.UsesOccurrencesData");
        usesOccurrencesData.remove(occurrence);
        // Each pending save is stored as a pair: index 0 holds the occurrence and index 1 holds
        // its data.
        Object[] arr = new Object[2];
        arr[0] = occurrence;
        arr[1] = occurrenceData;
        occurrencesToSave.put(occurrence, arr);
        usesOccurrencesData.put(occurrence, occurrenceData);
        if (logger.isDebugEnabled()) {
            logger.debug("occurrencesToSave = " + occurrencesToSave);
        }
        // The result holds only the occurrence passed in, not its data.
        QueryResult qr = new QueryResult();
        ObjectVectorIfc ov = qr.getObjectVectorIfc();
        ov.addElement(occurrence);

        return qr;
    }

    @Override
    public WTCollection getUsesOccurrenceData(UsesOccurrence usesOccurrence) throws WTException {

        WTKeyedHashMap usesOccurrencesData =
                (WTKeyedHashMap) MethodContext.getContext().get("StandardBuildService.UsesOccurrencesData");
        // Returns the data from the most recent saveUsesOccurrenceAndData call for this
        // occurrence, or null if it has none.
        return (WTCollection) usesOccurrencesData.get(usesOccurrence);
    }
}
