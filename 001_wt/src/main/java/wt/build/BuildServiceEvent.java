/*
 * Carries the event type and the collection of build targets to KeyedEvent, together with the
 * build's ConfigSpec and an optional map of secondary items. generateEventKey forms the key for an
 * event type with this class through KeyedEvent.generateEventKey.
 */
package wt.build;

import wt.events.KeyedEvent;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.vc.config.ConfigSpec;

/**
 * Event of the build service (PRE_BUILD, POST_BUILD, ...); its target is the collection of build
 * targets.
 */
public class BuildServiceEvent extends KeyedEvent {

	private static final long serialVersionUID = 1L;

	private final ConfigSpec configSpec;

	private final WTKeyedMap secondaryItems;

	public BuildServiceEvent(String eventType, WTCollection targets, ConfigSpec configSpec) {
		// The three-argument form leaves secondaryItems null, so callers of getSecondaryItems must
		// allow for null.
		this(eventType, targets, configSpec, null);
	}

	public BuildServiceEvent(String eventType, WTCollection targets, ConfigSpec configSpec, WTKeyedMap secondaryItems) {
		super(eventType, targets);
		this.configSpec = configSpec;
		this.secondaryItems = secondaryItems;
	}

	public static String generateEventKey(String eventType) {
		return KeyedEvent.generateEventKey(BuildServiceEvent.class, eventType);
	}

	public ConfigSpec getConfigSpec() {
		return configSpec;
	}

	public WTKeyedMap getSecondaryItems() {
		return secondaryItems;
	}
}
