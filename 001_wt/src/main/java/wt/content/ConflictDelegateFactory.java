/*
 * Finds the ConflictDelegate service for a content holder through an application context. Each
 * instance starts with the default context services and uses them unless a context is set or read
 * back in. The context is externalized behind a version id, and reading a stream with a different
 * id fails with InvalidClassException. getDelegate needs the context to be an
 * ApplicationContextServices.
 */
package wt.content;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.services.applicationcontext.ApplicationContext;
import wt.services.applicationcontext.ApplicationContextChild;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.ApplicationContextServices;
import wt.services.applicationcontext.ServiceNotFoundException;
import wt.util.WTPropertyVetoException;

public class ConflictDelegateFactory implements ApplicationContextChild, Externalizable {

    //
    // Externalization code -- full externalization with explicit versioning
    // support.
    //
    private static final String RESOURCE = "wt.content.contentResource";
    // national language resource supported by this class
    public static final long EXTERNALIZATION_VERSION_UID = -5727352146206780103L; // externalization version

    private static final String CLASSNAME = ConflictDelegateFactory.class.getName();

    @Override
	public void writeExternal(ObjectOutput output) throws IOException {
        // The version id is written first so that readExternal can check it before reading the
        // context.
        output.writeLong(EXTERNALIZATION_VERSION_UID); // version id
        output.writeObject(applicationContext);
    }

    @Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        long oldOOSUID = input.readLong();
        // Any other id is rejected instead of reading a context whose layout may differ.
        if (oldOOSUID == EXTERNALIZATION_VERSION_UID) {
            applicationContext =  (ApplicationContext) input.readObject();
        }
        else {
            throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc "
                        + "externalizationVersionUID=" + oldOOSUID
                        + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }
    }

    private ApplicationContext applicationContext = null;
    static final long serialVersionUID = 1;

    {
        // The instance initializer runs before every constructor body, so even an instance made
        // for readExternal starts with the default services before the stream replaces them.
        this.applicationContext = ApplicationContextFactory.getDefaultApplicationContextServices();
    }



    public ConflictDelegateFactory() {
    }
    
    
    public ConflictDelegate getDelegate( ContentHolder contentHolder ) {
    	// The cast throws ClassCastException if a context of another kind was set.
    	ApplicationContextServices acServices = (ApplicationContextServices)getApplicationContext();
    	try {
			// The service is looked up by requester, holder and interface name. When none is
			// found, the stack trace is printed and null is returned, so callers must handle null.
			ConflictDelegate delegate = (ConflictDelegate)acServices.getService( this, contentHolder, "wt.content.ConflictDelegate", null );
			return delegate;
		} catch (ServiceNotFoundException e) {
			e.printStackTrace();
		}
		return null;
    }


    /**
     * Accessor for the ApplicationContext object.
     * @return the ApplicationContext object
     */
	public ApplicationContext getApplicationContext() {
        return applicationContext ;
    }

    /**
     * Specify the application context object.
     * @param context The context to have for this instance
     * @throws WTPropertyVetoException
     */
	public void setApplicationContext( ApplicationContext context ) throws WTPropertyVetoException {
        this.applicationContext = context ;
    }
}
