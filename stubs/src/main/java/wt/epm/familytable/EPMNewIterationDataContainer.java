// Stand-in for the platform's record of the CAD documents getting new iterations in one operation (kept on a MethodContext stack).
package wt.epm.familytable;

public class EPMNewIterationDataContainer {

    private wt.fc.Persistable workspace;
    private wt.fc.collections.WTCollection familyTables;
    /** Each family table's original object id mapped to the iteration it got. */
    private final java.util.Map<Long, Object> originalIdToTargetFT = new java.util.HashMap<>();

    /** The documents and family tables getting new iterations in the workspace (the operation's code last). */
    public EPMNewIterationDataContainer(wt.fc.Persistable workspace, wt.fc.collections.WTCollection documents,
            wt.fc.collections.WTCollection familyTables, int operation) {
        this.workspace = workspace;
        this.familyTables = familyTables;
    }

    /** Checks the family tables out (to the workspace's folder, read through its getFolder()) and records their working copies. */
    public void copyFamilyTablesWithVariantLinks() throws wt.util.WTException {
        wt.folder.Folder folder;
        try {
            folder = (wt.folder.Folder) workspace.getClass().getMethod("getFolder").invoke(workspace);
        } catch (ReflectiveOperationException e) {
            throw new wt.util.WTException(e);
        }
        wt.vc.wip.WorkInProgressHelper.service.checkout(familyTables, folder, null, true);
        for (java.util.Iterator it = familyTables.persistableIterator(); it.hasNext();) {
            wt.vc.wip.Workable original = (wt.vc.wip.Workable) it.next();
            originalIdToTargetFT.put(wt.fc.PersistenceHelper.getObjectIdentifier(original).getId(),
                    wt.vc.wip.WorkInProgressHelper.service.workingCopyOf(original));
        }
    }

    public java.util.Map getOriginalIdToTargetFTMap() {
        return originalIdToTargetFT;
    }
}
