// Stand-in for the platform's batch container: a named set of objects whose changes are asserted on its transaction container.
package wt.container.batch;

import java.util.Enumeration;
import java.util.Vector;

public class BatchContainer {

    private final TransactionContainer transaction;
    private final String name;
    private final Vector<Object> contents = new Vector<>();

    BatchContainer(TransactionContainer transaction, String name) {
        this.transaction = transaction;
        this.name = name;
    }

    /** Fills the container with the objects as they stand (no change asserted). */
    public void populate(Enumeration objects) {
        while (objects.hasMoreElements()) {
            contents.add(objects.nextElement());
        }
    }

    public boolean remove(Object object) {
        boolean held = contents.remove(object);
        if (held) {
            transaction.assertChange(new BatchAssertion(name, true, object));
        }
        return held;
    }
}
