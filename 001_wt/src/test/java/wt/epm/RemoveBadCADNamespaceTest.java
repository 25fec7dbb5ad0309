/*
 * Sets up two masters and calls the namespace clean-up through the lightweight service. One master
 * has its iteration in a project and the other in its own product. The bad master also gets an
 * extra namespace row in the project's context. The clean-up must report success, drop the bad
 * master's row in its product, and keep its project row and the good master's row.
 */
package wt.epm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.ClassicContainer;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.projmgmt.admin.Project2;
import wt.query.QuerySpec;
import wt.services.LightweightServiceHelper;

/**
 * The clean-up removes the namespace rows of a master that has no iteration in its own container,
 * except rows in a project's context; other masters keep theirs.
 */
class RemoveBadCADNamespaceTest {

    @Test
    void healRemovesRowsOfMastersWithoutIterationInTheirContainer() throws Exception {
        WTContainer product = container(new ClassicContainer(), "Product");
        // A Project2 container; rows whose context is a project survive the clean-up.
        WTContainer project = container(new Project2(), "Project");
        // The master is in the product but its only iteration is in the project, so it has no
        // iteration in its own container.
        EPMDocumentMaster bad = master("bad.prt", product, project);
        // Master and iteration share the product, so this master is left alone.
        EPMDocumentMaster good = master("good.prt", product, product);
        namespace(bad, project);

        // The server class is the nested RemoveBadCADNamespaceServer, and the method takes no
        // parameters, hence the empty type array and null arguments.
        Boolean status = (Boolean) LightweightServiceHelper.invoke("removeBadCADNamespace",
                RemoveBadCADNamespace.class.getName() + "$RemoveBadCADNamespaceServer", new Class[] {}, null);

        assertEquals(Boolean.TRUE, status);
        List<String> left = new ArrayList<>();
        for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(EPMCADNamespace.class)); qr.hasMoreElements();) {
            EPMCADNamespace ns = (EPMCADNamespace) qr.nextElement();
            // Rows are kept for comparison only when their master is one of the two created here.
            if (List.of(bad, good).contains(ns.getMasterReference().getObject())) // other tests' documents have rows too
                left.add(ns.getCADName() + "@" + ((WTContainer) ns.getContextReference().getObject()).getName());
        }
        // Sorting makes the comparison independent of query order.
        left.sort(null);
        // The bad master's product row is gone, while its project row and the good master's
        // product row remain.
        assertEquals(List.of("bad.prt@Project", "good.prt@Product"), left);
    }

    private static WTContainer container(WTContainer container, String name) throws Exception {
        container.setName(name);
        return (WTContainer) PersistenceHelper.manager.save(container);
    }

    /** A master in the first container with its iteration in the second; saving it records its CAD name in the first. */
    private static EPMDocumentMaster master(String cadName, WTContainer masterIn, WTContainer iterationIn) throws Exception {
        // The CAD name also serves as number and name.
        EPMDocument doc = EPMDocument.newEPMDocument(cadName, cadName, cadName);
        EPMDocumentMaster master = (EPMDocumentMaster) doc.getMaster();
        master.setContainerReference(WTContainerRef.newWTContainerRef(masterIn));
        PersistenceHelper.manager.save(master);
        doc.setContainerReference(WTContainerRef.newWTContainerRef(iterationIn));
        PersistenceHelper.manager.save(doc);
        return master;
    }

    /**
     * Saves an extra row for the master in the given context, under the master's CAD name.
     */
    private static void namespace(EPMDocumentMaster master, WTContainer context) throws Exception {
        PersistenceHelper.manager.save(EPMCADNamespace.newEPMCADNamespace(ObjectReference.newObjectReference(master),
                WTContainerRef.newWTContainerRef(context), master.getCADName()));
    }
}
