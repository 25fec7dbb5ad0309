package wt.epm.util;

import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.projmgmt.admin.Project2;

/**
 * Container tests for CAD objects: a project keeps its objects to itself, while product and
 * library containers form one solution in which objects may be related across containers.
 */
public class EPMContainerHelper {

	/** Whether the object is kept in a project. */
	public static boolean inProject(wt.inf.container.WTContained object) {
		return isProject(object.getContainerReference());
	}

	/** Whether the object is kept in the container of the folder. */
	public static boolean inSameContainer(wt.inf.container.WTContained object, wt.folder.Folder folder) {
		wt.inf.container.WTContainerRef to = folder instanceof wt.inf.container.WTContained
				? ((wt.inf.container.WTContained) folder).getContainerReference() : null;
		return to != null && to.equals(object.getContainerReference());
	}

	/** The class names of project containers, for "not in" conditions on container class names. */
	public static java.util.List<String> getProjectClasses() {
		return java.util.Collections.singletonList(Project2.class.getName());
	}

	public static boolean isProject(WTContainerRef ref) {
		return ref != null && container(ref) instanceof Project2;
	}

	/** A product or library (PDM) container: any container but a project. */
	public static boolean isPDMLinkContainer(WTContainerRef ref) {
		return ref != null && !isProject(ref);
	}

	/** Objects of both containers may be related: both PDM containers, or the same project. */
	public static boolean isSameSolution(WTContainerRef a, WTContainerRef b) {
		if (isProject(a) || isProject(b)) {
			return a != null && b != null && a.equals(b);
		}
		return true;
	}

	/** A link may go from an object of the first container to one of the second when both are in one solution. */
	public static boolean canCreateLink(WTContainerRef from, WTContainerRef to) {
		return isSameSolution(from, to);
	}

	private static WTContainer container(WTContainerRef ref) {
		return (WTContainer) ref.getObject();
	}
}
