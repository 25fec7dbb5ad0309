package wt.build;

import wt.services.ServiceFactory;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Gives the build service and marks buildable objects (links, occurrences) as built by a rule.
 */
public class BuildHelper {

	public static final BuildService service = (BuildService) ServiceFactory.getService(BuildService.class);

	/** Records on the object the reference of the build that made it; a null reference unmarks it. */
	public static void markAsBuilt(BuildableObject object, BuildReference reference) throws WTException {
		try {
			object.setSourceIdentification(reference);
		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
	}

	/** Whether the object carries the reference of the build that made it. */
	public static boolean isMarkedAsBuilt(BuildableObject object) {
		return object.getSourceIdentification() != null;
	}

	/** Sets whether the build must keep the object (true) or may change and remove it (false). */
	public static void markAsNeeded(BuildableObject object, boolean needed) {
		object.getSourceIdentification().setBuiltByApplication(needed);
	}

	/** Whether the object was built and is still kept by the build (see markAsNeeded). */
	public static boolean isBuiltByApplication(BuildableObject object) {
		return object.getSourceIdentification() != null && object.getSourceIdentification().isBuiltByApplication();
	}

	/** True while the current method context holds the key the build service puts there during a build. */
	public static boolean isBuildInProcess() {
		return wt.method.MethodContext.getContext().containsKey("BuildableObjectKey");
	}
}
