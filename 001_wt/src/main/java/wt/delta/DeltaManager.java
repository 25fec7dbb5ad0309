package wt.delta;

import wt.util.WTException;

/**
 * Sorts objects by how they differ from what a context and its parents registered (see
 * DeltaType), and registers them in turn.
 */
public interface DeltaManager {

	ShadowManager getShadowManager();

	DeltaListManager getDeltaListManager();

	/** Deletes the context and everything registered in it. */
	void deleteRegistration() throws WTException;

	boolean contextExists(String contextName) throws WTException;
}
