// Stand-in for the platform's facade through which EPM model classes reach the EPM services.
package wt.epm.facade;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import wt.method.MethodContext;
import wt.services.ServiceFactory;
import wt.util.WTException;
import wt.util.WTProperties;

public class EPMCommonFacade {

    /** The MethodContext flag the ID space manager sets while it loads stored ids into containers. */
    private static final String REFRESH_IN_PROGRESS = "wt.epm.structure.EPMIDSpaceHelper.IDSPACECONTAINER_REFRESH_IN_PROGRESS";
    private static final String ID_SPACE_MANAGER = "wt.epm.structure.EPMIDSpaceManager";

    private static final EPMCommonFacade FACADE = new EPMCommonFacade();

    public static EPMCommonFacade getFacade() {
        return FACADE;
    }

    /** Whether the object carries the reference of the build that made it. */
    public boolean isMarkedAsBuilt(wt.build.BuildableObject object) {
        return object.getSourceIdentification() != null;
    }

    public boolean isContainerRefreshInProgress() {
        return Boolean.TRUE.equals(MethodContext.getContext().get(REFRESH_IN_PROGRESS));
    }

    /** Has the ID space manager service load the stored ids into the containers. */
    public void refreshIDSpaceContainers(Collection<?> containers) throws WTException {
        try {
            Class<?> type = Class.forName(ID_SPACE_MANAGER);
            Object manager = ServiceFactory.getService(type);
            type.getMethod("refreshIDSpaceContainers", Collection.class).invoke(manager, containers);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof WTException ? (WTException) e.getCause() : new WTException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new WTException(e);
        }
    }

    /** The name of this server's own ID space (property wt.epm.localServerSpaceName). */
    public String getLocalServerSpaceName() throws WTException {
        try {
            return WTProperties.getLocalProperties().getProperty("wt.epm.localServerSpaceName", "local");
        } catch (IOException e) {
            throw new WTException(e);
        }
    }

    /** The name a document's content item is shown under: the item's file name (read through its getFileName()). */
    public String getContentDisplayName(wt.fc.Persistable document, Object content) throws WTException {
        try {
            Object name = content.getClass().getMethod("getFileName").invoke(content);
            return name == null ? null : name.toString();
        } catch (ReflectiveOperationException e) {
            throw new WTException(e);
        }
    }

    /** Workspaces may live in any container but the organization's own. */
    public boolean isValidWorkspaceContainerType(wt.inf.container.WTContainerRef containerRef) throws WTException {
        Object container = containerRef == null ? null : containerRef.getObject();
        return container instanceof wt.inf.container.WTContainer && !(container instanceof wt.inf.container.OrgContainer);
    }

    /**
     * A saved workspace keeps a classic container; from any other container it may move only to a
     * container of the same kind (its current container read through its getContainer()).
     */
    public boolean isValidNewContainer(wt.fc.Persistable workspace, wt.inf.container.WTContainer container) throws WTException {
        Object current;
        try {
            current = workspace.getClass().getMethod("getContainer").invoke(workspace);
        } catch (ReflectiveOperationException e) {
            throw new WTException(e);
        }
        return current == null || current.equals(container)
                || !(current instanceof wt.inf.container.ClassicContainer) && current.getClass() == container.getClass();
    }

    /** Whether the container is a project. */
    public boolean isProject(wt.inf.container.WTContainerRef containerRef) {
        return containerRef != null && containerRef.getObject() instanceof wt.projmgmt.admin.Project2;
    }

    /** Whether the object lives in a project container. */
    public boolean inProject(wt.inf.container.WTContained object) {
        return isProject(object.getContainerReference());
    }

    /** A product or library container: any container but the organization's own and projects. */
    public boolean isPDMLinkContainer(wt.inf.container.WTContainerRef containerRef) {
        Object container = containerRef == null ? null : containerRef.getObject();
        return container instanceof wt.inf.container.WTContainer && !(container instanceof wt.inf.container.OrgContainer)
                && !isProject(containerRef);
    }

    /** Whether a check-in of a CAD application's documents in the container records their as-stored configuration. */
    public boolean willCreateAsStored(wt.inf.container.WTContainerRef containerRef, Object authoringApplication) {
        return authoringApplication != null && isPDMLinkContainer(containerRef);
    }

    /** Two containers are of one solution when they are of the same kind. */
    public boolean isSameSolution(wt.inf.container.WTContainerRef first, wt.inf.container.WTContainerRef second) {
        Object a = first == null ? null : first.getObject(), b = second == null ? null : second.getObject();
        return a != null && b != null && a.getClass() == b.getClass();
    }
}
