/*
 * Looks up ActionDelegate services by name through an application context and stores that context
 * through Externalizable. writeExternal writes the current version UID followed by the context
 * object. readExternal reads the UID and hands it to readVersion: the current UID reads the
 * context directly, and the old-format UID reads the same single object; when the stream is a
 * PDSObjectInput, the old format also triggers a request to rewrite the stored blob. Any other UID
 * throws InvalidClassException. getDelegate casts the context to ApplicationContextServices and
 * asks it for the "wt.enterprise.ActionDelegate" service under the given name.
 */
package wt.enterprise;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.EvolvableHelper;
import wt.pds.PDSObjectInput;
import wt.services.applicationcontext.ApplicationContext;
import wt.services.applicationcontext.ApplicationContextChild;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.ApplicationContextServices;
import wt.services.applicationcontext.UnableToCreateServiceException;
import wt.services.applicationcontext.implementation.UnableToLoadServiceProperties;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class ActionDelegateFactory
	implements ApplicationContextChild, Externalizable
{
	private static final String RESOURCE = "wt.enterprise.enterpriseResource";
	private static final String CLASSNAME = ActionDelegateFactory.class.getName();
	/**
	 * Every new instance starts with the default context services; readExternal replaces this with
	 * whatever context was stored.
	 */
	private ApplicationContext applicationContext = ApplicationContextFactory.getDefaultApplicationContextServices();
		
	static final long serialVersionUID = 1;
	/**
	 * Written first by writeExternal and compared by readVersion to choose how the rest of the
	 * stream is read.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = -5727352146206780103L;
	/**
	 * The one earlier stream format still accepted; its payload is the same single context object.
	 */
	protected static final long OLD_FORMAT_VERSION_UID = -7893665391491179629L;

	public void writeExternal(ObjectOutput output)
		throws IOException
	{
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		output.writeObject(applicationContext);
	}

	public void readExternal(ObjectInput input)
		throws IOException, ClassNotFoundException
	{
		long version = input.readLong();

		// Both skip flags are false because this class reads its own fields in full.
		readVersion(this, input, version,false,false);
	}

	protected boolean readVersion(ActionDelegateFactory obj, ObjectInput input, long version,boolean skipSuper,boolean skipSuperSuper)
		throws IOException, ClassNotFoundException
	{
		boolean readSuper = false;

		if (version == EXTERNALIZATION_VERSION_UID) {
			readSuper = readCurrentVersion(input, version,skipSuperSuper);
		} else {
			readSuper = readOldVersion(input, version,skipSuper,skipSuperSuper);
			// The rewrite request is only made on the old-format path and only for PDS streams, so
			// blobs already in the current format are not rewritten.
			if (input instanceof PDSObjectInput)
				EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		}

		return readSuper;
	}

	private boolean readOldVersion(ObjectInput input, long version,boolean skipSuper,boolean skipSuperSuper)
		throws IOException, ClassNotFoundException
	{
		boolean readSuper = true;

		// NOTE: This switch will not fall-thru. Keep the versions in assending
		// order or perform an if...else if check.
		if (version == OLD_FORMAT_VERSION_UID) { //if version is old we read old values
			applicationContext = (ApplicationContext)input.readObject();
		} else {
			// The message carries both UIDs, for example a stream UID of 42 against the local
			// EXTERNALIZATION_VERSION_UID.
			String s = new String("Local class not compatible: " + 
			"stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);

			InvalidClassException ice = new InvalidClassException(CLASSNAME, s);

			throw ice;
		} 

		return readSuper;
	}

    public   ActionDelegate getDelegate(String aService)
    {
    	Object theObject=null;
	    try {
	    	// The service is looked up with this factory as the requester and aService as the
	    	// selector, and the result is cast to ActionDelegate.
	    	return (ActionDelegate)getApplContextServices().getService(this, null, "wt.enterprise.ActionDelegate", aService);
        } catch (UnableToCreateServiceException ue) {
            Object args[] = {
	            "wt.enterprise.ActionDelegateFactory", aService, getClass().toString()
            };

            // Builds localized message "176" from the resource bundle, with the factory's class
            // name, the requested service name and the runtime class as its arguments.
            WTException we = new WTException(ue, "wt.enterprise.enterpriseResource", "176", args);
            // The creation failure is rethrown as a new UnableToCreateServiceException that
            // carries the localized WTException, so callers see the service name and the message
            // together.
            throw new UnableToCreateServiceException(this, this, "wt.enterprise.ActionDelegate", we, aService, java.lang.Object.class);
        } 
    }


    public ActionDelegateFactory() throws UnableToLoadServiceProperties
    {
    }

    public ApplicationContext getApplicationContext()
    {
        return applicationContext;
    }

    public void setApplicationContext(ApplicationContext applicationContext)
        throws WTPropertyVetoException
    {
        this.applicationContext = applicationContext;
    }
    
    private boolean  readCurrentVersion(ObjectInput theInput,long version,boolean skipSuperSuper)
				throws IOException, ClassNotFoundException {  
		applicationContext = (ApplicationContext)theInput.readObject();
		return true;
	}
    
    
    public ApplicationContextServices getApplContextServices()
    {
    	// The context must also implement ApplicationContextServices, or this cast throws
    	// ClassCastException; getDelegate relies on it.
    	return (ApplicationContextServices) applicationContext;
    } 

}
