/*
 * Builds, for a copy summary event, a list of display identities for the persistent new objects
 * copied from one target object, and carries that list through Java externalization. initialize
 * runs the superclass setup and, only when common attributes were not yet initialized, fetches the
 * new-object list from the event's map keyed by the source's target identifier. Each identity is
 * turned into a WTMessage. writeExternal emits a version long, the superclass state and then the
 * list. readExternal dispatches on that leading long across current, old list-only and
 * superclass-first layouts.
 */
package wt.events.eventNotificationDelegates;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import wt.events.KeyedEvent;
import wt.events.summary.CopySummaryEvent;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.identity.IdentityFactory;
import wt.util.Assert;
import wt.util.LocalizableMessage;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 *  This class is responsible for retrieving values from the corresponding event
 *  and storing it as its own attribute for later retrieval
 */
public class CopyEventNotificationDelegate extends StandardEventNotificationDelegate implements java.io.Externalizable {
  static final long serialVersionUID = 1;
  /**
   * Written first by writeExternal; readVersion matches it to choose the layout of superclass
   * state followed by the list.
   */
  public static final long EXTERNALIZATION_VERSION_UID = 3280866089709918411L;


  /**
   * Marks a stream layout holding only the list, without superclass state.
   */
  protected static final long OLD_FORMAT_VERSION_UID = -7769327087205357232L;

  /**
   * Bundle used with key "1" to wrap display identities that are not already WTMessage instances.
   */
  private static final String RESOURCE = "wt.events.eventNotificationDelegates.eventNotificationDelegatesResource";


  private static final String CLASSNAME = CopyEventNotificationDelegate.class.getName();
  /**
   * Holds one WTMessage per persistent new object, in iteration order; setCommonAttributes
   * replaces it as a whole.
   */
  private ArrayList newObjectIdentity;

  public CopyEventNotificationDelegate() {
  }


  /**
   * The order of version, superclass state and list must match readVersion_3280866089709918411L.
   */
  public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
    output.writeLong(EXTERNALIZATION_VERSION_UID);
    super.writeExternal(output);
    output.writeObject(newObjectIdentity);
  }

  public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
    long version = input.readLong();
    readVersion(this, input, version, false, false);
  }

  /**
   * Non-current versions fall through to readOldVersion; on a PDSObjectInput a rewrite of the
   * evolved blobbed object is then requested.
   */
  protected boolean readVersion(CopyEventNotificationDelegate thisObject, java.io.ObjectInput input, long version, boolean skipSuper, boolean readFromStream) throws java.io.IOException, ClassNotFoundException {
    if (version == EXTERNALIZATION_VERSION_UID)
      return readVersion_3280866089709918411L(input, version, readFromStream);

    boolean returnValue = readOldVersion(input, version, skipSuper, readFromStream);

    if (input instanceof wt.pds.PDSObjectInput)
      EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
    return returnValue;
  }

  private boolean readOldVersion(java.io.ObjectInput input, long version, boolean skipSuper, boolean readFromStream) throws java.io.IOException, ClassNotFoundException {
    boolean doneProcessing = true;

    if (version == OLD_FORMAT_VERSION_UID) {
      this.newObjectIdentity = ((ArrayList) input.readObject());
    } else if (readFromStream) {
      throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    } else {
      // The leading long is treated as a superclass version. After the superclass reads its state,
      // and unless the version equals the fixed value below, this class's own version long follows
      // and is read with readFromStream true, so only the list is read next.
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
   * Retrieve the  newObjectIdentity
   * @return ArrayList newObjectIdentity
   */
  public java.util.ArrayList getNewObjectIdentity() {
    return this.newObjectIdentity;
  }

  /**
   * Set value for the   newObjectIdentity
   * @param newObjectIdentity
   */
  public void setNewObjectIdentity(java.util.ArrayList newObjectIdentity) {
    this.newObjectIdentity = newObjectIdentity;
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

    // A null event or null operation makes this a no-op.
    if ((keyedEvent != null) && (operation != null)) {
      // Checked before super.initialize, so the list is built only if common attributes were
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

  private boolean readVersion_3280866089709918411L(java.io.ObjectInput input, long version, boolean readFromStream) throws java.io.IOException, ClassNotFoundException {
    boolean doneProcessing = true;
    // When called recursively, superclass state was already read by super.readVersion.
    if (!readFromStream)
      super.readExternal(input);
    this.newObjectIdentity = ((ArrayList) input.readObject());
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

    // retrieve the object id from the source
    ObjectIdentifier objectId = getTargetID(source);

    //retrieve the list of new objects for the specific objectID
    WTArrayList newObjectList = (WTArrayList)((CopySummaryEvent) keyedEvent).getNewObjectMap().get(objectId);

    // The context locale is used only for identities that are not already WTMessage.
    Locale locale = WTContext.getContext().getLocale();

    // A fresh list is stored even when it is empty, replacing any earlier value.
    ArrayList myList = new ArrayList();

    // The map must hold an entry for objectId; a missing entry yields null and this call throws
    // NullPointerException. The event must also be a CopySummaryEvent for the cast above to
    // succeed.
    Iterator master = newObjectList.persistableIterator();
    while (master.hasNext()) {
      Object bob = master.next();
      // Non-persistent objects are skipped; for example, three new objects of which one is not
      // persistent give a list of two messages.
      if (!PersistenceHelper.isPersistent(bob))
        continue;

      LocalizableMessage name = IdentityFactory.getDisplayIdentity(bob);
      WTMessage wtmessage = null;

      // A WTMessage identity is kept as is, without localizing it here.
      if (name instanceof WTMessage) {
        wtmessage = (WTMessage) name;
      } else {
        // The identity text is rendered now in the context locale and passed as the single
        // parameter of message "1" from RESOURCE.
        Object[] params = new Object[] {name.getLocalizedMessage(locale)};
        wtmessage = new WTMessage(RESOURCE, "1", params);
      }

      myList.add(wtmessage);
    }

    // set the finalList to the ObjectAttribute value
    setNewObjectIdentity(myList);
    return;
  }

  public String toString() {
    StringBuffer strBuffer = new StringBuffer();
    // Produces the class name, a colon and a newline, followed by the superclass's text.
    strBuffer.append(CopyEventNotificationDelegate.CLASSNAME);
    strBuffer.append(":");
    strBuffer.append("\n");

    strBuffer.append(super.toString());

    return strBuffer.toString();
  }
}
