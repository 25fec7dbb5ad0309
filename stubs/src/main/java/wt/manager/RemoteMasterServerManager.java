// Stand-in for the platform's client of the master server manager of a cluster; the stand-in has one server manager.
package wt.manager;

public class RemoteMasterServerManager extends RemoteServerManager {

    public static RemoteServerManager getDefault() {
        return RemoteServerManager.getDefault();
    }
}
