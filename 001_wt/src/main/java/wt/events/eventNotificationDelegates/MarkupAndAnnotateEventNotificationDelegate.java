/*
 * Keeps a list of display messages naming the markups or annotations that a
 * MarkupAnnotateSummaryEvent records for one listener, on top of the standard notification
 * delegate data. initialize runs the superclass setup. Then, the first time common attributes are
 * set, it turns each object in the event's per-listener list into a WTMessage. writeExternal
 * writes the version ID, the superclass data, then the list; readExternal reads the ID and
 * readVersion routes it to the current reader, the old-format reader or a superclass fallback.
 */
package wt.events.eventNotificationDelegates;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import wt.events.KeyedEvent;
import wt.events.summary.MarkupAnnotateSummaryEvent;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.WTObject;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.identity.IdentityFactory;
import wt.pds.PDSObjectInput;
import wt.util.Assert;
import wt.util.LocalizableMessage;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;

public class MarkupAndAnnotateEventNotificationDelegate extends StandardEventNotificationDelegate implements Externalizable {
    private static final String RESOURCE = "wt.events.eventNotificationDelegates.eventNotificationDelegatesResource";
    private static final String CLASSNAME = MarkupAndAnnotateEventNotificationDelegate.class.getName();
    /**
     * Raw ArrayList; setCommonAttributes fills it with WTMessage objects, and it is written and
     * read as a single object.
     */
    private ArrayList markupOrAnnotationIdentity;
    static final long serialVersionUID = 1L;
    public static final long EXTERNALIZATION_VERSION_UID = 7759171681338875759L;
    /**
     * Old layout: the list follows this ID with no superclass block.
     */
    protected static final long OLD_FORMAT_VERSION_UID = -1034721922902982474L;

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        output.writeObject(this.markupOrAnnotationIdentity);
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // Reads the leading version ID and dispatches as a top-level read, both flags false.
        readVersion(this, input, input.readLong(), false, false);
    }

    /**
     * The current ID returns at once. The reader's recursive parameter receives
     * backwardReadCompatability, so superclass data is read only on a top-level call. Other IDs go
     * through readOldVersion and, for a PDSObjectInput, trigger the rewrite request.
     */
    protected boolean readVersion(MarkupAndAnnotateEventNotificationDelegate objToSerialize, ObjectInput input, long serialVersionID, boolean recursive, boolean backwardReadCompatability) throws IOException, ClassNotFoundException {
        if (serialVersionID == EXTERNALIZATION_VERSION_UID) {
            return readVersion7759171681338875759L(input, serialVersionID, backwardReadCompatability);
        } else {
            recursive = readOldVersion(input, serialVersionID, recursive, backwardReadCompatability);
        }

        // objects read from an older format get rewritten in the current one
        if (input instanceof PDSObjectInput) {
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }

        return recursive;
    }

    /**
     * For OLD_FORMAT_VERSION_UID only the list is read. Any other ID is tried as a superclass ID.
     * After a successful top-level read whose ID is not 6737778411819379069L, the next long is
     * this class's ID and is dispatched with backwardReadCompatability true. Example: superclass
     * ID, superclass data, 7759171681338875759L, list. The second ID reaches
     * readVersion7759171681338875759L with true, which reads only the list and does not read
     * superclass data twice.
     */
    private boolean readOldVersion(ObjectInput input, long serialVersionID, boolean recursive, boolean backwardReadCompatability) throws IOException, ClassNotFoundException {
        boolean success = true;
        if (serialVersionID == OLD_FORMAT_VERSION_UID) {
            this.markupOrAnnotationIdentity = (ArrayList) input.readObject();
        } else {
            // In a nested dispatch an unrecognised ID fails here instead of going to the
            // superclass again.
            if (backwardReadCompatability) {
                throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + serialVersionID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
            }

            success = super.readVersion(this, input, serialVersionID, false, false);
            if (success && !recursive && serialVersionID != 6737778411819379069L) {
                this.readVersion(this, input, input.readLong(), false, true);
            }
        }

        return success;
    }

    public ArrayList getMarkupOrAnnotationIdentity() {
        return this.markupOrAnnotationIdentity;
    }

    public void setMarkupOrAnnotationIdentity(ArrayList MarkupOrAnnotationIdentity) {
        this.markupOrAnnotationIdentity = MarkupOrAnnotationIdentity;
    }

    @Override
    public void initialize(KeyedEvent event, Object primaryListener, DelegateInitializeOperation operation) throws WTException {
        this.initialize(event, primaryListener, operation, (DelegateObjectAttributeValuesCache) null);
    }

    @Override
    public void initialize(KeyedEvent event, Object primaryListener, DelegateInitializeOperation operation, DelegateObjectAttributeValuesCache cache) throws WTException {
        if (event != null && operation != null) {
            // Read before super.initialize so the list is built only if common attributes were not
            // initialized before this call; a null event or operation skips everything.
            boolean bCurrentCommonAttributesInitialized = this.isCommonAttributesInitialized();
            super.initialize(event, primaryListener, operation, cache);
            if (!bCurrentCommonAttributesInitialized) {
                this.setCommonAttributes(event, primaryListener, (Object) null);
            }

        }
    }

    protected boolean isCachingObjectAttributeValues() {
        return false;
    }

    protected void cacheObjectAttributeValuesForDelegate(WTCollection objects, DelegateObjectAttributeValuesCache cache) {
    }

    /**
     * Reads superclass data unless the flag is true, then the list; it always returns true.
     */
    private boolean readVersion7759171681338875759L(ObjectInput input, long serialVersionID, boolean recursive) throws IOException, ClassNotFoundException {
        if (!recursive) {
            super.readExternal(input);
        }

        this.markupOrAnnotationIdentity = (ArrayList) input.readObject();
        return true;
    }

    /**
     * Requires a MarkupAnnotateSummaryEvent, because of the cast, and a WTArrayList stored under
     * the listener's target ID, whose persistables are walked in order.
     */
    private void setCommonAttributes(KeyedEvent event, Object primaryListener, Object attributeValueCache) throws WTException {
        Assert.NON_NULL(event);
        Assert.NON_NULL(primaryListener);
        ObjectIdentifier listenerID = this.getTargetID(primaryListener);
        MarkupAnnotateSummaryEvent summaryEvent = (MarkupAnnotateSummaryEvent) event;
        WTArrayList nameIdentifiers = (WTArrayList) summaryEvent.getMarkupOrAnnotationMap().get(listenerID);

        // Taken once from the current context and used only for identities that are not already
        // WTMessages.
        Locale locale = WTContext.getContext().getLocale();
        ArrayList messages = new ArrayList();
        Iterator itr = nameIdentifiers.persistableIterator();

        while (itr.hasNext()) {
            WTObject obj = (WTObject) itr.next();
            LocalizableMessage message = IdentityFactory.getDisplayIdentity(obj);
            Object wtMessage = null;
            WTMessage wtMessage1;
            // A WTMessage identity is kept as it is. Any other LocalizableMessage is localized now
            // in the context locale and wrapped as the single argument of entry "1" in the
            // delegates resource bundle, so its text is fixed to that locale.
            if (message instanceof WTMessage) {
                wtMessage1 = (WTMessage) message;
            } else {
                Object[] localizedArgs = new Object[]{message.getLocalizedMessage(locale)};
                wtMessage1 = new WTMessage("wt.events.eventNotificationDelegates.eventNotificationDelegatesResource", "1", localizedArgs);
            }

            messages.add(wtMessage1);
        }

        // Replaces any previous list with a new one in the iteration order of the persistables.
        this.setMarkupOrAnnotationIdentity(messages);
    }

    /**
     * Class name, a colon and a newline, then the superclass text; the message list is not added.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(CLASSNAME).append(":").append("\n").append(super.toString());
        return sb.toString();
    }
}
