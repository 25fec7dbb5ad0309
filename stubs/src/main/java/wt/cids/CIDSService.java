// Stand-in for the platform's service that tells how change items connect to design solutions.
package wt.cids;

import wt.util.WTException;

public interface CIDSService {

    /** The connection pattern in force for the change object. */
    CItoDSconnectionPattern getConnectionPattern(Object changeObject) throws WTException;
}
