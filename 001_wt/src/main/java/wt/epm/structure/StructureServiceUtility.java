package wt.epm.structure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wt.build.BuildSource;
import wt.build.BuildTarget;
import wt.epm.EPMDocument;
import wt.epm.build.EPMBuildRule;
import wt.epm.build.EPMBuildRuleAssociationLink;
import wt.epm.build.EPMDerivedRepHistory;
import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.inf.container.WTContained;
import wt.inf.sharing.DataSharingServiceEvent;
import wt.inf.sharing.SharedContainerMap;
import wt.sandbox.SandboxServiceCheckinEvent;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * Work of the structure service that its event listeners and the build and listener code share:
 * the association links that keep a CAD document's association with a part once the build rule
 * between them is gone, the derived representation histories and their images, and the checks
 * on sharing and sandbox check-in.
 */
public class StructureServiceUtility {

    private static final String EPMRESOURCE = "wt.epm.util.EPMResource";

    /** Keeps the association of each build rule's source with its target in an association link. */
    public static void createEPMBuildRuleAssociationLinks(List rules) throws WTException {
        Map<Integer, Object> sources = new HashMap<Integer, Object>(), targets = new HashMap<Integer, Object>();
        for (int i = 0; i < rules.size(); i++) {
            EPMBuildRule rule = (EPMBuildRule) rules.get(i);
            sources.put(i + 1, rule.getBuildSource());
            targets.put(i + 1, rule.getBuildTarget());
        }
        createEPMBuildRuleAssociationLinks(rules, sources, targets);
    }

    /**
     * One association link per rule, the i-th (counted from 1) from sources.get(i) to
     * targets.get(i); an association that exists already is not made again.
     */
    public static void createEPMBuildRuleAssociationLinks(List rules, Map sources, Map targets) throws WTException {
        WTCollection links = new WTArrayList();
        List<List<Object>> made = new ArrayList<List<Object>>();
        for (int i = 1; i <= rules.size(); i++) {
            Persistable source = (Persistable) sources.get(i), target = (Persistable) targets.get(i);
            List<Object> pair = List.of(String.valueOf(PersistenceHelper.getObjectIdentifier(source)),
                    String.valueOf(PersistenceHelper.getObjectIdentifier(target)));
            if (made.contains(pair) || linked(source, target, EPMBuildRuleAssociationLink.class)) {
                continue;
            }
            made.add(pair);
            links.add(EPMBuildRuleAssociationLink.newEPMBuildRuleAssociationLink((BuildSource) source, (BuildTarget) target, (EPMBuildRule) rules.get(i - 1)));
        }
        if (!links.isEmpty()) {
            PersistenceServerHelper.manager.insert(links);
        }
    }

    /** Whether a link of the class goes from the source to the target. */
    private static boolean linked(Persistable source, Persistable target, Class linkClass) throws WTException {
        for (QueryResult qr = PersistenceHelper.manager.navigate(source, "roleBObject", linkClass, true); qr.hasMoreElements();) {
            if (PersistenceHelper.isEquivalent((Persistable) qr.nextElement(), target)) {
                return true;
            }
        }
        return false;
    }

    /** Deletes the association links of the iterations that a build rule between the same ends makes redundant. */
    public static void deleteUnwantedEPMBuildRuleAssociationLinks(WTCollection iterations) throws WTException {
        WTSet unwanted = new WTHashSet();
        for (Iterator i = iterations.persistableIterator(); i.hasNext();) {
            Persistable target = (Persistable) i.next();
            for (QueryResult qr = PersistenceHelper.manager.navigate(target, "roleAObject", EPMBuildRuleAssociationLink.class, false); qr.hasMoreElements();) {
                BinaryLink link = (BinaryLink) qr.nextElement();
                if (linked(link.getRoleAObject(), target, EPMBuildRule.class)) {
                    unwanted.add(link);
                }
            }
        }
        if (!unwanted.isEmpty()) {
            PersistenceHelper.manager.delete(unwanted);
        }
    }

