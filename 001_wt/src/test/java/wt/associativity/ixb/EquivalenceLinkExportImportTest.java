/*
 * Round-trips an equivalence link through export and import. The test saves two parts and a link
 * with a description, exports the link in the exchange container and deletes it. It then imports
 * the documents and navigates from the upstream part to find the recreated link. The parts
 * themselves are never deleted, so the import attaches the link to the same parts.
 */
package wt.associativity.ixb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import wt.associativity.EquivalenceLink;
import wt.facade.ixb.IxbDocument;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContainerHelper;
import wt.ixb.publicforapps.IxbHelper;
import wt.part.WTPart;

/** An exported equivalence link comes back between the same upstream and downstream parts, with its description. */
class EquivalenceLinkExportImportTest {

    /**
     * The master is saved before the part, and the saved part is returned; the number is also used
     * as the name.
     */
    private static WTPart part(String number) throws Exception {
        WTPart part = WTPart.newWTPart(number, number);
        PersistenceHelper.manager.save(part.getMaster());
        return (WTPart) PersistenceHelper.manager.save(part);
    }

    @Test
    void exportedLinkIsImportedBackAfterDeletion() throws Exception {
        WTPart upstream = part("EQ-1");
        WTPart downstream = part("EQ-2");
        EquivalenceLink link = EquivalenceLink.newEquivalenceLink(upstream, downstream);
        link.setDescription("design to manufacturing");
        WTHashSet links = new WTHashSet();
        links.add(PersistenceHelper.manager.save(link));

        // The export runs before the delete so the documents capture the link while it still
        // exists.
        List<IxbDocument> documents = IxbHelper.newExporter(null, WTContainerHelper.getExchangeRef(), null, null).doExport(links);
        PersistenceHelper.manager.delete(links);
        IxbHelper.newImporter(WTContainerHelper.getExchangeRef()).doImport(documents);

        // Finding exactly one link from the upstream part shows the import created a single link,
        // with the same downstream part and description.
        QueryResult found = PersistenceHelper.manager.navigate(upstream, EquivalenceLink.DOWNSTREAM_ROLE, EquivalenceLink.class, false);
        assertEquals(1, found.size());
        EquivalenceLink imported = (EquivalenceLink) found.nextElement();
        assertEquals(downstream, imported.getDownstream());
        assertEquals("design to manufacturing", imported.getDescription());
    }
}
