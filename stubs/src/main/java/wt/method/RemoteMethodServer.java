// Stand-in for the platform's client access to the method server: a call runs in this process by reflection.
package wt.method;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;

public class RemoteMethodServer {

    /** False: this process is the client, and calls through invoke run in it. */
    public static final boolean ServerFlag = false;

    private static final RemoteMethodServer DEFAULT = new RemoteMethodServer();

    private String userName;
    private String password;

    public static RemoteMethodServer getDefault() {
        return DEFAULT;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Calls the method of a RemoteAccess class (static when target is null) in a method context
     * of its own when the thread has none. The called method's exception comes back wrapped in
     * InvocationTargetException; a class or method that can't be called gives RemoteException.
     */
    public Object invoke(String methodName, String className, Object target, Class[] argTypes, Object[] args)
            throws RemoteException, InvocationTargetException {
        MethodContext created = MethodContext.getContext(Thread.currentThread()) == null ? new MethodContext(methodName, null) : null;
        try {
            Class c = className != null ? Class.forName(className, true, loader()) : target.getClass();
            if (!RemoteAccess.class.isAssignableFrom(c)) {
                throw new RemoteException(c.getName() + " does not implement " + RemoteAccess.class.getName());
            }
            Method method = c.getDeclaredMethod(methodName, argTypes == null ? new Class[0] : argTypes);
            method.setAccessible(true);
            return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, args == null ? new Object[0] : args);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            throw new RemoteException("Unable to invoke " + className + "." + methodName, e);
        } finally {
            if (created != null) {
                created.unregister();
            }
        }
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : RemoteMethodServer.class.getClassLoader();
    }
}
