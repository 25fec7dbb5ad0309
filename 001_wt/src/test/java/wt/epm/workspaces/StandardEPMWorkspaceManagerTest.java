/*
 * Drives the EPM workspace manager through check-out, undo, check-in, refresh, populate, update
 * counters, content-change notices, transparent workspaces, client caches, family-table child
 * replacement, placeholder check-in and non-latest check-out. The first three tests fetch the
 * manager from ServiceFactory and open and unregister their own method context. The rest pass a
 * Job to inContext, which does the same around the manager taken from EPMWorkspaceHelper. The
 * helper workspace saves a user, makes it the session principal and saves a workspace for it in
 * the classic container; other test classes in the package reuse it. The helper document saves a
 * CAD component together with its master, and checkinIgnoringThePlaceholder builds the setup that
 * both placeholder tests share.
 */
package wt.epm.workspaces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import wt.epm.EPMDocConfigSpec;
import wt.epm.EPMDocument;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.inf.container.WTContainerHelper;
import wt.method.MethodContext;
import wt.org.WTUser;
import wt.part.WTPartConfigSpec;
import wt.part.WTPartStandardConfigSpec;
import wt.services.ServiceFactory;
import wt.session.SessionHelper;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/** A document checked out into a workspace, its check-out undone, then checked out and in again. */
class StandardEPMWorkspaceManagerTest {

