package wt.build;

import wt.services.ServiceFactory;

/**
 * Gives the build service and marks buildable objects (links, occurrences) as built by a rule.
 */
public class BuildHelper {

	public static final BuildService service = (BuildService) ServiceFactory.getService(BuildService.class);

	/** Records the build reference on the object; a null reference only flags it built. */
	public static void markAsBuilt(BuildableObject object, BuildReference reference) {
		if (reference != null) {
			object.setSourceIdentification(reference);
		}
		if (object.getSourceIdentification() != null) {
			object.getSourceIdentification().setBuiltByApplication(true);
		}
	}

	public static boolean isMarkedAsBuilt(BuildableObject object) {
		return object.getSourceIdentification() != null && object.getSourceIdentification().isBuiltByApplication();
	}

	/** Clears the built flag (keeping the reference) or, when removeReference, the reference too. */
	public static void markAsNeeded(BuildableObject object, boolean removeReference) {
		if (removeReference) {
			object.setSourceIdentification(null);
		} else if (object.getSourceIdentification() != null) {
			object.getSourceIdentification().setBuiltByApplication(false);
		}
	}

	/** Whether the object was created by a build, i.e. carries a build reference. */
	public static boolean isBuiltByApplication(BuildableObject object) {
		return object.getSourceIdentification() != null;
	}

	/** True while the current method context holds the key the build service puts there during a build. */
	public static boolean isBuildInProcess() {
		return wt.method.MethodContext.getContext().containsKey("BuildableObjectKey");
	}
}
