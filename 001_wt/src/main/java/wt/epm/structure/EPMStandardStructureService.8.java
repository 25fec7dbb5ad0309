package wt.epm.structure;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import wt.build.BuildHelper;
import wt.build.BuildReference;
import wt.build.BuildSource;
import wt.build.BuildTarget;
import wt.enterprise.CopyObjectInfo;
import wt.enterprise.RevisionControlled;
import wt.epm.EPMDocument;
import wt.epm.EPMFamily;
import wt.epm.build.EPMBuildRule;
import wt.epm.build.EPMDerivedRepHistory;
import wt.epm.build.EPMDerivedRepRule;
import wt.epm.conflict.EPMErrorElement;
import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.epm.familytable.EPMFeatureContainer;
import wt.epm.familytable.EPMFeatureValue;
import wt.epm.familytable.EPMFeatureValueContainerLink;
import wt.epm.familytable.EPMParameterContainer;
import wt.epm.familytable.EPMParameterValue;
import wt.epm.familytable.EPMParameterValueContainerLink;
import wt.epm.familytable.EPMSepFamilyTable;
import wt.epm.util.EPMLinkModificationException;
import wt.epm.util.LinkUtilities;
import wt.epm.util.log.EPMLogger;
import wt.epm.workspaces.BaselineServiceUtility;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryKey;
import wt.fc.QueryResult;
import wt.fc.SequencePool;
import wt.fc.WTObject;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.part.WTPart;
import wt.services.StandardManager;
import wt.session.SessionServerHelper;
import wt.util.LocalizableMessageCollection;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.vc.wip.WorkInProgressHelper;

/**
 * Server-side structure service for EPM documents: it copies parameter values, feature values and
 * derived-representation histories forward onto new documents, and it validates link collections
 * before they are stored, modified or deleted.
 */
public class EPMStandardStructureService extends StandardManager implements EPMStructureService, EPMSrvStructureService, Serializable {

    /**
     * Pool of unique IDs for derived representation rules.
     */
    private static SequencePool epmDerivedRepRuleIDPool;
    private static final EPMLogger logger;

    /**
     * Copies the parameter values of the documents that the given documents were derived
     * from onto the given documents. (The same operation on EPMFeatureValue objects is
     * done by 'copyForwardEPMFeatureValues'.)
     */
    private void copyForwardEPMParameterValues(WTCollection paramWTCollection)
            throws WTException {
        try {
            WTCollection epmDocumentsWTCollection =
                    paramWTCollection.subCollection(EPMDocument.class, true);
            WTValuedMap valuedMap =
                    WorkInProgressHelper.service.derivedFroms(epmDocumentsWTCollection);
            if (!(valuedMap.isEmpty())) {
                WTKeyedMap linkMap = (WTKeyedMap) EPMSrvStructureHelper.service.expand(
                        valuedMap.wtValues(), EPMParameterValueContainerLink.class,
                        "roleBObject", null,
                        new NavigateCollectors.LinksObjects(new WTKeyedHashMap(), false));
                WTArrayList arrayList = new WTArrayList();
                for (Iterator iterator = valuedMap.entrySet().iterator(); iterator.hasNext(); ) {
                    WTValuedMap.WTValuedEntry entry = (WTValuedMap.WTValuedEntry) iterator.next();
                    // The link map is keyed by the document that this one was derived from. It is
                    // null when that document has no values, and the entry is then skipped.
                    WTSet links = (WTSet) linkMap.get((Object) entry.getValue());
                    if (links != null) {
                        for (Iterator linkIterator = links.persistableIterator();
                             linkIterator.hasNext(); ) {
                            EPMParameterValue epmParameterValue = (EPMParameterValue)
                                    ((EPMParameterValueContainerLink) linkIterator.next()).
                                            getParameterValue();
                            EPMParameterValue newEPMParameterValue =
                                    (EPMParameterValue) ((WTObject) epmParameterValue).duplicate();
                            newEPMParameterValue.setContainer(
                                    (EPMParameterContainer) entry.getKeyAsPersistable());
                            arrayList.add(newEPMParameterValue);
                        }
                    }
                }
                // All duplicates are stored in a single insert after the loop.
                PersistenceServerHelper.manager.insert(arrayList);
            }
        } catch (WTPropertyVetoException e) {
            // The veto from setContainer is rethrown as a WTException, so callers handle only
            // WTException.
            throw new WTException(e);
        }
    }

