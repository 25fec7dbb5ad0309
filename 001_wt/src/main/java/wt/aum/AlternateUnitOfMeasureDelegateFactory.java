/*
 * Hands out the validation delegate for an alternate unit link by asking the application context's
 * service lookup, keyed by the link and a fixed delegate selector. The factory's only state is the
 * application context, which defaults to the platform's default context services. It is
 * externalizable by writing a version stamp and then the context, and reading expects that same
 * order and stamp.
 */
package wt.aum;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.services.applicationcontext.ApplicationContext;
import wt.services.applicationcontext.ApplicationContextChild;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.ApplicationContextServices;
import wt.util.WTPropertyVetoException;

public class AlternateUnitOfMeasureDelegateFactory implements ApplicationContextChild, Externalizable
{
    private static final String RESOURCE = "wt.aum.aumResource";
    private static final String CLASSNAME = AlternateUnitOfMeasureDelegateFactory.class.getName();

    public AlternateUnitOfMeasureDelegateFactory()
    {
    }


    /**
     * The delegate is resolved per link, so different links may get different delegate
     * implementations. The cast of getApplicationContext() assumes the context also implements
     * ApplicationContextServices; a context set through setApplicationContext that does not would
     * fail here with a ClassCastException.
     */
    public AlternateUnitOfMeasureValidationDelegate getAlternateUnitOfMeasureValidationDelegate(AlternateUnitLink alternateUnitLink )
    {
    	return (AlternateUnitOfMeasureValidationDelegate ) ((ApplicationContextServices)getApplicationContext()).getService(this, alternateUnitLink, "wt.aum.AlternateUnitOfMeasureValidationDelegate", null);
    }



    public ApplicationContext getApplicationContext()
    {
        return applicationContext;
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws WTPropertyVetoException
    {
        this.applicationContext = applicationContext;
    }

    /**
     * Starts from the default context services, so a factory created with new is usable
     * immediately without calling setApplicationContext.
     */
    private ApplicationContext applicationContext = ApplicationContextFactory.getDefaultApplicationContextServices();

    static final long serialVersionUID = 1L;
    public static final long EXTERNALIZATION_VERSION_UID = -5727352146206780103L;

    /**
     * The version stamp must be written before the context, because readExternal reads and checks
     * the long first.
     */
    public void writeExternal(ObjectOutput output)
        throws IOException
    {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        output.writeObject(applicationContext);
    }

    public void readExternal(ObjectInput input)
        throws IOException, ClassNotFoundException
    {
        long readSerialVersionUID = input.readLong();
        // Any stream whose stamp differs is rejected with an InvalidClassException quoting both
        // stamps, and the context is left untouched.
        if(readSerialVersionUID == EXTERNALIZATION_VERSION_UID)
        {
            applicationContext = (ApplicationContext)input.readObject();
            return;
        } else
        {
            throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }
    }

}
