// Stand-in for the platform's record of the CAD documents getting new iterations in one operation (kept on a MethodContext stack).
package wt.epm.familytable;

public class EPMNewIterationDataContainer {

    private wt.fc.Persistable workspace;
    private wt.fc.collections.WTCollection familyTables;
    /** Each family table's original object id mapped to the iteration it got. */
    private final java.util.Map<Long, Object> originalIdToTargetFT = new java.util.HashMap<>();

    /** The operation's code: 0 for a check-out, -1 for other new iterations. */
    private int mode;
    /** The documents getting new iterations, each mapped to its new iteration once known. */
    private final java.util.Map<wt.fc.Persistable, wt.fc.Persistable> documentToTarget = new java.util.LinkedHashMap<>();

    /** The documents and family tables getting new iterations outside a workspace (the operation's code last). */
    public EPMNewIterationDataContainer(wt.fc.collections.WTCollection documents, wt.fc.collections.WTCollection familyTables, int operation)
            throws wt.util.WTException {
        this(null, documents, familyTables, operation);
    }

    /** The documents and family tables getting new iterations in the workspace (the operation's code last). */
    public EPMNewIterationDataContainer(wt.fc.Persistable workspace, wt.fc.collections.WTCollection documents,
            wt.fc.collections.WTCollection familyTables, int operation) throws wt.util.WTException {
        this.mode = operation;
        if (documents != null) {
            for (java.util.Iterator it = documents.persistableIterator(); it.hasNext();) {
                addDocument((wt.fc.Persistable) it.next());
            }
        }
        this.workspace = workspace;
        this.familyTables = familyTables;
    }

    public int getMode() {
        return mode;
    }

    public void addDocument(wt.fc.Persistable original) {
        documentToTarget.putIfAbsent(original, null);
    }

    /** The new iteration of a document of this operation; another document is refused. */
    public void setTargetDocument(wt.fc.Persistable original, wt.fc.Persistable target) throws wt.util.WTException {
        if (!documentToTarget.containsKey(original)) {
            throw new wt.util.WTException("Not a document of this operation: " + original);
        }
        documentToTarget.put(original, target);
    }

    /** Whether family tables are to be checked out with the documents. */
    public boolean isNeedToCopyFamilyTablesOrVariantLinks() {
        return familyTables != null && !familyTables.isEmpty();
    }

    /** Whether every document has its new iteration. */
    public boolean isReadyToCopyFamilyTables() {
        return !documentToTarget.containsValue(null);
    }

    /** The stand-in records no family table conflicts. */
    public boolean isFamilyTableConflicts() {
        return false;
    }

    /** The conflicts found (none are recorded by the stand-in). */
    public <C> C getConflicts() {
        return null;
    }

    @SuppressWarnings("unchecked")
    public <W> W getWorkspace() {
        return (W) workspace;
    }

    /** The working copies of the family tables, to be added to the workspace. */
    public wt.fc.collections.WTCollection getFTsToAddToWS() {
        wt.fc.collections.WTCollection copies = new wt.fc.collections.WTArrayList();
        copies.addAll(originalIdToTargetFT.values());
        return copies;
    }

    /** Checks the family tables out (to the workspace's folder, read through its getFolder()) and records their working copies. */
    public void copyFamilyTablesWithVariantLinks() throws wt.util.WTException {
        if (!isNeedToCopyFamilyTablesOrVariantLinks() || workspace == null) {
            return;
        }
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
