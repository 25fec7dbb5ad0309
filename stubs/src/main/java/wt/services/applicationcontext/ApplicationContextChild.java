// Stand-in for the platform's interface of an object that holds an application context.
package wt.services.applicationcontext;

import wt.util.WTPropertyVetoException;

public interface ApplicationContextChild {

    ApplicationContext getApplicationContext();

    void setApplicationContext(ApplicationContext context) throws WTPropertyVetoException;
}
