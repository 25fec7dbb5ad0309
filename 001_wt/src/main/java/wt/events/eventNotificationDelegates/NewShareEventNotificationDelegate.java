/*
 * Carries the notification details for a share event: besides the common delegate attributes, it
 * records the folder an object was shared from (ID and path) and the identifiers of the folders it
 * was shared to. initialize runs the superclass setup and, when common attributes were not yet
 * initialized, fills the share-to list from the NewShareSummaryEvent's folder map, keyed by the
 * notification object's target ID. setShareFolderAttributes expects the inherited folder ID and
 * path to describe the source location; it moves them into the share-from fields and points the
 * inherited folder attributes at the shared folder. Externalization writes a version long, then
 * superclass data, then the three share fields, and readVersion picks the reader from that leading
 * long.
 */
package wt.events.eventNotificationDelegates;

import java.io.Externalizable;
import java.io.InvalidClassException;
import java.util.ArrayList;

import wt.events.KeyedEvent;
import wt.events.summary.NewShareSummaryEvent;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.folder.Folder;
import wt.pds.PDSObjectInput;
import wt.util.Assert;
import wt.util.WTException;

public class NewShareEventNotificationDelegate extends wt.events.eventNotificationDelegates.StandardEventNotificationDelegate implements Externalizable {
	
	  private static final String RESOURCE = "wt.events.eventNotificationDelegates.eventNotificationDelegatesResource";

	  /**
	   * Used as the class name in the InvalidClassException message and as the first line of
	   * toString output.
	   */
	  private static final String CLASSNAME = NewShareEventNotificationDelegate.class.getName();
	  
	  // Instance fields.
	  // They must not be final since they are managed by Externalizable.
	  	  	  
	  /**
	   * the path to the folder where objects are shared from.
	   */
	  private String shareFromFolderPath;
	  
	  /**
	   * the Folder object identifier where objects are shared from 
	   */
	  private ObjectIdentifier shareFromFolderID;
	  
	  /**
	   * the Folder objects list where shared objects are shared to.
	   */
	  private ArrayList<ObjectIdentifier> shareToFoldersList;
	  	  
	  
	  // Increment this serialVersionUID if you make any changes that break 
	  // backwards compatibility with previously stored Externalizable object.
	  static final long serialVersionUID = 1L;
	  /**
	   * Written first by writeExternal; readVersion compares the leading long against it to choose
	   * the current-format reader.
	   */
	  public static final long EXTERNALIZATION_VERSION_UID = -2425169243186104675L;
	  /**
	   * Stream ID of a layout that readOldVersion reads as just the three share fields, with no
	   * superclass data read before them.
	   */
	  protected static final long OLD_FORMAT_VERSION_UID = -2665781534502031828L;

	  public NewShareEventNotificationDelegate()
	  {
		super();
	  }
	  
	  /**
	   * Writes this object into the specified storage output stream.
	   */
	  @Override
	  public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException
	  {
		// The version long must precede the superclass data, because readExternal reads it first
		// to choose the layout.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		
	    // Serialize object's super classes.
	    super.writeExternal(output);
	    
	    // Serialize this class
	    output.writeObject(shareFromFolderID);
	    // The order ID, path, list must match the order used by both readers below.
	    output.writeObject(shareFromFolderPath);
	    output.writeObject(shareToFoldersList);
	  }
	  
	  /**
	   * Reads this object from the specified storage input stream.
	   */
	  @Override
	  public void readExternal(java.io.ObjectInput input) throws java.io.IOException, java.lang.ClassNotFoundException {
	    // The first long of the stream selects the layout; isExtension and skipFlag start false so
	    // that a current-format read also reads the superclass data.
	    readVersion(this, input, input.readLong(), false, false);
	  }
	  
