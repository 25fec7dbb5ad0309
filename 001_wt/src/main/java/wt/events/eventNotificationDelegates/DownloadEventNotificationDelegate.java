/*
 * Records the file name of the content carried by a content service event for one source object,
 * and carries it through Java externalization. initialize runs the superclass setup and, only when
 * common attributes were not yet initialized, reads the event's ApplicationData. It takes the name
 * from the EPM facade for EPM documents and from the content itself otherwise. writeExternal emits
 * a version long, the superclass state and the file name. readExternal dispatches on that leading
 * long across current, old name-only and superclass-first layouts.
 */
package wt.events.eventNotificationDelegates;

import java.io.InvalidClassException;

import wt.content.ApplicationData;
import wt.content.ContentServiceEvent;
import wt.epm.EPMDocument;
import wt.epm.facade.EPMCommonFacade;
import wt.events.KeyedEvent;
import wt.fc.EvolvableHelper;
import wt.fc.collections.WTCollection;
import wt.util.Assert;
import wt.util.WTException;

/**
 *  This class is responsible for retrieving values from the corresponding event
 *  and storing it as its own attribute for later retrieval
 */
public class DownloadEventNotificationDelegate extends StandardEventNotificationDelegate implements java.io.Externalizable {
  static final long serialVersionUID = 1;
  /**
   * Leads every written stream; readVersion matches it to read superclass state followed by the
   * file name.
   */
  public static final long EXTERNALIZATION_VERSION_UID = -4310591175335224907L;

  /**
   * Marks a layout holding only the file name, with no superclass state.
   */
  protected static final long OLD_FORMAT_VERSION_UID = -2857024683046053259L;

  private static final String RESOURCE = "wt.events.eventNotificationDelegates.eventNotificationDelegatesResource";


  private static final String CLASSNAME = DownloadEventNotificationDelegate.class.getName();

  /**
   * Stays null unless the event was a ContentServiceEvent with content, or a value was read from a
   * stream or set directly.
   */
  private String streamDataFilename;

  public DownloadEventNotificationDelegate() {
  }


  /**
   * The write order must match readVersion_4310591175335224907L, which reads superclass state and
   * then the name.
   */
  public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
    output.writeLong(EXTERNALIZATION_VERSION_UID);
    super.writeExternal(output);
    output.writeObject(streamDataFilename);
  }

  public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
    long version = input.readLong();
    readVersion(this, input, version, false, false);
  }

  /**
   * Any non-current version goes to readOldVersion; reading one from a PDSObjectInput requests a
   * rewrite of the evolved blobbed object.
   */
  protected boolean readVersion(DownloadEventNotificationDelegate thisObject, java.io.ObjectInput input, long version, boolean skipSuper, boolean readFromStream) throws java.io.IOException, ClassNotFoundException {
    if (version == EXTERNALIZATION_VERSION_UID)
      return readVersion_4310591175335224907L(input, version, readFromStream);

    boolean returnValue = readOldVersion(input, version, skipSuper, readFromStream);

    if (input instanceof wt.pds.PDSObjectInput)
      EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
    return returnValue;
  }

  private boolean readOldVersion(java.io.ObjectInput input, long version, boolean skipSuper, boolean readFromStream) throws java.io.IOException, ClassNotFoundException {
    boolean doneProcessing = true;

    if (version == OLD_FORMAT_VERSION_UID) {
      this.streamDataFilename = ((String) input.readObject());
    } else if (readFromStream) {
      throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    } else {
      // The leading long is taken as a superclass version. Once the superclass has read its state,
      // and unless the version equals the fixed value below, this class's version long follows and
      // is reread with readFromStream true, which reads only the file name.
      doneProcessing = super.readVersion(this, input, version, false, false);
      if ((doneProcessing) && (!skipSuper)) {
        if (version != 6737778411819379069L) {
          version = input.readLong();
          readVersion(this, input, version, false, true);
        }
      }
    }
    return doneProcessing;
  }

  /**
   * Retrieve the  streamDataFilename
   * @return String streamDataFilename
   */
  public String getStreamDataFilename() {
    return this.streamDataFilename;
  }

  /**
   * Set value for the streamDataFilename
   * @param streamDataFilename
   */
  public void setStreamDataFilename(String streamDataFilename) {
    this.streamDataFilename = streamDataFilename;
  }

  /**
   *  Initializes the delegate without an attribute values cache.
   */
  public void initialize(KeyedEvent keyedEvent, Object source, DelegateInitializeOperation operation)
      throws WTException {

    initialize(keyedEvent, source, operation, (DelegateObjectAttributeValuesCache) null);
  }

  /**
   * Initializes the delegate from the event and, on first initialization,
   * sets the attributes taken from the event.
   * @param cache
  */
  public void initialize(KeyedEvent keyedEvent, Object source, DelegateInitializeOperation operation,
                         DelegateObjectAttributeValuesCache cache) throws WTException {

    // Nothing happens, not even superclass initialization, when the event or the operation is
    // null.
    if ((keyedEvent != null) && (operation != null)) {
      // Sampled before super.initialize, so the name is looked up only if common attributes were
      // uninitialized before this call.
      boolean needsCommonAttributesSet = !isCommonAttributesInitialized();
      super.initialize(keyedEvent, source, operation, cache);
      if (needsCommonAttributesSet) {
        setCommonAttributes(keyedEvent, source, null);
      }
    }

    return;
  }

  /**
   *  This delegate does not cache object attribute values.
   */

  protected boolean isCachingObjectAttributeValues() {
    return false;
  }

  /**
   *  Nothing is cached for this delegate.
   *
  */
  protected void cacheObjectAttributeValuesForDelegate(
      WTCollection delegateObjectTypesColn,
      DelegateObjectAttributeValuesCache cache) {
    return;
  }

  private boolean readVersion_4310591175335224907L(java.io.ObjectInput input, long version, boolean readFromStream) throws java.io.IOException, ClassNotFoundException {
    boolean doneProcessing = true;
    // On the recursive path, superclass state was already consumed by super.readVersion.
    if (!readFromStream)
      super.readExternal(input);
    this.streamDataFilename = ((String) input.readObject());
    return doneProcessing;
  }

  /**
   * This method retrives the object attribute values from the event
   *
  */
  private void setCommonAttributes(KeyedEvent keyedEvent, Object
                                   source, Object delegateObjectAttributeValuesMap) throws WTException {

    // KeyedEvent and object should not be null
    Assert.NON_NULL(keyedEvent);
    Assert.NON_NULL(source);

    // Events of any other type leave the file name unchanged.
    if (keyedEvent instanceof ContentServiceEvent) {

      ApplicationData content = ( (ContentServiceEvent) keyedEvent).getApplicationData();

      String dataFile = "";

      // Null content also leaves the file name unchanged; it is set only inside this branch.
      if (content != null) {

        // For an EPMDocument source the name comes from the EPM facade's content display name;
        // other sources use the ApplicationData's own file name.
        if (source instanceof EPMDocument) {

          dataFile = EPMCommonFacade.getFacade().
              getContentDisplayName( (EPMDocument) source, content);
        } else {
          dataFile = content.getFileName();
        }

        setStreamDataFilename(dataFile);
      }
    }

    return;
  }

  public String toString() {
    StringBuffer strBuffer = new StringBuffer();
    // Produces the class name, a colon and a newline, followed by the superclass's text.
    strBuffer.append(DownloadEventNotificationDelegate.CLASSNAME);
    strBuffer.append(":");
    strBuffer.append("\n");

    strBuffer.append(super.toString());

    return strBuffer.toString();
  }
}
