package wt.epm.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import wt.epm.EPMDocument;
import wt.epm.util.EPMQueryHelper;
import wt.fc.PersistenceHelper;
import wt.iba.definition.litedefinition.FloatDefView;

/** The upload cache stores what an upload brought in one flush. */
class CacheTest {

    @Test
    void flushStoresTheUploadedDocumentWithItsParameterMap() throws Exception {
        EPMDocument doc = EPMDocument.newEPMDocument("UP-1", "Bracket", "up1.prt");
        PersistenceHelper.manager.save(doc.getMaster());
        Cache cache = new Cache();
        Cache.CacheDocument cached = cache.cacheDocument(doc);
        cached.createNewParameterMap("LENGTH", new FloatDefView());

        cache.flush();

        assertTrue(PersistenceHelper.isPersistent(doc));
        assertEquals(Arrays.asList(cached), cache.getCreatedDocuments());
        assertSame(cached, cache.getCacheDocumentByCADName("up1.prt"));
        List stored = EPMQueryHelper.lookupEPMParameterUnitInfoAndParameterMap(Arrays.asList(doc)).getObjectVectorIfc().getVector();
        assertEquals(Arrays.asList(cached.getCacheParameterMap("LENGTH").getPersistableObject()), stored);
    }

    @Test
    void aNewDocumentDroppedBeforeTheFlushIsOnlyReleased() throws Exception {
        EPMDocument doc = EPMDocument.newEPMDocument("UP-2", "Spacer", "up2.prt");
        PersistenceHelper.manager.save(doc.getMaster());
        Cache cache = new Cache();
        cache.cacheDocument(doc).markForDeletion();

        cache.flush();

        assertFalse(PersistenceHelper.isPersistent(doc));
        assertNull(cache.getCacheDocumentByCADName("up2.prt"));
        assertTrue(cache.getCacheDocuments().isEmpty());
    }
}
