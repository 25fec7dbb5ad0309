// Stand-in for the platform's container of the changes asserted on its batch containers.
package wt.container.batch;

import java.util.Enumeration;
import java.util.Vector;

public class TransactionContainer {

    private final Vector<BatchAssertion> assertions = new Vector<>();

    void assertChange(BatchAssertion assertion) {
        assertions.add(assertion);
    }

    public Enumeration getAssertions() {
        return assertions.elements();
    }
}