    @Test
    void checkoutUndoAndCheckinKeepTheWorkspaceCurrent() throws Exception {
        // the build service reacts to check-outs of CAD documents through the structure service
        java.util.Properties services = new java.util.Properties();
        // Reads the service configuration so the next line can look for the structure service
        // entry.
        services.load(getClass().getResourceAsStream("/wt/services/service.properties"));
        // Without that entry the test is skipped, not failed.
        Assumptions.assumeTrue(services.containsKey("wt.services.service.wt.epm.structure.EPMSrvStructureService"));
        EPMWorkspaceManager manager = (EPMWorkspaceManager) ServiceFactory.getService(EPMWorkspaceManager.class);
        MethodContext context = new MethodContext("workspace", null);
        try {
            WTUser user = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("designer"));
            SessionHelper.manager.setPrincipal(user);
            EPMWorkspace ws = (EPMWorkspace) PersistenceHelper.manager.save(EPMWorkspace.newEPMWorkspace("ws", user, null,
                    WTPartConfigSpec.newWTPartConfigSpec(WTPartStandardConfigSpec.newWTPartStandardConfigSpec()),
                    EPMDocConfigSpec.newEPMDocConfigSpec(), WTContainerHelper.service.getClassicContainer()));
            // document saves a CAD component and its master, so it can be added at once.
            EPMDocument doc = document("WS-1", "bracket.prt");
            manager.addToWorkspace(ws, new WTArrayList(java.util.Arrays.asList(doc)));

            // checkout returns a map from each original to its working copy.
            WTValuedMap checkedOut = manager.checkout(ws, new WTArrayList(java.util.Arrays.asList(doc)));
            Workable working = (Workable) checkedOut.getPersistable(doc);
            assertTrue(WorkInProgressHelper.isWorkingCopy(working));
            // After check-out the workspace holds one document, the working copy, in place of the
            // original.
            assertEquals(1, manager.getObjectsInWorkspace(ws, EPMDocument.class).size());
            assertTrue(manager.getObjectsInWorkspace(ws, EPMDocument.class).contains(working));
            WTArrayList again = new WTArrayList(java.util.Arrays.asList(doc));
            // The same original, already checked out, cannot be checked out again; any exception
            // type passes.
            Exception twice = org.junit.jupiter.api.Assertions.assertThrows(Exception.class, () -> manager.checkout(ws, again));
            // The message must name the user by full name and name the workspace; it also serves
            // as the assertion's failure text.
            assertTrue(twice.getMessage().contains("checked out by " + user.getFullName() + " to the workspace EPMWorkspace - ws."), twice.getMessage());

            // Undo takes the working copy, not the original.
            manager.undoCheckout(ws, new WTArrayList(java.util.Arrays.asList(working)));
            WTSet held = manager.getObjectsInWorkspace(ws, EPMDocument.class);
            // The original is back as the only document held.
            assertTrue(held.contains(doc) && held.size() == 1);
            // The document is read back from storage before its check-out state is tested.
            assertFalse(WorkInProgressHelper.isCheckedOut((Workable) PersistenceHelper.manager.refresh(doc)));

            // A second check-out of the same original succeeds after the undo.
            working = (Workable) manager.checkout(ws, new WTArrayList(java.util.Arrays.asList(doc))).getPersistable(doc);
            WTKeyedHashMap options = new WTKeyedHashMap();
            CheckinOption option = new CheckinOption();
            // The note set here must reach the checked-in iteration.
            option.note = "hole moved";
            options.put(working, option);
            // Options are keyed by working copy, and the result is the set of new iterations.
            WTSet checkedIn = manager.checkin(ws, options);
            // The single checked-in iteration is taken from the result set.
            EPMDocument latest = (EPMDocument) checkedIn.persistableIterator().next();
            assertFalse(WorkInProgressHelper.isCheckedOut(latest));
            assertEquals("hole moved", latest.getIterationInfo().getNote());
            // The workspace now holds the checked-in iteration.
            assertTrue(manager.getObjectsInWorkspace(ws, EPMDocument.class).contains(latest));
        } finally {
            context.unregister();
        }
    }

    /** A newer iteration checked in outside the workspace is offered in place of the one the workspace holds. */
    @Test
    void refreshOffersTheLatestIteration() throws Exception {
        EPMWorkspaceManager manager = (EPMWorkspaceManager) ServiceFactory.getService(EPMWorkspaceManager.class);
        MethodContext context = new MethodContext("refresh", null);
        try {
            EPMWorkspace ws = workspace("refresher", "ws2");
            EPMDocument doc = document("WS-2", "plate.prt");
            WTArrayList held = new WTArrayList(java.util.Arrays.asList(doc));
            manager.addToWorkspace(ws, held);
            // Nothing is offered while the workspace holds the latest iteration.
            assertTrue(manager.getRefreshCandidates(ws, held).isEmpty());

            // Check-out and check-in go straight through the work-in-progress service, outside the
            // workspace, and make a newer iteration with the note elsewhere.
            WorkInProgressHelper.service.checkout(held, null, null, false);
            Object newer = WorkInProgressHelper.service.checkin(held, "elsewhere").nextElement();
            // The held list is rebuilt from storage for the second query.
            held = new WTArrayList(java.util.Arrays.asList(PersistenceHelper.manager.refresh(doc)));
            // The candidates, read as a valued map, pair the held document with that newer
            // iteration.
            assertEquals(newer, ((wt.fc.collections.WTValuedMap) manager.getRefreshCandidates(ws, held)).getPersistable(doc));
        } finally {
            context.unregister();
        }
    }

    /** Populating with a document brings the document it uses into the workspace too. */
    @Test
    void populateBringsTheRequiredMembers() throws Exception {
        EPMWorkspaceManager manager = (EPMWorkspaceManager) ServiceFactory.getService(EPMWorkspaceManager.class);
        MethodContext context = new MethodContext("populate", null);
        try {
            EPMWorkspace ws = workspace("populator", "ws3");
            EPMDocument[] docs = new EPMDocument[2];
            for (int i = 0; i < 2; i++)
                docs[i] = document("WS-P" + i, "p" + i + (i == 0 ? ".asm" : ".prt"));
            wt.epm.structure.EPMMemberLink link = wt.epm.structure.EPMMemberLink.newEPMMemberLink(docs[0],
                    (wt.epm.EPMDocumentMaster) docs[1].getMaster(), "p1.prt", 0);
            // The link is marked required before save; populating with docs[0] alone must then
            // bring docs[1] in.
            link.setRequired(true);
            PersistenceHelper.manager.save(link);
            manager.populateWorkspace(ws, new WTArrayList(java.util.Arrays.asList(docs[0])));
            WTSet held = manager.getObjectsInWorkspace(ws, EPMDocument.class);
            // Two documents are held, and one of them is the member.
            assertTrue(held.size() == 2 && held.contains(docs[1]));
        } finally {
            context.unregister();
        }
    }

    /** Update counters are made for the workspace's objects, counted up when locked for an update, and read back; observers hear of them as they commit. */
    @Test
    void updateCountersCountLockedUpdates() throws Exception {
        inContext("counters", manager -> {
            EPMWorkspace ws = workspace("counter", "ws4");
            // a new workspace is stored with its checkpoint and the checkpoint's master, and holds nothing yet
            assertTrue(PersistenceHelper.isPersistent(ws.getCheckpoint()) && PersistenceHelper.isPersistent(ws.getCheckpoint().getMaster()));
            assertEquals(ws, ws.getCheckpoint().getAssociatedWorkspace());
            // New objects and per-workspace counters both start empty.
            assertTrue(manager.getNewObjects(ws).isEmpty() && manager.getUpdateCounter(ws).isEmpty());
            // No workspace counter exists before one is made for the checkpoint.
            assertEquals(null, manager.getWorkspaceUpdateCounter(ws));
            EPMDocument doc = document("WS-C", "shaft.prt");
            WTArrayList held = new WTArrayList(java.util.Arrays.asList(doc));
            manager.addToWorkspace(ws, held);
            java.util.List<WTCollection> told = new java.util.ArrayList<>();
            // The observer keeps each added batch and each incremented batch, and ignores
            // deletions.
            EPMUpdateCounterObserverHelper.addObserver(new EPMUpdateCounterObserver() {
                public void updateCounterAdded(WTCollection entries) { told.add(entries); }
                public void updateCounterIncremented(WTCollection entries) { told.add(entries); }
                public void updateCounterDeleted(WTCollection entries) { }
        });

        // Counters for the document and the checkpoint are made in one call, as one batch of two.
        manager.createUpdateCounters(new WTArrayList(java.util.Arrays.asList(doc, ws.getCheckpoint())));
        // The document already has a counter, and the call is repeated on it.
        manager.createUpdateCounters(held);
        assertEquals(Integer.valueOf(0), manager.getUpdateCounter(held).get(doc));
        // Once the checkpoint has a counter, the workspace counter reads 0 where it read null.
        assertEquals(Integer.valueOf(0), manager.getWorkspaceUpdateCounter(ws));
        // Locking counts the document up from 0 to 1 and returns the new value for each object.
        assertEquals(Integer.valueOf(1), manager.lockForUpdate(held).get(doc));
        WTKeyedMap counts = manager.getUpdateCounter(ws);
        // The workspace's counters cover the document only, not the checkpoint, and show the lock.
        assertTrue(counts.size() == 1 && Integer.valueOf(1).equals(counts.get(doc)));
        // Locking also leaves a modify stamp for the document.
        assertTrue(manager.getModifyStamp(held).get(doc) != null);
        // The batch sizes, in order, are 2 for the first call, then two empty batches, then 1.
        assertEquals(java.util.Arrays.asList(2, 0, 0, 1), told.stream().map(WTCollection::size).collect(java.util.stream.Collectors.toList()));
        // in a transaction the observers hear nothing until it commits, and nothing of one rolled back
        told.clear();
        // The first pass rolls back and the second commits; each makes a counter for a new
        // document and locks the held one.
        for (boolean commit : new boolean[] { false, true }) {
            wt.pom.Transaction trx = new wt.pom.Transaction();
            // Each pass starts its own transaction, so its counter and its lock belong to that
            // transaction.
            trx.start();
            manager.createUpdateCounters(new WTArrayList(java.util.Arrays.asList(document("WS-C" + commit, "collar" + commit + ".prt"))));
            manager.lockForUpdate(held);
            // This is sampled after both calls but before the transaction ends.
            boolean quiet = told.isEmpty();
            if (commit)
                trx.commit();
            else
                trx.rollback();
            assertTrue(quiet);
        }
        // Only the committed pass is heard, in the same pattern as above: 1 new counter, two empty
        // batches and 1 increment.
        assertEquals(java.util.Arrays.asList(1, 0, 0, 1), told.stream().map(WTCollection::size).collect(java.util.stream.Collectors.toList()));
        });
    }

    /** The delegate registered for workspace content changes is told of additions, replacements, removals and deletions, and of their commit. */
    @Test
    void contentChangesAreToldToTheRegisteredDelegate() throws Exception {
        inContext("contentChange", manager -> {
            EPMWorkspace ws = workspace("watcher", "ws5");
            EPMDocument doc = document("WS-N", "nut.prt");
            java.util.List<String> told = new java.util.ArrayList<>();
            // Each call is recorded as its name and collection size, so both order and counts can
            // be compared.
            EPMWorkspaceContentChangeNotifier.register(new EPMWorkspaceContentChangeDelegate() {
                public void addedToWorkspace(EPMCheckpoint checkpoint, WTCollection added) { told.add("added " + added.size()); }
                public void removedFromWorkspace(EPMCheckpoint checkpoint, WTCollection deleted) { told.add("removed " + deleted.size()); }
                public void replacedInWorkspace(EPMCheckpoint checkpoint, WTValuedMap replaced) { told.add("replaced " + replaced.size()); }
                public void objectsDeleted(WTCollection deleted) { told.add("deleted " + deleted.size()); }
                public void notifyCommit() { told.add("commit"); }
                public void notifyRollback() { told.add("rollback"); }
        });
        manager.addToWorkspace(ws, new WTArrayList(java.util.Arrays.asList(doc)));
        // Check-out reaches the delegate as a replacement of the original by its working copy.
        Persistable working = manager.checkout(ws, new WTArrayList(java.util.Arrays.asList(doc))).getPersistable(doc);
        // The working copy, not the original, is removed.
        manager.removeFromWorkspace(ws, new WTArrayList(java.util.Arrays.asList(working)));
        // A new document and the workspace are deleted together.
        PersistenceHelper.manager.delete(new wt.fc.collections.WTHashSet(java.util.Arrays.asList(document("WS-N2", "washer.prt"), ws)));
        // Each operation is followed by its own commit notice, and the deletion of two objects is
        // reported as one.
        assertEquals(java.util.Arrays.asList("added 1", "commit", "replaced 1", "commit", "removed 1", "commit", "deleted 1", "commit"), told);
        });
    }

    /** A transparent workspace lives while it holds a working copy: undoing its check-out deletes it. */
    @Test
    void transparentWorkspaceGoesWithItsLastCheckout() throws Exception {
        inContext("transparent", manager -> {
            WTUser user = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("passer"));
            SessionHelper.manager.setPrincipal(user);
            // The workspace is created for the session principal in the classic container.
            EPMWorkspace ws = manager.createTransparentWorkspace(WTContainerHelper.service.getClassicContainer(),
                    WTPartConfigSpec.newWTPartConfigSpec(WTPartStandardConfigSpec.newWTPartStandardConfigSpec()), EPMDocConfigSpec.newEPMDocConfigSpec());
            assertTrue(ws.isTransparent() && manager.getWorkspaces(user, null).contains(ws));
            EPMDocument doc = document("WS-T", "tap.prt");
            manager.addToWorkspace(ws, new WTArrayList(java.util.Arrays.asList(doc)));
            Persistable working = manager.checkout(ws, new WTArrayList(java.util.Arrays.asList(doc))).getPersistable(doc);
            // Undoing its only check-out leaves the user with no workspace at all.
            manager.undoCheckout(ws, new WTArrayList(java.util.Arrays.asList(working)));
            assertTrue(manager.getWorkspaces(user, null).isEmpty());
        });
    }

    /** A workspace's active client cache is associated and dissociated. */
    @Test
    void clientCacheIsAssociatedAndDissociated() throws Exception {
        inContext("clientCache", manager -> {
            // associateClientCache returns the workspace that was given a cache path.
            EPMWorkspace ws = manager.associateClientCache(workspace("cacher", "ws7"), "/home/cacher/.cache/ws7");
            // The path is read back from storage, not from the local object.
            assertEquals("/home/cacher/.cache/ws7", ((EPMWorkspace) PersistenceHelper.manager.refresh(ws)).getActiveClientCache());
            // dissociateClientCache returns the workspace, now without a cache.
            assertFalse(manager.dissociateClientCache(ws).hasClientCache());
        });
    }

    /** Updating a generic turns its member link from the original child to the replacing one, and its instance's too, renaming the instance's cell in a plain or a component (8) column; a refused update turns none. */
    @org.junit.jupiter.params.ParameterizedTest
    @org.junit.jupiter.params.provider.ValueSource(ints = { 0, 8 })
    void updateParentReplacesTheChildInTheFamily(int columnType) throws Exception {
        inContext("updateParent", manager -> {
            // The user name carries the column type, so the two runs save different users.
            EPMWorkspace ws = workspace("replacer" + columnType, "ws8");
            EPMDocument generic = document("WS-U0", "u0.prt"), instance = document("WS-U1", "u1.prt");
            EPMDocument bolt = document("WS-U2", "u2.prt"), screw = document("WS-U3", "u3.prt");
            // The generic flag is stored with modify, since the document is already saved.
            generic.setGeneric(true);
            PersistenceHelper.manager.modify(generic);
            // The variant link joins the instance to the generic's master.
            PersistenceHelper.manager.save(wt.epm.structure.EPMVariantLink.newEPMVariantLink(instance, (wt.epm.EPMDocumentMaster) generic.getMaster()));
            wt.epm.familytable.EPMSepFamilyTable table = new wt.epm.familytable.EPMSepFamilyTable();
            // The table's master is saved first and set on the table, and only then is the table
            // saved.
            table.setMaster((wt.epm.familytable.EPMSepFamilyTableMaster) PersistenceHelper.manager.save(new wt.epm.familytable.EPMSepFamilyTableMaster()));
            table = (wt.epm.familytable.EPMSepFamilyTable) PersistenceHelper.manager.save(table);
            wt.epm.familytable.EPMFamilyTableMember column = new wt.epm.familytable.EPMFamilyTableMember();
            column.setFamilyTable(table);
            // The column type is the test parameter, 0 or 8.
            column.setColumnType(columnType);
            PersistenceHelper.manager.save(column);
            WTArrayList links = new WTArrayList();
            java.util.List<wt.epm.familytable.EPMFamilyTableCellDependency> cells = new java.util.ArrayList<>();
            // Generic and instance each get a contained-in row in the table and a cell in the
            // column naming child U2, with a unique id of u2- followed by the member's number.
            for (EPMDocument member : new EPMDocument[] { generic, instance }) {
                wt.epm.structure.EPMContainedIn containedIn = new wt.epm.structure.EPMContainedIn();
                containedIn.setMember(member);
                containedIn.setContainedIn(table);
                PersistenceHelper.manager.save(containedIn);
                wt.epm.familytable.EPMFamilyTableCellDependency cell = wt.epm.familytable.EPMFamilyTableCellDependency.newEPMFamilyTableCellDependency(false, true, column, containedIn);
                cell.setUniqueId("u2-" + member.getNumber());
                cell.setChildName("U2");
                cells.add((wt.epm.familytable.EPMFamilyTableCellDependency) PersistenceHelper.manager.save(cell));
            }
            wt.epm.structure.EPMMemberLink genericLink = wt.epm.structure.EPMMemberLink.newEPMMemberLink(generic, (wt.epm.EPMDocumentMaster) bolt.getMaster(), "u2.prt", 0);
            // The ND id equals the generic's cell id, u2-WS-U0.
            genericLink.setUniqueNDId("u2-WS-U0");
            links.add(PersistenceHelper.manager.save(genericLink));
            // refused while the instance uses a nut in place of the bolt: no link changes
            PersistenceHelper.manager.save(wt.epm.structure.EPMMemberLink.newEPMMemberLink(instance, (wt.epm.EPMDocumentMaster) document("WS-U4", "u4.prt").getMaster(), "u4.prt", 0));
            // All four documents are in the workspace; the nut is not.
            manager.addToWorkspace(ws, new WTArrayList(java.util.Arrays.asList(generic, instance, bolt, screw)));
            // One replacement is asked for in the generic: the bolt goes out and the screw comes
            // in.
            java.util.List<ReplaceObjectInfo> replace = java.util.Arrays.asList(new ReplaceObjectInfo(generic, bolt, screw));
            // While the instance uses the nut, the update throws
            // EPMNonOverrideableConflictException.
            org.junit.jupiter.api.Assertions.assertThrows(wt.epm.conflict.EPMNonOverrideableConflictException.class, () -> manager.updateParent(ws, replace));
            // The generic's stored link still points at the bolt's master.
            assertEquals(bolt.getMaster(), ((wt.epm.structure.EPMMemberLink) PersistenceHelper.manager.refresh(genericLink)).getRoleBObject());

            // Now the instance uses the bolt too, with the ND id of its own cell, u2-WS-U1.
            wt.epm.structure.EPMMemberLink instanceLink = wt.epm.structure.EPMMemberLink.newEPMMemberLink(instance, (wt.epm.EPMDocumentMaster) bolt.getMaster(), "u2.prt", 0);
            instanceLink.setUniqueNDId("u2-WS-U1");
            links.add(PersistenceHelper.manager.save(instanceLink));
            // The same replacement is tried again, now with the instance using the bolt.
            WTCollection changed = manager.updateParent(ws, replace);
            // Both stored links, the generic's and the instance's, are returned as changed.
            assertTrue(changed.size() == 2 && changed.containsAll(links));
            for (Object link : links.persistableCollection())
                assertEquals(screw.getMaster(), ((wt.epm.structure.EPMMemberLink) PersistenceHelper.manager.refresh((Persistable) link)).getRoleBObject());
            // The instance's cell is renamed from U2 to U3.
            assertEquals("U3", ((wt.epm.familytable.EPMFamilyTableCellDependency) PersistenceHelper.manager.refresh(cells.get(1))).getChildName());
        });
    }

    /** A resolver delegate that ignores the placeholder lets the assembly check in without it, marked as missing it. */
    @Test
    void checkinIgnoringAPlaceholderChecksTheAssemblyIn() throws Exception {
        inContext("ignore", manager -> {
            WTSet checkedIn = checkinIgnoringThePlaceholder(manager, workspace("ignorer", "ws9"), "I", false);
            EPMDocument checkedInAssembly = (EPMDocument) checkedIn.persistableIterator().next();
            // Only the assembly comes back, flagged as missing dependents.
            assertTrue(checkedIn.size() == 1 && "WS-I0".equals(checkedInAssembly.getNumber()) && checkedInAssembly.isMissingDependents());
            // The assembly is checked in, not left checked out.
            assertFalse(WorkInProgressHelper.isCheckedOut(checkedInAssembly));
        });
    }

    /** A placeholder that a document outside the check-in still uses is never ignored, so the check-in refuses it. */
    @Test
    void checkinKeepsAPlaceholderUsedByAnotherDocument() throws Exception {
        inContext("usedByOthers", manager -> {
            EPMWorkspace ws = workspace("keeper", "ws11");
            // With a third assembly using the part, the check-in throws WTException.
            wt.util.WTException refused = assertThrows(wt.util.WTException.class, () -> checkinIgnoringThePlaceholder(manager, ws, "U", true));
            // The message must state that placeholder documents cannot be checked in.
            assertTrue(refused.getMessage().contains("Placeholder documents cannot be checked in"), refused.getMessage());
        });
    }

    /**
     * Checks in an assembly (WS-<key>0) with the part it uses (WS-<key>1), both checked out into the workspace and the
     * part made a placeholder, through a resolver delegate that ignores the placeholder. With usedElsewhere, a third
     * assembly outside the check-in (WS-<key>2) uses the part as well.
     */
    private static WTSet checkinIgnoringThePlaceholder(EPMWorkspaceManager manager, EPMWorkspace ws, String key, boolean usedElsewhere) throws Exception {
        String name = key.toLowerCase();
        EPMDocument assembly = document("WS-" + key + "0", name + "0.asm"), ghost = document("WS-" + key + "1", name + "1.prt");
        PersistenceHelper.manager.save(wt.epm.structure.EPMMemberLink.newEPMMemberLink(assembly, (wt.epm.EPMDocumentMaster) ghost.getMaster(), name + "1.prt", 0));
        // The third assembly is saved but never added to the workspace or checked in.
        if (usedElsewhere)
            PersistenceHelper.manager.save(wt.epm.structure.EPMMemberLink.newEPMMemberLink(document("WS-" + key + "2", name + "2.asm"), (wt.epm.EPMDocumentMaster) ghost.getMaster(), name + "1.prt", 0));
        WTArrayList both = new WTArrayList(java.util.Arrays.asList(assembly, ghost));
        manager.addToWorkspace(ws, both);
        WTValuedMap working = manager.checkout(ws, both);
        // The part's working copy is what becomes the placeholder.
        EPMDocument placeholder = (EPMDocument) working.getPersistable(ghost);
        placeholder.setPlaceHolder(true);
        // The placeholder flag is stored with modify on the working copy.
        PersistenceHelper.manager.modify(placeholder);
        WTKeyedHashMap options = new WTKeyedHashMap();
        options.put(working.getPersistable(assembly), new CheckinOption());
        // Both working copies are offered for check-in with default options.
        options.put(placeholder, new CheckinOption());
        // Every ghost tuple is answered with IGNORE and given no new number.
        return manager.checkin(ws, options, new wt.epm.EPMGhostResolverBase.EPMGhostResolverDelegate() {
            public wt.epm.EPMGhostResolverBase.UserResolution getGhostResolution(wt.epm.EPMGhostResolverBase.GhostTuple tuple) {
                return wt.epm.EPMGhostResolverBase.UserResolution.IGNORE;
            }
            public String getGhostNumber(wt.epm.EPMGhostResolverBase.GhostTuple tuple) { return null; }
        });
    }

    /** An older iteration checked out into the workspace is listed as a non-latest check-out, going back to its original's folder. */
    @Test
    void nonLatestCheckoutIsListedWithItsTargetFolder() throws Exception {
        // Non-latest check-outs are allowed through a system property, and reset makes
        // WTProperties read it. The finally block clears the property and resets again.
        System.setProperty(wt.vc.wip.NonLatestCheckoutValidator.ALLOW_PROPERTY, "true");
        wt.util.WTProperties.reset();
        try {
            inContext("nonLatest", manager -> {
                EPMWorkspace ws = workspace("older", "ws10");
                EPMDocument doc = document("WS-L", "l.prt");
                WTArrayList held = new WTArrayList(java.util.Arrays.asList(doc));
                // The document is checked out and in outside the workspace, so the saved iteration
                // is no longer the latest.
                WorkInProgressHelper.service.checkout(held, null, null, false);
                WorkInProgressHelper.service.checkin(held, "later");
                // The older iteration, read back from storage, is checked out into the workspace.
                Persistable working = manager.checkout(ws, new WTArrayList(java.util.Arrays.asList(PersistenceHelper.manager.refresh(doc)))).getPersistable(doc);
                // The working copy is the only non-latest check-out listed.
                assertEquals(java.util.Collections.singleton(working), new java.util.HashSet<>(manager.getNonLatestCheckoutObjects(ws).persistableCollection()));
                WTSet both = manager.getObjectsInWorkspace(ws, null);
                wt.folder.Folder folder = wt.folder.FolderHelper.service.getFolder(doc);
                // With true, the working copy maps to the folder that holds the original document.
                assertTrue(folder != null && folder.equals(manager.getTargetFolder(both, true).get(working)));
                // With false, no target folders are given at all.
                assertTrue(manager.getTargetFolder(both, false).isEmpty());
            });
        } finally {
            System.clearProperty(wt.vc.wip.NonLatestCheckoutValidator.ALLOW_PROPERTY);
            wt.util.WTProperties.reset();
        }
    }

    /**
     * A test body that takes the manager and may throw.
     */
    private interface Job {
        void run(EPMWorkspaceManager manager) throws Exception;
    }

    /** Runs the job in a method context of its own, with the manager as its callers get it. */
    private static void inContext(String name, Job job) throws Exception {
        MethodContext context = new MethodContext(name, null);
        try {
            // The finally block unregisters the context even when the job throws.
            job.run(EPMWorkspaceHelper.manager);
        } finally {
            context.unregister();
        }
    }

    /**
     * Each call saves a new user under the given name and makes it the session principal before
     * the workspace is saved for it.
     */
    static EPMWorkspace workspace(String userName, String name) throws Exception {
        WTUser user = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser(userName));
        SessionHelper.manager.setPrincipal(user);
        return (EPMWorkspace) PersistenceHelper.manager.save(EPMWorkspace.newEPMWorkspace(name, user, null,
                WTPartConfigSpec.newWTPartConfigSpec(WTPartStandardConfigSpec.newWTPartStandardConfigSpec()),
                EPMDocConfigSpec.newEPMDocConfigSpec(), WTContainerHelper.service.getClassicContainer()));
    }

    /**
     * The number also serves as the document's name, the type is always CADCOMPONENT, and the
     * master is saved before the document.
     */
    private static EPMDocument document(String number, String cadName) throws Exception {
        EPMDocument doc = EPMDocument.newEPMDocument(number, number, cadName);
        ((wt.epm.EPMDocumentMaster) doc.getMaster()).setDocType(wt.epm.EPMDocumentType.toEPMDocumentType("CADCOMPONENT"));
        PersistenceHelper.manager.save(doc.getMaster());
        return (EPMDocument) PersistenceHelper.manager.save(doc);
    }
}
