/*
 * Builds two deliveries over saved sites and checks how the second, named as a child of the first,
 * classifies objects. The first delivery has no parent, so all its objects are new, and
 * registering them records what it held. The second delivery then reports a site added since as
 * new, a modified one as changed, one left out as absent, and nothing unchanged.
 */
package wt.delta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTHashSet;
import wt.intersvrcom.Site;
import wt.method.MethodContext;

/** A second delivery, child of the first, sees which objects are new, changed or gone since. */
class DeltaManagerTest {

    /**
     * Each site is saved, so it has an identity the delta lists can reference.
     */
    private static Site site(String name) throws Exception {
        Site site = new Site();
        site.setName(name);
        return (Site) PersistenceHelper.manager.save(site);
    }

    @Test
    void secondDeliverySortsAgainstTheFirst() throws Exception {
        // The work runs inside a method context that is unregistered in finally, even when an
        // assertion fails.
        MethodContext context = new MethodContext("delta", null);
        try {
            Site a = site("a"), b = site("b"), c = site("c");
            WTHashSet first = new WTHashSet();
            first.add(a);
            first.add(b);
            // A null parent name means there is nothing to compare against, so both sites land in
            // NEW.
            DeltaManager delivery1 = DeltaManagerImpl.newDeltaManager("delivery1", null, first);
            assertEquals(2, delivery1.getDeltaListManager().get(DeltaType.NEW).size());
            // Records the first delivery's NEW objects; the child's comparison below depends on
            // this record.
            delivery1.getShadowManager().registerObjects(DeltaType.NEW);

            // Modifying b after the first delivery is what makes it CHANGED rather than UNCHANGED
            // below.
            PersistenceHelper.manager.modify(b);
            WTHashSet second = new WTHashSet();
            second.add(b);
            second.add(c);
            // The parent is named by its delivery name "delivery1".
            DeltaListManager lists = DeltaManagerImpl.newDeltaManager("delivery2", "delivery1", second).getDeltaListManager();
            assertTrue(lists.contains(DeltaType.NEW, ObjectReference.newObjectReference(c)));
            assertTrue(lists.contains(DeltaType.CHANGED, ObjectReference.newObjectReference(b)));
            // Site a was in the first delivery but not the second, so it is reported as absent.
            assertTrue(lists.get(DeltaType.ABSENT).contains(ObjectReference.newObjectReference(a)));
            assertEquals(0, lists.get(DeltaType.UNCHANGED).size());
        } finally {
            context.unregister();
        }
    }
}
