/*
 * Saves three CAD documents in the classic container and adds a build rule from the second
 * document to a part. Option sets are assigned to the first document's master, to the part's
 * master and to the container itself. The option service is then asked about all three documents
 * in one call. The first document can reach its own set and the container's, the second the part's
 * and the container's, and the third only the container's, so each assertion checks one level of
 * the order.
 */
package wt.epm.delegate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.ptc.windchill.option.delegate.OptionSetDelegateResult;
import com.ptc.windchill.option.model.OptionSet;
import com.ptc.windchill.option.model.OptionSetAssignment;
import com.ptc.windchill.option.service.OptionHelper;

import wt.epm.EPMDocument;
import wt.epm.build.EPMBuildRule;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.part.WTPart;

/**
 * Option sets of CAD documents: one assigned to the document wins, then the one of the part the document owns,
 * then the one of the document's container.
 */
class EPMRegisteredOptionSetFetcherDelegateTest {

    @Test
    void documentThenOwnedPartThenContainer() throws Exception {
        WTContainer container = WTContainerHelper.service.getClassicContainer();
        EPMDocument direct = doc("OS-1", container), owner = doc("OS-2", container), plain = doc("OS-3", container);
        WTPart part = (WTPart) save(WTPart.newWTPart("OS-P", "shaft"));
        // This rule is the only thing that ties owner to the part, and so to the part's option
        // set.
        save(EPMBuildRule.newEPMBuildRule(owner, part, 7));
        // The document and part sets are assigned to masters, not to the iterations.
        OptionSet own = assign("own", direct.getMaster()), ofPart = assign("part", part.getMaster());
        OptionSet ofContainer = assign("container", container);

        // The result is looked up per document by an object reference built from that document.
        OptionSetDelegateResult result = OptionHelper.service.getAssignedOptionSets(new WTArrayList(Arrays.asList(direct, owner, plain)));
        assertEquals(own, result.getResultEntry(ObjectReference.newObjectReference(direct)).getOptionSet());
        assertEquals(ofPart, result.getResultEntry(ObjectReference.newObjectReference(owner)).getOptionSet());
        assertEquals(ofContainer, result.getResultEntry(ObjectReference.newObjectReference(plain)).getOptionSet());
    }

    private static EPMDocument doc(String number, WTContainer container) throws Exception {
        // The number serves as the name, and the lower-cased number as the CAD name, so "OS-1"
        // gives os-1.prt.
        EPMDocument doc = EPMDocument.newEPMDocument(number, number, number.toLowerCase() + ".prt");
        // The container is set before the first save, so each saved document lies in the classic
        // container.
        doc.setContainerReference(WTContainerRef.newWTContainerRef(container));
        save(doc.getMaster());
        return (EPMDocument) save(doc);
    }

    private static OptionSet assign(String name, Persistable assignee) throws Exception {
        // Each set is saved before its assignment so that the assignment refers to a stored set.
        OptionSet set = (OptionSet) save(OptionSet.newOptionSet(name));
        save(OptionSetAssignment.newOptionSetAssignment(set, assignee));
        return set;
    }

    private static Persistable save(Persistable object) throws Exception {
        return PersistenceHelper.manager.save(object);
    }
}