	  protected boolean readVersion(NewShareEventNotificationDelegate thisObject, java.io.ObjectInput input, long versionID, boolean isExtension, boolean skipFlag) throws java.io.IOException, java.lang.ClassNotFoundException {
	    boolean success = true;
	      
	    // The current ID goes straight to its reader; any other ID goes to readOldVersion and, for
	    // a persistence-layer stream, also requests that the object be stored again in the current
	    // layout.
	    if(versionID == EXTERNALIZATION_VERSION_UID)
	    {
	      success = readVersion_2425169243186104675L(input, versionID, skipFlag);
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
	   * The old-format ID reads only the three share fields. Any other ID throws
	   * InvalidClassException when skipFlag is set. Otherwise the superclass reads its data for
	   * that ID; if that succeeds, the call is not an extension, and the ID differs from the
	   * listed constant, the next long is read and dispatched again with skipFlag true. The
	   * current reader then skips the superclass data already consumed, and an unknown second ID
	   * stops with an exception instead of recursing.
	   */
	  private boolean readOldVersion(java.io.ObjectInput input, long versionID, boolean isExtension, boolean skipFlag) throws java.io.IOException, java.lang.ClassNotFoundException {
	    boolean success = true;

	    if (versionID == OLD_FORMAT_VERSION_UID) {
	      shareFromFolderID = (ObjectIdentifier) input.readObject();
	      shareFromFolderPath = (String) input.readObject();
	      shareToFoldersList = (ArrayList<ObjectIdentifier>) input.readObject();
	      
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

	  public String getShareFromFolderPath() {
		  return shareFromFolderPath;
	  }

	  public void setShareFromFolderPath(String shareFromFolderPath) {
		  this.shareFromFolderPath = shareFromFolderPath;
	  }
	  
	  public ObjectIdentifier getShareFromFolderID() {
		  return shareFromFolderID;
	  }

	  public void setShareFromFolderID(ObjectIdentifier shareFromFolderID) {
		  this.shareFromFolderID = shareFromFolderID;
	  }

	  /**
	   * Returns the stored list itself, so changes made by a caller show in this delegate.
	   */
	  public ArrayList<ObjectIdentifier> getShareToFoldersList() {
		  return shareToFoldersList;
	  }

	  public void setShareToFoldersList(ArrayList<ObjectIdentifier> shareToFoldersList) {
		  this.shareToFoldersList = shareToFoldersList;
	  }
	  
	  /***
	   * Initializes the delegate without an attribute values cache.
	   */
	  public void initialize(KeyedEvent summaryEvent, java.lang.Object notificationObject, StandardEventNotificationDelegate.DelegateInitializeOperation operation) throws WTException 
	  {
		  // Passes a null cache; the four-argument overload does all the work.
		  initialize(summaryEvent, notificationObject, operation, (DelegateObjectAttributeValuesCache) null);
	  }
	  
	  public void initialize(KeyedEvent summaryEvent, java.lang.Object notificationObject, 
			  StandardEventNotificationDelegate.DelegateInitializeOperation operation, DelegateObjectAttributeValuesCache objectAttributeValuesCache) throws WTException 
	  {
	    // A null event or operation leaves the delegate untouched, and the superclass
	    // initialization is skipped as well.
	    if (summaryEvent == null)
	      return;
	    if (operation == null)
	    	return;
			    
	    // Read before the superclass call so the check below reflects the state on entry;
	    // setCommonAttributes runs only when common attributes were not yet initialized.
	    boolean addedCommonAttributes = this.isCommonAttributesInitialized();
	    
	    // initialize the attributes common to any delegate.
	    super.initialize(summaryEvent, notificationObject, operation, objectAttributeValuesCache);
	      
	    if (!addedCommonAttributes) {
	      setCommonAttributes(summaryEvent, notificationObject, null);
	    }  
	  }
	  
	  /**
	   * Reports that this delegate keeps no cached attribute values; to match, the caching hook
	   * below does nothing.
	   */
	  protected boolean isCachingObjectAttributeValues() {
		  return false;
	  }
	  
	  protected void cacheObjectAttributeValuesForDelegate(WTCollection notificationObjects, DelegateObjectAttributeValuesCache objectAttributeValuesCache) 
	  {
		  return;
	  }	  
	  
	  private boolean readVersion_2425169243186104675L(java.io.ObjectInput input, long versionID, boolean skipFlag) throws java.io.IOException, java.lang.ClassNotFoundException {
	    // skipFlag is true when readOldVersion has already let the superclass read its data;
	    // reading it again here would misread the share fields as superclass data.
	    if (!skipFlag)
	      super.readExternal(input);

	    shareFromFolderID = (ObjectIdentifier) input.readObject();
	    shareFromFolderPath = (String) input.readObject();
	    shareToFoldersList = (ArrayList<ObjectIdentifier>) input.readObject();
	    
	    return true;
	  }
	  
	  /**
	   * Looks up the notification object's target ID in the event's to-folder map and stores each
	   * listed folder's identifier, in list order and with duplicates kept, as the share-to list.
	   * With no map entry, the existing list stays as it was. The event must be a
	   * NewShareSummaryEvent, or the cast fails.
	   */
	  private void setCommonAttributes(KeyedEvent summaryEvent, java.lang.Object notificationObject, Object auxiliaryData) throws WTException{
	    Assert.NON_NULL(summaryEvent);
	    Assert.NON_NULL(notificationObject);
	    
	    ObjectIdentifier notificationObjectIdentifier = getTargetID(notificationObject);
	    	    
	    // To ensure all the folders the object has been shared to are added to the delegate object.
	    ArrayList<Folder> folderArray = (ArrayList<Folder>) ((NewShareSummaryEvent) summaryEvent).getToFolderMap().get(notificationObjectIdentifier);
	    if(folderArray != null) {
	      ArrayList<ObjectIdentifier> folderOidArray = new ArrayList<ObjectIdentifier>(folderArray.size());
	      ObjectIdentifier folderOid = null;
	      
	      for(Folder folder : folderArray) {
	    	folderOid = PersistenceHelper.getObjectIdentifier(folder);
	        folderOidArray.add(folderOid);
	      }
	      
	      this.setShareToFoldersList(folderOidArray);	      
	    }
	  }
	  
	  /**
	   * A null folder changes nothing. Otherwise the inherited folder ID and path are read first
	   * and saved as the share-from values, and only then overwritten with the shared folder's
	   * identifier and a path built from that folder.
	   */
	  public void setShareFolderAttributes (Folder sharedFolder) {
		  if(sharedFolder == null)
			  return;
			  
		  // the attributes FolderId and FolderPath in the delegate should be the folder the object has been shared from
		  this.setShareFromFolderID(this.getFolderID());
		  // This local shadows the field and holds the inherited folder path; its last '/'
		  // separates the parent path from the trailing segment.
		  String shareFromFolderPath = this.getFolderPath();
		  int folderPathIndex = -1;
		  if(shareFromFolderPath != null) {
			  folderPathIndex = shareFromFolderPath.lastIndexOf("/");
			  String tempFolderPath = null;
			  // For "A/B/x" the index is 3, which gives "A/B"; with container name "C" the
			  // share-from path becomes "C/A/B". A path with no '/' is used whole.
			  if(folderPathIndex >= 0)
				  tempFolderPath = shareFromFolderPath.substring(0, folderPathIndex);
			  else
				  tempFolderPath = shareFromFolderPath;
			  
			  String wt_container_name = this.getApplicationContainerName();
			  if(wt_container_name != null)
				  if(wt_container_name.length() > 0)
					  tempFolderPath = wt_container_name + "/" + tempFolderPath;
			  this.setShareFromFolderPath(tempFolderPath);
		  }
		  else {
			  // With no inherited path, the share-from path is empty and folderPathIndex stays -1,
			  // so the else branch at the end is taken.
			  this.setShareFromFolderPath("");
			  System.out.println("NewShareEventNotificationDelegate.setShareFolderAttributes - folderPath not set in the delegate; the shareFromFolderPath will be set to empty String.");
		  }
		  
		  // Must come after the inherited ID and path were read above; otherwise the shared folder
		  // would be stored as its own source.
		  this.setFolderID(PersistenceHelper.getObjectIdentifier(sharedFolder));
		  String folderPath = sharedFolder.getFolderPath();
		  String containerName = sharedFolder.getContainerName();
		  // Keeps the trailing segment of the old path: shared folder path "S" in container "P",
		  // with the "A/B/x" example, gives "P/S/x". When there was no '/' or no old path, the
		  // result ends in "/" instead.
		  if(folderPathIndex >= 0)
			  this.setFolderPath(containerName + "/" + folderPath + shareFromFolderPath.substring(folderPathIndex));
		  else
			  this.setFolderPath(containerName + "/" + folderPath + "/");
	  }
	  
	  public NewShareEventNotificationDelegate copyDelegate() {
	    NewShareEventNotificationDelegate newDelegate = new NewShareEventNotificationDelegate();
	    super.copyDelegate(newDelegate);
	    // The new delegate holds the same share-to list instance, not a copy.
	    newDelegate.setShareToFoldersList(this.getShareToFoldersList());
	    return newDelegate;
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
