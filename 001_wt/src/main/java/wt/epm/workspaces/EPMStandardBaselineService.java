/*
 * Keeps workspace contents and check-in configurations as link rows. Adding and populating share
 * one transactional path. That path swaps iterations of a master, skips members already linked,
 * and reports replacements and additions separately to EPMWorkspaceContentChangeNotifier. A
 * configuration is saved before its owner and member links refer to it, and owner documents are
 * pointed back at it.
 */
package wt.epm.workspaces;

import java.util.Vector;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.baseline.BaselineMember;
import wt.vc.baseline.Baselineable;

/**
 * The CAD baseline service: workspace checkpoints are kept as BaselineMember links from the
 * checkpoint to the iterations in the workspace, as-stored configurations as EPMAsStoredMember
 * links.
 */
public class EPMStandardBaselineService extends StandardManager implements EPMBaselineService {
    static final long serialVersionUID = 1;

    /**
     * Built through this factory so that initialize runs before the service is used.
     */
    public static EPMStandardBaselineService newEPMStandardBaselineService() throws WTException {
        EPMStandardBaselineService service = new EPMStandardBaselineService();
        service.initialize();
        return service;
    }

    public EPMCheckpoint getAssociatedCheckpoint(EPMWorkspace workspace) throws WTException {
        return workspace.getCheckpoint();
    }

    public void add(EPMWorkspace workspace, Vector objects) throws WTException {
        // The link deletions and saves of addMembers commit or roll back together.
        StandardEPMWorkspaceManager.inTransaction(() -> addMembers(workspace, objects));
    }

    /** The registered content change delegate is told of the iterations replaced and the objects added. */
    private Object addMembers(EPMWorkspace workspace, Vector objects) throws WTException {
        EPMCheckpoint checkpoint = getAssociatedCheckpoint(workspace);
        WTValuedMap addedOf = new WTValuedHashMap();
        // Keyed by master, so when two added objects share a master the later one in the Vector is
        // the one recorded; objects that are not Iterated replace nothing.
        for (Object o : objects)
            if (o instanceof Iterated)
                addedOf.put(((Iterated) o).getMaster(), (Persistable) o);
        // other iterations of the added objects' masters leave the checkpoint
        WTSet replaced = new WTHashSet();
        WTValuedMap replacedBy = new WTValuedHashMap();
        QueryResult links = PersistenceHelper.manager.navigate(checkpoint, BaselineMember.BASELINEABLE_ROLE, BaselineMember.class, false);
        while (links.hasMoreElements()) {
            BaselineMember link = (BaselineMember) links.nextElement();
            Persistable member = link.getRoleBObject();
            // Example: the checkpoint holds A.1 and A.2 is added, so the A.1 link is queued for
            // deletion and A.1 maps to A.2; if A.1 itself is added again it is dropped from
            // objects instead, so no second link is saved. Removing from objects changes the
            // caller's Vector.
            if (member instanceof Iterated && addedOf.containsKey(((Iterated) member).getMaster()) && !objects.contains(member)) {
                replaced.add(link);
                replacedBy.put(member, addedOf.getPersistable(((Iterated) member).getMaster()));
            } else
                objects.remove(member);
        }
        // Deletion runs only when something was replaced, and before the new links are saved.
        if (!replaced.isEmpty())
            PersistenceHelper.manager.delete(replaced);
        WTSet added = new WTHashSet();
        for (Object o : objects)
            if (o instanceof Baselineable) {
                PersistenceHelper.manager.save(BaselineMember.newBaselineMember(checkpoint, (Baselineable) o));
                // A replacing iteration is reported only as a replacement, never also as added.
                if (!replacedBy.wtValues().contains(o))
                    added.add(o);
            }
        if (!replacedBy.isEmpty())
            EPMWorkspaceContentChangeNotifier.replacedInWorkspace(checkpoint, replacedBy);
        if (!added.isEmpty())
            EPMWorkspaceContentChangeNotifier.addedToWorkspace(checkpoint, added);
        return null;
    }

    public void populate(EPMWorkspace workspace, Vector objects, EPMPopulateRule rule) throws WTException {
        // The rule plays no part here; population is the same add.
        add(workspace, objects);
    }

    public EPMAsStoredConfig createEPMAsStoredConfig(EPMConfigurationType type, Vector owners, Vector members) throws WTException {
        EPMAsStoredConfig config = EPMAsStoredConfig.newEPMAsStoredConfig();
        try {
            config.setConfigurationType(type);
        } catch (wt.util.WTPropertyVetoException e) {
            throw new WTException(e);
        }
        // The configuration is saved first so that the member links below refer to a persistent
        // object.
        config = (EPMAsStoredConfig) PersistenceHelper.manager.save(config);
        for (Object owner : owners) {
            PersistenceHelper.manager.save(EPMAsStoredMember.newEPMAsStoredMember(config, (Baselineable) owner, true));
            // the owner document names its as-stored configuration
            if (owner instanceof wt.epm.EPMDocument) {
                try {
                    ((wt.epm.EPMDocument) owner).setAsStoredConfigReference(wt.fc.ObjectReference.newObjectReference(config));
                } catch (wt.util.WTPropertyVetoException e) {
                    throw new WTException(e);
                }
                // The new reference is written on the owner through the server-side update.
                wt.fc.PersistenceServerHelper.manager.update((Persistable) owner);
            }
        }
        // An owner also listed among the members keeps its single owner link; no non-owner link is
        // added for it.
        for (Object member : members)
            if (!owners.contains(member))
                PersistenceHelper.manager.save(EPMAsStoredMember.newEPMAsStoredMember(config, (Baselineable) member, false));
        return config;
    }

    /** Family tables of the documents being checked in: the stand-in keeps no family table state to check. */
    static void checkFamilyTablesOnPreCheckin(WTCollection familyTables) throws WTException {
    }

    /** Family tables after a multi-object check-in: nothing is pending in this build. */
    static void processFamilyTablesOnPostMultyCheckin() throws WTException {
    }
}
