/*
 * Round-trips an ERP material through the import/export framework. It saves a material in the
 * system domain, a plant-data record linked to it, and reference and describe links to a document
 * master and a document in the exchange container. It then exports those objects as one set,
 * deletes the set and imports the exported documents. A query by number must then find exactly one
 * material with the old name and domain, and navigation from it must reach the plant data and both
 * documents through their links.
 */
package wt.esi.ixb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import wt.admin.AdministrativeDomainHelper;
import wt.doc.WTDocument;
import wt.doc.WTDocumentMaster;
import wt.esi.ERPMaterial;
import wt.esi.ERPMaterialDocumentDescribeLink;
import wt.esi.ERPMaterialDocumentReferenceLink;
import wt.esi.ERPPartSpecificPlantData;
import wt.esi.ERPPartSpecificPlantDataLink;
import wt.facade.ixb.IxbDocument;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContainerHelper;
import wt.ixb.publicforapps.IxbHelper;
import wt.query.QuerySpec;
import wt.query.SearchCondition;

/** An exported ERP material comes back on import with its number, name and domain, and its plant data and document links with it. */
class ERPMaterialExportImportTest {

    @Test
    void exportedMaterialIsImportedBackAfterDeletion() throws Exception {
        ERPMaterial material = ERPMaterial.newERPMaterial();
        material.setNumber("MAT-1");
        material.setName("Bolt");
        material.setDomainRef(AdministrativeDomainHelper.getAdminDomainRef(AdministrativeDomainHelper.SYSTEM_DOMAIN));
        // The set gathers what is exported and then deleted: the material, the plant data and the
        // three links. The document and its master are never added, so they are not part of the
        // deletion.
        WTHashSet set = new WTHashSet();
        set.add(PersistenceHelper.manager.save(material));
        ERPPartSpecificPlantData plantData = ERPPartSpecificPlantData.newERPPartSpecificPlantData();
        plantData.setNumber("PLANT-1");
        // The plant data takes the material's domain.
        plantData.setDomainRef(material.getDomainRef());
        set.add(PersistenceHelper.manager.save(plantData));
        set.add(PersistenceHelper.manager.save(ERPPartSpecificPlantDataLink.newERPPartSpecificPlantDataLink(material, plantData)));
        WTDocumentMaster documentMaster = new WTDocumentMaster();
        documentMaster.setNumber("DOC-1");
        // The master and the document both sit in the exchange container, the same container the
        // exporter and importer are given.
        documentMaster.setContainerReference(WTContainerHelper.getExchangeRef());
        WTDocument document = new WTDocument();
        document.setContainerReference(WTContainerHelper.getExchangeRef());
        // The master is saved before the document that refers to it.
        document.setMaster((WTDocumentMaster) PersistenceHelper.manager.save(documentMaster));
        document = (WTDocument) PersistenceHelper.manager.save(document);
        set.add(PersistenceHelper.manager.save(ERPMaterialDocumentReferenceLink.newERPMaterialDocumentReferenceLink(material, documentMaster)));
        set.add(PersistenceHelper.manager.save(ERPMaterialDocumentDescribeLink.newERPMaterialDocumentDescribeLink(material, document)));

        List<IxbDocument> documents = IxbHelper.newExporter(null, WTContainerHelper.getExchangeRef(), null, null).doExport(set);
        // Deleting before the import means anything the query finds afterwards can only come from
        // the import.
        PersistenceHelper.manager.delete(set);
        IxbHelper.newImporter(WTContainerHelper.getExchangeRef()).doImport(documents);

        QuerySpec query = new QuerySpec(ERPMaterial.class);
        // The int array gives the class index in the query, where 0 is ERPMaterial, the only class
        // in the spec.
        query.appendWhere(new SearchCondition(ERPMaterial.class, ERPMaterial.NUMBER, SearchCondition.EQUAL, "MAT-1"), new int[] { 0 });
        QueryResult found = PersistenceHelper.manager.find(query);
        // Exactly one match shows the material came back once, neither missing nor duplicated.
        assertEquals(1, found.size());
        ERPMaterial imported = (ERPMaterial) found.nextElement();
        assertEquals("Bolt", imported.getName());
        assertEquals(material.getDomainRef(), imported.getDomainRef());
        // Each navigate follows one link class by role name from the imported material to the
        // other side, and only the first element is checked.
        QueryResult plants = PersistenceHelper.manager.navigate(imported, "plantData", ERPPartSpecificPlantDataLink.class);
        assertEquals("PLANT-1", ((ERPPartSpecificPlantData) plants.nextElement()).getNumber());
        assertEquals(documentMaster, PersistenceHelper.manager.navigate(imported, "references", ERPMaterialDocumentReferenceLink.class).nextElement());
        assertEquals(document, PersistenceHelper.manager.navigate(imported, "describedBy", ERPMaterialDocumentDescribeLink.class).nextElement());
    }
}
