// Stand-in for the platform's interface of a service implementation that the host starts.
package wt.services;

public interface Manager {

    String getConceptualClassname();

    ManagerService getManagerService();
}
