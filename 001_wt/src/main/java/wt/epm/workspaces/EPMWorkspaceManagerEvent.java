package wt.epm.workspaces;

import wt.events.KeyedEvent;
import wt.fc.Persistable;
import wt.fc.collections.WTKeyedMap;

/**
 * Event of a workspace operation (PRE_WORKSPACE_CHECKIN, POST_WORKSPACE_CHECKIN); its target is the
 * workspace, and it carries the map from each working copy to its original.
 */
public class EPMWorkspaceManagerEvent extends KeyedEvent {

	private static final long serialVersionUID = 1L;

	private final WTKeyedMap wipMap;

	public EPMWorkspaceManagerEvent(String eventType, Persistable workspace, WTKeyedMap wipMap) {
		super(eventType, workspace);
		this.wipMap = wipMap;
	}

	public static String generateEventKey(String eventType) {
		return KeyedEvent.generateEventKey(EPMWorkspaceManagerEvent.class, eventType);
	}

	/** Working copy to original. */
	public WTKeyedMap getWIPMap() {
		return wipMap;
	}
}
