/*
 * Action delegate registered under the context service name "ALLVERSIONS" that accepts only
 * Versioned objects. valid reports whether an object is Versioned, and enableable uses valid to
 * throw a localized WTException for any other object before returning true. The class keeps no
 * state, so writeExternal writes only its version UID. On reading, both the current and the
 * old-format UID carry no payload; the old format also requests a blob rewrite when read from a
 * PDSObjectInput, and any other UID throws InvalidClassException.
 */
package wt.enterprise;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.EvolvableHelper;
import wt.introspection.ClassInfo;
import wt.pds.PDSObjectInput;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.Versioned;

public class AllVersionsActionDelegate
	implements ActionDelegate, Externalizable
{
	private static final String RESOURCE = "wt.enterprise.enterpriseResource";
	private static final String CLASSNAME = AllVersionsActionDelegate.class.getName();
	public static final String CONTEXT_SERVICE_NAME = "ALLVERSIONS";	
	
	static final long serialVersionUID = 1;
	public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
	protected static final long OLD_FORMAT_VERSION_UID = 3145285683603462732L;

	public void writeExternal(ObjectOutput output)
		throws IOException
	{
		output.writeLong(EXTERNALIZATION_VERSION_UID);
	}

	public void readExternal(ObjectInput input)
		throws IOException, ClassNotFoundException
	{
		long version = input.readLong();

		// No fields follow the version UID, so the skip flags passed here have no data to act on.
		readVersion(this, input, version, false, false);
	}

	protected boolean readVersion(AllVersionsActionDelegate obj, ObjectInput input, long version, boolean skipSuper, boolean skipSuperSuper)
		throws IOException, ClassNotFoundException
	{
		boolean readSuper = false;

		if (version == EXTERNALIZATION_VERSION_UID) {
			readSuper = readCurrentVersion(input, version,skipSuperSuper);
		} else {
			readSuper = readOldVersion(input, version, skipSuper, skipSuperSuper);
			
			// The rewrite request is made only on the old-format path and only for PDS streams.
			if (input instanceof PDSObjectInput)
				EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		}

		return readSuper;
	}

	private boolean readOldVersion(ObjectInput input, long version, boolean skipSuper, boolean skipSuperSuper)
		throws IOException, ClassNotFoundException
	{
		boolean readSuper = true;

		// NOTE: This switch will not fall-thru. Keep the versions in assending
		// order or perform an if...else if check.
		if (version == OLD_FORMAT_VERSION_UID) { //old version has no values to read
			
		} else {
			// The message names both UIDs so that a mismatched stream can be traced to its
			// version.
			String s = new String("Local class not compatible: " + 
			"stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);

			InvalidClassException ice = new InvalidClassException(CLASSNAME, s);

			throw ice;
		} 

		return readSuper;
	}
    public    AllVersionsActionDelegate()
    {
    }
    

    public    Boolean  valid(Object aObject)
    {
		// instanceof is false for null, so valid returns FALSE for a null argument.
		if (aObject instanceof wt.vc.Versioned)
	    	return new Boolean(true);
	    else
	    	return new Boolean(false);
    }
    
    public    Boolean  enableable(Object aObject)
	    throws  WTException
    {

    	if (!valid(aObject)){
    		// aObject must be non-null here because getClass is called on it; its class info
    		// supplies the display name for the error message.
    		ClassInfo nullC=wt.introspection.WTIntrospector.getClassInfo(aObject.getClass());
    		// The class display name is passed as the message key into the enterprise resource
    		// bundle, and the text that comes back becomes the single argument of message "79".
    		String msg=WTMessage.getLocalizedMessage("wt.enterprise.enterpriseResource",nullC.getDisplayName(),null);
    		Object  args[]={msg};
    		throw  new WTException("wt.enterprise.enterpriseResource","79",args);
    	
    	}
    	
    	// Any Versioned object reaches this point and is always reported as enableable; there are
    	// no further checks.
    	return  new Boolean(true);
    }
    
    public    String  getContextServiceName()
    {
    	// Returns the fixed constant; setContextServiceName below does not change it.
    	return  CONTEXT_SERVICE_NAME;
    }
    
    protected    void  setContextServiceName(String anOldValue)
    {
    }
    
    private boolean  readCurrentVersion(ObjectInput theInput,long version,boolean skipSuperSuper)
				throws IOException, ClassNotFoundException {  

		// The current format has no payload, so nothing is read and true is returned.
		return true;
	}
    

}
