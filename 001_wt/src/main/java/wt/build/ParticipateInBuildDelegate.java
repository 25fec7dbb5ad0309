package wt.build;

import wt.fc.collections.WTCollection;
import wt.util.WTException;

/**
 * Picks out the buildable objects that a build must leave alone.
 */
public interface ParticipateInBuildDelegate {

	WTCollection getObjectsNotParticipatingInBuild(WTCollection buildableObjects) throws WTException;
}
