package wt.epm.download;

import wt.fc.Persistable;
import wt.util.WTException;

/**
 * Neutral data backed by a persistable object.
 */
public interface EPMNDPersistable {

	Persistable getPersistable() throws WTException;
}
