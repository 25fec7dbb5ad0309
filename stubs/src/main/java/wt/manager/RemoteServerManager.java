// Stand-in for the platform's client of a server manager. The stand-in's one process also plays the server manager (ServerFlag), so its servers are found in the local table.
package wt.manager;

import java.net.URL;
import java.rmi.ConnectException;
import java.rmi.RemoteException;

public class RemoteServerManager {

    /** True: this process plays the server manager, which holds the master caches. */
    public static final boolean ServerFlag = true;

    private static final RemoteServerManager DEFAULT = new RemoteServerManager();

    public static RemoteServerManager getDefault() {
        return DEFAULT;
    }

    /** The server manager at the codebase; every codebase reaches this process's own. */
    public static RemoteServerManager getInstance(URL codebase) {
        return DEFAULT;
    }

    public Object getServer(String name) throws RemoteException {
        Object server = ServerManagerImpl.getLocalInstance().getServer(name);
        if (server == null) {
            throw new ConnectException("No server " + name + " in the server manager");
        }
        return server;
    }

    public void reportDeadServer(String name, Object server) throws RemoteException {
        ServerManagerImpl.getLocalInstance().removeServer(name, server);
    }
}
