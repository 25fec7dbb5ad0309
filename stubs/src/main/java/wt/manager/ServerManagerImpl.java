// Stand-in for the platform's server manager held in this process: its table of named servers.
package wt.manager;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

public class ServerManagerImpl {

    private static final ServerManagerImpl LOCAL = new ServerManagerImpl();

    private final Map<String, Object> servers = new HashMap<>();

    public static ServerManagerImpl getLocalInstance() {
        return LOCAL;
    }

    /** The server registered under the name, or null. */
    public synchronized Object getServer(String name) {
        return servers.get(name);
    }

    /** Removes the server from the table when it is the one registered under the name. */
    public synchronized void removeServer(String name, Object server) throws RemoteException {
        servers.remove(name, server);
    }
}
