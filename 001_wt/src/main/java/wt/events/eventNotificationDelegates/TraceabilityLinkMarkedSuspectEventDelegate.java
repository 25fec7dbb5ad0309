/*
 * Captures, for a notification about a traceability link, a display message for the link's type.
 * It also captures the identifier and a display message for the link's role-B object. initialize
 * runs the base-class setup first; if common attributes were uninitialized on entry, it then calls
 * getLink and getRoleBObject on the event by reflection, so any event class with those public
 * no-argument methods works. Messages that are not WTMessage instances are localized in the
 * context locale and rewrapped as WTMessage. Serialization writes a version long, base-class data
 * and the three fields, and readVersion dispatches the current layout, one old layout and
 * base-class versions.
 */
package wt.events.eventNotificationDelegates;

import java.lang.reflect.Method;
import java.util.Locale;

import wt.events.KeyedEvent;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.identity.IdentityFactory;
import wt.util.Assert;
import wt.util.LocalizableMessage;
import wt.util.ThrowableUtils;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.vc.struct.IteratedDescribeLink;

/**
 * This class should be used by summary events whose trace links possibly have been marked
 * suspect as a result of the execution of an event.  This delegate contains
 * attributes that will be set on its associated StandardEvent. One such
 * attribute is the link's display type.
 */
