// Stand-in for the platform's implementation of CIDSService: the pattern is the server property wt.cids.connectionPattern (CIDS when unset).
package wt.cids;

import java.io.IOException;

import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTProperties;

public class StandardCIDSService extends StandardManager implements CIDSService {
    private static final long serialVersionUID = 1;

    public static final String PATTERN_PROPERTY = "wt.cids.connectionPattern";

    public CItoDSconnectionPattern getConnectionPattern(Object changeObject) throws WTException {
        try {
            String name = WTProperties.getServerProperties().getProperty(PATTERN_PROPERTY, CItoDSconnectionPattern.CIDS.toString());
            CItoDSconnectionPattern pattern = CItoDSconnectionPattern.toPattern(name);
            if (pattern == null) {
                throw new WTException("Unknown " + PATTERN_PROPERTY + ": " + name);
            }
            return pattern;
        } catch (IOException e) {
            throw new WTException(e);
        }
    }
}
