// Stand-in for the platform's base of the server objects reached by remote calls; here calls run in the same process.
package wt.util;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public class RMIServer implements Remote, Serializable {

    private static final long serialVersionUID = 1L;

    /** Calls reach the server object directly in this process, so nothing is exported. */
    public RMIServer(String host, int port, boolean nativeSockets) throws RemoteException {
    }

    /** Whether the name is this machine (loopback or one of its own addresses). */
    /** The host of the remote caller; calls here run in this process, so there is never one. */
    public static String getClientHost() throws java.rmi.server.ServerNotActiveException {
        throw new java.rmi.server.ServerNotActiveException("Not in a remote call");
    }

    public static boolean isLocalHost(String host) {
        try {
            InetAddress address = InetAddress.getByName(host);
            return address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /** Whether the host is among the comma or space separated host names (compared by address). */
    public static boolean isHostInList(String host, String hosts) {
        for (String h : hosts.split("[,\\s]+")) {
            try {
                if (!h.isEmpty() && (h.equalsIgnoreCase(host)
                        || InetAddress.getByName(h).equals(InetAddress.getByName(host)))) {
                    return true;
                }
            } catch (UnknownHostException e) {
                // an unknown name matches nothing
            }
        }
        return false;
    }
}
