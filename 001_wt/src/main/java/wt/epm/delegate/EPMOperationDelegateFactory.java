/*
 * Holds the ApplicationContext for this factory. It starts with the default application context
 * services and is replaced when setApplicationContext is called.
 */
package wt.epm.delegate;

import wt.services.applicationcontext.ApplicationContext;
import wt.services.applicationcontext.ApplicationContextChild;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.util.WTPropertyVetoException;

public class EPMOperationDelegateFactory
        implements ApplicationContextChild
{
    private ApplicationContext applicationContext = ApplicationContextFactory.getDefaultApplicationContextServices();

    public ApplicationContext getApplicationContext() {
        return this.applicationContext;
    }

    /**
     * Accepts any context, including null, without checks. Nothing in this body throws the
     * declared WTPropertyVetoException.
     */
    public void setApplicationContext(ApplicationContext context)
            throws WTPropertyVetoException
    {
        this.applicationContext = context;
    }
}
