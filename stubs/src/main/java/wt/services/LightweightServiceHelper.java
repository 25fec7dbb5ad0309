// Stand-in for the platform's call of a static RemoteAccess method by name, failures given as WTException.
package wt.services;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import wt.method.RemoteMethodServer;
import wt.util.WTException;

public class LightweightServiceHelper {

    public static Object invoke(String methodName, String className, Class[] argTypes, Object[] args) throws WTException {
        try {
            return RemoteMethodServer.getDefault().invoke(methodName, className, null, argTypes, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof WTException) {
                throw (WTException) e.getCause();
            }
            throw new WTException(e.getCause());
        } catch (RemoteException e) {
            throw new WTException((Throwable) e);
        }
    }
}
