// Stand-in for the platform's hand-out of services: an interface is answered by a proxy to the started implementation, called in a method context.
package wt.services;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import wt.method.MethodContext;

public class ServiceFactory {

    /** The implementation is looked up at each call, so helpers may hold the proxy before the host starts. */
    public static Object getService(Class serviceClass) {
        if (!serviceClass.isInterface()) {
            return ManagerServiceFactory.getDefault().getManager(serviceClass);
        }
        return Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class[] { serviceClass }, new ServiceHandler(serviceClass));
    }

    /** The implementation behind a service got from getService. */
    public static Object getManagerImpl(Object service) {
        if (service != null && Proxy.isProxyClass(service.getClass())
                && Proxy.getInvocationHandler(service) instanceof ServiceHandler) {
            return ((ServiceHandler) Proxy.getInvocationHandler(service)).target();
        }
        return service;
    }

    private static class ServiceHandler implements InvocationHandler {

        private final Class serviceClass;

        ServiceHandler(Class serviceClass) {
            this.serviceClass = serviceClass;
        }

        Object target() {
            return ManagerServiceFactory.getDefault().getManager(serviceClass);
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                if (method.getName().equals("equals")) {
                    return proxy == args[0];
                }
                if (method.getName().equals("hashCode")) {
                    return System.identityHashCode(proxy);
                }
                if (method.getName().equals("toString")) {
                    return "service " + serviceClass.getName();
                }
            }
            // a call from outside the server gets a method context of its own, as a remote call would
            MethodContext created = MethodContext.getContext(Thread.currentThread()) == null ? new MethodContext(method.getName(), null) : null;
            try {
                method.setAccessible(true);
                return method.invoke(target(), args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            } finally {
                if (created != null) {
                    created.unregister();
                }
            }
        }
    }
}
