/*
 * Builds a soft type under the EPMDocument root type whose attribute defaults hold only MATERIAL,
 * saves string definitions for MATERIAL and FINISH, places a document of that type in a workspace,
 * and calls the workspace manager's setAttributes twice. The first call, with MATERIAL, must leave
 * exactly one string value, steel, on the refreshed document. The second, with FINISH in place of
 * MATERIAL, must throw EPMNonOverrideableConflictException. The work runs under a MethodContext
 * with a freshly saved user as principal, and the finally block unregisters the context whatever
 * the outcome.
 */
package wt.epm.workspaces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.ptc.core.meta.type.mgmt.server.impl.WTTypeDefinition;
import com.ptc.core.meta.type.mgmt.server.impl.service.WTTypeManagementDBService;

import wt.epm.EPMDocConfigSpec;
import wt.epm.EPMDocument;
import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTKeyedHashMap;
import wt.iba.definition.StringDefinition;
import wt.iba.value.DefaultAttributeContainer;
import wt.iba.value.litevalue.StringValueDefaultView;
import wt.inf.container.WTContainerHelper;
import wt.method.MethodContext;
import wt.org.WTUser;
import wt.part.WTPartConfigSpec;
import wt.part.WTPartStandardConfigSpec;
import wt.services.ServiceFactory;
import wt.session.SessionHelper;
import wt.type.TypedUtility;

/** Attribute values of a document in a workspace set through the workspace manager; one outside its type's schema is refused. */
class WorkspaceAttributeManagerTest {

    @Test
    void setsTheSoftTypesAttributesOnly() throws Exception {
        EPMWorkspaceManager manager = (EPMWorkspaceManager) ServiceFactory.getService(EPMWorkspaceManager.class);
        // The context registered here must be unregistered after the test, which is why everything
        // that follows sits inside try/finally.
        MethodContext context = new MethodContext("attributes", null);
        try {
            WTUser user = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("attributor"));
            // The saved user becomes the session principal before any other save, and the
            // workspace below is created for this same user.
            SessionHelper.manager.setPrincipal(user);
            WTTypeManagementDBService types = new WTTypeManagementDBService();
            WTTypeDefinition root = (WTTypeDefinition) types.refreshOriginalTypeDefinition(EPMDocument.class.getName());
            // The root type may already exist; it is created only when refresh returns null, so
            // the soft type has a parent either way.
            if (root == null) {
                root = WTTypeDefinition.newWTTypeDefinition(EPMDocument.class.getName(), "");
                types.createTypeDefinition(root);
            }
            WTTypeDefinition soft = WTTypeDefinition.newWTTypeDefinition("AttrTest.Part", "");
            soft.setParent(root);
            // Only MATERIAL goes into the soft type's attribute defaults, with a null default.
            // FINISH is left out, and the final assertion relies on that difference.
            soft.getAttributeDefaults().put("MATERIAL", null);
            types.createTypeDefinition(soft);
            // Both names get a StringDefinition under the ATTR_TEST hierarchy, so FINISH is a
            // defined attribute and differs from MATERIAL only in not belonging to the soft type.
            for (String name : new String[] { "MATERIAL", "FINISH" }) {
                StringDefinition definition = new StringDefinition();
                definition.setHierarchyID("ATTR_TEST|" + name);
                PersistenceHelper.manager.save(definition);
            }
            EPMWorkspace ws = (EPMWorkspace) PersistenceHelper.manager.save(EPMWorkspace.newEPMWorkspace("wsa", user, null,
                    WTPartConfigSpec.newWTPartConfigSpec(WTPartStandardConfigSpec.newWTPartStandardConfigSpec()),
                    EPMDocConfigSpec.newEPMDocConfigSpec(), WTContainerHelper.service.getClassicContainer()));
            EPMDocument doc = EPMDocument.newEPMDocument("WS-A", "Shaft", "shaft.prt");
            // The type reference joins the root class name and the soft type name with a pipe,
            // which ties the document to AttrTest.Part.
            doc.setTypeDefinitionReference(TypedUtility.getTypeDefinitionReference(EPMDocument.class.getName() + "|AttrTest.Part"));
            // The master is saved first so that the document saved next points at a persisted
            // master.
            PersistenceHelper.manager.save(doc.getMaster());
            doc = (EPMDocument) PersistenceHelper.manager.save(doc);
            // The document must be in the workspace before setAttributes is called for it there.
            manager.addToWorkspace(ws, new WTArrayList(Collections.singletonList(doc)));

            WTKeyedHashMap values = new WTKeyedHashMap();
            // The outer map is keyed by document, and each value maps attribute names to new
            // values; here there is one pair, MATERIAL to steel.
            values.put(doc, new java.util.HashMap(Collections.singletonMap("MATERIAL", "steel")));
            manager.setAttributes(ws, values);
            // A refresh is needed so the assertions read the stored attribute values rather than
            // the in-memory object.
            doc = (EPMDocument) PersistenceHelper.manager.refresh(doc);
            // Each value is cast to StringValueDefaultView, so a value of any other view kind
            // would fail the cast before the count is checked.
            StringValueDefaultView[] set = java.util.Arrays.stream(((DefaultAttributeContainer) doc.getAttributeContainer()).getAttributeValues())
                    .map(StringValueDefaultView.class::cast).toArray(StringValueDefaultView[]::new);
            assertEquals(1, set.length);
            assertEquals("steel", set[0].getValue());

            // put replaces the entry for the same document, so the second call carries FINISH
            // alone and no longer MATERIAL.
            values.put(doc, new java.util.HashMap(Collections.singletonMap("FINISH", "painted")));
            EPMWorkspace workspace = ws;
            assertThrows(EPMNonOverrideableConflictException.class, () -> manager.setAttributes(workspace, values));
        } finally {
            context.unregister();
        }
    }
}
