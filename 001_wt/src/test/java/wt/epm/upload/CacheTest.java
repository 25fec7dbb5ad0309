/*
 * Exercises the upload Cache, which wraps documents in CacheDocument entries and writes them in
 * flush. The first test caches an unsaved document with one parameter map and checks what flush
 * stores and how the cache lists it. The second marks a cached document for deletion before
 * flushing. The third fills the cache from a workspace: it starts from an uploaded CAD name and
 * follows a member link to a second document.
 */
package wt.epm.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import wt.epm.EPMDocConfigSpec;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.ndi.EPMNDDocument;
import wt.epm.structure.EPMMemberLink;
import wt.epm.util.EPMQueryHelper;
import wt.epm.workspaces.EPMWorkspace;
import wt.epm.workspaces.EPMWorkspaceHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.iba.definition.litedefinition.FloatDefView;
import wt.inf.container.WTContainerHelper;
import wt.method.MethodContext;
import wt.org.WTUser;
import wt.part.WTPartConfigSpec;
import wt.part.WTPartStandardConfigSpec;
import wt.session.SessionHelper;

/** The upload cache stores what an upload brought in one flush. */
class CacheTest {

    @Test
    void flushStoresTheUploadedDocumentWithItsParameterMap() throws Exception {
        EPMDocument doc = EPMDocument.newEPMDocument("UP-1", "Bracket", "up1.prt");
        // Only the master is saved, so the document reaches storage through flush.
        PersistenceHelper.manager.save(doc.getMaster());
        Cache cache = new Cache();
        Cache.CacheDocument cached = cache.cacheDocument(doc);
        // One parameter map, named LENGTH, is built on an empty float definition view.
        cached.createNewParameterMap("LENGTH", new FloatDefView());

        cache.flush();

        assertTrue(PersistenceHelper.isPersistent(doc));
        // The flushed entry is listed as created, and the CAD name finds the same entry.
        assertEquals(Arrays.asList(cached), cache.getCreatedDocuments());
        assertSame(cached, cache.getCacheDocumentByCADName("up1.prt"));
        List stored = EPMQueryHelper.lookupEPMParameterUnitInfoAndParameterMap(Arrays.asList(doc)).getObjectVectorIfc().getVector();
        // The parameter maps stored for the document are exactly the one the cache entry holds.
        assertEquals(Arrays.asList(cached.getCacheParameterMap("LENGTH").getPersistableObject()), stored);
    }

    @Test
    void aNewDocumentDroppedBeforeTheFlushIsOnlyReleased() throws Exception {
        EPMDocument doc = EPMDocument.newEPMDocument("UP-2", "Spacer", "up2.prt");
        PersistenceHelper.manager.save(doc.getMaster());
        Cache cache = new Cache();
        // Deletion is marked while the document has never been saved.
        cache.cacheDocument(doc).markForDeletion();

        cache.flush();

        assertFalse(PersistenceHelper.isPersistent(doc));
        assertNull(cache.getCacheDocumentByCADName("up2.prt"));
        // Flush drops the entry as well: the name finds nothing and the cache is empty.
        assertTrue(cache.getCacheDocuments().isEmpty());
    }

    /** An upload finds its document in the workspace, with the member that it uses. */
    @Test
    void documentsOfTheUploadComeFromTheWorkspaceWithTheirMembers() throws Exception {
        MethodContext context = new MethodContext("upload", null);
        try {
            WTUser user = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("uploader"));
            SessionHelper.manager.setPrincipal(user);
            EPMWorkspace ws = (EPMWorkspace) PersistenceHelper.manager.save(EPMWorkspace.newEPMWorkspace("up", user, null,
                    WTPartConfigSpec.newWTPartConfigSpec(WTPartStandardConfigSpec.newWTPartStandardConfigSpec()),
                    EPMDocConfigSpec.newEPMDocConfigSpec(), WTContainerHelper.service.getClassicContainer()));
            EPMDocument[] docs = new EPMDocument[2];
            for (int i = 0; i < 2; i++) {
                docs[i] = EPMDocument.newEPMDocument("UP-A" + i, "Part " + i, "upa" + i + ".prt");
                PersistenceHelper.manager.save(docs[i].getMaster());
                docs[i] = (EPMDocument) PersistenceHelper.manager.save(docs[i]);
            }
            // docs[0] uses docs[1]'s master, which is the member the query has to bring in.
            PersistenceHelper.manager.save(EPMMemberLink.newEPMMemberLink(docs[0], (EPMDocumentMaster) docs[1].getMaster(), "upa1.prt", 0));
            EPMWorkspaceHelper.manager.addToWorkspace(ws, new WTArrayList(Arrays.asList(docs)));
            Map<String, EPMNDDocument> uploaded = new HashMap<>();
            // The uploaded entry has no object id and is known by its CAD name alone.
            uploaded.put("upa0.prt", new EPMNDDocument() {
                public ObjectIdentifier getObjectId() { return null; }
                public String getCadName() { return "upa0.prt"; }
            });
            Cache cache = new Cache();
            // The workspace is set before the query, which looks documents up in it.
            cache.setWorkspace(ws);

            // Only upa0.prt is asked for; upa1.prt must arrive as its member.
            cache.queryAndCacheDocumentsWithDependents(uploaded, Arrays.asList("upa0.prt"));
            // The resolved name is taken out of the map the caller passed, which leaves it empty.
            assertTrue(uploaded.isEmpty());
            assertSame(docs[0], cache.getCacheDocumentByCADName("upa0.prt").getPersistableObject());
            // Both entries hold the very objects saved above, not new copies.
            assertSame(docs[1], cache.getCacheDocumentByCADName("upa1.prt").getPersistableObject());
        } finally {
            context.unregister();
        }
    }
}