    /**
     * Copies the feature values of the documents that the given documents were derived
     * from onto the given documents. (The same operation on EPMParameterValue objects is
     * done by 'copyForwardEPMParameterValues'.)
     */
    private void copyForwardEPMFeatureValues(WTCollection paramWTCollection)
            throws WTException {
        try {
            WTCollection epmDocumentsWTCollection =
                    paramWTCollection.subCollection(EPMDocument.class, true);
            WTValuedMap valuedMap =
                    WorkInProgressHelper.service.derivedFroms(epmDocumentsWTCollection);
            if (!(valuedMap.isEmpty())) {
                WTKeyedMap linkMap = (WTKeyedMap) EPMSrvStructureHelper.service.expand(
                        valuedMap.wtValues(), EPMFeatureValueContainerLink.class,
                        "roleBObject", null,
                        new NavigateCollectors.LinksObjects(new WTKeyedHashMap(), false));
                WTArrayList arrayList = new WTArrayList();
                for (Iterator iterator = valuedMap.entrySet().iterator(); iterator.hasNext(); ) {
                    WTValuedMap.WTValuedEntry entry = (WTValuedMap.WTValuedEntry) iterator.next();
                    WTSet links = (WTSet) linkMap.get((Object) entry.getValue());
                    if (links != null) {
                        Iterator linkIterator = links.persistableIterator();
                        while (linkIterator.hasNext()) {
                            EPMFeatureValue epmFeatureValue =
                                    (EPMFeatureValue) ((EPMFeatureValueContainerLink) linkIterator.next()).
                                            getFeatureValue();
                            // Each feature value is duplicated and moved to the new document; the
                            // source document keeps its own values.
                            EPMFeatureValue newEPMFeatureValue =
                                    (EPMFeatureValue) ((WTObject) epmFeatureValue).duplicate();
                            newEPMFeatureValue.setContainer(
                                    (EPMFeatureContainer) entry.getKeyAsPersistable());
                            arrayList.add(newEPMFeatureValue);
                        }
                    }
                }
                PersistenceServerHelper.manager.insert(arrayList);
            }
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }

    /**
     * The method checks if the user has permissions for all the
     * EPMFeatureValue and EPMParameterValue objects in the input collection by
     * preparing the containing objects for modification.
     */
    private void checkPermissionsForParamsAndFeatures(WTCollection objectsToBeChecked)
            throws WTException {
        WTSet containerSet = new WTHashSet();
        for (Iterator iterator = objectsToBeChecked.persistableIterator();
             iterator.hasNext(); ) {
            Object object = iterator.next();
            if (object instanceof EPMParameterValue) {
                containerSet.add(((EPMParameterValue) object).getContainerReference());
            } else if (object instanceof EPMFeatureValue) {
                containerSet.add(((EPMFeatureValue) object).getContainerReference());
            }
        }
        if (containerSet.size() > 0) {
            // The check runs on the containers rather than the values. Because the set holds each
            // container once, many values in one container cause only one check.
            PersistenceHelper.manager.prepareForModification(containerSet);
        }
    }

    /**
     * The method validates the input collection before store for permission to all
     * the objects of type EPMFeatureValue and EPMParameterValue.
     */
    private void validatePreStoreForParameterAndFeatures(
            WTCollection objectsToBeValidated) throws WTException {
        // An empty collection needs no check.
        if (objectsToBeValidated.size() == 0)
            return;
        if ((objectsToBeValidated.containsInstance(EPMParameterValue.class))
                || (objectsToBeValidated.containsInstance(EPMFeatureValue.class))) {
            checkPermissionsForParamsAndFeatures(objectsToBeValidated);
        }
    }

    /**
     * The method validates the input collection before delete or modify for
     * permission to all the objects of type EPMFeatureValue and EPMParameterValue.
     * Collection may contain also object of type EPMFeatureValueContainerLink
     * or EPMParameterValueContainerLink , Delete and Modify operation for this
     * type of object is not allowed.
     */
    private void validatePreDeleteOrPreModifyForParameterAndFeatures(
            WTCollection objectsToBeValidated) throws WTException {
        // An empty collection needs no check.
        if (objectsToBeValidated.size() == 0)
            return;
        // Link objects are rejected before any permission check. A feature link is reported before
        // a parameter link when both are present.
        if (objectsToBeValidated.containsInstance(EPMFeatureValueContainerLink.class)) {
            throw new EPMLinkModificationException("wt.epm.util.EPMResource",
                    "18",
                    new Object[]{EPMFeatureValueContainerLink.class});
        }
        if (objectsToBeValidated.containsInstance(EPMParameterValueContainerLink.class)) {
            throw new EPMLinkModificationException("wt.epm.util.EPMResource",
                    "18",
                    new Object[]{EPMParameterValueContainerLink.class});
        }
        if ((objectsToBeValidated.containsInstance(EPMParameterValue.class))
                || (objectsToBeValidated.containsInstance(EPMFeatureValue.class))) {
            checkPermissionsForParamsAndFeatures(objectsToBeValidated);
        }
    }

    /**
     * If a reference link in the collection has a null reference type, set the reference type
     * to UNSET.  Log a stack trace and the affected links if warnings are enabled.
     */
    private void setReferenceType(WTCollection paramWTCollection)
            throws WTException, WTPropertyVetoException {

        if (!paramWTCollection.containsInstance(EPMReferenceLink.class))
            return;
        List unknowns = new ArrayList();

        for (Iterator iterator = paramWTCollection.persistableIterator(EPMReferenceLink.class, true); iterator.hasNext(); ) {
            EPMReferenceLink referenceLink = (EPMReferenceLink) iterator.next();
            if (referenceLink.getReferenceType() == null) {
                // Null reference types are defaulted to UNSET before store, and nothing is thrown.
                // Only the links that were changed are listed in the log.
                referenceLink.setReferenceType(EPMReferenceType.toEPMReferenceType("UNSET"));
                unknowns.add(PersistenceHelper.getObjectIdentifier(referenceLink));
            }
        }
        if (unknowns.size() > 0 && logger.isWarnEnabled()) {
            // The stack trace shows which caller stored links without a type. It is printed only
            // when warnings are enabled and at least one link was defaulted.
            new Exception("Reference Type is not set").printStackTrace();
            for (Iterator iterator = unknowns.iterator(); iterator.hasNext(); ) {
                logger.warn("No reference type on " + iterator.next());
            }
        }
    }

    /**
     * The object of this method is to validate a set of documents that they all have checked-in
     * images. The user cannot make any document derived that is checked-out.
     */
    private void validateSBCheckedOutImages(WTSet docs) throws WTException, WTPropertyVetoException {
        WTCollection invalidDocs = StructureServiceUtility.validateAllImages(docs);
        // Every invalid document is named in one exception, not only the first one found.
        if (invalidDocs.size() > 0) {
            List bad = new ArrayList();
            for (Iterator invalid = invalidDocs.persistableIterator(); invalid.hasNext(); )
                bad.add(((EPMDocument) invalid.next()).getDisplayIdentity());
            throw new WTException("wt.epm.util.EPMResource",
                    "326",
                    new Object[]{new LocalizableMessageCollection(bad)});
        }
    }

    /**
     * The object of this method is to validate a set of saved as, copied or derived documents
     * that they have checked-in images.  We cannot allow a derived EPMDocument that comes from
     * copying a document with a checked-out image to become valid.
     */
    private void validateSavedImages(CopyObjectInfo[] infos) throws WTException, WTPropertyVetoException {
        // A null array is allowed and means there is nothing to check.
        if (infos == null) return;
        WTHashSet copies = new WTHashSet();
        EPMDocument doc = null;
        for (int i = 0; i < infos.length; i++) {
            if ((infos[i].getOriginal()) instanceof EPMDocument) {
                doc = (EPMDocument) infos[i].getOriginal();
                // Only originals that are derived are checked; other copied documents pass
                // through.
                if (doc.isDerived()) {
                    copies.add(doc);
                }
            }
        }
        if (copies.isEmpty())
            return;
        WTHashSet allHistories = StructureServiceUtility.getDerivedRepHistoriesInSet(copies);
        //check that the derived image is not a checked out image.
        WTCollection invalidDocs = StructureServiceUtility.validateAllImagesInHistories(copies, allHistories);

        // Checked-out images are reported first. The out-of-date check below runs only when this
        // one passes.
        if (invalidDocs.size() > 0) {
            List bad = new ArrayList();
            for (Iterator invalid = invalidDocs.persistableIterator(); invalid.hasNext(); ) {
                bad.add(((EPMDocument) invalid.next()).getDisplayIdentity());
            }
            throw new WTException("wt.epm.util.EPMResource",
                    "230",
                    new Object[]{new LocalizableMessageCollection(bad)});
        }

        //map of target documents to the copied documents that replace their sources
        WTKeyedMap outOfDateImages = validateOutOfDateImages(infos, allHistories);
        if (outOfDateImages == null || outOfDateImages.size() <= 0)
            return;

        //one error element per out-of-date target document
        Collection errorElements = new ArrayList();
        WTCollection sources = null;
        WTMessage message = null;
        EPMDocument doc1 = null;
        for (Iterator iterator = outOfDateImages.wtKeySet().persistableIterator(); iterator.hasNext(); ) {
            doc1 = (EPMDocument) iterator.next();
            sources = (WTCollection) outOfDateImages.get(doc1);
            List bad = new ArrayList();
            for (Iterator invalid = sources.persistableIterator(); invalid.hasNext(); ) {
                bad.add(((EPMDocument) invalid.next()).getDisplayIdentity());
            }
            message = new WTMessage("wt.epm.util.EPMResource",
                    "368",
                    new Object[]{new LocalizableMessageCollection(bad)});

            errorElements.add(new EPMErrorElement(doc1, message));
        }
        // Reaching this line means at least one target is out of date, so the method returns
        // normally only when both checks pass.
        throw new EPMNonOverrideableConflictException(errorElements);
    }

    /**
     * Groups the copied documents by their original (the original of a working copy, otherwise
     * the document itself). For each history whose source is such an original, the copies other
     * than the source itself are added to the entry of the history's target in the returned map.
     */
    private WTKeyedMap validateOutOfDateImages(CopyObjectInfo[] infos, WTCollection allHistories)
            throws WTException {
        WTHashSet set = new WTHashSet();
        // Working copies are collected so that each one can be grouped with the document it maps
        // to.
        WTHashSet workingCopies = new WTHashSet();
        for (int i = 0; i < infos.length; i++) {
            if ((infos[i].getOriginal()) instanceof EPMDocument) {
                EPMDocument doc = (EPMDocument) infos[i].getOriginal();
                set.add(doc);
                if (WorkInProgressHelper.isWorkingCopy(doc)) {
                    workingCopies.add(doc);
                }
            }
        }
        // This stays an empty map when there are no working copies, which skips the service call;
        // containsKey below is then always false.
        WTValuedMap original2WorkingMap = new WTValuedHashMap(workingCopies.size());
        if (!workingCopies.isEmpty()) {
            original2WorkingMap = WorkInProgressHelper.service.getWorkingToOriginalMap(workingCopies);
        }

        WTKeyedMap original2CopyMap = new WTKeyedHashMap(set.size(), 2);

        EPMDocument original;
        for (Iterator iterator = set.persistableIterator(); iterator.hasNext(); ) {
            original = (EPMDocument) iterator.next();
            EPMDocument workingCopy = null;
            if (original2WorkingMap.containsKey(original)) {
                workingCopy = (EPMDocument) original2WorkingMap.getPersistable(original);
            }
            // The grouping key is the map value when the document is a key in the map, otherwise
            // the document itself, so a working copy and the document it maps to share one group.
            WTHashSet copySet = (WTHashSet) original2CopyMap.get(workingCopy == null ? original : workingCopy);
            if (copySet == null) {
                copySet = new WTHashSet();
                original2CopyMap.put(workingCopy == null ? original : workingCopy, copySet);
            }
            copySet.add(original);

        }

        WTKeyedMap object = new WTKeyedHashMap();

        EPMDerivedRepHistory aHistory;
        WTCollection substitutedSources = null;

        for (Iterator iterator = allHistories.persistableIterator(); iterator.hasNext(); ) {
            aHistory = (EPMDerivedRepHistory) iterator.next();
            BuildSource anOutOfDateSource = (BuildSource) aHistory.getBuiltBy();
            BuildTarget result = (BuildTarget) aHistory.getBuilt();

            if (original2CopyMap.containsKey(anOutOfDateSource)) {
                WTHashSet sources2 = (WTHashSet) original2CopyMap.get(anOutOfDateSource);
                // Work on a copy of the group so that removing this source does not change the
                // group seen by later histories that share the same source.
                sources2 = new WTHashSet(sources2);
                sources2.remove(anOutOfDateSource);
                // If the only copy in the group is the source itself, the target is not out of
                // date. For example, with group {A, A'} and a history from A to T, T gets {A'};
                // with group {A}, T gets nothing.
                if (sources2.isEmpty()) {
                    continue;
                }
                substitutedSources = (WTCollection) object.get(result);
                if (substitutedSources == null) {
                    substitutedSources = new WTHashSet();
                    object.put(result, substitutedSources);
                }
                substitutedSources.addAll(sources2);
            }
        }
        return object;
    }

    private void copyForwardEPMDerivedRepHistory(CopyObjectInfo[] infos) throws WTException, WTPropertyVetoException {
        if (infos == null) return;

        WTValuedHashMap copies = new WTValuedHashMap();
        WTHashSet originals = new WTHashSet();
        EPMDocument doc = null;
        for (int i = 0; i < infos.length; i++) {
            if ((infos[i].getOriginal()) instanceof EPMDocument) {
                doc = (EPMDocument) infos[i].getOriginal();
                if (doc.isDerived()) {
                    originals.add(doc);
                }
                // Every copied document is mapped to its copy, including ones that are not
                // derived, so that history sources can be redirected below.
                copies.put(doc, infos[i].getCopy());
            }
        }
        if (originals.size() <= 0)
            return;

        // These are the histories attached to the derived originals. Originals that are not
        // derived were excluded above.
        WTHashSet allHistories = (WTHashSet) EPMSrvStructureHelper.service.expand(
                originals, EPMDerivedRepHistory.class, "builtBy", null,
                new NavigateCollectors.LinksObjects(new WTHashSet()));
        LinkUtilities.inflateRoleObjects(allHistories, EPMDerivedRepHistory.class, "roleBObject", originals);
        HashMap idMap = new HashMap();
        if (allHistories.size() > 0) {
            WTHashSet newSet = new WTHashSet();
            WTHashSet newRules = new WTHashSet();
            //calculate the new workable histories.
            EPMDerivedRepHistory aHistory;
            for (Iterator iterator = allHistories.persistableIterator(); iterator.hasNext(); ) {
                aHistory = (EPMDerivedRepHistory) iterator.next();
                // The copies map holds every copied document, derived or not. A source that was
                // also copied is redirected to its copy, and a source that was not copied stays as
                // it is.
                EPMDocument newTarget = (EPMDocument) copies.getPersistable(aHistory.getBuilt());
                EPMDocument newSource = (EPMDocument) copies.getPersistable(aHistory.getBuiltBy());
                if (newSource == null) {
                    newSource = (EPMDocument) aHistory.getBuiltBy();
                }
                Long originalRuleID = aHistory.getBuildRuleID();
                if (idMap.get(originalRuleID) == null) {
                    // Every history that shares an original rule ID gets the same new ID from the
                    // pool, so the copied histories keep their grouping. For example, two
                    // histories with rule ID 7 both get the next pool value, say 1001, and a third
                    // with rule ID 9 gets 1002.
                    idMap.put(originalRuleID, epmDerivedRepRuleIDPool.next());
                }

                boolean directDerived = aHistory.isDirect();

                EPMDerivedRepRule aRule = EPMDerivedRepRule.newEPMDerivedRepRule(
                        newSource, newTarget, directDerived);
                Long ruleID = (Long) idMap.get(originalRuleID);
                try {
                    aRule.setUniqueID(ruleID);
                } catch (WTPropertyVetoException e) {
                    throw new WTException(e);
                }
                newRules.add(aRule);
                EPMDerivedRepHistory newHistory =
                        EPMDerivedRepHistory.newEPMDerivedRepHistory(newSource, newTarget, ruleID.longValue(), directDerived,
                                aHistory.getAsStoredName());

                newSet.add(newHistory);
            }
            // Rules are inserted before the histories that carry their IDs.
            if (newRules.size() > 0) {
                PersistenceServerHelper.manager.insert(newRules);
            }
            if (newSet.size() > 0) {
                PersistenceServerHelper.manager.insert(newSet);
            }
        }
    }

    /**
     * Builds a key from the hash codes of a query key and a build reference.
     */
    private String getKey(QueryKey qkey, BuildReference ref) {
        long lkey = qkey.hashCode();
        // Equal keys do not prove equal pairs, because distinct objects can share a hash code. The
        // separator keeps pairs such as 1 and 23 apart from 12 and 3: they give "1&&23" and
        // "12&&3".
        return "" + lkey + "&&" + ref.hashCode();
    }

    /**
     * Throws an exception if any member link in the collection is fabricated.
     */
    private void validateMemberLinks(WTCollection linkset) throws WTException {
        if (!linkset.containsInstance(EPMMemberLink.class)) return;

        EPMMemberLink link;
        int i = 0;
        for (Iterator linkIterator = linkset.persistableIterator(EPMMemberLink.class, true);
             linkIterator.hasNext(); ) {
            link = (EPMMemberLink) linkIterator.next();
            // A single fabricated member link rejects the whole collection.
            if (link.isFabricated()) {
                throw new WTException("wt.epm.util.EPMResource", "293", new Object[]{});
            }
        }

    }

    /**
     * For each family, takes the first member that maps to a linked document (both with a family
     * table status) and checks that both families are complete, have the same number of instances
     * and that every member maps into the linked family. Adds one error element per failing family.
     */
    private void checkFTCompletenessAndInstanceCount(
            QueryResult epmFamilies, WTKeyedMap docReferences, WTValuedHashMap allHisReferences,
            Collection errorElements) throws WTException {
        if (epmFamilies == null) {
            return;
        }
        EPMDocument documentKey = null;
        EPMDocument target;
        EPMFamily ftFamily = null;
        EPMFamily linkedFamily = null;
        WTMessage message;
        EPMSepFamilyTable linkedTable;
        // Reset so that a QueryResult that was already read is walked from the start.
        epmFamilies.reset();
        while (epmFamilies.hasMoreElements()) {
            EPMFamily family = (EPMFamily) epmFamilies.nextElement();
            Iterator iterator = family.getFamilyMembers().iterator();
            while (iterator.hasNext()) {
                target = (EPMDocument) iterator.next();
                documentKey = (EPMDocument) allHisReferences.getPersistable(target);
                if (documentKey == null) continue;
                if (target.getFamilyTableStatus() == 0) continue;
                if (documentKey.getFamilyTableStatus() == 0) continue;
                linkedFamily = (EPMFamily) docReferences.get(documentKey);
                boolean fail = false;
                // Both families must be complete before their instance counts and members are
                // compared; otherwise a single error element is added for this family.
                if (family.isComplete() && linkedFamily.isComplete()) {
                    if (family.getInstances().size() != linkedFamily.getInstances().size()) {
                        errorElements.add(new EPMErrorElement(documentKey,
                                new WTMessage("wt.epm.util.EPMResource",
                                        "296",
                                        new Object[]{target.getDisplayIdentity(),
                                                documentKey.getDisplayIdentity()})
                        ));
                    } else {
                        Iterator familyIterator = family.getFamilyMembers().iterator();
                        // The fail flag stops the walk at the first member that does not map into
                        // the linked family, so each family adds at most one error element.
                        while (familyIterator.hasNext() && !fail) {
                            EPMDocument member = (EPMDocument) allHisReferences.getPersistable(
                                    (EPMDocument) familyIterator.next());
                            // A member counts as failing when it has no mapped document, when that
                            // document has no family, or when its family differs from the linked
                            // family.
                            if ((member == null) || (docReferences.get(member) == null) ||
                                    (!(docReferences.get(member)).equals(linkedFamily))) {
                                errorElements.add(new EPMErrorElement(
                                        documentKey,
                                        new WTMessage("wt.epm.util.EPMResource",
                                                "299",
                                                new Object[]{target.getDisplayIdentity(),
                                                        documentKey.getDisplayIdentity(),
                                                        ((EPMSepFamilyTable) family.getFamilyTable()).getName()})));
                                fail = true;
                            }
                        }
                    }

                } else {
                    errorElements.add(new EPMErrorElement(documentKey,
                            new WTMessage("wt.epm.util.EPMResource",
                                    "297",
                                    new Object[]{target.getDisplayIdentity(),
                                            documentKey.getDisplayIdentity()})
                    ));
                }
                // Only the first member that maps to a linked document with a family table status
                // is checked for each family. Members that fail the three checks above are
                // skipped, and the search moves on to the next member.
                break;

            }

        }
    }

    /**
     * While a build is in process, creates build rule association links for the build rules
     * of the superseded parts whose build source documents are not working copies.
     * @throws WTException
     */
    private void createEPMBuildRuleAssociationLinks(WTValuedMap supersededIterations) throws WTException {
        // Access enforcement is switched off for the whole body. The finally block restores the
        // previous setting on every exit, including the early return and any exception.
        boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);

        try {

            if (logger.isTraceEnabled()) {
                logger.trace("Entering createEPMBuildRuleAssociationLinks with supersededIterations = " + supersededIterations);
            }


            if (BuildHelper.isBuildInProcess()) {
                //nothing to do while a check-in or move is in progress
                if (BaselineServiceUtility.isCheckinOrMoveInProgress()) {
                    // This return runs inside the try, so the finally block still restores access
                    // enforcement.
                    return;
                }
                WTCollection parts = supersededIterations.wtKeySet().subCollection(WTPart.class,
                        true);
                if (logger.isDebugEnabled()) {
                    logger.debug("parts = " + parts);
                }
                // When no parts were superseded, nothing is expanded or created.
                if (parts.size() > 0) {

                    WTHashSet sourceParts = new WTHashSet(parts.size(), 2);
                    sourceParts.addAll(parts);
                    WTKeyedHashMap sourcesAndRules = (WTKeyedHashMap) EPMSrvStructureHelper.service.expand(
                            sourceParts, EPMBuildRule.class, "buildSource", null,
                            new NavigateCollectors.LinksObjects(new WTKeyedHashMap(sourceParts.size(), 2), false)
                    );

                    sourcesAndRules.wtKeySet().connectAll(sourceParts, false);

                    WTHashSet rules = new WTHashSet();
                    for (Iterator iterator = sourcesAndRules.wtKeySet().persistableIterator(WTPart.class, true); iterator.hasNext(); ) {
                        rules.addAll((WTCollection) sourcesAndRules.get((WTPart) iterator.next()));
                    }
                    LinkUtilities.inflateRoleObjects(rules, EPMBuildRule.class, "roleBObject", parts);
                    ArrayList associationLinkToBeCreated = new ArrayList();
                    //Map of index to EPMDocuments and Index to part
                    HashMap epmdocumentMap = new HashMap();
                    HashMap partMap = new HashMap();

                    for (Iterator iterator = sourcesAndRules.wtKeySet().persistableIterator(WTPart.class, true); iterator.hasNext(); ) {
                        WTPart part = (WTPart) iterator.next();
                        WTCollection partRules = (WTCollection) sourcesAndRules.get(part);
                        if (logger.isDebugEnabled()) {
                            logger.debug("part = " + part + " rules = " + partRules);
                        }
                        EPMBuildRule rule = null;
                        for (Iterator iter = partRules.persistableIterator(); iter.hasNext(); ) {
                            rule = (EPMBuildRule) iter.next();
                            EPMDocument epmDocumentOfBuildRuleSource =
                                    (EPMDocument) rule.getBuildSource();
                            if (logger.isDebugEnabled()) {
                                logger.debug("rule = " + rule + " doc = " + epmDocumentOfBuildRuleSource);
                            }
                            // Build sources that are working copies get no association link.
                            if (WorkInProgressHelper.isWorkingCopy(epmDocumentOfBuildRuleSource)) continue;
                            associationLinkToBeCreated.add(rule);
                            // Indices start at 1, because the index is the list size after the
                            // add: the first kept rule gets 1, the second 2, and so on. Rules with
                            // a working-copy source are skipped before the add and take no index,
                            // so the indices stay contiguous.
                            Integer indexObject = associationLinkToBeCreated.size();
                            epmdocumentMap.put(indexObject, epmDocumentOfBuildRuleSource);
                            partMap.put(indexObject, part);
                        }
                    }
                    if (associationLinkToBeCreated.size() > 0) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("creating associationLinks ");
                        }

                        StructureServiceUtility.createEPMBuildRuleAssociationLinks(associationLinkToBeCreated, epmdocumentMap, partMap);
                    }
                }

            }

            if (logger.isTraceEnabled()) {
                logger.trace("Leaving createEPMBuildRuleAssociationLinks");
            }
        } finally {
            //Restore the previous access enforcement
            SessionServerHelper.manager.setAccessEnforced(enforce);
        }

    }

}
