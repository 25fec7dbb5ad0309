/*
 * Calls CreateParameterMapMigrator.addParameterMaps twice. As guest the call must throw
 * WTException. As the administrator account it runs with one saved string value held by a PROE
 * document. The passed map ties that value's attribute definition to the parameter name MATERIAL,
 * and the call must report one row and leave one EPMParameterMap stored.
 */
package wt.epm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import wt.epm.EPMAuthoringAppType;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.attributes.EPMParameterMap;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.iba.definition.StringDefinition;
import wt.iba.value.IBAHolderReference;
import wt.iba.value.StringValue;
import wt.method.RemoteMethodServer;
import wt.query.QuerySpec;
import wt.util.WTException;

/** The migrator's server half, for the site's administrator only, maps the attribute values of Pro/E documents to the parameters named for them. */
class CreateParameterMapMigratorTest {

    @Test
    void mapsValuesOfProEDocuments() throws Exception {
        RemoteMethodServer.getDefault().setUserName("guest");
        assertThrows(WTException.class, () -> CreateParameterMapMigrator.addParameterMaps(new HashMap()));
        RemoteMethodServer.getDefault().setUserName("wcadmin");
        StringDefinition material = new StringDefinition();
        material.setHierarchyID("4711");
        // The definition is saved with a hierarchy id before any value uses it.
        PersistenceHelper.manager.save(material);
        EPMDocument doc = EPMDocument.newEPMDocument("PM-1", "bolt", "pm-bolt.prt");
        ((EPMDocumentMaster) doc.getMaster()).setAuthoringApplication(EPMAuthoringAppType.toEPMAuthoringAppType("PROE"));
        PersistenceHelper.manager.save(doc.getMaster());
        PersistenceHelper.manager.save(doc);
        StringValue value = new StringValue();
        // The value is held by the document and points to the saved definition.
        value.setIBAHolderReference(IBAHolderReference.newIBAHolderReference(doc));
        value.setDefinitionReference(material.getAttributeDefinitionReference());
        PersistenceHelper.manager.save(value);
        Map predef = new HashMap();
        predef.put(material.getAttributeDefinitionReference(), "MATERIAL");

        int[] rows = CreateParameterMapMigrator.addParameterMaps(predef);

        assertEquals(1, rows[0]);
        // The query spans all stored parameter maps, not only this document's.
        QueryResult maps = PersistenceHelper.manager.find(new QuerySpec(EPMParameterMap.class));
        assertEquals(1, maps.size());
    }
}
