// Stand-in for the platform's marker of classes whose methods RemoteMethodServer.invoke may call.
package wt.method;

public interface RemoteAccess {
}
