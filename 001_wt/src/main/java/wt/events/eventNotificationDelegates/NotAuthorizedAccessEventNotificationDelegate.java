/*
 * Carries the notification details for an access-denied event: besides the common delegate
 * attributes, it holds the requested permission's display text, its mask, and the access control
 * event's message. initialize runs the superclass setup and, when common attributes were not yet
 * initialized, copies those three values from the AccessControlEvent. Externalization writes a
 * version long, the superclass data, then message, permission and mask; readVersion reads the
 * current layout directly and sends other IDs to readOldVersion.
 */
package wt.events.eventNotificationDelegates;

import java.io.InvalidClassException;

import wt.access.AccessControlEvent;
import wt.access.AccessPermission;
import wt.events.KeyedEvent;
import wt.fc.EvolvableHelper;
import wt.fc.collections.WTCollection;
import wt.pds.PDSObjectInput;
import wt.util.Assert;
import wt.util.WTException;

public class NotAuthorizedAccessEventNotificationDelegate extends wt.events.eventNotificationDelegates.StandardEventNotificationDelegate implements java.io.Externalizable 
{	
  private static final String RESOURCE = "wt.events.eventNotificationDelegates.eventNotificationDelegatesResource";
  /**
   * Used as the class name in the InvalidClassException message and as the first line of toString
   * output.
   */
  private static final String CLASSNAME = NotAuthorizedAccessEventNotificationDelegate.class.getName();
	  
  // Instance fields.
  // They must not be final since they are managed by Externalizable.
  
  /**
   * the permission requested.
   */
  private long permissionMask;
  
  /**
   * display for the permission requested
   */
  private String permission;
  
  /**
   * the message of the access control event.
   */
  private String message;
 	  
  
  // Increment this serialVersionUID if you make any changes that break 
  // backwards compatibility with previously stored Externalizable object.
  static final long serialVersionUID = 1L;
  /**
   * Written first by writeExternal and matched by readVersion to select the current reader.
   */
  public static final long EXTERNALIZATION_VERSION_UID = -3785337671955187660L;
  /**
   * Stream ID of a layout that holds just message, permission and mask, with no superclass data
   * read before them.
   */
  protected static final long OLD_FORMAT_VERSION_UID = 5785331946778087216L;

  /**
   * default constructor
   */
  public NotAuthorizedAccessEventNotificationDelegate()
  {
	super();
  }
  
  /**
   * Writes this object into the specified storage output stream.
   */
  public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException
  {
	// The version long comes first so readExternal can choose the layout before any other data is
	// read.
	output.writeLong(EXTERNALIZATION_VERSION_UID);
    // Serialize object's super classes.
    super.writeExternal(output);
    
    // Serialize this class
    output.writeObject(message);
    // The two strings are written as objects and the mask as a primitive long; both readers use
    // the same order and types.
    output.writeObject(permission);
    output.writeLong(permissionMask);
  }
  
  /**
   * Reads this object from the specified storage input stream.
   */
  public void readExternal(java.io.ObjectInput input) throws java.io.IOException, java.lang.ClassNotFoundException {
    // The leading long selects the layout; the flags start false so a current-format read includes
    // the superclass data.
    readVersion(this, input, input.readLong(), false, false);
  }
  
