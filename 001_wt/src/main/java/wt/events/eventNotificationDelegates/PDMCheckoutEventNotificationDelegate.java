/*
 * Carries the notification details for a sandbox checkout: besides the common delegate attributes,
 * it keeps the event's map from original objects to their working copies. initialize runs the
 * superclass setup and, when common attributes were not yet initialized, takes that map from the
 * SandboxServiceCheckoutEvent. Externalization writes a version long, the superclass data, then
 * the map. Only the current version ID has a reader that consumes stream data.
 */
package wt.events.eventNotificationDelegates;

import java.io.Externalizable;

import wt.events.KeyedEvent;
import wt.fc.EvolvableHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedMap;
import wt.pds.PDSObjectInput;
import wt.sandbox.SandboxServiceCheckoutEvent;
import wt.util.Assert;
import wt.util.WTException;

public class PDMCheckoutEventNotificationDelegate extends StandardEventNotificationDelegate implements Externalizable {
	
	  private static final String CLASSNAME = PDMCheckoutEventNotificationDelegate.class.getName();
      
	  /**
	   * Filled by setCommonAttributes from the checkout event and written to and read from the
	   * stream as a single object.
	   */
	  private WTValuedMap origToWorkingCopyMap;

	  
	  // Increment this serialVersionUID if you make any changes that break 
	  // backwards compatibility with previously stored Externalizable object.
	  static final long serialVersionUID = 1;
	  /**
	   * Written first by writeExternal; readVersion reads the remaining data only when the leading
	   * long equals this value.
	   */
	  public static final long EXTERNALIZATION_VERSION_UID = -3729462155502555018L;

	  public PDMCheckoutEventNotificationDelegate()
	  {
		super();
	  }
	  
	  /**
	   * Writes this object into the specified storage output stream.
	   */
	  @Override
	  public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException
	  {
		// The version long must come first because readExternal reads it before anything else.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		
	    // Serialize object's super classes.
	    super.writeExternal(output);
	    
	    // Serialize this class
	    output.writeObject(origToWorkingCopyMap);
	  }
	  
	  /**
	   * Reads this object from the specified storage input stream.
	   */
	  @Override
	  public void readExternal(java.io.ObjectInput input) throws java.io.IOException, java.lang.ClassNotFoundException {
	    // The leading long selects the reader; the flags start false so the superclass data is
	    // read too.
	    readVersion(this, input, input.readLong(), false, false);
	  }
	  
	  /**
	   * Reads the superclass data unless skipFlag is set, then the map, in the same order
	   * writeExternal wrote them.
	   */
	  private boolean readVersion_9046512760338865326L(java.io.ObjectInput input, long versionID, boolean skipFlag) throws java.io.IOException, java.lang.ClassNotFoundException {
	    if (!skipFlag)
	      super.readExternal(input);

	    origToWorkingCopyMap = (WTValuedMap)input.readObject();
	    
	    return true;
	  }
	  
	  /**
	   * The current ID goes to the reader above; any other ID goes to readOldVersion, and a
	   * persistence-layer stream also requests a rewrite in the current layout.
	   */
	  protected boolean readVersion(PDMCheckoutEventNotificationDelegate thisObject, java.io.ObjectInput input, long versionID, boolean isExtension, boolean skipFlag) throws java.io.IOException, java.lang.ClassNotFoundException {
	    boolean success = true;

	    if(versionID == EXTERNALIZATION_VERSION_UID)
	    {
	      success = readVersion_9046512760338865326L(input, versionID, skipFlag);
	    }
	    else 
	    {
	      success = readOldVersion(input, versionID, isExtension, skipFlag);

	      // Rewrite old object to blob in new format
	      if (input instanceof PDSObjectInput) {
	        EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
	      }
	    }
	    
	    return success;
	  }

	  /**
	   * Returns true without reading from the stream, so for any non-current ID neither the
	   * superclass data nor the map is read here.
	   */
	  boolean readOldVersion(java.io.ObjectInput input, long oldVersionID, boolean isExtension, boolean skipFlag) throws java.io.IOException, java.lang.ClassNotFoundException {
	    return true;
	  }
	  
	  public WTValuedMap getOrigToWorkingCopyMap() {
		  return origToWorkingCopyMap;
	  }

	  public void setOrigToWorkingCopyMap(WTValuedMap origToWorkingCopyMap) {
		  this.origToWorkingCopyMap = origToWorkingCopyMap;
	  }
	  
	  /***
	   * Initializes the delegate without an attribute values cache.
	   */
	  public void initialize(KeyedEvent summaryEvent, java.lang.Object notificationObject, StandardEventNotificationDelegate.DelegateInitializeOperation operation) throws WTException 
	  {
		  // Passes a null cache to the four-argument overload.
		  initialize(summaryEvent, notificationObject, operation, (DelegateObjectAttributeValuesCache) null);
	  }
	  
	  public void initialize(KeyedEvent summaryEvent, java.lang.Object notificationObject, 
			  StandardEventNotificationDelegate.DelegateInitializeOperation operation, DelegateObjectAttributeValuesCache objectAttributeValuesCache) throws WTException 
	  {
	    // A null event or operation leaves the delegate unchanged, and the superclass
	    // initialization is skipped.
	    if (summaryEvent == null)
	      return;
	    if (operation == null)
	    	return;
	    
	    // Read before the superclass call so that setCommonAttributes runs only when common
	    // attributes were not yet initialized on entry.
	    boolean addedCommonAttributes = this.isCommonAttributesInitialized();
	    
	    // initialize the attributes common to any delegate.
	    super.initialize(summaryEvent, notificationObject, operation, objectAttributeValuesCache);
	    
	    if (!addedCommonAttributes) {
	      setCommonAttributes(summaryEvent, notificationObject, null);
	    }  
	  }
	  
	  /**
	   * This delegate keeps no cached attribute values, so the caching hook below does nothing.
	   */
	  protected boolean isCachingObjectAttributeValues() {
		return false;
	  }
	  
	  protected void cacheObjectAttributeValuesForDelegate(WTCollection notificationObjects, DelegateObjectAttributeValuesCache objectAttributeValuesCache) 
	  {
		  return;
	  }
	  
	  /**
	   * The event must be a SandboxServiceCheckoutEvent; its original-to-working-copy map is
	   * stored as returned.
	   */
	  private void setCommonAttributes(KeyedEvent summaryEvent, java.lang.Object notificationObject, Object auxiliaryData) throws WTException{
	    Assert.NON_NULL(summaryEvent);
	    Assert.NON_NULL(notificationObject);
	    
	    this.setOrigToWorkingCopyMap(((SandboxServiceCheckoutEvent)summaryEvent).getOriginalToWorkingCopyMap());
	    
	  }

	  @Override
	  public String toString(){
	      StringBuffer strBuffer = new StringBuffer();
	      strBuffer.append(CLASSNAME);
	      strBuffer.append(":");
	      strBuffer.append("\n");
	      strBuffer.append(super.toString());
	      
	      return strBuffer.toString();
	  }
	  
}