public class TraceabilityLinkMarkedSuspectEventDelegate
             extends StandardEventNotificationDelegate
             implements java.io.Externalizable
{
    /**
     * Bundle used for the fallback display messages.
     */
    private static final String RESOURCE = "wt.events.eventNotificationDelegates.eventNotificationDelegatesResource";
    private static final String CLASSNAME =
            TraceabilityLinkMarkedSuspectEventDelegate.class.getName();

    /**
     * Display message for the link's type; it stays unset when the event's link is null.
     */
    private WTMessage linkDisplayIdentity;

    /**
     * Persisted identifier of the role-B object, set together with its display message.
     */
    private ObjectIdentifier roleBObjectIdentifier;

    private WTMessage roleBObjectDisplayIdentity;

    /** The serial version unique ID for this class. */
    @SuppressWarnings("deprecation")
    static final long serialVersionUID = 1L;

    /** The externalization version unique ID for this class. */
    public static final long EXTERNALIZATION_VERSION_UID =
                                          (-3699499701409996326L);

    /** The externalization version unique ID of the old format of this class. */
    protected static final long OLD_FORMAT_VERSION_UID =
                                          (7333167720162771050L);

    public void writeExternal(java.io.ObjectOutput output)
                 throws java.io.IOException
    {
        // Field order is link message, role-B message, identifier; both readers must read them in
        // this same order.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        // Actually write the attributes
        output.writeObject(linkDisplayIdentity);
        output.writeObject(roleBObjectDisplayIdentity);
        output.writeObject(roleBObjectIdentifier);
    }

    public void readExternal(java.io.ObjectInput input)
                throws java.io.IOException,
                       java.lang.ClassNotFoundException
    {
        long readExternalVersion = input.readLong();
        readVersion(this, input, readExternalVersion, false, false);
    }

    protected boolean readVersion(
                TraceabilityLinkMarkedSuspectEventDelegate obj,
                java.io.ObjectInput input,
                long readExternalVersion,
                boolean mergeProcess,
                boolean skipSuperReadVersionCall)
                throws java.io.IOException,
                       java.lang.ClassNotFoundException
    {
        boolean allVersionsRead = true;
        // The current layout returns here; only older versions reach the PDSObjectInput rewrite
        // request below.
        if (readExternalVersion == EXTERNALIZATION_VERSION_UID)
        {
            return readVersion_3699499701409996326L(
                input, readExternalVersion, skipSuperReadVersionCall);
        }
        allVersionsRead = readOldVersion(input, readExternalVersion,
            mergeProcess, skipSuperReadVersionCall);
        if (input instanceof wt.pds.PDSObjectInput)
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        return allVersionsRead;
    }

    private boolean readOldVersion(
                java.io.ObjectInput input,
                long readExternalVersion,
                boolean mergeProcess,
                boolean skipSuperReadVersionCall)
                throws java.io.IOException,
                       java.lang.ClassNotFoundException
    {
        boolean allVersionsRead = true;
        // The old layout has the same three fields in the same order, but without base-class data
        // before them.
        if (readExternalVersion == OLD_FORMAT_VERSION_UID)
        {
            // Actually read the attributes
            linkDisplayIdentity = (WTMessage)input.readObject();
            roleBObjectDisplayIdentity = (WTMessage)input.readObject();
            roleBObjectIdentifier = (ObjectIdentifier)input.readObject();
        }
        else
        {
            // The skip flag is true only on the nested call below, made after the base class has
            // read its part, so an unknown version there throws InvalidClassException.
            if (skipSuperReadVersionCall)
            {
                throw new java.io.InvalidClassException(CLASSNAME,
                        "Local class not compatible: stream classdesc " +
                        "externalizationVersionUID=" + readExternalVersion +
                        " local class externalizationVersionUID=" +
                        EXTERNALIZATION_VERSION_UID);
            }
            // The version is treated as one of the base class's, and the base reads its data in
            // that layout.
            allVersionsRead = super.readVersion(this, input,
                    readExternalVersion, false, false);
            if (allVersionsRead && !mergeProcess)
            {
                // Except for version 6737778411819379069L, this class's own version long follows
                // the base data and is dispatched again with base reading skipped. If mergeProcess
                // is true or the base result is false, this step is skipped.
                if (!(readExternalVersion == 6737778411819379069L))
                    this.readVersion(this, input, input.readLong(), false, true);
            }
        }
        return allVersionsRead;
    }

    private static final org.apache.log4j.Logger logger =
    		wt.log4j.LogR.getLogger("wt.events.summary");

    public TraceabilityLinkMarkedSuspectEventDelegate()
    {
        super();
    }

    public WTMessage getLinkDisplayIdentity()
    {
        return linkDisplayIdentity;
    }

    /**
     * Declares WTPropertyVetoException but only assigns; the same holds for the other two setters.
     */
    public void setLinkDisplayIdentity(WTMessage message)
                       throws WTPropertyVetoException
    {
        linkDisplayIdentity = message;
    }

    public ObjectIdentifier getRoleBObjectIdentifier()
    {
        return roleBObjectIdentifier;
    }

    public void setRoleBObjectIdentifier(ObjectIdentifier objectIdentifier)
                       throws WTPropertyVetoException
    {
        roleBObjectIdentifier = objectIdentifier;
    }

    public WTMessage getRoleBObjectDisplayIdentity()
    {
        return roleBObjectDisplayIdentity;
    }

    public void setRoleBObjectDisplayIdentity(WTMessage message)
                       throws WTPropertyVetoException
    {
        roleBObjectDisplayIdentity = message;
    }

    public void initialize(
                 final KeyedEvent event,
                 final Object target,
                 final DelegateInitializeOperation delegateInitializeOperation)
                 throws WTException
    {
        initialize(event, target, delegateInitializeOperation,
            (DelegateObjectAttributeValuesCache)null);
    }

    public void initialize(
                 final KeyedEvent event,
                 final Object target,
                 final DelegateInitializeOperation delegateInitializeOperation,
                 final DelegateObjectAttributeValuesCache objectAttrValsCache)
                 throws WTException
    {
        // A null event or operation makes the call a no-op.
        if (event != null && delegateInitializeOperation != null)
        {
            // Captured before super.initialize, so the check uses the state on entry.
            final boolean wasCommonAttrsInitialized =
                                 this.isCommonAttributesInitialized();

            // routine initializations...
            super.initialize(event, target, delegateInitializeOperation,
                objectAttrValsCache);

            // initialize the parts of the delegate
            // whose values are independent of the notification target...
            if (!wasCommonAttrsInitialized)
            {
                this.setCommonAttributes(event, target, null);
            }
        }
    }

    protected boolean isCachingObjectAttributeValues()
    {
        return false;
    }

    protected void cacheObjectAttributeValuesForDelegate(
                      final WTCollection objects,
                      final DelegateObjectAttributeValuesCache objectAttrValsCache)
    {
        // This method is a no-op when isCachingObjectAttributeValues() is
        // false.
    }

    private boolean readVersion_3699499701409996326L(
                         java.io.ObjectInput input,
                         long readExternalVersion,
                         boolean skipSuperReadVersionCall)
                         throws java.io.IOException, java.lang.ClassNotFoundException
    {
        // Skipped on the nested call from readOldVersion, where base-class data was already
        // consumed.
        if (!skipSuperReadVersionCall)
            super.readExternal(input);
        // Actually read the attributes
        linkDisplayIdentity = (WTMessage)input.readObject();
        roleBObjectDisplayIdentity = (WTMessage)input.readObject();
        roleBObjectIdentifier = (ObjectIdentifier)input.readObject();
        return true;
    }

    private void setCommonAttributes(final KeyedEvent event,
                                     final Object targetObject,
                                     final Object targetObjectExtendedState)
                                     throws WTException
    {
        Assert.NON_NULL(event);
        Assert.NON_NULL(targetObject);

        // The two asserts sit outside the try, so their failures are not caught here.
        try
        {

        	  // Both methods are looked up on the runtime class before either is invoked, so a
        	  // missing getRoleBObject fails the call before any field is set. getMethod finds
        	  // only public methods, inherited ones included.
        	  Class myclass = event.getClass();
              Method getLinkMethod = myclass.getMethod("getLink");
              Method getRoleBObjectMethod = myclass.getMethod("getRoleBObject");
              // If getLink returns something other than an IteratedDescribeLink, a
              // ClassCastException is thrown, and the last catch wraps it in WTException.
              IteratedDescribeLink link = (IteratedDescribeLink)getLinkMethod.invoke(event);
		      if (link != null)
		      {
		          LocalizableMessage handle = link.getDisplayType();
		          Locale locale=wt.util.WTContext.getContext().getLocale();
		          wt.util.WTMessage reply = null;
		          // A WTMessage display type is kept as is; any other LocalizableMessage is
		          // resolved to a string in the context locale and wrapped under key "1" of
		          // RESOURCE.
		          if(handle instanceof wt.util.WTMessage)
		        	  reply = (wt.util.WTMessage)handle;
		          else
		          {
		        	  String message = handle.getLocalizedMessage(locale);
		        	  Object[] args = new Object[] { message };
		        	  reply = new   wt.util.WTMessage(RESOURCE, "1", args);
		          }
		          setLinkDisplayIdentity(reply);
		      }

		      // A null role-B object leaves its identifier and display message unset, whatever
		      // happened in the link branch above.
		      Persistable roleBObject = (Persistable)getRoleBObjectMethod.invoke(event);
		      if (roleBObject != null)
		      {
		    	  // The identifier is stored before the display message is computed, so a failure
		    	  // in IdentityFactory leaves the identifier set but not the message.
		    	  setRoleBObjectIdentifier(roleBObject.getPersistInfo().getObjectIdentifier());
		          LocalizableMessage message = IdentityFactory.getDisplayIdentity(roleBObject);
		          Locale locale=wt.util.WTContext.getContext().getLocale();
		          wt.util.WTMessage reply = null;
		          // Same fallback as for the link: identities that are not WTMessage are localized
		          // and rewrapped under key "1".
		          if(message instanceof wt.util.WTMessage)
		        	  reply = (wt.util.WTMessage)message;
		          else
		          {
		        	  String value = message.getLocalizedMessage(locale);
		        	  Object[] args = new Object[] { value };
		        	  reply = new   wt.util.WTMessage(RESOURCE, "1", args);
		          }
		          setRoleBObjectDisplayIdentity(reply);
		      }
        }
        catch (NoSuchMethodException ex)
        {
         // Logged at error level before wrapping, unlike the invocation case below, which logs
         // only at debug level.
         logger.error("TraceabilityLinkMarkedSuspectEventDelegate caught exception:", ex);
        	 throw new WTException(ex);
        }
      catch (java.lang.reflect.InvocationTargetException ine)
      	{
    	  if(logger.isDebugEnabled()) {
    		  	  logger.debug("TraceabilityLinkMarkedSuspectEventDelegate caught exception:", ine);
    		  	  }
          // The result of ThrowableUtils.unwrapAndRethrowVirtualMachineErrors on the invocation
          // exception becomes the WTException cause.
          Throwable cause = ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(ine);
          throw new WTException(cause);
      	}
        catch (Exception ex)
        {
            // Every other exception, including ClassCastException and IllegalAccessException,
            // becomes a WTException with the original as its cause.
            throw new WTException(ex);
        }
    }
}
