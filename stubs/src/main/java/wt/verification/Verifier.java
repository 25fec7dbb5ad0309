// Stand-in for the platform's verifier of objects, one or a collection at a time.
package wt.verification;

import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

public interface Verifier {

    boolean verify(Persistable object) throws WTException;

    boolean verify(WTCollection objects) throws WTException;
}
