// Stand-in for the platform's MBean that registers itself with the platform MBean server under its own name.
package wt.jmx.core;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public abstract class SelfAwareMBean extends StandardMBean {

    private ObjectName objectName;

    protected SelfAwareMBean(Class<?> mbeanInterface) throws NotCompliantMBeanException {
        super(mbeanInterface);
    }

    /** The name part of the MBean's object name. */
    protected abstract String getMBeanName();

    public synchronized void register() throws JMException {
        if (objectName == null) {
            ObjectName name = new ObjectName("com.ptc:type=" + getClass().getSimpleName() + ",name=" + ObjectName.quote(getMBeanName()));
            ManagementFactory.getPlatformMBeanServer().registerMBean(this, name);
            objectName = name;
        }
    }

    public synchronized void deregister() {
        if (objectName != null) {
            try {
                ManagementFactory.getPlatformMBeanServer().unregisterMBean(objectName);
            } catch (JMException e) {
                // already gone
            }
            objectName = null;
        }
    }
}