    /** The derived representation histories that have one of the objects at either end. */
    public static WTHashSet getDerivedRepHistoriesInSet(WTCollection objects) throws WTException {
        WTHashSet histories = new WTHashSet();
        for (Iterator i = objects.persistableIterator(); i.hasNext();) {
            Persistable object = (Persistable) i.next();
            if (!PersistenceHelper.isPersistent(object)) {
                continue;
            }
            for (String role : new String[] { EPMDerivedRepHistory.BUILT_ROLE, EPMDerivedRepHistory.BUILT_BY_ROLE }) {
                for (QueryResult qr = PersistenceHelper.manager.navigate(object, role, EPMDerivedRepHistory.class, false); qr.hasMoreElements();) {
                    histories.add(qr.nextElement());
                }
            }
        }
        return histories;
    }

    /** The checked-out images (derived representations) of the documents. */
    public static WTCollection validateAllImages(WTSet documents) throws WTException {
        return validateAllImagesInHistories(documents, getDerivedRepHistoriesInSet(documents));
    }

    /** The checked-out images ("built" ends) of the histories that have one of the documents at an end. */
    public static WTCollection validateAllImagesInHistories(WTCollection documents, WTHashSet histories) throws WTException {
        WTCollection invalid = new WTHashSet();
        for (Iterator i = histories.persistableIterator(); i.hasNext();) {
            EPMDerivedRepHistory history = (EPMDerivedRepHistory) i.next();
            Persistable image = history.getRoleAObject();
            if ((documents.contains(image) || documents.contains(history.getRoleBObject())) && image instanceof Workable
                    && WorkInProgressHelper.isCheckedOut((Workable) image)) {
                invalid.add(image);
            }
        }
        return invalid;
    }

    /**
     * A share of a CAD document into a container may not end (be removed, disabled or switched)
     * while documents of that container depend on the shared document's master.
     */
    public static void handleShare(DataSharingServiceEvent event) throws WTException {
        Object target = event.getEventTarget();
        Collection maps = target instanceof WTCollection ? ((WTCollection) target).persistableCollection()
                : target instanceof Collection ? (Collection) target : Collections.singleton(target);
        for (Object o : maps) {
            SharedContainerMap map = (SharedContainerMap) o;
            if (!(map.getShared() instanceof EPMDocument)) {
                continue;
            }
            EPMDocument shared = (EPMDocument) map.getShared();
            QueryResult users = PersistenceHelper.manager.navigate(shared.getMaster(), "roleAObject", EPMDependencyLink.class, true);
            while (users.hasMoreElements()) {
                Object user = users.nextElement();
                if (user instanceof WTContained && map.getTargetContainerRef() != null
                        && map.getTargetContainerRef().equals(((WTContained) user).getContainerReference())) {
                    throw new WTException(EPMRESOURCE, "SHARED_DOCUMENT_IN_USE",
                            new Object[] { shared.getIdentity(), ((EPMDocument) user).getIdentity() });
                }
            }
        }
    }

    /** Before a check-in from a sandbox: no image among the working copies may be checked out. */
    public static void preMultiSBCheckin(SandboxServiceCheckinEvent event) throws WTException, WTPropertyVetoException {
        WTCollection invalid = validateAllImages(event.getWorkingCopyToCheckedInCopyMap().wtKeySet());
        if (!invalid.isEmpty()) {
            List<String> names = new ArrayList<String>();
            for (Iterator i = invalid.persistableIterator(); i.hasNext();) {
                names.add(((Persistable) i.next()).getIdentity());
            }
            throw new WTException(EPMRESOURCE, "326", new Object[] { names });
        }
    }

    /** After a check-in from a sandbox: the association links of the working copies go to their checked-in copies. */
    public static void postMultiSBCheckin(WTValuedMap workingToCheckedIn) throws WTException, WTPropertyVetoException {
        WTCollection moved = new WTArrayList();
        for (Iterator i = workingToCheckedIn.wtKeySet().persistableIterator(); i.hasNext();) {
            Persistable working = (Persistable) i.next();
            Persistable checkedIn = workingToCheckedIn.getPersistable(working);
            for (QueryResult qr = PersistenceHelper.manager.navigate(working, "roleBObject", EPMBuildRuleAssociationLink.class, false); qr.hasMoreElements();) {
                EPMBuildRuleAssociationLink link = (EPMBuildRuleAssociationLink) qr.nextElement();
                link.setRoleAObject(checkedIn);
                moved.add(link);
            }
        }
        if (!moved.isEmpty()) {
            PersistenceHelper.manager.modify(moved);
        }
    }
}
