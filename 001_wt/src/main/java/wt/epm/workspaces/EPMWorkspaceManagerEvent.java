package wt.epm.workspaces;

import wt.events.KeyedEvent;
import wt.fc.Persistable;
import wt.fc.collections.WTKeyedMap;

/**
 * Event of a workspace operation (PRE_WORKSPACE_CHECKIN, POST_WORKSPACE_CHECKIN) in a workspace; its
 * target is the map from each working copy to its original (listeners read it as the target or as
 * getWIPMap).
 */
public class EPMWorkspaceManagerEvent extends KeyedEvent {

	private static final long serialVersionUID = 1L;

	private final WTKeyedMap wipMap;

	public EPMWorkspaceManagerEvent(String eventType, Persistable workspace, WTKeyedMap wipMap) {
		super(eventType, wipMap);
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
