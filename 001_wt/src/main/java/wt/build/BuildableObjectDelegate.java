package wt.build;

import wt.events.KeyedEvent;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

/**
 * Reacts to changes of built objects (links, occurrences, attribute holders, choices).
 */
public interface BuildableObjectDelegate {

	WTCollection processBuildableObjects(WTCollection buildableObjects, KeyedEvent event) throws WTException;

	void processChoices(WTCollection choiceLinks, KeyedEvent event) throws WTException;

	WTCollection processIBAHolders(WTCollection ibaHolders, KeyedEvent event) throws WTException;
}
