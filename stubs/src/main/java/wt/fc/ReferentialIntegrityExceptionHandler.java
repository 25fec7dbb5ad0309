// Stand-in for the platform's interface of a delegate that explains why objects still referenced by links cannot be deleted.
package wt.fc;

import wt.fc.collections.WTValuedMap;
import wt.util.WTException;

public interface ReferentialIntegrityExceptionHandler {

    /** Puts one message per offending object into messages from offset on; returns how many. */
    int buildMessage(WTValuedMap offendingReferences, Object[] messages, int offset) throws WTException;
}