  /**
   * Dispatches on the ID; every non-current ID goes to readOldVersion, and a persistence-layer
   * stream then also asks for the object to be rewritten in the current layout.
   */
  protected boolean readVersion(NotAuthorizedAccessEventNotificationDelegate thisObject, java.io.ObjectInput input, long versionID, boolean isExtension, boolean skipFlag) throws java.io.IOException, java.lang.ClassNotFoundException {
    boolean success = true;
      
    if(versionID == EXTERNALIZATION_VERSION_UID)
    {
      success = readVersion_3785337671955187660L(input, versionID, skipFlag);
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
   * The old-format ID reads only the three fields. Other IDs throw when skipFlag is set; otherwise
   * the superclass reads its data, and on success (not an extension, and not the listed constant)
   * the next long is dispatched again with skipFlag true, so the current reader does not reread
   * superclass data.
   */
  private boolean readOldVersion(java.io.ObjectInput input, long versionID, boolean isExtension, boolean skipFlag) throws java.io.IOException, java.lang.ClassNotFoundException {
    boolean success = true;

    if (versionID == OLD_FORMAT_VERSION_UID) {
      message = (String) input.readObject();
      permission = (String) input.readObject();
      permissionMask = input.readLong();
    } else {
      // Version encountered in the stream wasn't recognized
      if (skipFlag)
        throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + versionID
            + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
      
      // Update superclass fields if applicable
      success = super.readVersion(this, input, versionID, false, false);
      
      // Skip to current version if not at end of object data.
      if(success && !isExtension && versionID != 6737778411819379069L)
        readVersion(this, input, input.readLong(), false, true);
    }
    
    return success;
  }
  

  public long getPermissionMask() {
	  return permissionMask;
  }

  public void setPermissionMask(long permissionMask) {
	  this.permissionMask = permissionMask;
  }

  public String getPermission() {
	  return permission;
  }

  public void setPermission(String permission) {
	  this.permission = permission;
  }
  
  public String getMessage() {
	  return message;
  }

  public void setMessage(String message) {
	  this.message = message;
  }
		  
  /***
   * Initializes the delegate without an attribute values cache.
   */
  public void initialize(KeyedEvent summaryEvent, java.lang.Object notificationObject,
		  StandardEventNotificationDelegate.DelegateInitializeOperation operation) throws WTException 
  {
	  // Passes a null cache to the four-argument overload.
	  initialize(summaryEvent, notificationObject, operation, (DelegateObjectAttributeValuesCache) null);
  }
  
  public void initialize(KeyedEvent summaryEvent, java.lang.Object notificationObject, 
		  StandardEventNotificationDelegate.DelegateInitializeOperation operation, DelegateObjectAttributeValuesCache objectAttributeValuesCache) throws WTException 
  {
    // A null event or operation returns at once, before any superclass initialization.
    if (summaryEvent == null)
      return;
    if (operation == null)
    	return;
    
    // Captured before the superclass call, so setCommonAttributes runs only when common attributes
    // were not yet initialized on entry.
    boolean addedCommonAttributes = this.isCommonAttributesInitialized();
    
    // initialize the attributes common to any delegate.
    super.initialize(summaryEvent, notificationObject, operation, objectAttributeValuesCache);
    
    if (!addedCommonAttributes) {
      setCommonAttributes(summaryEvent, notificationObject, null);
    }  
  }
  
  /**
   * This delegate keeps no cached attribute values, so the caching hook below is empty.
   */
  protected boolean isCachingObjectAttributeValues() {
	return false;
  }
  
  protected void cacheObjectAttributeValuesForDelegate(WTCollection notificationObjects, DelegateObjectAttributeValuesCache objectAttributeValuesCache) 
  {
	  return;
  }
  
  private boolean readVersion_3785337671955187660L(java.io.ObjectInput input, long versionID, boolean skipFlag) throws java.io.IOException, java.lang.ClassNotFoundException {
    // skipFlag is set when the superclass data was already consumed through readOldVersion.
    if (!skipFlag)
      super.readExternal(input);

    message = (String) input.readObject();
    permission = (String) input.readObject();
    permissionMask = input.readLong();
    
    return true;
  }
  
  /**
   * The event must be an AccessControlEvent; both the permission values and the message come from
   * it, and the notification object is only checked for null.
   */
  private void setCommonAttributes(KeyedEvent summaryEvent, java.lang.Object notificationObject, Object auxiliaryData) throws WTException{
    Assert.NON_NULL(summaryEvent);
    Assert.NON_NULL(notificationObject);
    
    AccessPermission accessPermission = ((AccessControlEvent) summaryEvent).getPermission();
    this.setPermission(accessPermission.getDisplay());
    // The mask is derived from the same permission whose display text was stored just above.
    this.setPermissionMask(AccessPermission.getPermissionMask(accessPermission));
    
    this.setMessage(((AccessControlEvent) summaryEvent).getMessage());    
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
