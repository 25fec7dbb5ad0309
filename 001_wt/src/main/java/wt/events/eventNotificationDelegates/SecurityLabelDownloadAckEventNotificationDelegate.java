/*
 * Records the security-labeled download acknowledgments tied to an event's target and writes them
 * to a stream and reads them back. initialize runs the superclass, then setCommonAttributes runs
 * once. It treats the event's target as a keyed map and stores the list kept under this delegate's
 * target, or an empty list if there is none. writeExternal writes a version marker, the superclass
 * data and the list. readExternal hands the marker to readVersion, which reads the current form
 * directly and sends any other marker to readOldVersion, requesting a rewrite on PDS input.
 */
package wt.events.eventNotificationDelegates;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import wt.access.SecurityLabeledDownloadAcknowledgment;
import wt.events.KeyedEvent;
import wt.fc.EvolvableHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.pds.PDSObjectInput;
import wt.util.Assert;
import wt.util.WTException;

public class SecurityLabelDownloadAckEventNotificationDelegate extends StandardEventNotificationDelegate
        implements Externalizable
{
    private static final String RESOURCE = "wt.events.eventNotificationDelegates.eventNotificationDelegatesResource";
    private static final String CLASSNAME = SecurityLabelDownloadAckEventNotificationDelegate.class.getName();

    /**
     * setCommonAttributes always sets a non-null list; the setter accepts whatever the caller
     * passes.
     */
    private List<SecurityLabeledDownloadAcknowledgment> securityLabelDownloadAcks;

    static final long serialVersionUID = 1L;
    /**
     * Written first by writeExternal and matched by readVersion to choose the current reader.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -1439319490038965220L;

    @Override
    public void writeExternal(ObjectOutput output) throws IOException
    {
        // The marker comes first so a reader can choose its layout before it reads the superclass
        // data.
        output.writeLong(EXTERNALIZATION_VERSION_UID);

        super.writeExternal(output); // wt.events.eventNotificationDelegates.StandardEventNotificationDelegate
        output.writeObject(securityLabelDownloadAcks);
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
    {
        // The marker is read here and passed on, so readVersion does not read it again.
        readVersion(this, input, input.readLong(), false, false);
    }

    /**
     * Unless skipSuper is set, reads the superclass data first and then the list, which is cast
     * without checking its element type; it always returns true.
     */
    boolean readVersion_1439319490038965220L(ObjectInput input, long readSerialVersionUID, boolean skipSuper) throws IOException, ClassNotFoundException
    {
        if (!skipSuper) // if super already read, skip here.
            super.readExternal(input);

        securityLabelDownloadAcks = (List) input.readObject();

        return true;
    }

    protected boolean readVersion(SecurityLabelDownloadAckEventNotificationDelegate thisObject,
            ObjectInput input,
            long readSerialVersionUID,
            boolean useSuperDepth,
            boolean skipSuper) throws IOException, ClassNotFoundException
    {
        if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID)
        {
            return readVersion_1439319490038965220L(input, readSerialVersionUID, skipSuper);
        }

        // Any marker other than the current one takes this path, and its result decides the return
        // value.
        boolean blobFormatIsCurrent = readOldVersion(input, readSerialVersionUID, useSuperDepth, skipSuper);

        if (input instanceof PDSObjectInput)
        {
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }

        return blobFormatIsCurrent;
    }

    boolean readOldVersion(ObjectInput input, long readSerialVersionUID, boolean useSuperDepth, boolean skipSuper) throws IOException, ClassNotFoundException
    {
        boolean blobFormatIsCurrent = true;
        return blobFormatIsCurrent;
    }

    public List<SecurityLabeledDownloadAcknowledgment> getSecurityLabelDownloadAcks()
    {
        return securityLabelDownloadAcks;
    }

    public void setSecurityLabelDownloadAcks(List<SecurityLabeledDownloadAcknowledgment> acks)
    {
        securityLabelDownloadAcks = acks;
    }

    @Override
    public void initialize(KeyedEvent theEvent, Object theTarget, DelegateInitializeOperation initializeOperation) throws WTException
    {
        initialize(theEvent, theTarget, initializeOperation, (DelegateObjectAttributeValuesCache) null);
    }

    @Override
    public void initialize(KeyedEvent theEvent,
            Object theTarget,
            DelegateInitializeOperation initializeOperation,
            DelegateObjectAttributeValuesCache delegateObjectAttributeValuesCache) throws WTException
    {
        // A null event or operation returns at once, so nothing is initialized.
        if (theEvent == null || initializeOperation == null)
        {
            return;
        }

        // The flag is read before super.initialize runs, so the decision to set the list reflects
        // the state on entry.
        boolean delegateCommonAttributesAreAlreadyInitialized = isCommonAttributesInitialized();

        super.initialize(theEvent, theTarget, initializeOperation, delegateObjectAttributeValuesCache);

        if (!delegateCommonAttributesAreAlreadyInitialized)
        {
            setCommonAttributes(theEvent, theTarget, null);
        }
    }

    @Override
    protected boolean isCachingObjectAttributeValues()
    {
        return false;
    }

    @Override
    protected void cacheObjectAttributeValuesForDelegate(WTCollection oids, DelegateObjectAttributeValuesCache cache)
    {
    }

    private void setCommonAttributes(KeyedEvent theEvent, Object theTarget, Object theContext) throws WTException
    {
        Assert.NON_NULL(theEvent);
        Assert.NON_NULL(theTarget);

        // The event's target must be a WTKeyedHashMap holding lists keyed by target objects; the
        // cast fails for any other type.
        WTKeyedHashMap workingMap = (WTKeyedHashMap) theEvent.getEventTarget();
        List sldacks = (List) workingMap.get(theTarget);

        if (sldacks == null)
        {
            // A target with no entry gets an empty list with a starting capacity of 1, so the
            // field is never null after initialization.
            sldacks = new ArrayList(1); // initial size
        }

        setSecurityLabelDownloadAcks(sldacks);

    }

    @Override
    public String toString()
    {
        return CLASSNAME + ":" + "\n" + super.toString();
    }
}
