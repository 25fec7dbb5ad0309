/*
 * Round-trips configurable links through the exchange framework in the exchange container. Each
 * test saves two parts with their masters and one link between them. It exports the link to
 * IxbDocuments, deletes the link and imports the documents back. A describe link comes back
 * through the ordinary importer and must join the same two part iterations. A reference link,
 * which joins an iteration to the other part's master, comes back through the archive restorer.
 * Each test then finds exactly one link of its class and checks both ends.
 */
package wt.configurablelink;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import wt.facade.ixb.IxbDocument;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContainerHelper;
import wt.ixb.publicforapps.IxbHelper;
import wt.part.WTPart;
import wt.query.QuerySpec;

/** An exported configurable describe link is imported back between the same two iterations; an archived reference link is
 * restored between the same iteration and master. */
class ConfigurableDescribeLinkExportImportTest {

    /**
     * Number and name are both the given number; the master is saved before the part so the saved
     * part refers to a stored master.
     */
    private static WTPart part(String number) throws Exception {
        WTPart part = WTPart.newWTPart(number, number);
        PersistenceHelper.manager.save(part.getMaster());
        return (WTPart) PersistenceHelper.manager.save(part);
    }

    @Test
    void exportedLinkIsImportedBackAfterDeletion() throws Exception {
        WTPart describes = part("CL-1");
        WTPart describedBy = part("CL-2");
        WTHashSet links = new WTHashSet();
        links.add(PersistenceHelper.manager.save(ConfigurableDescribeLink.newConfigurableDescribeLink(describes, describedBy)));

        // The exporter gets the exchange container reference and null for its other arguments;
        // once the link is deleted, the returned documents are its only record.
        List<IxbDocument> documents = IxbHelper.newExporter(null, WTContainerHelper.getExchangeRef(), null, null).doExport(links);
        PersistenceHelper.manager.delete(links);
        IxbHelper.newImporter(WTContainerHelper.getExchangeRef()).doImport(documents);

        QueryResult found = PersistenceHelper.manager.find(new QuerySpec(ConfigurableDescribeLink.class));
        assertEquals(1, found.size());
        ConfigurableDescribeLink link = (ConfigurableDescribeLink) found.nextElement();
        assertEquals(describes, link.getDescribes());
        assertEquals(describedBy, link.getDescribedBy());
    }

    @Test
    void archivedReferenceLinkIsRestored() throws Exception {
        WTPart referencedBy = part("CL-3");
        WTPart references = part("CL-4");
        WTHashSet links = new WTHashSet();
        links.add(PersistenceHelper.manager.save(ConfigurableReferenceLink.newConfigurableReferenceLink(referencedBy, references.getMaster())));

        List<IxbDocument> documents = IxbHelper.newExporter(null, WTContainerHelper.getExchangeRef(), null, null).doExport(links);
        PersistenceHelper.manager.delete(links);
        // The reference link is brought back with the archive restorer rather than the plain
        // importer used for the describe link.
        IxbHelper.newArchiveRestorer(WTContainerHelper.getExchangeRef()).doImport(documents);

        QueryResult found = PersistenceHelper.manager.find(new QuerySpec(ConfigurableReferenceLink.class));
        assertEquals(1, found.size());
        ConfigurableReferenceLink link = (ConfigurableReferenceLink) found.nextElement();
        assertEquals(referencedBy, link.getReferencedBy());
        assertEquals(references.getMaster(), link.getReferences());
    }
}
