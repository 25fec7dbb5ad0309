// Stand-in for the platform's base class of services: initialize() runs the startup once, with the host's ManagerService.
package wt.services;

import java.io.Serializable;

import wt.util.WTException;

public abstract class StandardManager implements Manager, Serializable {

    private static final long serialVersionUID = 1L;

    private transient ManagerService managerService;
    private transient boolean started;

    public String getConceptualClassname() {
        return getClass().getName();
    }

    /** Binds the service to the host and runs performStartupProcess and registerEvents, once. */
    protected void initialize() throws WTException {
        managerService = ManagerServiceFactory.getDefault();
        if (!started) {
            started = true;
            performStartupProcess();
            registerEvents(managerService);
        }
    }

    protected void performStartupProcess() throws ManagerException {
    }

    public void registerEvents(ManagerService managerService) {
    }

    public ManagerService getManagerService() {
        if (managerService == null) {
            managerService = ManagerServiceFactory.getDefault();
        }
        return managerService;
    }
}
